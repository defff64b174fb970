/*
 * Binds a ListView of users, each row showing an avatar, a level badge, a nickname and a strip of
 * car thumbnails sized to the screen width. getView creates or reuses a CarListHolder and bindItem
 * fills it. Rows whose avatar frame is blank are queued on a UserInfoLoader. Each holder registers
 * with NotifyManager under liveUserInfoKey, so refreshInfo can copy fetched fields into its bound
 * user and redraw the images on the main thread. The owner pauses the loader through
 * onScrollStateChange while the list moves, limits it to the visible rows when idle, and calls
 * release to shut it down and drop the listener key.
 */
package app.live.adapter;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.customview.RoundAngleImageView;

import java.util.ArrayList;

import api.NotifyManager;

import app.download2.OnProgressListener;
import app.gift2.ItemState;
import app.gift2.UserInfo2;
import app.image.ImageLoader;
import app.live2.LevelManager;
import app.live2.LiveRoomManager;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.UserInfoLoader;

public class CarListAdapter extends BaseAdapter {
    /**
     * Backing rows read by getCount, getItem and bindItem; the constructor keeps the caller's list
     * reference, so the caller's changes show after notifyDataSetChanged.
     */
    private ArrayList<UserInfo2> dataList = null;
    private ArrayList<UserInfo2> filteredList = null;
    private Context context = null;
    private int maxCount = 0;
    private OnProgressListener listener = null;
    /**
     * Background fetcher for rows missing an avatar frame; onScrollStateChange pauses, resumes and
     * windows it, and release stops it.
     */
    private UserInfoLoader tracker;
    private ListView listView = null;

    /**
     * l receives the tapped row position through onProgress when an avatar is clicked.
     */
    public CarListAdapter(ArrayList<UserInfo2> dataList, ListView listView, Context context, int count, OnProgressListener l) {
        this.dataList = dataList;
        this.listView = listView;
        this.context = context;
        this.maxCount = count;
        this.listener = l;

        this.tracker = new UserInfoLoader();
    }

    /* 创建车辆展示视图 */
    private View createCarView(String carCvs, int carCount) {
        // Inflates one car cell. A count of 1 hides the badge with INVISIBLE, which keeps its
        // layout space, while a count of 3 shows the text "3".
        View carItemView = LayoutInflater.from(context).inflate(R.layout.search_car_car_view_item_layout, null);
        TextView carCountView = carItemView.findViewById(R.id.carCountView);

        if (carCount == 1) {
            carCountView.setVisibility(View.INVISIBLE);
        } else {
            carCountView.setVisibility(View.VISIBLE);
            carCountView.setText(carCount + "");
        }

        ImageView carView = carItemView.findViewById(R.id.carView);
        // Both the album URL and its car-image cache path are handed to the loader.
        ImageLoader.loadUrlOrPath(carView, carCvs, DataCacheUtil.INSTANCE.getCarImagesPath(carCvs));

        return carItemView;
    }

    /**
     * Holds row view references plus the user currently bound; convertView recycling rebinds the
     * same holder to other rows, so user changes on every bind.
     */
    private class CarListHolder {
        RoundAngleImageView avatarView;
        ImageView levelView;
        TextView nameView;
        LinearLayout carLayout;
        UserInfo2 user;

        public CarListHolder() {
            // Each new holder subscribes itself by the method name refreshInfo: under
            // liveUserInfoKey; release removes that key.
            NotifyManager.getInstance().addListener(this, "refreshInfo:", "liveUserInfoKey");
        }

        public void refreshInfo(Object obj) {
            if (obj == null ) {
                return;
            }

            ItemState item = (ItemState) obj;
            // Drops results for other users, because a recycled holder may now show a different
            // row than the one whose fetch was queued.
            if (user == null || item.getInfo() == null || !item.getInfo().getUserId().equals(user.getUserId())) {
                return;
            }

            // A blank frame is replaced by "-1" before it is copied, so the user's frame is no
            // longer blank and bindItem will not queue that user again.
            if (item.getInfo().getAvatarFrame() == null || item.getInfo().getAvatarFrame().trim().length() <= 0) {
                item.getInfo().setAvatarFrame("-1");
            }

            user.setNickName(item.getInfo().getNickName());
            user.setAvatarFrame(item.getInfo().getAvatarFrame());
            user.setIconUrl(item.getInfo().getIconUrl());

            user.setHeadDress(item.getInfo().getHeadDress());
            user.headDressType = item.getInfo().headDressType;
            // Image loads touch views, so the redraw is posted to the main thread; item.getCount()
            // carries the row position that bindItem stored.
            HeroApplication.postToMainThread(() -> {
                updateAvatar(item);
            });
        }

        private void updateAvatar(ItemState item) {
            loadUserImages(item.getCount(), levelView, avatarView, user);
        }
    }

