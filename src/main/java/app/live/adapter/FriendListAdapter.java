/*
 * Binds a ListView of users stored as SongList items. Each row shows an avatar, an avatar frame
 * (static image or SVGA animation), a level badge and online state; users with a chosen song also
 * show the song name, a rank and a state icon. getView creates or reuses a FriendViewHolder and
 * bindItem fills it. Items with a blank frame become UserInfo2 requests on a UserInfoLoader. Each
 * holder, registered with NotifyManager under liveUserInfoKey, copies fetched fields back into its
 * SongList and redraws on the main thread. onScrollStateChange pauses the loader during movement
 * and windows it to the visible rows when idle; release shuts it down and drops the listener key.
 */
package app.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayList;

import api.NotifyManager;

import app.download2.SvgaLoader;
import app.gift2.ItemState;
import app.gift2.SongList;
import app.gift2.UserInfo2;
import app.image.ImageLoader;
import app.live2.LevelManager;
import app.live2.LiveRoomManager;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.UserInfoLoader;

/* 关注用户列表适配器 */
public class FriendListAdapter extends BaseAdapter {
    /**
     * SongList fields carry user data here: description is the nickname, versionName the avatar
     * frame, ownerName the icon URL, sourceTag the head dress and sequence its type. pageEnd is
     * the level, flags the song state, category the song name and cursor the rank.
     */
    private ArrayList<SongList> dataList = null;
    private Context context = null;
    private ListView listView = null;
    private ItemClickListener listener;
    private UserInfoLoader tracker;
    private LevelManager levelHelper;

    //列表项视图，监听用户信息刷新
    private class FriendViewHolder {
        ImageView avatarView;
        SVGAImageView frameView;
        ImageView levelView;
        ImageView stateView;
        TextView rankView;
        TextView nameView;
        TextView songView;
        SongList user;
        TextView offlineView;

        public FriendViewHolder() {
            // Subscribes by the method name refreshInfo: under liveUserInfoKey; release drops that
            // key.
            NotifyManager.getInstance().addListener(this, "refreshInfo:", "liveUserInfoKey");
        }

        /**
         * 更新用户信息（头像，昵称）
         */
        public void refreshInfo(Object obj) {
            if (obj == null ) {
                return;
            }

            ItemState item = (ItemState) obj;
            // Reads user once into a local, so the checks and the writes use the same bound item.
            SongList bound = user;
            // Ignores results for other users, because a recycled holder may now show a different
            // row.
            if (bound == null || item.getInfo() == null || !item.getInfo().getUserId().equals(bound.getUserId())) {
                return;
            }

            // A blank frame becomes "-1", so once it is copied into versionName, bindItem no
            // longer sees it as blank and does not queue it again.
            if (item.getInfo().getAvatarFrame() == null || item.getInfo().getAvatarFrame().trim().length() <= 0) {
                item.getInfo().setAvatarFrame("-1");
            }

            bound.setDescription(item.getInfo().getNickName());
            bound.setVersionName(item.getInfo().getAvatarFrame());
            bound.setOwnerName(item.getInfo().getIconUrl());
            bound.setSourceTag(item.getInfo().getHeadDress());
            bound.sequence = item.getInfo().headDressType;
            // The redraw is posted to the main thread with the row position that the request
            // carried in count.
            HeroApplication.postToMainThread(() -> {
                updateInfo(item);
            });
        }

        private void updateInfo(ItemState item) {
            bindUserInfo(item.getCount(), levelView, avatarView, frameView, user);
        }
    }

    /**
     * Each adapter creates its own loader here, which release later shuts down.
     */
    public FriendListAdapter(Context context, ListView listView, ArrayList<SongList> dataList, ItemClickListener l) {
        this.context = context;
        this.listView = listView;
        this.dataList = dataList;
        this.listener = l;
        tracker = new UserInfoLoader();
        levelHelper = new LevelManager();
        levelHelper.loadLevels(-1);
    }

