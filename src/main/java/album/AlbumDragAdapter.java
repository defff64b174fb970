/*
 * Shows an editable grid of photo tiles backed by a list of ExportSongInfo, where each tile has a
 * thumbnail, like and comment counts, and a remove button. The same list object is shared with the
 * caller. The drag callback mutates it in place: onMove reorders it by adjacent swaps and
 * onItemSwiped removes an entry, each followed by the matching notify call. Taps are forwarded to
 * AlbumActionListener with the current adapter position. The editing flag decides which tap is
 * honoured: the remove button acts only while editing, and the photo acts only when not editing.
 * setEditing and setPhotos do not notify, so the caller must refresh the adapter before rebound
 * tiles show the change.
 */
package album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import java.util.ArrayList;
import java.util.Collections;

import app.export.model.ExportSongInfo;
import app.image.ImageLoader;
import app.util2.DataCacheUtil;

//相册编辑适配器
public class AlbumDragAdapter extends RecyclerView.Adapter implements DragItemTouchCallback.ItemActionListener {

    /**
     * Replaced by the parent's context in onCreateViewHolder, so inflation uses the RecyclerView's
     * context rather than the one passed in.
     */
    private Context context;

    /**
     * Held by reference and modified directly by onMove and onItemSwiped, so the caller's list
     * sees every reorder and removal.
     */
    private ArrayList<ExportSongInfo> photos;
    private AlbumActionListener listener;
    private RecyclerView recyclerView;
    /**
     * Read at bind time for the remove button's visibility and again at click time in both
     * listeners, so a tap is checked against the current mode.
     */
    private boolean editing = false;

    /**
     * Pixel size of the album_sp dimension, subtracted from the tile side to size the inner photo
     * square. DragViewHolder reads it, so it must be set here before any holder is created.
     */
    private int thumbSize;

    public AlbumDragAdapter(Context context, RecyclerView recyclerView, ArrayList<ExportSongInfo> photos, AlbumActionListener listener) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.photos = photos;
        this.listener = listener;

        thumbSize = context.getResources().getDimensionPixelSize(R.dimen.album_sp);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ExportSongInfo song = photos.get(position);

        final DragViewHolder viewHolder = (DragViewHolder) holder;
        if (editing) {
            viewHolder.closeButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.closeButton.setVisibility(View.INVISIBLE);
        }

        viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not captured at bind, so the index
                // stays correct after later moves or removals. NO_POSITION means the item is
                // already leaving the list, and the click is ignored.
                int current = viewHolder.getAdapterPosition();
                if (editing && current != RecyclerView.NO_POSITION) {
                    listener.onRemoveClick(current);
                }
            }
        });
        viewHolder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = viewHolder.getAdapterPosition();
                if (!editing && current != RecyclerView.NO_POSITION) {
                    listener.onPhotoClick(current);
                }
            }
        });
        // Concatenation yields a String. A bare int passed to setText would be taken as a resource
        // id.
        // The like count is kept as durationSeconds and the comment count as progress, as the
        // photo list, the like replies and the detail screens keep them.
        viewHolder.zanCountText.setText(""+ song.getDurationSeconds());
        viewHolder.commentCountText.setText(""+ song.getProgress());

        // The album name field holds the picture URL. Its cached local path is passed alongside it
        // so the loader can use the cached copy.
        String picPath = song.getAlbumName();
        String localPicPath = DataCacheUtil.INSTANCE.getAlbumPathByUrl(picPath, true);
        ImageLoader.loadWithPlaceholder(viewHolder.photoView, picPath, localPicPath, R.drawable.user_default_icon);

    }

    @Override
    public DragViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.album_home_drag_item, parent, false);
        return new DragViewHolder(itemView);
    }

    @Override
    public void onItemSwiped(int position) {
        // Removes the swiped entry from the shared list before notifying, so getItemCount already
        // matches when RecyclerView animates the removal.
        photos.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onMove(int srcPosition, int targetPosition) {
        if (srcPosition < targetPosition) {
            for (int i = srcPosition; i < targetPosition; i++) {
                Collections.swap(photos, i, i + 1);
            }
        } else {
            for (int i = srcPosition; i > targetPosition; i--) {
                Collections.swap(photos, i, i - 1);
            }
        }
        notifyItemMoved(srcPosition, targetPosition);
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * Only replaces the reference; the caller must notify the adapter for the new list to appear.
     */
    public void setPhotos(ArrayList<ExportSongInfo> photos) {
        this.photos = photos;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    /**
     * Non-static inner class so the constructor can read the adapter's thumbSize.
     */
    private class DragViewHolder extends RecyclerView.ViewHolder {
        View bgLayout;
        RelativeLayout frameLayout;
        ImageView closeButton;
        ImageView photoView;
        TextView zanCountText;
        TextView commentCountText;


        public DragViewHolder(View itemView) {
            super(itemView);
            bgLayout = itemView.findViewById(R.id.bgLayout);
            frameLayout = (RelativeLayout) itemView.findViewById(R.id.frame_layout);
            closeButton = (ImageView) itemView.findViewById(R.id.close_iv);
            RelativeLayout photoLayout = (RelativeLayout) itemView.findViewById(R.id.photo_layout);
            photoView = (ImageView) itemView.findViewById(R.id.photo_iv);
            zanCountText = (TextView) itemView.findViewById(R.id.zan_count_tv);
            commentCountText = (TextView) itemView.findViewById(R.id.comment_count_tv);


            // Tiles are square, a quarter of the screen width less 5 pixels, using integer
            // division. For example, 1080 gives 1075/4 = 268.
            int width = (ScreenAdapter.screenWidth - 5)/4;
            // Inflating with the parent and attachToRoot false gives the item view layout params,
            // so this object exists to resize.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.height = width;
            layoutParams.width = width;
            itemView.setLayoutParams(layoutParams);

            // Changes the photo layout's existing params object so the inner photo square is
            // thumbSize smaller than the tile. For example, 268 - thumbSize.
            ViewGroup.LayoutParams params = photoLayout.getLayoutParams();
            params.width = width - thumbSize;
            params.height = width - thumbSize;

        }
    }

    /**
     * Both indices are adapter positions taken when the tap happens.
     */
    public interface AlbumActionListener {
        void onRemoveClick(int index);
        void onPhotoClick(int index);
    }
}
