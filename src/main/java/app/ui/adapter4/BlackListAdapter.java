/*
 * Lists blocked entries as rows, each a SongRecord with an icon, a title and two actions, shield
 * settings and relieve, reported by position to a BlackListListener. getView reuses or inflates a
 * row with its holder in the tag, then bindBlackItem fills it; null entries in the list are
 * allowed. setBlackList must be called before the list queries the adapter, since getCount and
 * getItem read the list without a null check. Because it only swaps the reference, a
 * notifyDataSetChanged call should follow it.
 */
package app.ui.adapter4;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image.ImageLoader;
import app.talent.model.SongRecord;
import app.util2.DataCacheUtil;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.List;

/**
 * 屏蔽列表adapter
 */
public class BlackListAdapter extends BaseAdapter {
    private List<SongRecord> blackList = null;

    /**
     * May stay null; every click checks it at click time, so setListener can also come after rows
     * are bound.
     */
    private BlackListListener listener = null;

    private Context context;

    private ListView listView;

    public interface BlackListListener {
        void onShieldSettingClick(int pos);
        void onRelieveClick(int pos);
    }

    private class BlackListHolder {
        ImageView icon;
        TextView titleView;
        //屏蔽设置布局和按钮
        RelativeLayout shieldSettingLayout;
        RelativeLayout relieveLayout;
        Button shieldSettingBtn;
        //解除按钮
        Button relieveBtn;
    }

    public BlackListAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
    }

    public void setListener(BlackListListener listener) {
        this.listener = listener;
    }

    /**
     * A null record shows the default icon, an empty title and no click listeners.
     */
    private void bindBlackItem(final int position, BlackListHolder holder){
        // The icon comes from the record's lyrics field and the title from its album field.
        SongRecord sr = blackList.get(position);
        if(sr != null){
            SongRecord info = blackList.get(position);
            ImageLoader.loadWithPlaceholder(holder.icon, sr.getLyrics(), DataCacheUtil.INSTANCE.getAppImagePath(sr.getLyrics()),
                    R.drawable.user_default_icon);
            holder.titleView.setText(info.getAlbum());
            // The button and its surrounding layout report the same shield-setting callback, so a
            // tap on either area acts the same; the relieve pair below is wired the same way.
            holder.shieldSettingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShieldSettingClick(position);
                    }
                }
            });
            holder.shieldSettingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShieldSettingClick(position);
                    }
                }
            });
            holder.relieveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRelieveClick(position);
                    }
                }
            });
            holder.relieveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRelieveClick(position);
                    }
                }
            });
        } else {
            // A recycled row may still carry the previous record's image, title and listeners, so
            // each is reset. Otherwise tapping the empty row would fire callbacks for the row's
            // earlier position.
            holder.icon.setImageResource(R.drawable.user_default_icon);
            holder.titleView.setText("");
            holder.shieldSettingBtn.setOnClickListener(null);
            holder.shieldSettingLayout.setOnClickListener(null);
            holder.relieveBtn.setOnClickListener(null);
            holder.relieveLayout.setOnClickListener(null);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BlackListHolder holder;
        if (convertView != null) {
            holder = (BlackListHolder) convertView.getTag();

        } else {
            holder = new BlackListHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.user_black_item, null);

            holder.icon = convertView.findViewById(R.id.songIcon);
            holder.titleView = convertView.findViewById(R.id.title);
            holder.shieldSettingLayout = convertView.findViewById(R.id.shield_setting_layout);
            holder.relieveLayout = convertView.findViewById(R.id.relieve_layout);
            holder.shieldSettingBtn = convertView.findViewById(R.id.shield_setting_btn);
            holder.relieveBtn = convertView.findViewById(R.id.relieve_btn);

            convertView.setTag(holder);
        }

        // 绑定屏蔽数据
        bindBlackItem(position, holder);

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Off the main thread the refresh is posted, since views may only change on the main
        // thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> refreshBlackList());
        }
    }

    /**
     * Calls the base implementation without the thread check; runs only from the posted task.
     */
    private void refreshBlackList() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return blackList.size();
    }

    @Override
    public Object getItem(int position) {
        return blackList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }


    /**
     * Keeps the caller's list reference as is; later changes to that list show once
     * notifyDataSetChanged runs.
     */
    public void setBlackList(List<SongRecord> uploadInfos) {
        this.blackList = uploadInfos;
    }
}