    /* 绑定用户基础信息 */
    private void bindUserInfo(int position, ImageView levelView, ImageView avatarView, SVGAImageView frameView, SongList item) {
        // A null item leaves the views unchanged.
        if (item==null) {
            return;
        }

        DataCacheUtil cacheUtil = DataCacheUtil.INSTANCE;
        //加载用户等级
        String cacheLevelPath = cacheUtil.getGiftIconPath(item.getVersionName());

        // A positive pageEnd is used as the level. Otherwise the level comes from the frame string
        // and is written back with setPageRange(0, level) before drawing; a lookup of 12, for
        // example, is stored as the range 0 to 12.
        int userLevel = item.getPageEnd();
        if (userLevel <= 0) {
            //level save in pageEnd
            userLevel = LiveRoomManager.getInstance().getLevelOf(item.getVersionName());
            item.setPageRange(0, userLevel);
        }
        LevelManager.fitImageToLevel(levelView, userLevel);
        loadImage(levelView, item.getVersionName(), position, cacheLevelPath);

        //加载用户头像
        String cacheIconPath = cacheUtil.getAppImagePath(item.getOwnerName());
        loadAvatar(avatarView, item.getOwnerName(), position, cacheIconPath);

        //加载用户头像框
        if (item.getSourceTag() != null && item.getSourceTag().trim().length() > 0) {
            String  cacheFramePath = cacheUtil.getAppImagePath(item.getSourceTag());
            if(item.sequence == 1){
                SvgaLoader.Companion.loadSvgaWithoutGlide(item.getSourceTag(), cacheFramePath, frameView);
            }else {
                loadImage(frameView, item.getSourceTag(), position, cacheFramePath);

            }
        } else {
            frameView.setImageDrawable(null);
        }

    }

