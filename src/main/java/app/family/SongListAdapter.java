/*
 * Shows a list of Item entries, one row per entry with a title line and a brand line. getView
 * reuses rows through a ViewHolder stored as the view's tag. setSongs only swaps the list, and
 * notifyDataSetChanged is routed to the main thread when it is called from another thread.
 */
package app.family;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;

import app.order.Item;
import app.util2.AppUtils;

/**
 * 功能描述：已点歌曲的列表适配器
 */
public class SongListAdapter extends BaseAdapter {

    private Context context;
    private ListView listView;
    /**
     * Null until setSongs is called; getCount then reports zero rows.
     */
    private ArrayList<Item> songs = null;

    public SongListAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return (null == songs ? 0 : songs.size());
    }

    @Override
    public Object getItem(int position) {

        return (null == songs ? null : songs.get(position));
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Inflates the row layout with no parent only when convertView is null; otherwise it reads the
     * cached holder from the tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.family_add_song_item, null);

            holder.titleView = (TextView) convertView
                    .findViewById(R.id.title);
            holder.singerView = (TextView) convertView
                    .findViewById(R.id.singer);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Item item = songs.get(position);

        // The category string is parsed with parseIntSafe. A result of zero or below shows the
        // product name alone. Otherwise the raw category text is appended with the 分 suffix; for
        // example, name Song and category 95 give Song 95分.
        int category = AppUtils.parseIntSafe(item.getCategory());
        if (category <= 0) {
            holder.titleView.setText(item.getProductName());
        } else {
            holder.titleView.setText(item.getProductName() + " "
                    + item.getCategory() + "分");
        }
        holder.singerView.setText(item.getBrand());

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Change notices must reach the list on the UI thread, so calls from other threads are
        // posted to the main thread through HeroApplication.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread( ()-> notifyDataSetChangedOnUi());
        }
    }

    private void notifyDataSetChangedOnUi() {
        super.notifyDataSetChanged();
    }

    public void setSongs(ArrayList<Item> songs) {
        this.songs = songs;
    }

    public class ViewHolder {
        TextView titleView;
        TextView singerView;
    }

}
