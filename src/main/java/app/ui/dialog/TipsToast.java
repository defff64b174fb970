/*
 * Builds a plain text toast from toast_normal_layout, centred vertically, with no icon. Instances
 * need to come from makeText, because setText writes into the tips_msg view of that layout and
 * throws when the toast has no such view.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.hero.ui.R;

public class TipsToast extends Toast {

    public TipsToast(Context ctx) {
        super(ctx);
    }

    public static TipsToast makeText(Context context, CharSequence message, int duration){
    	
        TipsToast result = new TipsToast(context);

        final LayoutInflater inflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View v = inflater.inflate(R.layout.toast_normal_layout,null);

        final TextView tv = (TextView) v.findViewById(R.id.tips_msg);
        tv.setText(message);

        result.setView(v);

        result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

        result.setDuration(duration);

        return result;
    }

    /**
     * Overrides the platform text setter even without the annotation, since its signature matches
     * Toast.setText(CharSequence).
     */
    public void setText(CharSequence s) {
        if (this.getView() == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        TextView tv = (TextView) this.getView().findViewById(R.id.tips_msg);
        if (tv == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        tv.setText(s);
    }

}