    private void bindItem(FriendViewHolder holder, int position) {
        SongList item = dataList.get(position);
        if (item == null) {
            return;
        }

        holder.user = item;

        // Only items with a blank frame are fetched. A UserInfo2 is built from the SongList fields
        // because the loader takes a UserInfo2 inside an ItemState, with the row position in
        // count.
        if (tracker != null && (item.getVersionName() == null || item.getVersionName().trim().length() <= 0)) {
            UserInfo2 user = new UserInfo2();
            user.setUserId(item.getUserId());
            user.setNickName(item.getDescription());
            user.setAvatarFrame(item.getVersionName());
            user.setIconUrl(item.getOwnerName());

            user.setHeadDress(item.getSourceTag());
            user.headDressType = item.sequence;

            ItemState state = new ItemState();
            state.setCount(position);
            state.setInfo(user);

            tracker.enqueue(state);
        }

        bindUserInfo(position, holder.levelView, holder.avatarView, holder.frameView, item);

        // getVisible false marks the user offline: the offline label shows, and name and rank turn
        // grey (0xff999999).
        if (item.getVisible()) {
            holder.offlineView.setVisibility(View.GONE);
            holder.nameView.setTextColor(Color.BLACK);
            holder.rankView.setTextColor(Color.BLACK);
        } else {
            holder.offlineView.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(0xff999999);
            holder.rankView.setTextColor(0xff999999);
        }


        // Flag 1 shows the song name inside 《》, the rank as e.g. "3." and a state icon: live_k_ing
        // for the first row and live_k_wait for all others. Any other flag hides song and rank and
        // clears the icon.
        if (item.getFlags() == 1) { //用户已点歌
            holder.songView.setVisibility(View.VISIBLE);
            holder.rankView.setVisibility(View.VISIBLE);

            /* 显示用户当前选中歌曲 */
            holder.songView.setText("《" + item.getCategory() + "》");
            holder.nameView.setText(AppUtils.stripParentheses(item.getDescription()));
            holder.rankView.setText(item.cursor + ".");
            /* 显示点歌状态 */
            if (position == 0) {
                holder.stateView.setImageResource(R.drawable.live_k_ing);
            } else {
                holder.stateView.setImageResource(R.drawable.live_k_wait);
            }
        } else {
            holder.rankView.setVisibility(View.GONE);
            holder.songView.setVisibility(View.GONE);
            /* 清除点歌状态 */
            holder.stateView.setImageDrawable(null);
            /* 显示用户昵称 */
            holder.nameView.setText(AppUtils.stripParentheses(item.getDescription()));
        }

        // Rebound on every bind so the callback reports this row's position.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getCount() {
        if (dataList != null) {
            return dataList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list reference only; the ListView redraws after notifyDataSetChanged.
     */
    public void setDataList(ArrayList<SongList> dataList) {
        this.dataList = dataList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FriendViewHolder holder;
        // A holder is built only with a new view and kept in its tag; recycled views reuse it and
        // bindItem overwrites its views.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.live_k_friend_dialog_list_item_layout, null);
            holder = new FriendViewHolder();

            holder.avatarView = convertView.findViewById(R.id.ivHead);
            holder.frameView = convertView.findViewById(R.id.ivHeadFrame);
            holder.levelView = convertView.findViewById(R.id.ivLv);
            holder.rankView = convertView.findViewById(R.id.rank_tv);
            holder.nameView = convertView.findViewById(R.id.tvUserName);
            holder.offlineView = convertView.findViewById(R.id.off_line_tv);
            holder.songView = convertView.findViewById(R.id.tvSongName);
            holder.stateView = convertView.findViewById(R.id.ivState);
            convertView.setTag(holder);
        } else {
            holder = (FriendViewHolder) convertView.getTag();
        }

        bindItem(holder, position);
        return convertView;
    }

    //释放资源
    public void release() {
        if (tracker != null) {
            tracker.shutdown();
        }
        NotifyManager.getInstance().removeKey("liveUserInfoKey");
    }

    public void onScrollStateChange(int state) {
        switch (state) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                // On idle, the loader is windowed to the visible rows and resumed. lastIndex is
                // clamped to the last row: with 10 rows, a reported 10 becomes 9.
                int startIndex = listView.getFirstVisiblePosition();
                int lastIndex = listView.getLastVisiblePosition();
                if (lastIndex >= getCount()) {
                    lastIndex = getCount() - 1;
                }

                if (tracker != null) {
                    tracker.setLoadLimit(startIndex, lastIndex);
                    tracker.resume();
                }
                break;
            }
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
                // Fling and touch scroll both pause the loader until the list is idle again.
                if (tracker != null) {
                    tracker.pause();
                }
                break;
            }
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                if (tracker != null) {
                    tracker.pause();
                }
                break;
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        Thread thread = Thread.currentThread();
        Looper mainLooper = Looper.getMainLooper();
        Thread mainThread = mainLooper.getThread();
        // Adapter changes must reach the ListView on the main thread, so calls from other threads
        // are posted there.
        if (thread != mainThread) { //判断是否在子线程
            HeroApplication.postToMainThread(()-> {
                notifyDataSetChangedInternal();
            });
        } else {
            super.notifyDataSetChanged();
        }
    }

    private void notifyDataSetChangedInternal() {
        // Calls the base method directly so the posted call skips the thread check.
        super.notifyDataSetChanged();
    }
    /* 加载用户头像 */
    private void loadAvatar(ImageView view, String url, int position, String path) {
        // Avatar loads use user_default_icon as placeholder, while loadImage passes only the URL
        // and cache path.
        ImageLoader.loadWithPlaceholder(view, url, path, R.drawable.user_default_icon);
    }

    private void loadImage(ImageView view, String url, int position, String path) {
        ImageLoader.loadUrlOrPath(view, url, path);
    }

    /* 头像点击事件回调接口 */
    public interface ItemClickListener {
        /**
         * Receives the row position when an avatar is tapped.
         */
        void onItemClick(int position);
    }
}
