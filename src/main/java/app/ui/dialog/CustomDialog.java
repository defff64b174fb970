/*
 * A Dialog that remembers the view passed to setContentView so callers can read it back with
 * getContentView, and logs each show and dismiss. dismiss acts only while the dialog is showing.
 * When the dialog's context wraps an Activity, it closes only if that activity is neither
 * finishing nor destroyed. Any exception during dismiss is caught and printed.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import app.util2.AppLog;

public class CustomDialog extends Dialog {

    private View contentView=null;

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public View getContentView(){
        return contentView;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        contentView=view;
    }

    @Override
    public void show() {
        AppLog.logKlog("CustomDialog  show");
            super.show();

    }

    @Override
    public void dismiss() {
        AppLog.logKlog("CustomDialog  close");
        try{
            if(isShowing()){
                // If getContext is not a ContextWrapper this cast throws; the catch below absorbs
                // it and the dialog stays open.
                ContextWrapper wrapper= (ContextWrapper) getContext();
                Activity activityCheck=null;
                Context baseContext=wrapper.getBaseContext();
                if(baseContext instanceof Activity){
                    activityCheck=(Activity)baseContext;
                    if(activityCheck.isFinishing() ||activityCheck.isDestroyed()){

                    }else{
                        super.dismiss();
                    }
                }else{
                    super.dismiss();
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
