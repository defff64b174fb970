/*
 * Fills a ListView with ranking rows built from Summary records, using one of two layouts chosen
 * by the viewType fixed at construction. A value of 4 selects the user-ranking row and any other
 * value the pet-ranking row. Both layouts share one holder class; each bind method copies Summary
 * getters into the views that its layout has. A tap on a cover in a pet row reports the row
 * position to the OnProgressListener. setItems only swaps the list, and the rows redraw after
 * notifyDataSetChanged, which forwards itself to the main thread when needed.
 */
package app.talent;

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
import com.app.hero.ui.customview.MyCircleImageView;

import java.util.List;

import app.download2.OnProgressListener;
import app.image.ImageLoader;
import app.order.Summary;
import app.util2.DataCacheUtil;

public class PetRankAdapter extends BaseAdapter {
    /**
     * May be null; getCount then reports zero.
     */
    private List<Summary> items;
    private Context context;
    /**
     * Has no setter, so one adapter instance always shows one kind of row. This is why a recycled
     * convertView always comes from the same layout.
     */
    private int viewType;
    private ListView listView;
    private OnProgressListener listener;

    public PetRankAdapter(List<Summary> items, Context context, ListView listView, OnProgressListener listener, int viewType) {
        this.items = items;
        this.context = context;
        this.listView = listView;
        this.listener = listener;
        this.viewType = viewType;
    }

    /**
     * Shared by both layouts. Fields for views that the inflated layout lacks stay null, so each
     * bind method must touch only the fields its own layout fills.
     */
    public class PetViewHolder {
        //use for two view
        //for pet rank
        TextView rankNumView;
        MyCircleImageView coverView;
        TextView nameView;
        TextView curBangPetNumView;
        TextView songNameView;
        ImageView petView;
        TextView playView;
        TextView supportView;
        TextView petCountView;
        TextView shareTimeView;

        //for user rank
        ImageView genderView;
        TextView levelView;
    }

    /**
     * Inflates the pet-rank row on first use and keeps its holder in the view tag. A recycled view
     * reuses that holder, which works because viewType never changes between calls.
     */
    private View getPetRankView(int position, View convertView) {
        PetViewHolder avm;
        View targetView = null;
        if (convertView == null) {
            avm = new PetViewHolder();
            targetView = LayoutInflater.from(context).inflate(R.layout.talent_square_pet_rank_bang_item, null);
            avm.coverView = (MyCircleImageView) targetView.findViewById(R.id.recordImg);
            avm.nameView = (TextView) targetView.findViewById(R.id.recordNameTv);
            avm.rankNumView = (TextView) targetView.findViewById(R.id.tv_rankNum);
            avm.curBangPetNumView = (TextView) targetView.findViewById(R.id.tv_curBangPetNum);
            avm.songNameView = (TextView) targetView.findViewById(R.id.tv_songName);
            avm.petView = (ImageView) targetView.findViewById(R.id.petView);
            avm.playView = (TextView) targetView.findViewById(R.id.playTv);
            avm.supportView = (TextView) targetView.findViewById(R.id.supportTv);
            avm.petCountView = (TextView) targetView.findViewById(R.id.songPetCoutTv);
            avm.shareTimeView = (TextView) targetView.findViewById(R.id.shareTimeTv);
            targetView.setTag(avm);
        } else {
            targetView = convertView;
            avm = (PetViewHolder) convertView.getTag();
        }
        bindPetRank(position, avm);
        return targetView;
    }

    /**
     * Same recycling pattern as the pet row, but it uses the user-rank layout and also looks up
     * the gender and level views.
     */
    private View getUserRankView(int position, View convertView) {
        PetViewHolder avm;
        View targetView = null;
        if (convertView == null) {
            avm = new PetViewHolder();
            targetView = LayoutInflater.from(context).inflate(R.layout.talent_square_pet_rank_userbang_item, null);
            avm.coverView = (MyCircleImageView) targetView.findViewById(R.id.recordImg);
            avm.nameView = (TextView) targetView.findViewById(R.id.recordNameTv);
            avm.genderView = (ImageView) targetView.findViewById(R.id.iv_gender);
            avm.rankNumView = (TextView) targetView.findViewById(R.id.tv_rankNum);
            avm.levelView = (TextView) targetView.findViewById(R.id.tv_level);
            avm.petCountView = (TextView) targetView.findViewById(R.id.songPetCoutTv);
            targetView.setTag(avm);
        } else {
            targetView = convertView;
            avm = (PetViewHolder) convertView.getTag();
        }
        bindUserRank(position, avm);
        return targetView;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // When there is no list, the position itself is returned in place of an item.
        if (items != null) {
            return items.get(position);
        } else {
            return position;
        }
    }

