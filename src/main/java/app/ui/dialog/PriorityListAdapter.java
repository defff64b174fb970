/*
 * Supplies one row per priority label, each with a check box, and keeps a single selected index
 * that decides which box is checked. Checking a box makes that row the selected one and tells the
 * PriorityChangeListener; unchecking falls back to the opening index. notifyDataSetChanged can be
 * called from any thread and always reaches the list on the main thread.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

public class PriorityListAdapter extends BaseAdapter {

    private class ViewHolder{
            TextView label = null;
            CheckBox checkBox = null;
    };

    private Context context;
    private String[] items;
    private int selectedIndex;
    /**
     * The level the list opened with, which the caller holds as the current one.
     */
    private final int openedIndex;
    private PriorityChangeListener listener;
    /**
     * Overwritten on every getView call; it only holds the row being built.
     */
    private ViewHolder holder = null;


    public PriorityListAdapter(Context context, String[] items,int selectedIndex,PriorityChangeListener listener) {
        super();
        this.context = context;
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.openedIndex = selectedIndex;
        this.listener = listener;

    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        holder = new ViewHolder();
        // A fresh row is inflated on each call and the recycled view is not used, so every row
        // gets its own check box and listener.
        View v = LayoutInflater.from(context).inflate(R.layout.set_priority_dialog_item, null);
        this.holder.label = (TextView)v.findViewById(R.id.priorityTv);
        this.holder.checkBox = (CheckBox)v.findViewById(R.id.checkBox);

        this.holder.label.setText(AppUtils.getStringRes(R.string.level_str)+items[position]);

        // The checked state is set before the listener is attached, so drawing a row does not
        // report a change.
        if (position == this.selectedIndex) {
            this.holder.checkBox.setChecked(true);
        } else {
            this.holder.checkBox.setChecked(false);
        }
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					selectedIndex = position;
					listener.onToggle(selectedIndex,true);
					// Choosing the row labelled 0 also shows a warning toast.
					if(selectedIndex == 0){
						ToastDialogHelper.showWarningToast(context.getResources().getString(R.string.other_no_listener_song));
					}
				}else{
					// Unchecking leaves no level chosen: the selection falls back to the level the
					// list opened with, reported with false.
					selectedIndex = openedIndex;
					listener.onToggle(selectedIndex,false);
				}
			}
		});


        return v;
    }

    @Override
    public void notifyDataSetChanged() {
        Thread currentThread = Thread.currentThread();
        // Off the main thread, the refresh is handed to HeroApplication.postToMainThread instead
        // of touching the list directly.
        if( currentThread == Looper.getMainLooper().getThread()){
            super.notifyDataSetChanged();
        }else {
            HeroApplication.postToMainThread(this::refreshList);
        }
    }

    private void refreshList() {
        // Calls the parent directly, so the posted refresh does not go through the thread check
        // again.
        super.notifyDataSetChanged();
    }

	public void setSelectedIndex(int selectedIndex) {

        this.selectedIndex = selectedIndex;
    }

}
