/*
 * Binds a list of AccountRecord entries to rows that show a merge state, an id, two user names
 * with head images, a time and a reason. getView inflates a row once and keeps its views and
 * original padding in a MergeRecordViewHolder tag, then rebinds those views each time the row is
 * reused. notifyDataSetChanged may be called from any thread; off the main thread it reposts
 * itself to the main looper.
 */
package app.ui.adapter2;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import app.emoji.bean.AccountRecord;
import app.image.ImageLoader;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;

import java.util.ArrayList;

public class MergeRecordAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<AccountRecord> records;
	
	public MergeRecordAdapter(Context context,ArrayList<AccountRecord> records) {
		this.context = context;
		this.records = records;
	}

	/**
	 * A null list counts as empty, so the list asks for no rows while records is null.
	 */
	@Override
	public int getCount() {
		if(records == null){
			return 0;
		}else{
			return records.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if(records == null){
			return null;
		}else{
			return records.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MergeRecordViewHolder holder = null;
		View view = null;
		if(convertView == null){
			holder = new MergeRecordViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.account_qq_merge_record_item_layout, null);
			holder.statusText = (TextView)view.findViewById(R.id.tv_merge_state);
			holder.mergeIdText = (TextView)view.findViewById(R.id.tv_merge_id);
			holder.headIcon1 = (ImageView)view.findViewById(R.id.iv_merge_head1);
			holder.headIcon2 = (ImageView)view.findViewById(R.id.iv_merge_head2);
			holder.userName1 = (TextView)view.findViewById(R.id.tv_merge_userName1);
			holder.userName2 = (TextView)view.findViewById(R.id.tv_merge_userName2);
			holder.timeText = (TextView)view.findViewById(R.id.tv_merge_time);
			holder.reasonText = (TextView)view.findViewById(R.id.tv_merge_reason);
			holder.rootLayout = (LinearLayout)view.findViewById(R.id.ll_rootLayout);
			// The layout's own padding is saved once per inflated view so it can be restored when
			// the view is recycled into a later row.
			holder.defaultPadding = new int[]{holder.rootLayout.getPaddingLeft(), holder.rootLayout.getPaddingTop(),
					holder.rootLayout.getPaddingRight(), holder.rootLayout.getPaddingBottom()};
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (MergeRecordViewHolder)view.getTag();
		}
		// Only the first row gets zero side padding with dimension-based top and bottom space.
		// Every other row restores the saved padding, otherwise a recycled former first row would
		// keep its special spacing.
		if(position == 0){
			holder.rootLayout.setPadding(0, AppUtils.getDimensionPixels(R.dimen.acc_qq_merge_record_view_top_size), 0, AppUtils.getDimensionPixels(R.dimen.acc_qq_merge_record_view_bottom_size));
		}else{
			holder.rootLayout.setPadding(holder.defaultPadding[0], holder.defaultPadding[1],
					holder.defaultPadding[2], holder.defaultPadding[3]);
		}
		AccountRecord record = records.get(position);
		// State "1" picks the success text and "2" the failure text; any other value, null
		// included, picks the neutral state text.
		if("1".equals(record.state)){
			holder.statusText.setText(AppUtils.getStringRes(R.string.acc_qq_merge_record_state_succ));
		}else if("2".equals(record.state)){
			holder.statusText.setText(AppUtils.getStringRes(R.string.acc_qq_merge_record_state_fail));
		}else{
			holder.statusText.setText(AppUtils.getStringRes(R.string.acc_qq_merge_record_state));
		}
		holder.mergeIdText.setText(record.mergeId);
		holder.userName1.setText(record.userName1);
		holder.userName2.setText(record.userName2);
		holder.timeText.setText(record.mergeTime);
		holder.reasonText.setText(record.reason);
		// Each head image shows the default user icon while loading. Its cache path is derived
		// from that drawable and the record's URL.
		ImageLoader.loadWithPlaceholder(holder.headIcon1, record.headUrl1,
				DataCacheUtil.INSTANCE.getDefaultImagePath(
						R.drawable.user_default_icon, record.headUrl1),
				R.drawable.user_default_icon);
		ImageLoader.loadWithPlaceholder(holder.headIcon2, record.headUrl2,
				DataCacheUtil.INSTANCE.getDefaultImagePath(
						R.drawable.user_default_icon, record.headUrl2),
				R.drawable.user_default_icon);
		return view;
	}
	
	class MergeRecordViewHolder{
		TextView statusText;
		TextView mergeIdText;
		ImageView headIcon1;
		ImageView headIcon2;
		TextView userName1;
		TextView userName2;
		TextView timeText;
		TextView reasonText;
		LinearLayout rootLayout;
		int[] defaultPadding;
	}

    /**
     * The refresh runs directly only on the main thread. From other threads it is posted and
     * happens later, so callers must not expect the list to be updated when this returns.
     */
    @Override
    public void notifyDataSetChanged() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(this::notifyDataSetChangedDirect);
        }
    }

    /**
     * Calls BaseAdapter's version directly, so the posted task does not go through the thread
     * check again.
     */
    private void notifyDataSetChangedDirect(){
        super.notifyDataSetChanged();
    }
}
