package debug;

import android.app.Activity;
import android.view.Menu;

import app.util2.AppLog;
import app.util2.AppUtils;

/**
 * The options menu that the home screen shows in debug (logging on, erPhoneMode set): one entry
 * that leaves debug mode again.
 */
public class DebugMenuBuilder {

    private final Activity activity;

    public DebugMenuBuilder(Activity activity) {
        this.activity = activity;
    }

    public void build(Menu menu) {
        menu.add("关闭调试模式").setOnMenuItemClickListener(item -> {
            AppUtils.erPhoneMode = false;
            AppLog.logKlog("debug menu: erPhoneMode off");
            activity.invalidateOptionsMenu();
            return true;
        });
    }
}
