/*
 * Renders a mixed list as car-garage rows of three kinds: a single SongInfo becomes a "my car"
 * row, a nested ArrayList becomes a row of one or two cars, and a GridConfig becomes an empty-seat
 * or market row. getView picks a build method from the runtime type of each item. Each build
 * method reuses a recycled view only when its tagged holder already has that row kind's views;
 * otherwise it inflates a fresh layout, and the shared holder field then carries that holder into
 * the bind step. Taps on cars go to the RoomEventListener. notifyDataSetChanged is always routed
 * onto the main thread.
 */
package app.live.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import app.download2.AccountDbManager;
import app.gift2.GridConfig;
import app.gift2.SongInfo;
import app.image.ImageLoader;
import app.live2.LevelManager;
import app.message2.MessageManager;
import app.room.callback.RoomEventListener;
import app.ui.dialog.LoadingProgressDialog;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;

import java.util.ArrayList;

public class CarMarketAdapter extends BaseAdapter implements OnClickListener {
    private Activity activity;// 当前的Activity
    private ArrayList<Object> items; // 当前车库的数据集合
    /**
     * -1 means nothing is selected; bindMyCar overwrites it with the position of every favorite
     * item it binds, so it holds the most recently bound favorite and is passed to onGiftSent as
     * the previous selection.
     */
    private int selectedPosition = -1; // 当前选择的位置
    private String targetUserId; // 当前车库的userId
    /**
     * Compared with targetUserId to decide whether the garage being shown belongs to the viewer,
     * which enables the selection icon and row clicks.
     */
    private String currentUserId = null; // 当前用户的userId
    private RoomEventListener listener; // 自定义的点击listener 回调
    /**
     * Shared scratch reference: each build method assigns it from the view tag or a new instance
     * just before binding, so it is only meaningful during a single getView call.
     */
    private ViewHolder holder = null; //当前的holder

    private LoadingProgressDialog carInfo = null;

    public CarMarketAdapter(Activity activity, String userId, ArrayList<Object> items, RoomEventListener listener) {
        this.listener = listener;
        this.activity = activity;
        this.targetUserId = userId;
        this.items = items;
        // Read once here, so the adapter keeps the user that was current when it was constructed.
        currentUserId = AccountDbManager.getInstance().getCurrentUserId();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows instead of failing.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Dispatch is by the element's runtime class; an item of any other type gets no build step
        // and the convertView is returned as passed in.
        if (items.get(position) instanceof SongInfo) {
            convertView = buildMyCarView(position, convertView);
        } else if (items.get(position) instanceof ArrayList) {
            convertView = buildCarPairView(position, convertView);
        } else if (items.get(position) instanceof GridConfig) {
            convertView = buildSeatView(position, convertView);
        }

        return convertView;
    }

