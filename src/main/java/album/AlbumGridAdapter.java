/*
 * Shows one square thumbnail per SongMetadata in a GridView, nine to a row. Each getView call also
 * resizes the hosting GridView so it is tall enough for every row. The image URL comes from
 * getArtist and is mapped to a local cache path before loading, with a default icon as
 * placeholder. Inflated rows are reused through a holder stored in the view's tag.
 */
package album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.hero.ui.R;

import java.util.List;

import app.image.ImageLoader;
import app.export.model.SongMetadata;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;


public class AlbumGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * Reassigned on every getView call; it only carries the current row's holder between the steps
     * of that call.
     */
    private GridItemHolder holder = null;
    private List<SongMetadata> items;
    private GridView gridView;

    public class GridItemHolder {
        ImageView thumbView;
        RelativeLayout headLayout;
    }

    public AlbumGridAdapter(Context context, GridView gridView, List<SongMetadata> items) {
        this.context = context;
        this.gridView = gridView;
        this.items = items;
    }

    // rows of 9 items, each row as tall as one item
    public int getGridHeight() {
        // Ceiling division on the item count: 20 items gives 20/9 = 2 full rows plus one partial
        // row, so 3 × getItemSize(); 18 items gives exactly 2; an empty list gives 0.
        return (items.size() % 9 == 0 ? items.size() / 9 : items.size() / 9 + 1) * getItemSize();
    }

    public int getItemSize() {
        // Splits the thumb dimension evenly among nine columns, and integer division drops any
        // spare pixels: 905 px gives 100 px per item.
        return AppUtils.getDimensionPixels(R.dimen.album_thumb_up_width) / 9;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        if (view == null) {
            holder = new GridItemHolder();
            view = LayoutInflater.from(context).inflate(R.layout.album_thumb_up_grid_item, null);
            holder.headLayout = (RelativeLayout) view.findViewById(R.id.headview_layout);
            holder.thumbView = (ImageView) view.findViewById(R.id.headview_iv);

            view.setTag(holder);
        } else {
            holder = (GridItemHolder) view.getTag();
        }

        int itemSize = getItemSize();
        // Both sides come from the same value, so each cell stays square.
        holder.headLayout.getLayoutParams().width = itemSize;
        holder.headLayout.getLayoutParams().height = itemSize;

        // This runs for every row that is bound, so the grid height keeps following the current
        // item count.
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = getGridHeight();
        gridView.setLayoutParams(params);

        String url = items.get(position).getArtist();
        String path = DataCacheUtil.INSTANCE.getAppImagePath(url);
        ImageLoader.loadWithPlaceholder(holder.thumbView, url, path, R.drawable.user_default_icon);

        return view;
    }


    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

}
