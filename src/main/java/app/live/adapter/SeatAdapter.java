/*
 * Drives a RecyclerView of room seat entries; the list may hold raw user ids (Long) or resolved
 * UserInfo2 objects. updateCarList feeds new id lists, applying at most one list per second and
 * deferring while the user drags or scrolls. Deferred lists wait in pendingList until refreshTask
 * or a scroll stop moves them into displayList. Rows are bound when attached to the window: ids
 * are resolved through LiveRoomManager or replaced by placeholders that trigger a request, and
 * updateUserInfo later rebinds the holder found in holdersById. release sets status to -1, which
 * stops further notifies.
 */
package app.live.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayList;
import java.util.HashMap;

import api.NotifyManager;

import app.download2.SvgaLoader;
import app.gift2.UserInfo2;
import app.image.ImageLoader;
import app.live2.LevelManager;
import app.live2.LiveRoomManager;
import app.room.callback.GestureListener;
import app.util2.AppLog;
import app.util2.DataCacheUtil;
import app.util2.TextUtil;

public class SeatAdapter extends RecyclerView.Adapter {
    //状态，-1 表示已释放
    public int status = 0;
    /**
     * scrolling is true only while the RecyclerView reports dragging, and dragging is set from
     * outside through setDragging; either one defers updateCarList into pendingList.
     */
    private boolean scrolling = false;
    /**
     * False when the previous updateCarList call came 1000 ms ago or less.
     */
    private boolean refreshAllowed = true;
    private boolean dragging = false;

    /**
     * Entries are Long ids until bindHolder replaces them with UserInfo2 objects; getItemCount and
     * getDisplayList work on this list itself.
     */
    private ArrayList<Object> displayList = null;
    /**
     * Holds the latest deferred id list; each deferral overwrites it, so only the newest list is
     * applied.
     */
    private ArrayList<Object> pendingList = null;
    private Context context = null;
    private RecyclerView recyclerView = null;
    private GestureListener listener = null;

    /**
     * Maps a user id to the holder that last bound it. Entries are overwritten but never removed,
     * so refreshHolderFor checks the holder's user id again.
     */
    private final HashMap<String, SeatHolder> holdersById = new HashMap<>();

    /**
     * Posted on handler to apply pendingList; every path that posts it first removes earlier
     * posts, so at most one is waiting.
     */
    private Runnable refreshTask = () -> applyPendingData();

    public SeatAdapter(Context context, RecyclerView view, GestureListener l) {
        this.context = context;
        this.recyclerView = view;
        listener = l;

        displayList = new ArrayList<>();
        pendingList = new ArrayList<>();

        // Registers updateUserInfo: for LIVEKTVUPDATEUSERINFONOCATION; release removes it.
        NotifyManager.getInstance().addListener(this, "updateUserInfo:", "LIVEKTVUPDATEUSERINFONOCATION");
    }

    private void applyPendingData() {
        if (status == -1) {
            return;
        }
        // Copies and then clears pendingList, so a later scroll stop finds it empty and schedules
        // nothing.
        displayList.clear();
        displayList.addAll(pendingList);
        pendingList.clear();
        if (status != -1) {
            notifyDataSetChanged();
        }
        refreshAllowed = true;
    }

    private void refreshIfActive() {
        if (status != -1) {
            notifyDataSetChanged();
        }
    }

    private class SeatHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        SVGAImageView frameView;
        TextView nameView;
        ImageView levelView;
        ImageView carView;
        UserInfo2 user;
        int position = 0;