    /**
     * 构建座位的数据集合
     */
    private View buildSeatView(final int position, View convertView) {
        // The tag may belong to a different row kind because all three kinds share one recycler
        // pool.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled view is reused only if its holder has emptySeatLayout; a view built as a
        // car-pair row has that field null, so a new seat layout is inflated instead.
        if (convertView == null || (holder != null && holder.emptySeatLayout == null)) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.live_room_vip_seat_carmarket_string_item_layout, null);
            holder.marketLayout = (RelativeLayout) convertView.findViewById(R.id.rl_market);
            holder.emptySeatLayout = (RelativeLayout) convertView.findViewById(R.id.rl_noCar);
            convertView.setTag(holder);
        }
        GridConfig config = (GridConfig) items.get(position);
        // Columns 4 shows the empty-seat layout and 5 shows the market layout; any other value
        // leaves whatever visibility the recycled view already had.
        if (config.getColumns() == 4) {//显示空车位
            holder.emptySeatLayout.setVisibility(View.VISIBLE);
            holder.marketLayout.setVisibility(View.GONE);
        } else if (config.getColumns() == 5) { //显示车市布局
            holder.emptySeatLayout.setVisibility(View.GONE);
            holder.marketLayout.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * 构建一行两辆车的View
     */
    private View buildCarPairView(int position, View convertView) {
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        }
        // carImageOne is set only by the car-pair inflation, so its presence marks a holder that
        // can be rebound here.
        if (convertView == null || (holder != null && holder.carImageOne == null)) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.live_room_vip_carmarket_listview_item_layout, null);
            holder.carImageOne = (ImageView) convertView.findViewById(R.id.iv_carImage1);
            holder.levelIconOne = (ImageView) convertView.findViewById(R.id.iv_carlevel1);
            holder.layoutOne = (LinearLayout) convertView.findViewById(R.id.ll_car1);
            holder.timeOne = (TextView) convertView.findViewById(R.id.tv_carTime1);
            holder.pointsOne = (TextView) convertView.findViewById(R.id.tv_carPoint1);
            holder.nameOne = (TextView) convertView.findViewById(R.id.tv_carName1);
            holder.levelIconTwo = (ImageView) convertView.findViewById(R.id.iv_carlevel2);
            holder.nameTwo = (TextView) convertView.findViewById(R.id.tv_carName2);
            holder.pointsTwo = (TextView) convertView.findViewById(R.id.tv_carPoint2);
            holder.timeTwo = (TextView) convertView.findViewById(R.id.tv_carTime2);
            holder.carImageTwo = (ImageView) convertView.findViewById(R.id.iv_carImage2);
            holder.layoutTwo = (LinearLayout) convertView.findViewById(R.id.ll_car2);
            convertView.setTag(holder);
        }
        bindCarPair(position, holder);
        return convertView;
    }

    /**
     * 绑定车辆
     */
    private void bindCarPair(int position, final ViewHolder holder) {
        // The row element is cast unchecked; its entries are expected to be SongInfo, and a
        // mismatch would surface as a ClassCastException inside bindCarSlot.
        final ArrayList<SongInfo> list = (ArrayList<SongInfo>) items.get(position);  //获取一行的数据
        if (list != null && list.size() > 0) {
            if (holder.nameOne != null && holder.nameTwo != null && holder.pointsOne != null && holder.pointsTwo != null && holder.timeOne != null && holder.timeTwo != null && holder.layoutOne != null && holder.layoutTwo != null && holder.carImageTwo != null && holder.carImageOne != null && list.size() > 0) {
                // Exactly two entries fill both slots; a size of one, or any size above two, goes
                // to the else branch and shows only slot 0.
                if (list.size() == 2) {  //存在两辆车
                    bindCarSlot(position, 0, holder.carImageOne, holder.levelIconOne, holder.nameOne, holder.pointsOne, holder.timeOne, holder.layoutOne, list);
                    bindCarSlot(position, 1, holder.carImageTwo, holder.levelIconTwo, holder.nameTwo, holder.pointsTwo, holder.timeTwo, holder.layoutTwo, list);
                } else {  //只有1辆车
                    // INVISIBLE rather than GONE keeps the second slot's space, so a lone car
                    // keeps the same width as cars in full rows.
                    holder.layoutTwo.setVisibility(View.INVISIBLE);
                    bindCarSlot(position, 0, holder.carImageOne, holder.levelIconOne, holder.nameOne, holder.pointsOne, holder.timeOne, holder.layoutOne, list);

                }
            }
        }
    }

    /**
     * 绑定数据
     */
    private void bindCarSlot(final int position, final int slot, ImageView carImage, ImageView levelIcon, TextView nameView, TextView pointsView, TextView timeView, LinearLayout layout, final ArrayList<SongInfo> list) {
        // Field mapping for one slot: artist is the name, album is both the image URL and its
        // cache key, filePath is the level-icon source with sampleRate as the level, year is the
        // points text, and fileUrl is the time text.
        if (list.get(slot).getArtist() != null) {
            nameView.setText(list.get(slot).getArtist());
        }
        ImageLoader.loadUrlOrPath(carImage, list.get(slot).getAlbum(), DataCacheUtil.INSTANCE.getCarImagesPath(list.get(slot).getAlbum()));
        if (list.get(slot).getFilePath() != null) {
            // The icon is sized for the level before its image is loaded, so a cached or
            // downloaded image lands in a correctly sized view.
            LevelManager.fitImageToLevel(levelIcon, list.get(slot).getSampleRate());
            loadLevelIcon(levelIcon, list.get(slot).getBitrate(), list.get(slot).getSampleRate(), list.get(slot).getFilePath());
        }
        pointsView.setText(list.get(slot).getYear() + "");
        timeView.setText(list.get(slot).getFileUrl());
        // Made visible on every bind because a recycled row may still carry INVISIBLE from a
        // one-car row.
        layout.setVisibility(View.VISIBLE);
        // A new listener replaces the old one on each bind, so a recycled view reports the car it
        // now shows, not the one it showed before.
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMessage(list.get(slot));
                }
            }
        });
    }

    /**
     * 绑定车辆信息
     */
    private void bindMyCar(final int position, final ViewHolder holder) {
        if (items != null && items.size() > 0) {
            final SongInfo info = (SongInfo) items.get(position);
            // Favorite marks the currently selected car; the position is recorded before the click
            // listener captures selectedPosition.
            if (info.getFavorite()) {
                this.selectedPosition = position;
            }
            ImageLoader.loadUrlOrPath(holder.myCarImage, info.getAlbum(), DataCacheUtil.INSTANCE.getCarImagesPath(info.getAlbum()));
            if (info.getArtist() != null) {
                holder.myCarName.setText(info.getArtist());
            }
            if (info.getCoverUrl() != null) {
                holder.myCarTime.setText(info.getCoverUrl());
            }
            // Only in the viewer's own garage are the select or unselect icons shown and row taps
            // handled.
            if (targetUserId.equals(currentUserId)) { //打开自己的车库
                if (info.getFavorite()) {
                    holder.selectIcon.setBackgroundResource(R.drawable.car_market_select);
                } else {
                    holder.selectIcon.setBackgroundResource(R.drawable.car_market_unselect);
                }
                holder.myCarLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The tap is forwarded only when the item's genre equals the current
                            // user id; the favorite flag is passed as 1 or 0.
                            if (info.getGenre().equals(currentUserId)) {
                                listener.onGiftSent(selectedPosition, position, holder, currentUserId, info.getTitle(), info.getLyrics(), info.getFavorite() ? 1 : 0);
                            }
                        }
                    }
                });
            } else {  //打开别人的车库，不显示选择图标
                holder.selectIcon.setVisibility(View.INVISIBLE);
                // Clearing the listener stops a recycled view from keeping a tap handler from an
                // earlier bind.
                holder.myCarLayout.setOnClickListener(null);
            }
        }
    }

    /**
     * 构建我的车库数据
     */
    private View buildMyCarView(final int position, View convertView) {
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        }
        // myCarName exists only in holders inflated for "my car" rows, so holders from other row
        // kinds force a new inflation.
        if (convertView == null || (holder != null && holder.myCarName == null)) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.live_room_vip_carmarket_mycar_item_layout, null);
            holder.myCarImage = (ImageView) convertView.findViewById(R.id.iv_carImage);
            holder.myCarName = (TextView) convertView.findViewById(R.id.tv_carName);
            holder.myCarTime = (TextView) convertView.findViewById(R.id.tv_carTime);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.btn_select);
            holder.myCarLayout = (RelativeLayout) convertView.findViewById(R.id.ll_main);
            convertView.setTag(holder);
        }
        bindMyCar(position, holder);
        return convertView;

    }


    /**
     * 加载等级图标，本地已缓存时直接读取文件
     */
    private void loadLevelIcon(ImageView levelLog, int bitrate, int levelScore, String uri) {
        // The cache path is derived from the icon URI. If that file exists it is decoded locally,
        // and a failed decode leaves the previous image in place; otherwise the URI is handed to
        // ImageLoader together with the same path.
        String savePath = DataCacheUtil.INSTANCE.getGiftIconPath(uri);
        if (DataCacheUtil.INSTANCE.fileExists(savePath)) {
            Drawable d = ImageUtils.loadDrawableFile(savePath);
            if (d != null) {
                levelLog.setImageDrawable(d);
            }
        } else {
            ImageLoader.loadUrlOrPath(levelLog, uri, savePath);
        }
    }

    /**
     * One holder type serves all three row kinds; only the fields of the inflated layout are
     * filled, and the null checks in the build methods rely on the remaining fields staying null.
     */
    public class ViewHolder {
        ImageView carImageOne; //第一辆车的图片
        ImageView levelIconOne; //第一辆车的等级图标
        TextView nameOne; //第一辆车的名称
        TextView pointsOne; //第一辆车的权重
        TextView timeOne; //第一辆车的过期时间
        LinearLayout layoutOne; //第一辆车的布局

        TextView timeTwo; //第二辆车的过期时间
        TextView pointsTwo; //第二辆车的权重
        TextView nameTwo; //第二辆车的名称
        ImageView levelIconTwo; //第二辆车的等级图标
        ImageView carImageTwo; //第2辆车的图片
        LinearLayout layoutTwo; //第二辆车的布局

        ImageView myCarImage; //我的车库的图片信息
        TextView myCarName; //我的车库的名称信息
        TextView myCarTime; //我的车库的时间信息
        public ImageView selectIcon; //我的车库的选择图片
        RelativeLayout myCarLayout; //我的车库的布局

        RelativeLayout marketLayout; //车市的布局

        RelativeLayout emptySeatLayout; //空车位的布局
    }



    @Override
    public void notifyDataSetChanged() {
        // Compares the running thread with the main looper's thread, because BaseAdapter observers
        // update views and must run on the UI thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            // Off the main thread the call is posted; the helper invokes the base implementation
            // directly, so the posted call does not run this thread check again.
            HeroApplication.postToMainThread(() -> superNotifyDataSetChanged());
        }
    }

    @Override
    public void onClick(View v) {
        // Both ids open the diamond purchase screen for the current user; clicks on any other view
        // are ignored.
        if (v.getId() == R.id.ll_addPoint || v.getId() == R.id.ll_addDiamond) {
            MessageManager.openDiamondPurchase(activity, currentUserId);
        }
    }

    private void superNotifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
