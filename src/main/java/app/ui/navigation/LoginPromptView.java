/*
 * Binds the login and register buttons and the prompt text already present in the host activity's
 * layout, and starts the login flow from either button. The constructor stores the request code
 * and content type and then binds at once, so the activity's content view must already be set.
 * Content type 1 shows the friend-chorus prompt; any other value shows the manage-my-chorus
 * prompt.
 */
package app.ui.navigation;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.context.ActivityStackManager;

import app.account.binding.LoginLauncher;

import app.util2.AppUtils;

public class LoginPromptView implements View.OnClickListener
{
    private final int               loginRequestCode    = 1;

    private Activity                activity;

    private Button                  loginButton;
    private Button                  registerButton;

    private int                     requestCode;
    private int                     contentType;

    public LoginPromptView(Activity activity, int requestCode, int contentType)
    {
        this.activity       = activity;
        this.requestCode    = requestCode;
        this.contentType    = contentType;

        bindViews();
    }

    private void bindViews()
    {
        loginButton     = (Button)activity.findViewById(R.id.loginBtn);
        registerButton  = (Button)activity.findViewById(R.id.registerBtn);

        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        TextView    textView    = (TextView)activity.findViewById(R.id.contentTextView);

        if ( contentType == 1 )
        {
            textView.setText(Html.fromHtml(AppUtils.getStringRes(R.string.login_account) + "<br>" +
                AppUtils.getStringRes(R.string.look_more_friend_chorus_song)));
        }
        else {
            textView.setText(Html.fromHtml(AppUtils.getStringRes(R.string.login_account) + "<br>" +
                AppUtils.getStringRes(R.string.manager_my_chorus)));
        }
    }

    /**
     * Does nothing while LoginShowDialogActivity is at the top of the stack, so no second login
     * screen opens over it; otherwise starts LoginLauncher for a result with the given code.
     */
    private void goToLoginForResult(Activity activity, int requestCode)
    {
        Activity currentAct = ActivityStackManager.getInstance().getTopActivity();
        if (currentAct.getClass() == LoginShowDialogActivity.class)
            return;

        LoginLauncher loginLauncher = new LoginLauncher(activity);
        loginLauncher.putExtra("start_activity_state", true);
        loginLauncher.startForResult(true, requestCode);
    }

    /**
     * Same top-activity guard; passes the caller's class name as the destination and uses the
     * requestCode field for the result.
     */
    private void goToRegister(Activity activity)
    {
        Activity currentAct = ActivityStackManager.getInstance().getTopActivity();
        if (currentAct.getClass() == LoginShowDialogActivity.class)
            return;

        LoginLauncher loginLauncher = new LoginLauncher(activity);
        loginLauncher.putExtra("dst_activity_name", activity.getClass().getName());
        loginLauncher.startForResult(true, requestCode);
    }

    @Override
    public void onClick(View view)
    {
        // Any other view, here the register button, goes to registration.
        if ( view == loginButton ) {
            goToLoginForResult(activity, requestCode);
        }
        else {
            goToRegister(activity);
        }
    }
}
