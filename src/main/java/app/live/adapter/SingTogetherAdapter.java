/*
 * Lists the users of a sing-together screen, one row each with avatar, level frame, name,
 * signature, car and, depending on mode, a select button and a delete button. bindHolder fills in
 * missing profile data from the matching room user, or requests it once through LiveRoomManager
 * and marks the icon URL empty. The constructor registers with NotifyManager for "updateUserInfo:"
 * callbacks; updateUserInfo keeps only tasks matching the key built from userId and rebinds the
 * holder recorded in holders on the main thread. unregister removes the registration.
 */
package app.live.adapter;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.live.complement.UserInfoQueue;
import com.app.hero.ui.live.complement.UserInfoTask;

import java.util.ArrayList;
import java.util.HashMap;

import app.gift2.UserInfo2;

import api.NotifyManager;

import app.util2.AppUtils;
import app.util2.DataCacheUtil;

import app.live2.LiveRoomManager;
import app.live2.LevelManager;

import app.image.ImageLoader;

public class SingTogetherAdapter extends RecyclerView.Adapter {
    /**
     * Source of the key from UserInfoQueue.keys, used both for requests and to filter incoming
     * updates; it must be set before binding or updates to match.
     */
    public long userId=0;
    private ArrayList<UserInfo2> users = null;
    /**
     * Ids whose select button shows as checked in mode 1.
     */
    private ArrayList<String> selectedIds = null;
    /**
     * Set only by the constructor and read by each holder's constructor to fix which buttons a row
     * shows.
     */
    private int mode = 2;//1：选人模式 2：仅删除 其他：等待合唱
    private RecyclerView recyclerView = null;
    private SingTogetherListener listener = null;
    /**
     * Built lazily on first bind as a zero-saturation filter and shared by every disabled row.
     */
    private ColorMatrixColorFilter grayFilter = null;
    /**
     * Maps a user id to the last holder bound for it; entries are never removed, so a recycled
     * holder may stay listed under old ids, which refreshUser checks.
     */
    private final HashMap<String, SingTogetherHolder> holders = new HashMap<>();

    public SingTogetherAdapter(final ArrayList<UserInfo2> users,
                               final ArrayList<String> selectedUserIds,final RecyclerView recyclerView,
                               final SingTogetherListener listener, final int mode) {
        this.users = users;
        this.selectedIds = selectedUserIds;
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.mode = mode;

        // NotifyManager keeps this adapter and calls updateUserInfo by name until unregister is
        // called.
        NotifyManager.getInstance().addListener(this, "updateUserInfo:", "LIVEKTVUPDATEUSERINFONOCATION");
    }

