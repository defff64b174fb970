/*
 * Shows a drop-down popup that lists the user's groups as checkable rows, with a confirm button
 * and a cancel-attention button, and reports the result through GroupPopupListener. Callers pass
 * the rows to setItems, which also records the names that start out selected. refreshList then
 * fills the list, and show opens the popup under an anchor view. Tapping a row flips the selected
 * flag on the shared UserSelection objects in place, except row 0, which asks the listener to
 * select all. Confirm rebuilds the selected names and calls onConfirm only when they differ from
 * the recorded set.
 */
package app.ui.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.util.ArrayList;
import java.util.Iterator;

import app.order.UserSelection;
import app.ui.adapter4.GroupCheckAdapter;

public class GroupPopup implements AdapterView.OnItemClickListener, View.OnClickListener {

    private Activity activity = null;
    private PopupWindow popup = null;
    private ListView listView = null;
    private View view = null;
    private TextView emptyText = null;
    private Button cancelAttentionButton = null;
    private Button confirmButton = null;
    private GroupCheckAdapter adapter = null;
    private ArrayList<UserSelection> items = null;
    private ArrayList<String> previousSelection = null;
    private GroupPopupListener listener = null;
    private LinearLayout rootLayout = null;


    public GroupPopup(Activity context, GroupPopupListener listener) {
        activity = context;
        this.listener = listener;
        view = LayoutInflater.from(activity).inflate(R.layout.group_popupwindow, null);
        listView = (ListView) view.findViewById(R.id.lvGroup);
        cancelAttentionButton = (Button) view.findViewById(R.id.cancelAttentionBtn);
        emptyText = (TextView) view.findViewById(R.id.tvGroupInfo);
        confirmButton = (Button) view.findViewById(R.id.btnConfirmGroup);
        rootLayout = (LinearLayout) view.findViewById(R.id.group_root_layout);
        // Width comes from the group_pop_width dimension, and height wraps the list.
        popup = new PopupWindow(view, (int) context.getResources().getDimension(R.dimen.group_pop_width),
                LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(android.R.style.Animation_Dialog);
        popup.setTouchable(true);
        popup.setFocusable(true);
        listView.setOnItemClickListener(this);
        cancelAttentionButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public void refreshList() {
        // The list counts as empty when there are no rows or the first row has a null or empty
        // group name; in that case the info text replaces the list. Example: a single row with
        // group name "" shows only the info text.
        if (items == null || items.size() == 0 || items.get(0).getGroupName() == null || 0 == items.get(0).getGroupName().length()) {
            listView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            // The adapter is created and attached once; later calls give it the current rows and
            // notify it, so the list keeps the same adapter.
            if (adapter == null) {
                adapter = new GroupCheckAdapter(activity);
                adapter.setGroups(items);
                listView.setAdapter(adapter);
            } else {
                adapter.setGroups(items);
                adapter.notifyDataSetChanged();
            }
        }

    }

    public void setItems(ArrayList<UserSelection> items) {
        this.items = items;
        // A null list returns early and leaves any earlier previousSelection in place.
        if (this.items == null) {
            return;
        }
        // previousSelection keeps the selected names in row order, and confirm compares it element
        // by element, so it must be taken before any row is toggled.
        Iterator<UserSelection> it = this.items.iterator(); // 选择
        previousSelection = new ArrayList<String>();
        while (it.hasNext()) {
            UserSelection item = it.next();
            if (item.isSelected()) {
                previousSelection.add(item.getGroupName());
            }
        }
    }

    public void show(View v) {
        popup.showAsDropDown(v, 0, 0, Gravity.BOTTOM | Gravity.RIGHT);

        rootLayout.setBackgroundResource(R.drawable.group_back);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btnConfirmGroup) {
            popup.dismiss();
            // Nothing is reported when there are no rows or no listener; by this point the popup
            // is already closed.
            if (items != null && items.size() != 0) {
                if (listener != null) {
                    // 选择
                    Iterator<UserSelection> it = items.iterator(); // 选择
                    ArrayList<String> curr = new ArrayList<String>();
                    while (it.hasNext()) {
                        UserSelection item = it.next();
                        if (item.isSelected()) {
                            curr.add(item.getGroupName());
                        }
                    }
                    if (previousSelection != null) { // 有之前选择过
                        // Both lists are built by walking the same rows in the same order.
                        // Example: recorded ["A","B"] and current ["A","B"] skip onConfirm, while
                        // current ["A"] calls it.
                        if (previousSelection.equals(curr)) {
                            popup.dismiss();
                        } else {
                            listener.onConfirm(curr);
                        }
                    } else {
                        // When nothing was recorded, every confirm is reported, even one with an
                        // empty selection.
                        listener.onConfirm(curr);
                    }
                }
            }
        } else if (viewId == R.id.cancelAttentionBtn) {
            // The listener is told before the popup closes.
            if (listener != null) {
                listener.onCancelAttention();
            }
            popup.dismiss();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is treated as the select-all entry: it is not toggled here, and selecting all is
        // left to the listener.
        if (position == 0) { // 全部
            if (listener != null) {
                listener.onSelectAll(); // 全选
            }

        } else {
            // position indexes items directly, so the adapter's rows must match items one to one.
            // The flag is changed on the shared object, and confirm later reads that same flag.
            if (items.get(position).isSelected()) { // 选中
                items.get(position).setSelected(false);
            } else {
                items.get(position).setSelected(true);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public interface GroupPopupListener {
        void onSelectAll();

        void onConfirm(ArrayList<String> groups);

        void onCancelAttention();

        /** Asks to follow the user again; a listener that offers no follow ignores it. */
        default void onAddAttention() {
        }

        /** Asks for the blacklist; a listener that keeps none ignores it. */
        default void onBlacklistRequested() {
        }
    }
}
