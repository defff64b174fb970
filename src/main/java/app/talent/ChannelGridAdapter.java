/*
 * Shows banner images in a GridView, one ImageView per cell, sized to the width and height given
 * to the constructor. getView reuses cells through a holder kept in each cell's tag. It loads each
 * banner's subtitle value as the image source, with a cache path derived from that value and a
 * default picture as the placeholder. notifyDataSetChanged sends itself to the main thread when it
 * is called from any other thread.
 */
package app.talent;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.app.hero.ui.R;

import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;

import app.image.ImageLoader;
import app.talent.model.Banner;
import app.util2.DataCacheUtil;

public class ChannelGridAdapter extends BaseAdapter {
    private Context context;
    private GridView gridView;
    private ArrayList<Banner> channels;
    private int itemWidth;
    private int itemHeight;

    public ChannelGridAdapter(GridView gridView, ArrayList<Banner> channels, Context context, int itemWidth, int itemHeight) {
        this.gridView = gridView;
        this.channels = channels;
        this.context = context;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    private class ChannelViewHolder {
        ImageView imageView;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty grid rather than failing.
        return channels != null ? channels.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelViewHolder holder;
        View targetView = null;
        if (convertView == null) {
            holder = new ChannelViewHolder();
            // Width and height are set only when a cell is inflated; a recycled cell keeps the
            // size it got then and is not resized.
            targetView = LayoutInflater.from(context).inflate(R.layout.talent_square_channel_item, null);
            holder.imageView =  (ImageView) targetView.findViewById(R.id.ivPic);
            holder.imageView.getLayoutParams().width = itemWidth;
            holder.imageView.getLayoutParams().height = itemHeight;
            targetView.setTag(holder);
        } else {
            targetView = convertView;
            holder = (ChannelViewHolder) convertView.getTag();
        }

        // The subtitle serves both as the address to load and as the key for its cache path; the
        // placeholder shows until the image is available.
        ImageLoader.loadWithPlaceholder(holder.imageView,
                channels.get(position).getSubtitle(),
                DataCacheUtil.INSTANCE.getTalentPathByUrl(channels.get(position).getSubtitle()),
                R.drawable.square_default_pic);
        return targetView;
    }

    @Override
    public void notifyDataSetChanged() {
        // BaseAdapter change notifications have to run on the UI thread, so callers on other
        // threads are forwarded through the application's main-thread poster.
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
            super.notifyDataSetChanged();
        else
            HeroApplication.postToMainThread(() -> notifyDataSetChangedOnUi());
    }

    /**
     * Calls the base implementation directly, so the posted callback does not go through the
     * thread check again.
     */
    private void notifyDataSetChangedOnUi() {
        super.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return id;
    }
}