        public SeatHolder(View v) {
            super(v);
            avatarView = v.findViewById(R.id.ivHead);
            frameView = v.findViewById(R.id.iv_headFrame);
            nameView = v.findViewById(R.id.tvUserName);
            levelView = v.findViewById(R.id.ivLv);
            carView = v.findViewById(R.id.iv_car);
        }
    }

    /**
     * Left empty because binding happens in onViewAttachedToWindow, so a row is rebound every time
     * it is attached.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.live_room_vip_seat_item_layout, parent, false);
        return new SeatHolder(view);
    }

    public void setDragging(boolean isDragging) {
        dragging = isDragging;
        AppLog.getInstance().logDebug("设置拖动状态:" + isDragging);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        SeatHolder seatHolder = (SeatHolder) holder;
        // The holder's current adapter position picks the entry in displayList.
        int position = seatHolder.getAdapterPosition();
        bindHolder(seatHolder, position);
    }

    private void loadAvatarWithDefault(ImageView view, String url, int position, String path) {
        ImageLoader.loadWithPlaceholder(view, url, path, R.drawable.user_default_icon);
    }

    private void loadImage(ImageView view, String url, int position, String path) {
        ImageLoader.loadUrlOrPath(view, url, path);
    }

    private void onAvatarClick(int position, View v) {
        if (listener != null) {
            listener.onPageChanged(position);
        }
    }

    private void onCarClick(int position, View v) {
        if (listener != null) {
            listener.onIndexChanged(position);
        }
    }

    /**
     * Runs on its own thread, and only while lastLoadTime is 0: before any list has been applied,
     * or after release. The list update and the notify are posted to the main looper.
     */
    private void loadCarIdsAsync() {
        if (lastLoadTime == 0) {
            ArrayList<Long> idList = LiveRoomManager.getInstance().getPendingIds();
            handler.post(() -> {
                displayList.clear();
                displayList.addAll(idList);
                refreshIfActive();
            });
        }
    }

    private long lastLoadTime = 0;

    public void updateCarList(ArrayList<Long> idList) {
        AppLog.logKlog("CarAdapter reloadCarList");

        if (idList == null) {
            new Thread(() -> loadCarIdsAsync()).start();
        } else {
            // Example: with calls at t=0 and t=400 ms, the second sees 400 ≤ 1000, so its list
            // goes to pendingList and refreshTask runs 1000 ms later. A third call at t=700
            // cancels that post and schedules its own, so only the newest list is shown. Removing
            // callbacks first also keeps an older pending list from replacing this one.
            refreshAllowed = System.currentTimeMillis() - lastLoadTime > 1000;
            lastLoadTime = System.currentTimeMillis();
            handler.removeCallbacks(refreshTask);
            // While scrolling or dragging after the interval has passed, the list only waits in
            // pendingList; onScrollStateChange applies it when scrolling stops.
            if (scrolling || dragging || !refreshAllowed) {
                pendingList.clear();
                pendingList.addAll(idList);
                if (!refreshAllowed) {
                    refreshAllowed = true;
                    handler.postDelayed(refreshTask, 1000);
                }
            } else {
                // Immediate path: any older pending list is discarded so it cannot overwrite this
                // one later.
                pendingList.clear();
                displayList.clear();
                displayList.addAll(idList);
                if (status != -1) {
                    notifyDataSetChanged();
                }
                refreshAllowed = true;
            }
        }
    }

    private void refreshHolderFor(UserInfo2 userInfo) {
        // Rebinds only if the mapped holder still shows this user, using the position stored at
        // its last bind.
        SeatHolder holder = holdersById.get(userInfo.getUserId());
        if (holder != null && holder.user != null && holder.user.getUserId().equals(userInfo.getUserId())) {
            bindHolder(holder, holder.position);
        }
    }

    @Override
    public int getItemCount() {
        // Logs on every call, and RecyclerView queries the count often.
        AppLog.logChunked("dataList  count    " + (displayList == null ? 0 : displayList.size()));

        return displayList == null ? 0 : displayList.size();
    }

    public void release() {
        NotifyManager.getInstance().removeListener("LIVEKTVUPDATEUSERINFONOCATION", this);

        // status -1 makes applyPendingData and the later notify paths skip notifies, lastLoadTime
        // 0 allows the async id load again, and any scheduled refreshTask is cancelled.
        status = -1;
        lastLoadTime = 0;
        handler.removeCallbacks(refreshTask);
    }

    public void onScrollStateChange(int state) {
        // Dragging cancels any scheduled apply. Any other state (idle or settling) schedules
        // pendingList to apply after 50 ms if it holds ids.
        if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
            scrolling = true;
            handler.removeCallbacks(refreshTask);
        } else {
            scrolling = false;
            handler.removeCallbacks(refreshTask);
            if (pendingList.size() > 0) {
                handler.postDelayed(refreshTask, 50);
            }
        }
    }

    public void updateUserInfo(Object obj) {
        if (!(obj instanceof UserInfoTask)) {
            return;
        }

        UserInfoTask task = (UserInfoTask) obj;
        // Handles only tasks whose otherStr contains the request tag that bindHolder passes to
        // reportSongStat.
        if (! task.getOtherStr().contains(UserInfoQueue.keys.getRequestTag())) {
            return;
        }

        UserInfo2 userInfo = task.getUserInfo();
        if (userInfo == null) {
            return;
        }

        // The holder lookup and rebinding touch views, so they run on the main thread.
        HeroApplication.postToMainThread(() -> refreshHolderFor(userInfo));
    }

    private void bindHolder(SeatHolder holder, int position) {
        // position indexes displayList; resolved entries are written back so later binds skip the
        // id lookup.
        Object obj = displayList.get(position);
        UserInfo2 user = null;
        if (obj instanceof UserInfo2) {
            user = (UserInfo2) obj;
            // A UserInfo2 without an icon URL is treated as unresolved and looked up again; a
            // placeholder is replaced once findRoomUser returns a user for it.
            if (user.getIconUrl() == null || user.getIconUrl().length() <= 0) {
                UserInfo2 loaded = LiveRoomManager.getInstance().findRoomUser(user.getUserId(), null);
                if (loaded != null) {
                    displayList.set(position, loaded);
                    user = loaded;
                }
            }
        } else if (obj instanceof Long) {
            long userId = (Long) obj;
            user = LiveRoomManager.getInstance().findRoomUser(""+userId, null);
            if (user != null) {
                displayList.set(position, user);
            } else {
                // Unknown id: a placeholder with a null icon URL is stored so the name shows the
                // loading text. reportSongStat is called with the id and the same tag that
                // updateUserInfo filters on.
                user = new UserInfo2();
                user.setUserId(""+userId);
                user.setIconUrl(null);
                displayList.set(position, user);
                String key = UserInfoQueue.keys.getRequestTag();
                LiveRoomManager.getInstance().reportSongStat(Long.parseLong(user.getUserId()), key, false);
            }
        }

        /* 记录当前绑定的用户 */
        holder.position = position;
        holder.user = user;
        // Registering by id lets updateUserInfo find this holder; a later bind of the same user in
        // another holder replaces the entry.
        holdersById.put(user.getUserId(), holder);

        // A missing icon URL marks the user as unresolved and shows the loading text instead of
        // the nickname.
        if (user.getIconUrl() == null || user.getIconUrl().length() <= 0) {
            holder.nameView.setText("用户信息加载中...");
        } else {
            holder.nameView.setText(user.getNickName());
        }

        /* 合并加载用户头像数据 */
        bindSeat(position, holder.levelView, holder.avatarView, holder.frameView, user);

        // currentCarImgUrl takes priority, and the current car's album is used only when it is
        // null; a blank result clears the car view.
        String carImg = user.getCurrentCarImgUrl();
        if(carImg == null && user.getCurrentCar() != null){
            carImg = user.getCurrentCar().getAlbum();
        }
        if (null == carImg || carImg.length() <= 0) {
            holder.carView.setImageDrawable(null);
        } else {
            loadCarImage(position, holder.carView, carImg);
        }

        // Car taps go through onAvatarClick to onPageChanged, and avatar taps through onCarClick
        // to onIndexChanged, both with the bound position.
        holder.carView.setOnClickListener((v) -> {
            onAvatarClick(position, v);
        });

        holder.avatarView.setOnClickListener((view) -> {
            onCarClick(position, view);
        });
    }

    private void bindSeat(int position, ImageView levelView, ImageView avatarView, SVGAImageView frameView, UserInfo2 user) {

        // A positive seatType is the level; otherwise the level is looked up from the avatar frame
        // string.
        int userLevel = user.getSeatType();
        if (userLevel <= 0) {
            userLevel = LiveRoomManager.getInstance().getLevelOf(user.getAvatarFrame());
        }

        LevelManager.fitImageToLevel(levelView, userLevel);

        DataCacheUtil cacheUtil = DataCacheUtil.INSTANCE;
        String levelCachePath = cacheUtil.getParentDirName(user.getAvatarFrame());
        loadImage(levelView, user.getAvatarFrame(), position, levelCachePath);

        //头像
        String iconCachePath = cacheUtil.getAppImagePath(user.getIconUrl());
        loadAvatarWithDefault(avatarView, user.getIconUrl(), position, iconCachePath);

        //头像帽子
        if (TextUtil.isNotBlank(user.getHeadDress())) {
            String headCacheDress = cacheUtil.getAppImagePath(user.getHeadDress());
            if(user.headDressType == 1){
                SvgaLoader.Companion.loadSvgaWithoutGlide(user.getHeadDress(), headCacheDress, frameView);
            }else {
                loadImage(frameView, user.getHeadDress(), position, headCacheDress);
            }

        } else {
            frameView.setImageDrawable(null);
        }
    }

    //加载座驾图片
    private void loadCarImage(int position, ImageView view, String url) {
        String cachePath = DataCacheUtil.INSTANCE.getCarImagesPath(url);

        ImageLoader.loadUrlOrPath(view, url, cachePath);
    }

    /**
     * Returns the live list, not a copy, so caller changes skip the throttling and notifies.
     */
    public ArrayList<Object> getDisplayList() {
        return displayList;
    }

    /**
     * Main-looper handler that runs refreshTask and the async list copy; its callback returns
     * false, so it consumes no messages.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        return ignoreMessage(msg);
    });

    private static boolean ignoreMessage(Message msg) {
        return false;
    }
}