    @Override
    public SingTogetherHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType)
    {
        final LayoutInflater layoutInflater =
                LayoutInflater.from(HeroApplication.getInstance());

        final View view = layoutInflater.inflate(
                R.layout.live_select_sing_together, parent, false);

        final SingTogetherHolder holder =
                new SingTogetherHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position)
    {
        bindHolder(position, (SingTogetherHolder) holder);
    }

    private void onAvatarClick(final UserInfo2 user,final View view){
        if(listener!=null)listener.onHeadClick(user.getUserId());
    }

    private void onDeleteClick(final UserInfo2 user,final View view){
        if(listener!=null)listener.onDeleteClick(user.getUserId());
    }

    /**
     * The cache path is derived from the car URL and passed with it to loadUrlOrPath.
     */
    private void bindCarImage(final int position,final ImageView imageView, final String carImgUrl) {
        imageView.setVisibility(View.VISIBLE);
        final String carKey = DataCacheUtil.INSTANCE.getCarImagesPath(carImgUrl);
        ImageLoader.loadUrlOrPath(imageView, carImgUrl, carKey);
    }

    /**
     * A seat type of zero or less is derived from the avatar frame's level and written back to the
     * user, so the lookup happens only until a positive type is stored. The frame image goes into
     * levelView under its parent directory, the icon into userIconView with a default placeholder.
     */
    private void bindAvatars(final int position,final ImageView levelView,final ImageView userIconView,final UserInfo2 user)
    {
        int level_type = user.getSeatType();
        if( level_type <= 0 ) {
            level_type = LiveRoomManager.getInstance().getLevelOf(user.getAvatarFrame());
            user.setSeatType(level_type);
        }

        LevelManager.fitImageToLevel(levelView, level_type );

        // 计算用户图像缓存路径
        String dir = DataCacheUtil.INSTANCE.getParentDirName(user.getAvatarFrame());
        this.loadAvatarPlain(levelView, user.getAvatarFrame(),position, dir);

        // 加载头像
        String key = DataCacheUtil.INSTANCE.getAppImagePath(user.getIconUrl());
        this.loadAvatar(userIconView, user.getIconUrl(),position, key);
    }

    /**
     * The row click is set before the null-user check, so it captures whatever user the list holds
     * at this position.
     */
    private void bindHolder(final int position, final SingTogetherHolder holder) {
        if(position>=users.size())return;
        final UserInfo2 user = users.get(position);

        // 布局点击效果
        holder.rootLayout.setOnClickListener(v ->this.onAvatarClick(user,v));

        if (grayFilter == null) {
            final ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            grayFilter = new ColorMatrixColorFilter(matrix);
        }
        if( user == null ) return;
        // An empty icon URL triggers a fill-in: fields are copied from the matching room user, or,
        // only when the URL is null and no room user exists, a request is made and the URL set to
        // "". So a first bind with null requests once, and a later bind with "" only retries the
        // room lookup. The user id must parse as a long.
        if(user.getIconUrl() == null || user.getIconUrl().length()<=0) {
            final UserInfo2 targetUser = LiveRoomManager.getInstance().findRoomUser(user.getUserId(),null);
            if(targetUser!=null){
                user.setNickName(targetUser.getNickName());
                user.setIconUrl(targetUser.getIconUrl());
                user.setUserLiveLevel(targetUser.getUserLiveLevel());
                user.setAvatarFrame(targetUser.getAvatarFrame());
                user.setDrivingCarId(targetUser.getDrivingCarId());
                user.setCurrentCarImgUrl(targetUser.getCurrentCarImgUrl());
                user.setHeadDress(targetUser.getHeadDress());
                user.headDressType=targetUser.headDressType;
                user.headDressUrl=targetUser.headDressUrl;
            }else if(user.getIconUrl()==null){
                final long openid = Long.parseLong(user.getUserId());
                final String redisKey = UserInfoQueue.keys.keyFor(this.userId);
                LiveRoomManager.getInstance().reportSongStat(openid, redisKey, false);
                user.setIconUrl("");
            }
        }

        // Recorded so refreshUser can rebind this holder at the same position.
        holder.songUser = user;
        holder.position = position;
        holders.put(user.getUserId(), holder);

        // Disabled users get a grayed avatar, gray name and a visible online label; enabled users
        // the opposite.
        if (user.isEnabled()) {
            holder.avatarView.setColorFilter(null);
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.onlineView.setVisibility(View.GONE);
            holder.nameView.setTextColor(Color.BLACK);
        }
        else{
            holder.avatarView.setColorFilter(grayFilter);
            holder.onlineView.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(0xFF999999);
        }

        //玩家昵称
        holder.nameView.setText(user.getNickName());
        // While the icon URL is empty the nickname is replaced by a loading text.
        if(user.getIconUrl()==null || user.getIconUrl().length()<=0){
            holder.nameView.setText("用户信息加载中...");
        }

        //玩家个性签名
        if (user.getRoomName() != null && user.getRoomName().trim().length() > 0){
            holder.signatureView.setText(user.getRoomName());
        } else {
            holder.signatureView.setText(AppUtils.getStringRes(R.string.no_sign));
        }

        if (user.isEnabled())
            holder.onlineView.setVisibility(View.GONE);
        else
            holder.onlineView.setVisibility(View.VISIBLE);

        // 设置正在使用的车辆图标
        String carUrl = user.getCurrentCarImgUrl();
        // Falls back to the current car's album when no car image URL is set; an empty result
        // hides the car view.
        if (carUrl == null && user.getCurrentCar() != null)
            carUrl = user.getCurrentCar().getAlbum();
        if (carUrl != null && carUrl.length() > 0){
            holder.carImage.setVisibility(View.VISIBLE);
            this.bindCarImage(position,holder.carImage, carUrl);
        } else{
            holder.carImage.setVisibility(View.GONE);
        }

        //头像、等级
        this.bindAvatars(position,holder.levelView,holder.avatarView,user);

        //玩家可以点歌模式则加载是否选中
        if (this.mode == 1) {
            // Mode 1 shows checked state from selectedIds; a tap only reports the id, so the
            // listener must pass an updated selection through updateData and redraw.
            if(this.selectedIds!=null && this.selectedIds.contains(user.getUserId())){
                holder.singTogetherButton.setImageResource(R.drawable.sing_together_checked);
            }
            else{
                holder.singTogetherButton.setImageResource(R.drawable.sing_together_unchecked);
            }
            holder.singTogetherButton.setClickable(true);
            holder.singTogetherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (SingTogetherAdapter.this.listener!=null)
                        SingTogetherAdapter.this.listener.onSingTogetherClick(user.getUserId());
                }
            });
        }
        else{
            // In other modes the button is not clickable; mode 0 or others show a waiting icon set
            // in the holder constructor.
            holder.singTogetherButton.setClickable(false);
        }

        // Delete handling exists only in modes 1 and 2; other modes hide the button in the holder
        // constructor.
        if(this.mode == 1 || this.mode == 2){
            holder.deleteButton.setOnClickListener(v -> this.onDeleteClick(user,v));

        }
    }

    /**
     * Replaces both lists without notifying; the caller must redraw.
     */
    public void updateData(final ArrayList<UserInfo2> users,
                           final ArrayList<String> selectedUsers)
    {
        this.users = users;
        this.selectedIds = selectedUsers;
    }


    @Override
    public int getItemCount()
    {
        return this.users != null ? this.users.size() : 0;
    }

    @Override
    public long getItemId(final int position)
    {
        // The id is the row position, so it follows row order rather than the user.
        return position;
    }

    /**
     * Rebinds only when the holder still shows this user; bindHolder rereads users at the stored
     * position, so the passed user's fields are not copied into the list.
     */
    private void refreshUser(final UserInfo2 user)
    {
        final SingTogetherHolder holder = holders.get(user.getUserId());
        if(holder == null || holder.songUser == null)return;
        if (holder.songUser.getUserId().equals(user.getUserId()))
        {
            this.bindHolder(holder.position, holder);
        }
    }

    /**
     * Tasks whose extra string lacks this adapter's key, or that carry no user, are ignored; the
     * extra string must be non-null. The rebind is posted to the main thread because it touches
     * views.
     */
    public void updateUserInfo(final Object o)
    {
        if (!(o instanceof UserInfoTask))return;
        final UserInfoTask task = (UserInfoTask) o;
        final String openid = task.getOtherStr();
        if (!openid.contains(UserInfoQueue.keys.keyFor(this.userId)))
            return ;
        final UserInfo2 user = task.getUserInfo();
        if (user == null)return;
        HeroApplication.postToMainThread(()->{
            SingTogetherAdapter.this.refreshUser(user);
        });
    }


    /**
     * Shows the default user icon as placeholder for the given URL and cache key.
     */
    private void loadAvatar(final ImageView imageView, final String url,final int position, final String key)
    {
        ImageLoader.loadWithPlaceholder(imageView, url, key, R.drawable.user_default_icon);
    }
    private void loadAvatarPlain(final ImageView imageView, final String url,final int position, final String parent)
    {
        ImageLoader.loadUrlOrPath(imageView, url, parent);
    }

    /**
     * Removes the registration made in the constructor so NotifyManager stops calling this
     * adapter.
     */
    public void unregister() {
        NotifyManager.getInstance().removeListener("LIVEKTVUPDATEUSERINFONOCATION", this);
    }

    /**
     * Each callback receives the user id of the row that was tapped.
     */
    public interface SingTogetherListener {
        public void onSingTogetherClick(final String uid);
        public void onHeadClick(final String uid);
        public void onDeleteClick(final String uid);
    }

    private class SingTogetherHolder extends RecyclerView.ViewHolder {
        View rootLayout;
        ImageView levelView;
        ImageView avatarView;
        ImageView carImage;
        TextView nameView;
        TextView onlineView;
        TextView signatureView;        //个人签名
        ImageView singTogetherButton;
        UserInfo2 songUser;
        int position = 0;
        ImageView deleteButton;       // 删除按钮

        /**
         * Button visibility is fixed here from mode: mode 1 shows both buttons, mode 2 only
         * delete, any other mode the waiting icon without delete.
         */
        public SingTogetherHolder(final View parent)
        {
            super(parent);

            this.rootLayout = parent.findViewById(R.id.root_layout);
            this.avatarView = (ImageView) parent.findViewById(R.id.ivUserHead);
            this.carImage = parent.findViewById(R.id.iv_carImage);
            this.nameView = (TextView) parent.findViewById(R.id.tvUserName);
            this.onlineView = (TextView) parent.findViewById(R.id.tvOnline);
            this.levelView = (ImageView) parent.findViewById(R.id.ivLv);
            this.signatureView = (TextView) parent.findViewById(R.id.tvSignature);
            this.signatureView.setVisibility(View.VISIBLE);
            this.singTogetherButton = (ImageView) parent.findViewById(R.id.ivSingTogether);
            this.deleteButton = (ImageView)parent.findViewById(R.id.ivDelete);

            if(SingTogetherAdapter.this.mode == 1){
                this.singTogetherButton.setVisibility(View.VISIBLE);
                this.deleteButton.setVisibility(View.VISIBLE);
            } else if(SingTogetherAdapter.this.mode == 2){
                this.singTogetherButton.setVisibility(View.GONE);
                this.deleteButton.setVisibility(View.VISIBLE);
            } else{
                this.singTogetherButton.setVisibility(View.VISIBLE);
                this.singTogetherButton.setImageResource(R.drawable.android_icon_chorus_wait);
                this.deleteButton.setVisibility(View.GONE);
            }
        }
    }
}
