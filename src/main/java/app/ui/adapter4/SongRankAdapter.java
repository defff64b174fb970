/*
 * Binds a list of Item records to ranking rows. Each row shows an image, the item name, a singer
 * line built from the adapter's default singer, an optional rank label, a score or the chorus
 * image, a pet image, a shortened date and three counts. getView inflates a row once, makes the
 * fixed layout switches there and keeps the views in a RankViewHolder tag. bindRow then fills
 * those views from the item at that position on every bind. notifyDataSetChanged checks the
 * calling thread before notifying.
 */
package app.ui.adapter4;

import android.content.Context;
import android.graphics.Bitmap;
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

import app.order.Item;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.image.ImageLoader;

public class SongRankAdapter extends BaseAdapter {
    private ArrayList<Item> songs;
    /**
     * Shown as the singer text on every row, either alone or joined with a second name.
     */
    private String defaultSinger = null;
    private ListView listView;
    private Context context;
    public SongRankAdapter(Context context, ListView listView,//
                           String defaultSinger, ArrayList<Item> songs) {
        this.context = context;
        this.listView = listView;
        this.defaultSinger = defaultSinger;
        this.songs = songs;
    }

    @Override
    public int getCount() {
        return songs == null ? 0 : songs.size();
    }

    @Override
    public Object getItem(int position) {
        return songs == null ? null : songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankViewHolder holder = null;

        if (convertView == null) {
            holder = new RankViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.space_song_bang_item_v5, null);
            // These visibility switches are the same for every row, so they run only at inflation.
            // The second image and the second line are shown, and the first image is hidden.
            convertView.findViewById(R.id.line2).setVisibility(View.VISIBLE);
            holder.recordImg = (ImageView) convertView.findViewById(R.id.recordImg2);
            holder.recordImg.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.recordImg).setVisibility(View.GONE);
            holder.nameView = (TextView) convertView.findViewById(R.id.recordNameTv);
            holder.singerView = (TextView) convertView.findViewById(R.id.tv_singerName);
            holder.singerView.setVisibility(View.VISIBLE);
            holder.rankView = (TextView) convertView.findViewById(R.id.rankNumTv);
            holder.scoreView = (TextView) convertView.findViewById(R.id.scoreTv);
            holder.chorusView = (ImageView) convertView.findViewById(R.id.chorusImg);
            holder.shareTimeView = (TextView) convertView.findViewById(R.id.shareTimeTv);
            holder.supportView = (TextView) convertView.findViewById(R.id.supportTv);
            holder.petCountView = (TextView) convertView.findViewById(R.id.songPetCoutTv);
            holder.playView = (TextView) convertView.findViewById(R.id.playTv);
            holder.petView = (ImageView)convertView.findViewById(R.id.petView);
            convertView.setTag(holder);
        } else {
            holder = (RankViewHolder) convertView.getTag();
        }
        bindRow(position, holder);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // On the main thread the base notification runs at once; other threads hand the helper to
        // postToMainThread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(this::doNotifyDataSetChanged);
        }
    }

    /**
     * Calls BaseAdapter's version directly, so the posted task skips the thread check.
     */
    private void doNotifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Only swaps the list; call notifyDataSetChanged to redraw. A null list gives zero rows.
     */
    public void setSongs(ArrayList<Item> songs) {
        this.songs = songs;
    }

    private void bindRow(int position, RankViewHolder holder) {
        Item song = songs.get(position);
        // A null entry leaves the row's views as the previous binding left them.
        if (song != null) {
            // 需要播放歌曲的图片
            String replayUrl = song.getDescription();

            // The description serves as the image address, with a default-image path derived from
            // it and the default song icon as placeholder.
            ImageLoader.loadWithPlaceholder(holder.recordImg, replayUrl,
                    DataCacheUtil.INSTANCE.getDefaultImagePath(R.drawable.song_default_icon, replayUrl), R.drawable.song_default_icon);

            holder.nameView.setText(song.getProductName());


            // Pack size 3 with a non-blank image path joins both names; for example, default
            // singer "A" and image path "B" give "A + B". Every other case shows the default
            // singer alone.
            if (song.getPackSize() == 3) {
                if (song.getImagePath() != null && song.getImagePath().trim().length() > 0) {
                    holder.singerView.setText(defaultSinger + " + " + song.getImagePath());
                } else {
                    holder.singerView.setText(defaultSinger);
                }
            } else {
                holder.singerView.setText(defaultSinger);
            }

            // The rank label shows only for a non-null, non-blank barcode other than "0". For
            // example, "12" gives the rank name string followed by "12", while "0" or " " hide the
            // label.
            if (!("0".equals(song.getBarcode())) && song.getBarcode() != null && song.getBarcode().trim().length() > 0) {
                holder.rankView.setVisibility(View.VISIBLE);
                holder.rankView.setText(AppUtils.getStringRes(R.string.song_rank_name) + song.getBarcode());
            }else{
                holder.rankView.setVisibility(View.GONE);
            }

            // Pack size 1 hides the chorus image and shows the category as a score only when it is
            // non-null, not "0", non-blank, and the item is not active. Any other pack size shows
            // the chorus image and hides the score.
            if (song.getPackSize() == 1) {
                // 显示评分
                if (song.getCategory() != null && !song.getCategory().equals("0") && //
                        song.getCategory().trim().length() > 0 &&  !song.isActive()) {

                    holder.scoreView.setVisibility(View.VISIBLE);
                    holder.scoreView.setText(song.getCategory());
                } else {

                    holder.scoreView.setVisibility(View.GONE);
                }

                holder.chorusView.setVisibility(View.GONE);
            } else {
                holder.chorusView.setVisibility(View.VISIBLE);
                holder.scoreView.setVisibility(View.GONE);
            }
            // findViewById returns null when the layout lacks the id, so the pet image is handled
            // only when present. It shows only for a positive rank whose loadPetBitmap result is
            // not null.
            if (holder.petView != null) {
                if (song.getRank() > 0) {

                    Bitmap bitmap = AppUtils.loadPetBitmap(song.getUnit(), song.getRank());
                    if (bitmap != null) {
                        holder.petView.setVisibility(View.VISIBLE);
                        holder.petView.setImageBitmap(bitmap);
                    } else {

                        holder.petView.setVisibility(View.GONE);
                    }
                } else {
                    holder.petView.setVisibility(View.GONE);
                }
            }
            // 时间只保留前 10 个字符（日期部分）
            if (song.getBrand() != null && song.getBrand().length() > 10) {
                holder.shareTimeView.setText(song.getBrand().substring(0, 10));
            } else {
                // Null values, and values of 10 characters or fewer, are shown unchanged.
                holder.shareTimeView.setText(song.getBrand());
            }
            // The three counts are shown as plain decimal text.
            holder.supportView.setText(Integer.toString(song.getQuantity()));
            holder.petCountView.setText("" + song.getSequence());
            holder.playView.setText(Integer.toString(song.getStock()));
        }
    }

    /**
     * Holds one row's views, looked up once when the row is inflated.
     */
    public class RankViewHolder {
        ImageView recordImg;
        TextView nameView;
        TextView singerView;
        TextView rankView;
        TextView scoreView;
        ImageView chorusView;
        TextView shareTimeView;
        TextView supportView;
        TextView petCountView;
        TextView playView;
        ImageView petView;
    }
}
