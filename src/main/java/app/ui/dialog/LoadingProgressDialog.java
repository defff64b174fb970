/*
 * Shows a non-cancellable loading dialog with a spinning view and an optional message, and can
 * offer a close button after a delay. onCreate inflates the layout and starts a three-second
 * timer. When the timer fires and an owner token was set, the waiting view is hidden and a close
 * button appears, and clicking it cancels the dialog. A back press reports to the cancel callback,
 * if there is one, and dismisses; every key event is consumed.
 */
package app.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.R.id;
import com.app.hero.ui.customview.LoadingRotateLinearLayout;

import app.util2.AppLog;

public class LoadingProgressDialog  extends ProgressDialog implements OnClickListener{

    private String message = null;
    private TextView infoView = null;
    
    /**
     * Invoked on a back press before the dialog is dismissed; it also has to be set for isOwnedBy
     * to return true.
     */
    private CancelCallback cancelCallback = null;
    /* 对话框创建者密钥 */
    private OwnerToken ownerToken = null;
    private LoadingRotateLinearLayout loadingView = null;
    private Button closeButton = null;
    private boolean cancelEnabled = true;
    private Handler handler;
    
    public LoadingProgressDialog(Context context) {
        super(context, R.style.AlertDialogIOSStyle);
    }
    
    /**
     * cancelEnabled is recomputed here from the owner token, so the token has to be set before
     * onCreate for the close button to be offered. Posting to a main-looper Handler keeps the view
     * changes on the UI thread, and clearing earlier callbacks leaves only one timer pending.
     */
    private void scheduleCloseButton() {
        this.cancelEnabled = (this.ownerToken==null);
        
        if (this.handler==null) {
            this.handler = new Handler(Looper.getMainLooper());
        } else {
            this.handler.removeCallbacksAndMessages(null);
        }
        
        this.handler.postDelayed(new Runnable() {
            
			@Override
            public void run() {
                // The button stays hidden when no owner token was set or the layout gave no close
                // button.
                if (cancelEnabled || closeButton==null) return;
                
                View waitingView = findViewById(id.waiting_pd);
                if (waitingView != null) {
                    waitingView.setVisibility(View.GONE);
                }
                
                closeButton.setVisibility(View.VISIBLE);
                
                closeButton.bringToFront();
             
            }
        }, 3*1000);
    }
    
    /**
     * Returns whether a cancel callback is set and the given token is this dialog's owner token.
     */
    public boolean isOwnedBy(OwnerToken other) {
        if (this.cancelCallback==null) return false;
        
        // Compares by identity, not equals; a null argument matches only when no owner token is
        // set.
        if (other!=this.ownerToken) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Sets the message shown on the progress dialog.
     * 
     * @param val The new message string value for the dialog.
     */
    public void setMessage(String val) {
        this.message= val;
        // infoView is looked up in onCreate only when a message was already set, so before
        // creation this just stores the text for onCreate to apply.
        if (message != null && message.trim().length() > 0 && infoView != null){
            infoView.setText(message);
        }
    }
    
    @Override
    public void onClick(View v) {
        AppLog.logKlog("CustomPD Click on   " + v);
        if (v.getId() ==  id.close_waiting_btn) {
            cancel();
        }
        
    }
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_progress_dialog);
        // Calls the override below, which passes straight to the platform, so neither back nor an
        // outside touch cancels the dialog by default.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.loadingView = (LoadingRotateLinearLayout)findViewById(id.loadingView);
        this.closeButton = (Button)findViewById(id.close_waiting_btn);
        this.closeButton.setOnClickListener(this);
        scheduleCloseButton();
        if(message != null && message.trim().length()>0){
            infoView = (TextView)findViewById(id.infoView);
            infoView.setText(message);
        }
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        if (keyCode == KeyEvent.KEYCODE_BACK && this.cancelCallback!=null) {
            this.cancelCallback.onCancelled();
            dismiss();
        }
        // Returning true consumes every key, so keys other than back do nothing, and back does
        // nothing when no callback is set.
        return true;
    }
    public void show(){
        super.show();
        // On the first call super.show() runs onCreate, which sets loadingView, so the animation
        // starts from the first show.
        if (null == loadingView) return;
        loadingView.startLoadingAnimation();
    }
    public LoadingProgressDialog(Context context, CancelCallback cancelCallback) {
        super(context, R.style.AlertDialogIOSStyle);
        this.cancelCallback = cancelCallback;
    }

    public void setOwnerToken(OwnerToken ownerToken) {
        this.ownerToken = ownerToken;
    }

    public void setCancelCallback(CancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
    }
    public static interface CancelCallback {
        void onCancelled();
    }
    
    public static interface OwnerToken {
    	/*empty*/
    }
}
