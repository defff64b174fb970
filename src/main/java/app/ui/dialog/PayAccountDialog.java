/*
 * A cancelable dialog with two account inputs and a confirm button. The constructor builds all
 * views and hides the second input's row on a special channel, and show displays the dialog. On
 * confirm, each non-blank input is collected into a list for the PayAccountListener; if both
 * inputs are blank, a warning toast is shown instead. The dialog is not closed on confirm; the
 * caller closes it with dismiss.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import app.emoji.bean.NameCount;
import app.util2.DeviceInfo;
import app.util2.ToastDialogHelper;

import java.util.ArrayList;

public class PayAccountDialog implements View.OnClickListener {

    private Context context=null;
    private PayAccountListener listener=null;
    private Dialog dialog=null;
    private EditText aliPayInput=null;
    private EditText unionPayInput=null;

    public PayAccountDialog(Context context, PayAccountListener listener) {
        this.context = context;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        View view=LayoutInflater.from(context).inflate(R.layout.check_pay_dialog,null);


        boolean disableUnionPay= DeviceInfo.isSpecialChannel();

        if(disableUnionPay){
            LinearLayout linearLayout=(LinearLayout)view.findViewById(R.id.unionPayLayout);
            // Only the row is hidden. The second field is still read on confirm, so any text in it
            // still counts.
            linearLayout.setVisibility(View.GONE);
        }




        aliPayInput=(EditText)view.findViewById(R.id.aliPayAccount);
        unionPayInput=(EditText)view.findViewById(R.id.unionPayAccount);
        Button button=(Button)view.findViewById(R.id.button_yes);
        button.setOnClickListener(PayAccountDialog.this);
        dialog=new Dialog(context, R.style.AlertDialogIOSStyle);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
    }


    public void dismiss(){
        if(dialog!=null){
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {

        String alipayAccount=aliPayInput.getEditableText().toString();
        String unionAcount=unionPayInput.getEditableText().toString();
        // Blankness is tested on the trimmed text, but the untrimmed text is what gets sent.
        if((alipayAccount!=null&&alipayAccount.trim().length()>0) || (unionAcount!=null&&unionAcount.trim().length()>0)){
            ArrayList<NameCount> accounts=new ArrayList<>();

            if(alipayAccount!=null&&alipayAccount.trim().length()>0){
                // The first field's entry is added first, with 3 as its second argument; the
                // second field's entry follows, with 5.
                NameCount aliNameCount=new NameCount(alipayAccount, 3);
                accounts.add(aliNameCount);
            }

            if(unionAcount!=null&&unionAcount.trim().length()>0){
                NameCount unionNameCout=new NameCount(unionAcount,5);
                accounts.add(unionNameCout);
            }

            // The dialog stays open after confirming, so the listener or caller must call dismiss.
            if(listener!=null){
                listener.onAccountsConfirmed(accounts);
            }
        }else{
            ToastDialogHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.please_enter_buying_account));
        }



    }

    public void show(){
        dialog.show();
    }

}
