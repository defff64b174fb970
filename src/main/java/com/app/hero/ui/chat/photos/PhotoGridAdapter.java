package com.app.hero.ui.chat.photos;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.hero.ui.R;

import java.util.List;

import app.adapter2.CachedImage;
import app.touch.BitmapLoader;
import app.util2.ImageUtils;

/**
 * Thumbnails of one directory's images (or of all directories) in the photo picker. A tap picks
 * the image and opens it full screen, where it can be sent.
 */
public class PhotoGridAdapter extends BaseAdapter {

    private static final int THUMB_SIZE = 200;

    /** The picker screen, which says where a sent image goes (its inputType). */
    public PhotoImgsActivity selectListener;

    private final Context context;
    private final List<String> paths;
    private final int layoutId;
    /** The directory of the paths, or null when the paths are already absolute. */
    private final String dirPath;

    public PhotoGridAdapter(Context context, List<String> paths, int layoutId, String dirPath) {
        this.context = context;
        this.paths = paths;
        this.layoutId = layoutId;
        this.dirPath = dirPath;
    }

    /** The absolute path of the image at position. */
    public String getPath(int position) {
        String path = paths.get(position);
        return dirPath == null ? path : dirPath + "/" + path;
    }

    @Override
    public int getCount() {
        return paths != null ? paths.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getPath(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.id_item_image);
        final String path = getPath(position);
        imageView.setImageBitmap(ImageUtils.loadCenterCropped(path, THUMB_SIZE, THUMB_SIZE));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(path);
            }
        });
        return convertView;
    }

    private void pick(String path) {
        CachedImage image = new CachedImage();
        image.url = path;
        BitmapLoader.selectedImages.clear();
        BitmapLoader.selectedImages.add(image);
        if (selectListener != null) {
            Intent intent = new Intent(selectListener, PhotoImgDetailActivity.class);
            intent.putExtra("inputType", selectListener.inputType);
            selectListener.startActivity(intent);
        }
    }
}
