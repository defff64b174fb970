/*
 * Shows a titleless tip dialog containing text set through setContent, closed by either of two
 * close views. setContent must be called before the dialog is first shown: the text is copied into
 * its view only in onCreate, so later calls do not update it.
 */
package app.dialog3;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.R;

public class LevelUpgradeTipsDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private String content = null;

    public LevelUpgradeTipsDialog(Activity act) {
        super(act, R.style.myDialogTheme);
        activity = act;
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.closeIV)).setOnClickListener(this);
        findViewById(R.id.close_Layout).setOnClickListener(this);
        ((TextView) findViewById(R.id.contentTV)).setText(content);
    }

    @Override
    public void onClick(View view) {
        if ((view.getId() == R.id.close_Layout) || (view.getId() == R.id.closeIV))
            dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.level_upgrade_tips_dialog);
        initViews();
    }

    public void setContent(String text) {
        content = text;
    }
}
