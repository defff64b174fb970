/*
 * Adapter that fills a grid with square StarIconImageView cells, one per Lyrics item, each a third
 * of the screen width less 20 dp converted by AppUtils. Each bind sets the cell's data, album
 * image and state, and a click goes to the StarClickListener according to the cell's current
 * state. Album images come from BitmapCache, then the local file, then an async download whose
 * callback finds the cell again by its album-URL tag. notifyDataSetChanged() may be called from
 * any thread.
 */
package app.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.customview.StarIconImageView;

import java.util.ArrayList;

import kotlin.UInt;

import app.model3.Lyrics;

import app.util2.AppUtils;
import app.util2.BitmapCache;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;

import app.room.callback.StarClickListener;

public class VoteGridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Lyrics> items;
    private StarClickListener listener;
    private GridView gridView;
    private int itemSize = 0;
    private long lastClickTime = 0;

    public VoteGridAdapter(Context context, ArrayList<Lyrics> items, GridView gridView, StarClickListener listener) {
        this.context = context;
        this.items = items;
        this.gridView = gridView;
        this.listener = listener;
        // For example, a 1080-pixel screen where the 20 dp value converts to 60 px gives 340-pixel
        // cells.
        itemSize = (ScreenAdapter.screenWidth - AppUtils.dpToPxWithContext(HeroApplication.getInstance(), 20F)) / 3;
    }

    /**
     * Download callback: it skips failures and cells whose tag no longer matches, and the null
     * return only fills the callback's result type.
     */
    private UInt applyLoadedImage(String albumUrl, String filePath, Boolean success) {
        if (!success || albumUrl == null || filePath == null) {
            return null;
        }
        StarIconImageView target = gridView.findViewWithTag(albumUrl);
        loadImageInto(BitmapCache.getInstance(), target, filePath);
        return null;
    }

    private void bindImage(ViewHolder holder, Lyrics item) {
        String albumUrl = item.getAlbum();
        if (albumUrl == null || "".equals(albumUrl)) {
            holder.starView.refresh();
            return;
        }
        // The tag lets a finished download find this cell; a recycled cell rebound to another
        // album gets the new tag, so the old download no longer finds it.
        holder.starView.setTag(albumUrl);
        DataCacheUtil cacheUtil = DataCacheUtil.INSTANCE;
        String filePath = cacheUtil.getAppImagePath(albumUrl);
        Drawable bitmap = BitmapCache.getInstance().getDrawable(filePath);
        // A cache miss falls back to the file on disk and caches that result; only when neither
        // yields a drawable does the download start.
        if (bitmap == null) {
            bitmap = ImageUtils.loadDrawableFile(filePath);
            BitmapCache.getInstance().putDrawable(filePath, bitmap);
        }
        if (bitmap == null) {
            holder.starView.refresh();
            cacheUtil.downloadAsync(albumUrl, filePath, (u, p, ok) -> applyLoadedImage(u, p, ok));
            return;
        }
        holder.starView.refresh();
    }

    private void loadImageInto(BitmapCache cache, StarIconImageView target, String sourcePath) {
        if (target == null) {
            return;
        }

        Drawable bitmap = ImageUtils.loadDrawableFile(sourcePath);

        // A file that cannot be decoded is deleted rather than cached.
        if (bitmap == null) {
            DataCacheUtil.INSTANCE.deleteFile(sourcePath);
            return;
        }

        target.refresh();
        if (cache != null) {
            cache.putDrawable(sourcePath, bitmap);
        }
    }

    /**
     * 绑定item
     */
    private void bindItem(ViewHolder holder, int position) {
        Lyrics item = items.get(position);

        // 设置大小
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
        // The top margin is a tenth of the cell size, so a 340 px cell gets 34 px.
        params.topMargin = itemSize / 10;
        holder.starView.setLayoutParams(params);

        holder.starView.setData(item.getTitle(), item.getDuration(), item.getAlbum(), item.getVersion(), itemSize);
        bindImage(holder, item);
        // 显示状态
        switch (item.getType()) {
            case 1: {
                holder.starView.setState(1);
            }
            break;
            case 2: {
                holder.starView.setState(2);
                int progress = item.getOffset();
                holder.starView.setProgress(progress);
            }
            break;
            case 4: {
                holder.starView.setState(4);
                holder.starView.refresh();
            }
            break;
        }

        holder.starView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One timestamp serves the whole adapter, so a second click on any cell within 500
                // ms is ignored.
                if (System.currentTimeMillis() - lastClickTime <= 500) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // Dispatch follows the view's current state rather than the item's type, and
                // states 1 and 2 both call onStarPlay.
                switch (holder.starView.getState()) {
                    case 1:
                        if (listener != null) {
                            listener.onStarPlay(holder.starView, items.get(position));
                        }
                        break;
                    case 2:
                        if (listener != null) {
                            listener.onStarPlay(holder.starView, items.get(position));
                        }
                        break;
                    case 3:
                        if (listener != null) {
                            listener.onStarSelected(holder.starView, items.get(position));
                        }
                        break;
                    case 4: {
                        if (listener != null) {
                            listener.onNameClick(items.get(position).getRecordId());
                        }
                    }
                    break;
                }
            }
        });
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View result = null;
        // Holder reuse: the holder is stored as the view's tag on inflation and read back for
        // recycled views.
        if (convertView == null) {
            holder = new ViewHolder();
            result = LayoutInflater.from(context).inflate(R.layout.talent_scout_vote_gradview_item, null);
            holder.starView = result.findViewById(R.id.starView);
            result.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            result = convertView;
        }
        bindItem(holder, position);
        return result;
    }

    @Override
    public void notifyDataSetChanged() {
        // Off the main thread, the refresh is posted to the main thread; the posted call goes
        // straight to the base class, so it does not repeat this check.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
            return;
        }
        HeroApplication.postToMainThread(() -> notifyDataSetChangedOnUi());
    }

    private void notifyDataSetChangedOnUi() {
        super.notifyDataSetChanged();
    }

    private class ViewHolder {
        StarIconImageView starView;
    }
}
