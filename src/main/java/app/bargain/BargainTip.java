package app.bargain;

import android.content.Context;
import android.widget.Toast;

import com.app.hero.ui.R;

/**
 * The tip shown for an activity (bargain) order instead of opening the pay page: it tells the
 * user the order number the activity is running under.
 */
public class BargainTip {
    private final Context context;

    public BargainTip(Context context) {
        this.context = context;
    }

    public void show(String order) {
        Toast.makeText(context, context.getString(R.string.bargain_order_tip, order), Toast.LENGTH_LONG).show();
    }
}
