/*
 * Builds and shows an alert dialog in one of two layouts, with an optional title, message and up
 * to two buttons, and reports the user's choice to a DialogResultListener. A constructor inflates
 * the layout with every part hidden. The setters then store texts and button flags, and show()
 * runs layoutViews to reveal only the parts that have content before displaying the dialog. Button
 * clicks arrive in onClick, and back presses or outside touches arrive in onCancel; both turn into
 * result codes for the listener. showOnUiThread is a static shortcut that posts a one-button
 * warning to the top activity.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.ScreenAdapter;

import java.lang.ref.WeakReference;

import app.util2.AppUtils;

public class IosAlertDialog implements OnClickListener, OnCancelListener {

    /**
     * Held weakly so the dialog does not keep its activity alive; show() checks that the activity
     * is still there.
     */
    private WeakReference<Activity> activityRef;
    private CustomDialog dialog;
    private TextView titleView;
    private TextView messageView;
    private Button negativeButton;
    private Button positiveButton;
    private View dividerView;

    /**
     * When true, onClick dismisses the dialog after reporting a button press; when false the
     * caller has to dismiss it.
     */
    public boolean autoDismiss = true;
    public String pendingMessage = "";

    /**
     * With these defaults the dialog has a single positive button until setButtons or
     * enableBothButtons changes the flags.
     */
    private boolean hasPositive = true;
    private boolean hasNegative = false;
    private Boolean isIos7Style = false;
    private DialogResultListener listener = null;

   

    /**
     * Both branches store the activity and listener in the same way. They differ only in the
     * layout and in isIos7Style, which later makes layoutViews resize the blur view.
     */
    public IosAlertDialog(Activity act, DialogResultListener ilistener, boolean isIos7) {
        super();
        if (isIos7) { // Ios7 style

            isIos7Style = true;
            activityRef = new WeakReference<Activity>(act);
            this.listener = ilistener;
            
            initIos7Layout();
        } else {// normal
            activityRef = new WeakReference<Activity>(act);
            this.listener = ilistener;

            initIosLayout();
        }
    }

    /**
     * Always uses the plain layout, and isIos7Style stays false.
     */
    public IosAlertDialog(Activity act, DialogResultListener ilistener) {
        super();

        activityRef = new WeakReference<Activity>(act);
        this.listener = ilistener;

        initIosLayout();        
    }

    /**
     * Does nothing when the stack manager has no top activity. Otherwise the alert is built and
     * shown on that activity's UI thread, since views must be created there.
     */
    public static void showOnUiThread(String message) {
        Activity mActivity = ActivityStackManager.getInstance().getTopActivity();
        if (mActivity != null) {

            mActivity.runOnUiThread(() -> showAlert(mActivity, message));
        }
    }

    /**
     * Every part starts GONE, and layoutViews decides what to reveal at show time. Both buttons
     * send clicks to onClick, and cancel events (back key, touch outside) go to onCancel.
     */
    private void initIosLayout() {
        LayoutInflater inflater = LayoutInflater.from(activityRef.get());
        View localView = inflater.inflate(R.layout.alertdialog_ios_layout, null);

        titleView = (TextView) localView.findViewById(R.id.txt_title);
        titleView.setVisibility(View.GONE);

        messageView = (TextView) localView.findViewById(R.id.txt_msg);
        messageView.setVisibility(View.GONE);

        negativeButton = (Button) localView.findViewById(R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);
        negativeButton.setOnClickListener(this);

        positiveButton = (Button) localView.findViewById(R.id.btn_pos);
        positiveButton.setVisibility(View.GONE);
        positiveButton.setOnClickListener(this);

        dividerView = localView.findViewById(R.id.img_line);
        dividerView.setVisibility(View.GONE);

        dialog = new CustomDialog(activityRef.get(), R.style.AlertDialogIOSStyle);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(localView);
        dialog.setOnCancelListener(this);
    }

    private void initIos7Layout() {
        LayoutInflater inflater = LayoutInflater.from(activityRef.get());
        View localView = inflater.inflate(R.layout.new_ios_7_alert_dialog, null);

        RelativeLayout alertRootView = (RelativeLayout) localView.findViewById(R.id.iso_7_root_view);
        LinearLayout backLayout = (LinearLayout) alertRootView.findViewById(R.id.new_ios_7_dialog_layout);

        titleView = (TextView) alertRootView.findViewById(R.id.txt_title);
        titleView.setVisibility(View.GONE);

        messageView = (TextView) alertRootView.findViewById(R.id.txt_msg);
        messageView.setVisibility(View.GONE);

        negativeButton = (Button) alertRootView.findViewById(R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);
        negativeButton.setOnClickListener(this);

        positiveButton = (Button) alertRootView.findViewById(R.id.btn_pos);
        positiveButton.setVisibility(View.GONE);
        positiveButton.setOnClickListener(this);

        dividerView = alertRootView.findViewById(R.id.img_line);
        dividerView.setVisibility(View.GONE);

        dialog = new CustomDialog(activityRef.get(), R.style.NewAlertDialogIOSStyle);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(alertRootView);
        dialog.setOnCancelListener(this);


        // The card and its blur backdrop are fixed at 70% of ScreenAdapter.screenWidth; for a
        // width of 1080 that is (int) 756.0 = 756.
        int maxWidth = (int) (ScreenAdapter.screenWidth * 0.7f);

        RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        backLayout.setLayoutParams(backLayoutParams);
       
	        View v_blur = alertRootView.findViewById(R.id.new_ios_7_blur);
	        v_blur.setLayoutParams(new RelativeLayout.LayoutParams(maxWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        
    }

    // run on ui thread
    private static void showAlert(Activity activity, String message) {
        // No listener is passed, so the user's choice is not reported anywhere.
        IosAlertDialog alertDialog = new IosAlertDialog(activity, null);
        alertDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
        alertDialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
        alertDialog.setMessage(message);

        alertDialog.show();
    }

   

    // layout views
    private void layoutViews() {
        // adjust title area
        if (titleView.getText() != null && titleView.getText().length() > 0) {
            // Title and message are switched on here only when they have text; their GONE state
            // comes from the layout setup.
            titleView.setVisibility(View.VISIBLE);
        }

        // set message area
        if (messageView.getText() != null && messageView.getText().length() > 0) {
            messageView.setVisibility(View.VISIBLE);
        }

        // adjust button area
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        // The buttons and divider are reset first so that each show reflects the current flags.
        // Both flags give two buttons with the divider between them, one flag gives that button
        // alone, and neither leaves the button row empty.
        if (hasPositive && hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        } else if (hasPositive) {
            positiveButton.setVisibility(View.VISIBLE);
        } else if (hasNegative) {
            negativeButton.setVisibility(View.VISIBLE);
        }

        if (isIos7Style) {
            View alertRootView = dialog.getContentView();
            LinearLayout backLayout = (LinearLayout) alertRootView.findViewById(R.id.new_ios_7_dialog_layout);

            int maxWidth = (int) (ScreenAdapter.screenWidth * 0.7f);

            RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

            backLayout.setLayoutParams(backLayoutParams);
            // Measuring at exactly maxWidth with an unspecified height gives the card's natural
            // height for the current texts, and the blur view then copies it. For example, a
            // 756-pixel card that measures 400 pixels tall gets a 756 by 400 blur backdrop.
            backLayout.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = backLayout.getMeasuredHeight();

            View v_blur = alertRootView.findViewById(R.id.new_ios_7_blur);
            v_blur.setLayoutParams(new RelativeLayout.LayoutParams(maxWidth, height));
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing, so repeated calls do nothing.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {

        if (dialog != null) {
            return dialog.isShowing();
        }

        return false;
    }

    /**
     * Changes only the enabled state; which buttons appear is still decided by the flags at show
     * time.
     */
    public void setButtonsEnabled(Boolean isPosEnabled, Boolean isNegEnjabled) {
        if (positiveButton != null) {
            positiveButton.setEnabled(isPosEnabled);
        }

        if (negativeButton != null) {
            negativeButton.setEnabled(isNegEnjabled);
        }
    }

    /**
     * A null or blank text turns the button off and leaves its old label in place; a non-blank
     * text turns it on and sets the label. The change takes effect at the next show().
     */
    public IosAlertDialog setButtons(String posText, String negText) {
        if (posText != null && !posText.trim().isEmpty()) {
            hasPositive = true;
            positiveButton.setText(posText);
        } else {
            hasPositive = false;
        }

        if (negText != null && !negText.trim().isEmpty()) {
            hasNegative = true;
            negativeButton.setText(negText);
        } else {
            hasNegative = false;
        }

        return this;
    }

    public IosAlertDialog setCancelable(boolean canBack) {
        dialog.setCancelable(canBack);
       
        // Turning off cancel also turns off cancel on outside touch; passing true leaves the
        // outside-touch setting as it was.
        if (!canBack)
            setCanceledOnTouchOutside(false);

        
        return this;
    }

    // result 3: negative button or cancel, 1: positive button
    public void onCancel(DialogInterface dialog) {

        // The identity check stops cancel events from any other dialog that uses this listener
        // from being reported.
        if (dialog == this.dialog) {
            if (listener != null) {
                listener.onResult(3);
            }
        }
    }

    public void onClick(View v) {
        if(v.getId() == R.id.btn_neg){
            if (listener != null) {
                listener.onResult(3);
            }
        }else if(v.getId() == R.id.btn_pos){
            if (listener != null) {
                listener.onResult(1);
            }
        }
        // dismiss() does not fire the cancel listener, so a negative click reports 3 only once,
        // from the branch above.
        if (autoDismiss)
            dialog.dismiss();
    }

    public IosAlertDialog setMessageGravity(int gravity) {
        if (messageView != null) {
            messageView.setGravity(gravity);
        }
        return this;
    }

    public IosAlertDialog enableBothButtons(){
        // Only sets the flags; the buttons keep whatever labels they already have.
        this.hasPositive = true;
        this.hasNegative = true;
        return this;
    }

    public void show() {

        // Views are laid out even when the activity is gone, but the dialog itself is shown only
        // while the activity is still referenced and not finishing.
        layoutViews();

        if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {

            dialog.show();
        }
    }

    // others
    public IosAlertDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);

        return this;
    }

    public void setListener(DialogResultListener listener) {
        this.listener = listener;
    }

    /**
     * A null message is ignored and keeps the previous text. The change becomes visible only when
     * show() runs layoutViews.
     */
    public IosAlertDialog setMessage(String message) {
        if (message != null) {
            messageView.setText(message);
        }

        return this;
    }

    public IosAlertDialog setTitle(String title) {
        if (title != null) {
            titleView.setText(title);
        }

        return this;
    }

}
