/*
 * Builds toasts whose content is an inflated toast_layout view, centred vertically, with a message
 * text and an optional icon. Instances need to come from makeText: the constructor alone leaves
 * the toast without a custom view, so setText and setIcon then throw, because they look their
 * widgets up inside that view.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.hero.ui.R;

public class IconToast extends Toast {
    public IconToast(Context ctx) {
        super(ctx);
    }

    public static IconToast makeText(Context context, CharSequence message, int duration) {

        IconToast result = new IconToast(context);

        final LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View v = inflater.inflate(R.layout.toast_layout, null);

        final TextView tv = (TextView) v.findViewById(R.id.tips_msg);
        tv.setText(message);

        result.setView(v);

        result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

        result.setDuration(duration);

        return result;
    }

    /**
     * Replaces the platform text setter and writes into the tips_msg view of the custom layout. It
     * throws when the toast has no view or the view lacks that text widget.
     */
    @Override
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

    public void setIcon(int resid) {
        if (this.getView() == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        ImageView icon = (ImageView) this.getView().findViewById(R.id.tips_icon);
        if (icon == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }

        // A resource id of 0 removes the icon from the layout as GONE, so it takes no space; any
        // other id shows that image.
        if (resid == 0) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(resid);
        }
    }
}
