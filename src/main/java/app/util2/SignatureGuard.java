/*
 * Verifies the installed package's signature. When the check fails, it covers the activity with a
 * dialog whose only action ends the process. checkSignature returns at once, while the dialog
 * stays up until its button finishes the activity and exits.
 */
package app.util2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.welrafen.kcrypt.KCryptor;

public class SignatureGuard {
    /**
     * Returns false right after showing the dialog, so the caller receives false before the user
     * touches it.
     */
    public static boolean checkSignature(Activity parent) {
        if (KCryptor.verifySignApk(parent)) {
            return true;
        }
        showInvalidChannelDialog(parent);
        return false;
    }

    /**
     * The activity is finished first, then System.exit(0) ends the whole process; dialog and which
     * are unused.
     */
    private static void exitApp(Activity p, DialogInterface dialog, int which) {
        p.finish();
        System.exit(0);
    }

    private static void showInvalidChannelDialog(Activity parent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(parent, R.style.Theme_AppCompat_Dialog_Alert));
        // Not cancelable, so back presses and outside taps can't dismiss it and the button is the
        // only way out.
        builder.setCancelable(false);
        TextView title = new TextView(parent);
        title.setTextSize(22.0f);
        title.setPadding(10, 10, 10, 10);
        title.setText("警告");
        title.setTextColor(-1);
        title.setGravity(17);
        builder.setCustomTitle(title);
        builder.setMessage("\t非正规渠道下载的App，无权限使用");

        builder.setNegativeButton("确定", (dialog, which) -> exitApp(parent, dialog, which));
        builder.create().show();
    }
}