    /**
     * Shows only as many cars as fit. The usable width is the screen minus two side margins, minus
     * an avatar width, a gap and another half avatar width; it is divided by one cell (avatar
     * width plus a small gap). For example, 600 px usable and 110 px cells give 5 slots, so a user
     * with 8 cars shows the first 5 and one with 3 shows all 3.
     */
    private void fillCars(LinearLayout carLayout, UserInfo2 user) {
        // Clears cells left over from the previous user when the layout is recycled.
        carLayout.removeAllViews();

        int allWidth = ScreenAdapter.screenWidth - AppUtils.getDimensionPixels(R.dimen.dimens_size_13) * 2;
        int cellWidth = allWidth - AppUtils.getDimensionPixels(R.dimen.search_car_head_width) - AppUtils.getDimensionPixels(R.dimen.dimens_size_10) - AppUtils.getDimensionPixels(R.dimen.search_car_head_width)/2;

        int eachWidhth = AppUtils.getDimensionPixels(R.dimen.search_car_head_width) + AppUtils.getDimensionPixels(R.dimen.dimens_size_7);
        int opacity = cellWidth/eachWidhth;

        // A null car list leaves the strip empty.
        if (user.getCarList() != null) {
            int carCount = user.getCarList().size();

            if (carCount <= opacity) {
                for (int i=0; i<user.getCarList().size(); i++) {
                    carLayout.addView(createCarView(user.getCarList().get(i).getAlbum(), user.getCarList().get(i).getQuality()));
                }
            } else {
                for (int i=0; i< opacity; i++) {
                    carLayout.addView(createCarView(user.getCarList().get(i).getAlbum(), user.getCarList().get(i).getQuality()));
                }
            }
        }
    }

    private void bindItem(CarListHolder holder, int position) {
        // position indexes dataList directly; a null entry returns early, leaving the holder's
        // views and user from the row it last showed.
        UserInfo2 user = dataList.get(position);
        if (user == null) {
            return;
        }

        holder.user = user;

        // Only users with a blank avatar frame are queued; the ItemState stores the position in
        // count so refreshInfo can redraw that row.
        if (tracker != null && (user.getAvatarFrame() == null || user.getAvatarFrame().trim().length() <= 0)) {
            ItemState item = new ItemState();
            item.setCount(position);
            item.setInfo(user);

            tracker.enqueue(item);
        }

        loadUserImages(position, holder.levelView, holder.avatarView, user);

        holder.nameView.setText(user.getNickName());
        // A fresh listener is set on each bind so the callback reports this row's position, not
        // the one the view was created for.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onProgress(position);
                }
            }
        });

        fillCars(holder.carLayout, user);

    }

    private void loadUserImages(int position, ImageView levelView, ImageView avatarView, UserInfo2 data) {

        // A positive seatType is used as the level; otherwise the level is looked up from the
        // avatar frame string.
        int userLevel = data.getSeatType();
        if (userLevel <= 0) {
            userLevel = LiveRoomManager.getInstance().getLevelOf(data.getAvatarFrame());
        }

        LevelManager.fitImageToLevel(levelView, userLevel);

        DataCacheUtil dataCacheUtil = DataCacheUtil.INSTANCE;
        String levelCachePath = dataCacheUtil.getParentDirName(data.getAvatarFrame());
        dataCacheUtil.getParentDirName(data.getAvatarFrame());
        // levelView is prepared by fitImageToLevel for that level, then receives the avatar-frame
        // image from its URL or cache path.
        ImageLoader.loadUrlOrPath(levelView, data.getAvatarFrame(), levelCachePath);
        //头像
        String iconCachePath = dataCacheUtil.getAppImagePath(data.getIconUrl());
        // The avatar shows user_default_icon as its placeholder.
        ImageLoader.loadWithPlaceholder(avatarView, data.getIconUrl(), iconCachePath, R.drawable.user_default_icon);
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CarListHolder holder;
        // A holder is created only with a new view and kept in its tag; recycled views reuse it,
        // so bindItem overwrites every view on each call.
        if (convertView == null) {
            holder = new CarListHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.search_car_list_item_layout, null);
            holder.avatarView = convertView.findViewById(R.id.iv_head);
            holder.levelView = convertView.findViewById(R.id.iv_level);
            holder.nameView = convertView.findViewById(R.id.tv_userName);
            holder.carLayout = convertView.findViewById(R.id.carLayout);

            convertView.setTag(holder);
        } else {
            holder = (CarListHolder) convertView.getTag();
        }

        bindItem(holder, position);

        return convertView;
    }

    public void release() {
        if (tracker != null) {
            tracker.shutdown();
        }
        NotifyManager.getInstance().removeKey("liveUserInfoKey");
    }

    public void onScrollStateChange(int state) {
        switch (state) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            {
                // When scrolling stops, the loader is limited to the visible range and resumed.
                // lastIndex is clamped to the last row: with 10 rows, a reported 10 becomes 9.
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
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            {
                if (tracker != null) {
                    // Fling and touch scroll both pause the loader, so fetches wait until the list
                    // is idle.
                    tracker.pause();
                }
                break;
            }
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            {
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

    public void setFilteredList(ArrayList<UserInfo2> filteredList) {
        this.filteredList = filteredList;
    }
}
