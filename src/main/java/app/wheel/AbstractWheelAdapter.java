/*
 * Base wheel adapter that builds one text view per item and fills it with the subclass's
 * getItemText. A layout resource id of -1 means a plain TextView built in code and styled by
 * configureTextView; 0 means no view; any other value is inflated from that layout. getView
 * returns null for indexes outside 0 to getItemsCount minus one. getEmptyView builds its view the
 * same way from emptyItemResourceId.
 */
package app.wheel;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelAdapter extends ObservableAdapter {
    protected Context context;

    protected LayoutInflater inflater;

    protected int itemResourceId;

    protected int itemTextResourceId;

    protected int emptyItemResourceId;

    /**
     * An opaque near-black ARGB color and a size in scaled pixels, both applied only to views
     * built in code.
     */
    private int textColor = 0xFF101010;

    private int textSize = 24;

    /**
     * emptyItemResourceId stays 0 here, so getEmptyView returns null when given no view, unless a
     * subclass sets the id.
     */
    protected AbstractWheelAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        itemResourceId = itemResource;
        itemTextResourceId = itemTextResource;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * With id 0, the item view is used if it is itself a TextView and null is returned otherwise;
     * any other id looks up that child. A match that is not a TextView surfaces as
     * IllegalStateException.
     */
    private TextView findTextView(View view, int textResourceId) {
        try {
            if ((textResourceId == 0) && (view instanceof TextView)) {
                return (TextView) view;
            }

            return (textResourceId != 0) ? (TextView) view.findViewById(textResourceId) : null;
        } catch (ClassCastException e) {
            throw new IllegalStateException("AbstractWheelAdapter requires the resource ID to be a TextView", e);
        }
    }

    private View createItemView(int resource, ViewGroup parent) {
        // -1 builds a TextView in code. Other ids are inflated with attachToRoot false, which
        // leaves adding the view to the wheel.
        if (resource == -1) {
            return new TextView(context);
        } else if (resource != 0) {
            return inflater.inflate(resource, parent, false);
        }
        return null;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getView(int index, View itemView, ViewGroup parent) {
        if (index >= 0 && index < getItemsCount()) {
            TextView textView;
            CharSequence itemText;

            if (itemView == null) {
                itemView = createItemView(itemResourceId, parent);
            }
            textView = findTextView(itemView, itemTextResourceId);
            if (textView != null) {
                itemText = getItemText(index);
                // Null text is set as an empty string, so a reused view does not keep its old
                // text.
                if (itemText == null) {
                    itemText = "";
                }
                textView.setText(itemText);

                // Only views built in code get the default styling; inflated layouts keep their
                // own.
                if (itemResourceId == -1) {
                    configureTextView(textView);
                }
            }
            return itemView;
        }
        return null;
    }

    @Override
    public View getEmptyView(View itemView, ViewGroup parent) {
        if (itemView == null) {
            itemView = createItemView(emptyItemResourceId, parent);
        }
        if (emptyItemResourceId == -1 && itemView instanceof TextView) {
            configureTextView((TextView)itemView);
        }

        return itemView;
    }

    protected void configureTextView(TextView view) {
        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(textSize);
        view.setLines(1);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    /**
     * Changes which child holds the text for later getView calls; 0 makes the item view itself the
     * text view.
     */
    public void setTextResourceId(int resourceId) {
        itemTextResourceId = resourceId;
    }
}
