/*
 * Drop-down list of sort options that reports the chosen option's label through SortPopupListener
 * and also tells it whenever the popup closes. The current choice is kept as a label string,
 * starting as the sort-by-singer-name string. refreshAdapter marks the first option whose label
 * matches it, and setItems must be called before refreshAdapter.
 */
package app.ui.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import app.emoji.bean.FilterOption;
import app.ui.adapter4.GroupListAdapter;

import java.util.ArrayList;

public class SortPopup implements AdapterView.OnItemClickListener {

    private PopupWindow popup = null;
    private ListView listView = null;
    private View view = null;
    private GroupListAdapter adapter = null;
    private ArrayList<FilterOption> items = null;
    private SortPopupListener listener = null;
    private Activity activity = null;
    private String selectedSort = null;


    public SortPopup(Activity context, SortPopupListener listener) {
        this.listener = listener;
        activity = context;
        // The default choice matches only an option whose label is exactly this string.
        selectedSort = HeroApplication.getInstance().getResources().getString(R.string.sort_by_singer_name);
        view = LayoutInflater.from(activity).inflate(R.layout.popupwindow_layout, null);
        listView = (ListView) view.findViewById(R.id.lvGroup);
        popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(android.R.style.Animation_Dialog);
        popup.setTouchable(true);
        popup.setFocusable(true);
        listView.setOnItemClickListener(this);

        // 添加消失回调
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onSortPopupDismissed();
                }
            }
        });
    }

    public void refreshAdapter() {
        // items must be set, since its size is read here. The first option whose label equals
        // selectedSort is marked; if none matches, this code leaves the adapter's selection
        // unchanged. Example: labels ["Name","Hot"] with selectedSort "Hot" mark the second
        // option.
        if (adapter == null) {
            adapter = new GroupListAdapter(activity, items);
            for (int a = 0, n = items.size(); a < n; a++) {
                if (selectedSort.equals(items.get(a).getLabel())) {
                    adapter.setSelectedGroup(items.get(a));
                    break;
                }
            }
            listView.setAdapter(adapter);
        } else {
            for (int a = 0, n = items.size(); a < n; a++) {
                if (selectedSort.equals(items.get(a).getLabel())) {
                    adapter.setSelectedGroup(items.get(a));
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }


    public void show(View v) {
        popup.showAsDropDown(v, 0, 0);
        // Each show scrolls the list back to its first row.
        listView.setSelection(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup closes before the pick is reported. The label is stored only when there is a
        // listener, so without one the choice is not remembered.
        popup.dismiss();
        if (listener != null) {
            selectedSort = items.get(position).getLabel();
            listener.onItemSelected(selectedSort);
        }
    }

    /**
     * This sets the label only; call refreshAdapter to mark it in the list.
     */
    public void setSelectedSort(String name) {
        selectedSort = name;
    }

    public void setItems(ArrayList<FilterOption> items) {
        this.items = items;
    }

    public interface SortPopupListener {
        void onItemSelected(String orderBy);

        void onSortPopupDismissed();
    }
}
