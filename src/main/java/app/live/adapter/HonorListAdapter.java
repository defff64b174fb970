/*
 * Shows room users in a RecyclerView, each row with avatar, head frame, level badge, car icon and
 * nickname. Rows are filled in onViewAttachedToWindow through bindHolder, which may swap a user
 * lacking an avatar for the room manager's copy. bindHolder also records each holder under its
 * user id, so refreshItem can redraw one row without notifying the adapter. clearItems sets
 * loadState to -1, which then stops setItems from notifying until loadState is changed from
 * outside.
 */
package app.live.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.room.callback.GestureListener;
import app.download2.SvgaLoader;
import app.gift2.UserInfo2;
import app.image.ImageLoader;
import app.live2.LevelManager;
import app.live2.LiveRoomManager;
import app.util2.DataCacheUtil;
import app.util2.TextUtil;

import com.app.hero.ui.R;
import com.app.hero.ui.live.complement.UserInfoQueue;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HonorListAdapter extends RecyclerView.Adapter {

    private Activity activity = null;

    private RecyclerView recyclerView = null;

    /**
     * Public load marker; -1, set by clearItems, suppresses notification in setItems.
     */
    public int loadState = 0;

    private GestureListener clickListener = null;

    private ArrayList<UserInfo2> items = null;

    // track current holders for direct UI updates
    private final HashMap<String, HonorViewHolder> holdersById = new HashMap<>();

    public HonorListAdapter(Activity activity, RecyclerView recyclerView, List<UserInfo2> inItems, GestureListener clickListener) {

        this.activity = activity;

        this.recyclerView = recyclerView;

        this.clickListener = clickListener;

        // Copies inItems, so later changes to the caller's list don't reach the adapter; a null
        // input gives an empty list.
        items = new ArrayList<UserInfo2>();

        if (inItems != null) {

            items.addAll(inItems);
        }
    }

    public void setLoading(boolean isLoading) {

    }

    /**
     * Only the position reaches the listener; the clicked view is not used.
     */
    private void onItemClick(int position, View v) {

        if (clickListener != null) {

            clickListener.onIndexChanged(position);
        }
    }

    /**
     * One holder class serves both layouts: user rows fill the image and name views, error rows
     * fill loadInfoLayout, msgView and nosongImage, leaving the rest null.
     */
    private class HonorViewHolder extends RecyclerView.ViewHolder {

        ImageView headImage = null;

        SVGAImageView headFrame = null;

        ImageView carImage = null;

        TextView nameText = null;

        ImageView levelImage = null;

        LinearLayout rootLayout = null;

        // bind-time references for direct UI updates
        UserInfo2 boundItem;
        /**
         * Position from the latest bind; refreshItem checks it against the list before rebinding.
         */
        int position = 0;

        ImageView nosongImage;

        LinearLayout loadInfoLayout;

        TextView msgView;

        public HonorViewHolder(View itemView) {

            super(itemView);
        }
    }

    private void bindImages(int position, ImageView levelImage, SVGAImageView headFrame, ImageView headImage, UserInfo2 userInfo2)
    {
        // level image
        int levelTag = userInfo2.getSeatType();
        // Seat type sets the badge level; when it is 0 or below, the level the room manager
        // derives from the avatar frame is used instead.
        if(levelTag <= 0) {
            levelTag = LiveRoomManager.getInstance().getLevelOf(userInfo2.getAvatarFrame());
        }
        LevelManager.fitImageToLevel(levelImage, levelTag);
        String fileName = DataCacheUtil.INSTANCE.getParentDirName(userInfo2.getAvatarFrame());
        // After the badge is sized for that level, the avatar frame picture is loaded into the
        // same view, named by the cache's parent folder name.
        loadImage(levelImage, userInfo2.getAvatarFrame(), position, fileName);
        // head image
        String iconPath = DataCacheUtil.INSTANCE.getAppImagePath(userInfo2.getIconUrl());
        loadImageWithDefault(headImage, userInfo2.getIconUrl(), position, iconPath);
        // A blank head dress clears the frame, so a recycled row does not keep the previous user's
        // frame.
        if(TextUtil.isNotBlank(userInfo2.getHeadDress()))
        {
            // head frame
            String headDressPath = DataCacheUtil.INSTANCE.getAppImagePath(userInfo2.getHeadDress());
            // type 1 is played as SVGA, any other type is loaded as an image
            if(userInfo2.headDressType == 1){
                SvgaLoader.Companion.loadSvgaWithoutGlide(userInfo2.getHeadDress(), headDressPath, headFrame);
            }else {
                loadImage(headFrame, userInfo2.getHeadDress(), position, headDressPath);
            }
        } else {
            headFrame.setImageDrawable(null);
        }
    }

    /**
     * Both loaders return quietly on a null view; this one adds user_default_icon as placeholder,
     * and neither uses index.
     */
    private void loadImageWithDefault (ImageView imageView, String imageUrl, int index, String fileName) {
        if (imageView == null) {
            return;
        }
        ImageLoader.loadWithPlaceholder(imageView, imageUrl, fileName, R.drawable.user_default_icon);
    }

    private void loadImage (ImageView imageView, String imageUrl, int index, String fileName) {
        if (imageView == null) {
            return;
        }
        ImageLoader.loadUrlOrPath(imageView, imageUrl, fileName);
    }

    private void bindHolder(HonorViewHolder viewHolder, int position) {
        UserInfo2 userInfo2 = items.get(position);
        // A user without an avatar url is looked up again in the room by id; a match replaces the
        // list entry so later binds reuse it.
        if (userInfo2.getIconUrl() == null || userInfo2.getIconUrl().length() <= 0) {
            UserInfo2 old = userInfo2;
            userInfo2 = LiveRoomManager.getInstance().findRoomUser(userInfo2.getUserId(), null);
            if (userInfo2 != null) {
                items.set(position, userInfo2);
            } else {
                userInfo2 = old;
                // Only a null icon url triggers the report; setting it to the empty string
                // afterwards means the next bind still retries the room lookup but skips the
                // report. userId must parse as a long, or parseLong throws.
                if (userInfo2.getIconUrl() == null) {
                    long targetMid = Long.parseLong(userInfo2.getUserId());
                    long reportMsgId = 0;
                    String targets = UserInfoQueue.keys.keyFor(reportMsgId);
                    LiveRoomManager.getInstance().reportSongStat(targetMid, targets, false);
                    userInfo2.setIconUrl("");
                }
            }
        }
        viewHolder.boundItem = userInfo2;
        viewHolder.position = position;
        // An entry is overwritten when the same user binds into another holder and is never
        // removed here, so refreshItem re-checks it before use.
        holdersById.put(userInfo2.getUserId(), viewHolder);

        // Car icon
        String car = userInfo2.getCurrentCarImgUrl();
        if (car == null && userInfo2.getCurrentCar() != null) {
            car = userInfo2.getCurrentCar().getAlbum();
        }
        if (car != null && car.length() > 0) {
            viewHolder.carImage.setVisibility(View.VISIBLE);
            loadCarImage(position, viewHolder.carImage, car);
        } else {
            viewHolder.carImage.setVisibility(View.GONE);
        }

        // nick name
        CharSequence nameLog = userInfo2.getNickName();
        if (nameLog != null) {
            viewHolder.nameText.setText(userInfo2.getNickName());
        } else {
            // Loading placeholder shown while the nickname is null.
            viewHolder.nameText.setText("用户信息加载中...");
        }

        // images
        bindImages(position, viewHolder.levelImage, viewHolder.headFrame, viewHolder.headImage, userInfo2);

        // click
        viewHolder.rootLayout.setOnClickListener((v) -> onItemClick(position, v));
    }

    private void loadCarImage(int position, ImageView imageView, String url) {
        imageView.setVisibility(View.VISIBLE);
        String fileName = DataCacheUtil.INSTANCE.getCarImagesPath(url);
        ImageLoader.loadUrlOrPath(imageView, url, fileName);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater lif = LayoutInflater.from(activity);

        View itemView = null;

        HonorViewHolder viewHolder = null;

        // viewType 0 builds a user row; any other builds the error row with its no-song image
        // hidden. getItemViewType returns 0 for every position.
        if (viewType == 0) {

            itemView = lif.inflate(R.layout.live_room_honor_list_item_layout, parent, false);

            viewHolder = new HonorViewHolder(itemView);

            viewHolder.headImage = (ImageView) itemView.findViewById(R.id.iv_headImage);

            viewHolder.headFrame = (SVGAImageView) itemView.findViewById(R.id.iv_headFrame);

            viewHolder.carImage = (ImageView) itemView.findViewById(R.id.iv_car);

            viewHolder.nameText = (TextView) itemView.findViewById(R.id.tv_userName);

            viewHolder.levelImage = (ImageView) itemView.findViewById(R.id.iv_levelImage);

            viewHolder.rootLayout = (LinearLayout) itemView.findViewById(R.id.rootLayout);

            return viewHolder;

        } else {

            itemView = lif.inflate(R.layout.userspace_data_error_item, parent, false);

            viewHolder = new HonorViewHolder(itemView);

            viewHolder.loadInfoLayout = (LinearLayout) itemView.findViewById(R.id.load_info_layout);

            viewHolder.msgView = (TextView) itemView.findViewById(R.id.msgView);

            viewHolder.nosongImage = (ImageView) itemView.findViewById(R.id.talent_space_iv_nosong);

            viewHolder.nosongImage.setVisibility(View.GONE);

            return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // binding is done in J()
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        final int position = holder.getAdapterPosition();
        // Binding here refills a row each time it re-enters the window, using the holder's current
        // adapter position.
        bindHolder((HonorViewHolder)holder, position);
    }

    @Override
    public int getItemViewType(int position) {

        return 0;
    }

    public void setItems(ArrayList<UserInfo2> inItems) {
        // A null argument reloads the list from the room manager's copy of its user list.
        if (inItems == null) {
            inItems = LiveRoomManager.getInstance().copyUserList();
            items.clear();
            items.addAll(inItems);
        } else {
            items.clear();
            items.addAll(inItems);
        }
        // After clearItems the data is replaced without notifying, so the view keeps the cleared
        // state until something else notifies.
        if (loadState != -1) {
            notifyDataSetChanged();
        }
    }

    public void clearItems() {

        loadState = -1;

        items.clear();

        notifyDataSetChanged();
    }

    /**
     * Direct UI refresh for a single user without full rebind/notify.
     */
    public void refreshItem(UserInfo2 user) {
        if (user == null) return;
        HonorViewHolder vh = holdersById.get(user.getUserId());
        // The holder may since be recycled for another user or the list may have shifted, so it is
        // rebound only when its bound user, stored position and the entry at that position all
        // still match.
        if (vh != null && vh.boundItem != null && vh.boundItem.getUserId().equals(user.getUserId())
                && vh.position >= 0 && vh.position < items.size()
                && items.get(vh.position).getUserId().equals(user.getUserId())) {
            // Rebind this position to reapply all fields (nick, lv, frames, car)
            bindHolder(vh, vh.position);
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Returns the internal list itself; changes made through it alter the adapter's data without
     * any notification.
     */
    public ArrayList<UserInfo2> getItems() {
        return items;
    }
}
