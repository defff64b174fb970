/*
 * Adapts a list of Category entries to square 80 dp image views for a Gallery-style widget,
 * loading each icon from the entry's path.
 */
package com.app.hero.ui.customview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import app.data.model.Category;
import app.image.ImageLoader;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;

/** The honour levels of one category in the honour dialog's cover flow: one icon a level. */
public class HonorAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<Category> items;

    public HonorAdapter(Activity activity, ArrayList<Category> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list reports zero items, so the widget asks for no positions.
        return items == null ? 0 : items.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is an ImageView; size and Gallery layout params
        // are set again each time, since a new view has none.
        ImageView icon = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
        int size = AppUtils.dpToPxWithContext(activity, 80f);
        icon.setLayoutParams(new android.widget.Gallery.LayoutParams(size, size));
        String path = items.get(position).getPath();
        // The item's path goes in together with the app's image cache location for that path;
        // ImageLoader decides which is used.
        ImageLoader.loadUrlOrPath(icon, path, DataCacheUtil.INSTANCE.getAppImagePath(path));
        return icon;
    }
}
