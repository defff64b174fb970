/*
 * Shows one Song record per row. getView inflates or recycles the row, and bindView maps Song
 * fields onto it: genre keys the gift picture, artist is the user name, title keys the head image,
 * trackNumber and coverUrl fill a formatted string, and lyricist is the time text. A tap on the
 * name or the head image reports the song's album value to the OnUserClickListener.
 * notifyDataSetChanged can be called from any thread and reaches the main thread by posting.
 */
package app.list;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;

import app.model3.Song;

import app.image.ImageLoader;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;

public class GiftRecordAdapter extends BaseAdapter {
    
    private Context context;
    private ArrayList<Song> records;
    private ListView listView;
    
    private OnUserClickListener listener;
    
    public GiftRecordAdapter(Context context,ListView listView,ArrayList<Song> records,OnUserClickListener listener) {
        this.context = context;
        this.listView = listView;
        this.records = records;
        this.listener = listener;
    }
    
    @Override
    public int getCount() {
        // A null list shows as empty, and getItem returns null for it.
        return records == null ? 0:records.size();
    }

    @Override
    public Object getItem(int position) {
        return records == null ? null:records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public interface OnUserClickListener{
        void onUserClick(String userId);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are looked up once per inflated row and kept in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.my_gift_list_item, null);
            holder.userName = (TextView) convertView.findViewById(R.id.tvUserName);
            holder.giftName = (TextView) convertView.findViewById(R.id.tvGiftName);
            holder.time = (TextView) convertView.findViewById(R.id.tvTime);
            holder.giftPic = (ImageView) convertView.findViewById(R.id.ivGiftPic);
            holder.headImage = (ImageView) convertView.findViewById(R.id.headIV);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(position, holder);
        return convertView;
    }

    
    public class ViewHolder{
        TextView userName;
        TextView giftName;
        TextView time;
        ImageView giftPic;
        ImageView headImage;
    }
    
    private void bindView(int position,ViewHolder holder){
        Song song = records.get(position);
        // A null entry leaves the row showing whatever it was last bound to.
        if (song != null) {
            ImageLoader.Loader loader = ImageLoader.Companion;
            // Both images fall back to user_default_icon, and each gets its cache path from the
            // same key it is loaded by.
            loader.loadWithViewSize(holder.giftPic, song.getGenre(), DataCacheUtil.INSTANCE.getGiftIconPath(song.getGenre()), R.drawable.user_default_icon);
            holder.userName.setText(song.getArtist());
            // Name and head image report the same id, the album value. The listener is called
            // without a null check, so it must be non-null by the time a row is tapped.
            holder.userName.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    listener.onUserClick(song.getAlbum());
                }
            });
            loader.loadWithViewSize(holder.headImage,song.getTitle(),DataCacheUtil.INSTANCE.getGiftIconPath(song.getTitle()), R.drawable.user_default_icon);
            holder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onUserClick(song.getAlbum());
                }
            });
            // trackNumber is boxed so that it and coverUrl can fill the get_gift_str string
            // resource.
            holder.giftName.setText(AppUtils.formatString(R.string.get_gift_str, Integer.valueOf(song.getTrackNumber()),song.getCoverUrl()));
            holder.time.setText(song.getLyricist());
        }
    }
    
    @Override
    public void notifyDataSetChanged() {
        // Observers are notified directly only on the main thread; from other threads the call is
        // posted.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> {
                notifyDataSetChangedOnUi();
            });
        }
    }

    /**
     * Calls BaseAdapter directly so the posted task does not repeat the thread check.
     */
    private void notifyDataSetChangedOnUi() {
        super.notifyDataSetChanged();
    }
    
}
