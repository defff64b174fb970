/*
 * Fills a ListView with fan entries from UploadInfo records, using a FansHolder kept in each row's
 * tag so recycled rows skip view lookups. getView binds each row directly. It loads the icon from
 * the save path and sets the title from the file key. It then writes a level and count line, and
 * shows a room number line only when a remote URL is present. setFans only swaps the list
 * reference, and notifyDataSetChanged refreshes on the main thread whichever thread calls it.
 */
package app.family;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.data.model.UploadInfo;
import app.image.ImageLoader;
import app.util2.AppUtilsKt;
import app.util2.DataCacheUtil;

import utils.DimenUtils;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.List;

public class FansAdapter extends BaseAdapter {
    /** 所有的粉丝*/
    private List<UploadInfo> fansList = null;
    /** 上下文环境*/
    private Context context;

    private ListView listView;

    public class FansHolder {
        RelativeLayout layout;
        ImageView icon;
        TextView titleView;
        TextView singerView;
        TextView moreView;
    }

    public FansAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
    }

    /**
     * The cache path is derived from both the placeholder resource and the URL; position is not
     * used.
     */
    private void loadFanIcon(final int position, final ImageView iconView, String url, int resId) {
        String imagePath = DataCacheUtil.INSTANCE.getDefaultImagePath(resId, url);

        ImageLoader.loadWithPlaceholder(iconView, url, imagePath,resId);
    }

    public void onFansAdded(){

    }

    public void onFanRemoved(int i){

    }

    @Override
    public int getCount() {
        if (fansList == null) {
            return 0;
        }
        return fansList.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (fansList == null) {
            return null;
        }
        return fansList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FansHolder holder;
        if (convertView != null) {
            holder = (FansHolder) convertView.getTag();

        } else {
            holder = new FansHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.me_fans_item, null);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.fansId_layout);
            holder.icon = (ImageView) convertView.findViewById(R.id.songIcon);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.singerView = (TextView) convertView.findViewById(R.id.singer);
            holder.moreView = (TextView) convertView.findViewById(R.id.family_more_id);
            convertView.setTag(holder);
        }

        UploadInfo info = fansList.get(position);
        loadFanIcon(position, holder.icon, info.getSavePath(),
                R.drawable.user_default_icon);
        // The row's fansId_layout child is hidden on every bind.
        holder.layout.setVisibility(View.GONE);
        holder.titleView.setText(info.getFileKey());

        // The context is cast to Activity, so the adapter must be built with an Activity context
        // or this throws ClassCastException. The title may take the screen width less 140dp in
        // pixels; if that converts to 420px, a 1080px screen leaves 660px.
        int headWidth = DimenUtils.getScreenWidth((Activity)context);
        holder.titleView.setMaxWidth(headWidth-DimenUtils.dpToPx(context,140));
        // Example: getMd5 giving 3 and progress 12 produce "Lv.3   12人".
        holder.singerView.setText("Lv."+info.getMd5()+"   "+info.getProgress()+"人");
        //有房间号时显示房间号
        if (AppUtilsKt.isNotEmptyValue(info.remoteUrl)) {
            // Shown only when isNotEmptyValue accepts remoteUrl, with the room number label joined
            // in front. Otherwise it is hidden so a recycled row does not keep an earlier number.
            holder.moreView.setVisibility(View.VISIBLE);
            holder.moreView.setText(AppUtilsKt.joinValues("房间号 ", info.remoteUrl));
        } else {
            holder.moreView.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> refreshFans());
        }
    }

    /**
     * Base refresh without the thread check, run from the posted task.
     */
    private void refreshFans() {

        super.notifyDataSetChanged();
    }

    public void setFans(List<UploadInfo> fans) {
        this.fansList = fans;
    }
}