    @Override
    public long getItemId(int id) {
        return id;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any type other than 4 falls back to the pet-rank row; for example, 0 and 3 both produce
        // pet rows.
        return (this.viewType == 4) ?
                getUserRankView(position, convertView) : getPetRankView(position, convertView);
    }

    @Override
    public void notifyDataSetChanged() {
        // Same main-thread rule as in the other adapters: off-thread callers are posted to the UI
        // thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
            super.notifyDataSetChanged();
        else
            HeroApplication.postToMainThread(() -> notifyDataSetChangedOnUi());
    }

    private void notifyDataSetChangedOnUi() {
        super.notifyDataSetChanged();
    }

    public void setItems(List<Summary> items) {
        this.items = items;
    }

    private void loadCoverImage(int pos, ImageView imageView, String name, String path) {
        // The path value only decides which branch runs; it is never loaded itself. A null or
        // whitespace-only path, for example "  ", takes the second branch, which uses the song
        // default icon as both fallback path and placeholder. Otherwise the name's app cache path
        // is used, with the user icon as placeholder.
        boolean isNotEmpty = (path != null) && (path.trim().length() > 0);
        if (isNotEmpty) {
            ImageLoader.loadWithPlaceholder(imageView,
                    name,
                    DataCacheUtil.INSTANCE.getAppImagePath(name),
                    R.drawable.user_default_icon);
        } else {
            ImageLoader.loadWithPlaceholder(imageView,
                    name,
                    DataCacheUtil.INSTANCE.getDefaultImagePath(R.drawable.song_default_icon, name),
                    R.drawable.song_default_icon);
        }
    }

    private void loadPetImage(int pos, ImageView imageView, String name) {
        // The name is passed unchanged as the address to load, with a default-icon path derived
        // from it as the fallback.
        String fullPath = name;
        String defaultPath = DataCacheUtil.INSTANCE.getDefaultImagePath(R.drawable.song_default_icon, name);
        ImageLoader.loadUrlOrPath(imageView, fullPath, defaultPath);
    }

    private void bindPetRank(int position, PetViewHolder viewHolder) {
        final Summary rankItem = items.get(position);
        // The int rating is turned into text by appending ""; passing a bare int to setText would
        // make it look up a string resource id.
        viewHolder.rankNumView.setText(rankItem.getRating() + "");
        loadCoverImage(position, viewHolder.coverView, rankItem.getNickname(), rankItem.getPhone());

        if (listener != null) {
            // Each bind installs a fresh handler, so a recycled row reports its new position
            // rather than the one it showed before.
            viewHolder.coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onProgress(position);
                    }
                }
            });
        }

        viewHolder.nameView.setText(rankItem.getCity());
        viewHolder.curBangPetNumView.setText(rankItem.getMaxSize() + "");
        viewHolder.songNameView.setText(rankItem.getTitle());
        loadPetImage(position, viewHolder.petView, rankItem.getDescription());
        // Integer.toString serves the same purpose as the "" concatenation above: int values must
        // not reach setText directly.
        viewHolder.playView.setText(Integer.toString(rankItem.getDiscount()));
        viewHolder.supportView.setText(Integer.toString(rankItem.getTotal()));
        viewHolder.petCountView.setText(Integer.toString(rankItem.getCount()));
        viewHolder.shareTimeView.setText(rankItem.getLabel());
    }

    private void bindUserRank(int position, PetViewHolder h) {
        final Summary rankItem = items.get(position);
        h.rankNumView.setText(Integer.toString(rankItem.getRating()));
        loadCoverImage(position, h.coverView, rankItem.getNickname(), rankItem.getPhone());
        h.nameView.setText(rankItem.getCity());
        // In user rows, the maxSize value fills the count view and the minSize value fills the
        // level view.
        h.petCountView.setText(rankItem.getMaxSize() + "");
        h.levelView.setText(rankItem.getMinSize() + "");
        // A status of exactly 1 shows pet_sex_g; every other value shows pet_sex_boy. Both
        // branches set a drawable, so a recycled row never keeps the previous one.
        if (rankItem.getStatus() == 1) {
            h.genderView.setBackgroundResource(R.drawable.pet_sex_g);
        } else {
            h.genderView.setBackgroundResource(R.drawable.pet_sex_boy);
        }
    }
}
