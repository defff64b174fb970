/*
 * Shows a list of App entries, each with an icon, company name, app name, description and a
 * button. The constructor empties the /recom_app icon cache, and getView then loads each icon into
 * that directory under a file named from the icon URL. A button tap reports the row position to
 * the SelectCallback. List observers are always notified on the main thread.
 */
package app.ui.adapter2;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import app.emoji.bean.App;
import app.image.ImageLoader;
import app.listener.SelectCallback;
import app.util2.DataCacheUtil;

import java.util.ArrayList;

public class RecommendAppAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<App> items;
	private SelectCallback callback;
	private ListView listView;

	public RecommendAppAdapter(Context context, ArrayList<App> items,
			ListView listView, SelectCallback callback) {
		this.context = context;
		this.listView = listView;
		this.callback = callback;
		this.items = items;
		
		// 清空缓存
		DataCacheUtil dataCacheUtil = DataCacheUtil.INSTANCE;
		// Icon files are cached under /recom_app by icon URL. Files left from an earlier
		// list are cleared so the directory does not keep growing.
		dataCacheUtil.clearDirectory(dataCacheUtil.resolvePath("/recom_app"), true);
	}

	@Override
	public int getCount() {
		if (items != null)
			return items.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		RecommendViewHolder holder;
		View view;

		// Views are looked up once per inflated row and kept in the tag, and recycled rows reuse
		// them.
		if (convertView == null) {
			holder = new RecommendViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.recommend_app_list_item, null);
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			holder.corporationName = (TextView) view
					.findViewById(R.id.corporationName);
			holder.appName = (TextView) view.findViewById(R.id.appName);
			holder.appInfo = (TextView) view.findViewById(R.id.appInfo);
			holder.checkButton = (Button) view.findViewById(R.id.checkbtn);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (RecommendViewHolder) view.getTag();
		}
		// The cache file is named by the hash of the icon URL, so it stays with the app, not the row.
		String filePath = DataCacheUtil.INSTANCE.resolvePath("/recom_app") + "/"
				+ String.valueOf(items.get(position).getIconUrl()).hashCode();
		ImageLoader.loadWithPlaceholder(holder.icon,
				items.get(position).getIconUrl(), filePath, R.drawable.recommend_app_icon);

		// The icon carries the URL of the row it was last bound to, and this changes whenever the
		// view is recycled.
		holder.icon.setTag(items.get(position).getIconUrl());
		holder.corporationName.setText(items.get(position)
				.getCorporationName());
		holder.appName.setText(items.get(position).getAppName());
		holder.appInfo.setText(items.get(position).getAppInfo());
		// A new listener is set on every bind and replaces the old one, so a recycled button
		// reports the position it currently shows.
		holder.checkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onSelect(position);
			}
		});
		return view;
	}

	private class RecommendViewHolder {
		ImageView icon;
		TextView corporationName;
		TextView appName;
		TextView appInfo;
		Button checkButton;
	}

    /**
     * Off the main thread the refresh is posted to the main looper instead of running in place.
     */
    @Override
    public void notifyDataSetChanged() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(this::notifyDataSetChangedDirect);
        }
    }

    private void notifyDataSetChangedDirect(){
        super.notifyDataSetChanged();
    }
}
