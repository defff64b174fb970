/*
 * Renders a favourite-room list whose elements are either RoomDetail or SongDetail objects, using
 * one row layout for both. getView inflates a row once, caches its views in a ViewHolder tag, and
 * bindItem picks the binder by element type. Both binders fill the same widgets: selection icon,
 * click listener, top margin, room image, region icon, extra label, coin line, people count and
 * title, each from differently named fields. Taps pass only the row position to the
 * RoomListListener. setItems and showSelection change nothing on screen until
 * notifyDataSetChanged, which posts itself to the main thread when called from another thread.
 */
package app.live.adapter;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import app.emoji.bean.SongDetail;
import app.gift2.RoomDetail;
import app.image.ImageLoader;
import app.listener.RoomListListener;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;

import java.util.ArrayList;

/**
 *  ListView格式的房间列表
 *
 */
public class FavouriteRoomAdapter extends BaseAdapter {

    /**
     * Declared as a wildcard list because it holds RoomDetail and SongDetail elements side by
     * side.
     */
    private ArrayList<?> items;

    /**
     * Set in getView just before bindItem; the binders use the holder passed to them as a
     * parameter rather than this field.
     */
    private ViewHolder holder;

    private Activity activity;
    private ListView listView;

    public FavouriteRoomAdapter(ArrayList<?> items, Activity activity, ListView listView) {
        this.items = items;
        this.activity = activity;
        this.listView = listView;

    }

    private void bindItem(ViewHolder holder, int position) {
        // Any element that is not a RoomDetail is cast to SongDetail, so a third type would throw
        // ClassCastException.
        if (items.get(position) instanceof RoomDetail) {
            bindRoom(holder, position);
        } else {
            bindOtherRoom(holder, position);
        }
    }

    private void bindRoom(final ViewHolder holder, final int position) {
        RoomDetail room = (RoomDetail) items.get(position);
        // Read on every bind, so toggling showSelection only takes effect after the list rebinds
        // its rows.
        if (showSelection) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }
        // The listener field is read at tap time, so a listener set after binding still receives
        // taps; only the position is reported, and the caller resolves the item itself.
        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFriendClick(position);
                }
            }
        });

        // flagged chooses between the selected and unselected images; this icon is visible only
        // when showSelection is true.
        if (room.flagged) {
            holder.selectedIcon.setImageResource(R.drawable.item_select);
        } else {
            holder.selectedIcon.setImageResource(R.drawable.item_unselect);
        }
        // The first row gets the item_padding top margin and every other row gets
        // item_padding_top; new LayoutParams are set on each bind, so recycled views never keep
        // the wrong margin.
        if (position == 0) {
            LinearLayout.LayoutParams layoutsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutsParams.setMargins(0, AppUtils.getDimensionPixels(R.dimen.live_room_collection_item_padding), 0, 0);
            holder.layoutRoot.setLayoutParams(layoutsParams);
        } else {
            LinearLayout.LayoutParams layoutsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutsParams.setMargins(0, AppUtils.getDimensionPixels(R.dimen.live_room_collection_item_padding_top), 0, 0);
            holder.layoutRoot.setLayoutParams(layoutsParams);
        }
        // brief serves as both the image URL and the key for its local cache path;
        // song_default_icon shows until the image loads.
        String filePath = DataCacheUtil.INSTANCE.getAppImagePath(room.brief);
        ImageLoader.loader.loadWithPlaceholder(holder.roomImage, room.brief, filePath, R.drawable.song_default_icon);

        // retryCount chooses the region badge: 1 and 0 pick the two server icons, and any other
        // value hides the badge.
        if (room.retryCount == 1) {
            //海外
            holder.regionIcon.setVisibility(View.VISIBLE);
            holder.regionIcon.setBackgroundResource(R.drawable.kuroonline_server_icon_haiwai);
        } else if (room.retryCount == 0) {
            //国内
            holder.regionIcon.setVisibility(View.VISIBLE);
            holder.regionIcon.setBackgroundResource(R.drawable.kuroonline_server_icon_guonei);
        } else {
            holder.regionIcon.setVisibility(View.GONE);
        }
        if (room.pinned) {
            holder.extendsText.setVisibility(View.VISIBLE);
        } else {
            holder.extendsText.setVisibility(View.GONE);
        }
        // checked shows the price line: sortOrder 1 picks the gold icon and any other value the
        // diamond icon, and groupId is shown as the amount.
        if (room.checked) {
            holder.coinIcon.setVisibility(View.VISIBLE);
            holder.coinText.setVisibility(View.VISIBLE);
            if (room.sortOrder == 1) {
                holder.coinIcon.setImageResource(R.drawable.gold_small);
            } else {
                holder.coinIcon.setImageResource(R.drawable.diamond_small);
            }
            holder.coinText.setText(room.groupId + "");
        } else {
            holder.coinIcon.setVisibility(View.GONE);
            holder.coinText.setVisibility(View.GONE);
        }
        // typeValue is formatted into the people-count string resource.
        holder.peopleCountText.setText(String.format(AppUtils.getStringRes(R.string.live_room_favourite_cur_people), room.typeValue));
        holder.titleText.setText(room.extra);
    }

    private void bindOtherRoom(final ViewHolder holder, int position) {
        // SongDetail supplies the same widgets from other fields: name for the image, level for
        // the region badge, hasVideo for the label, isLocal, sourceType and path for the price
        // line, album for the count and artist for the title.
        SongDetail room = (SongDetail) items.get(position);
        // Selection is always hidden for these rows, whatever showSelection is set to.
        holder.selectedIcon.setVisibility(View.GONE);
        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFriendClick(position);
                }
            }
        });
        if (position == 0) {
            LinearLayout.LayoutParams layoutsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutsParams.setMargins(0, AppUtils.getDimensionPixels(R.dimen.live_room_collection_item_padding), 0, 0);
            holder.layoutRoot.setLayoutParams(layoutsParams);
        } else {
            LinearLayout.LayoutParams layoutsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutsParams.setMargins(0, AppUtils.getDimensionPixels(R.dimen.live_room_collection_item_padding_top), 0, 0);
            holder.layoutRoot.setLayoutParams(layoutsParams);
        }

        String filePath = DataCacheUtil.INSTANCE.getAppImagePath(room.name);
        ImageLoader.loader.loadWithPlaceholder(holder.roomImage, room.name, filePath, R.drawable.song_default_icon);

        // Same rule as for RoomDetail: level 1 and 0 pick the two badges, and any other value
        // hides it.
        if (room.level == 1) {
            //海外
            holder.regionIcon.setVisibility(View.VISIBLE);
            holder.regionIcon.setBackgroundResource(R.drawable.kuroonline_server_icon_haiwai);
        } else if (room.level == 0) {
            //国内
            holder.regionIcon.setVisibility(View.VISIBLE);
            holder.regionIcon.setBackgroundResource(R.drawable.kuroonline_server_icon_guonei);
        } else {
            holder.regionIcon.setVisibility(View.GONE);
        }
        if (room.hasVideo) {
            holder.extendsText.setVisibility(View.VISIBLE);
        } else {
            holder.extendsText.setVisibility(View.GONE);
        }
        if (room.isLocal) {
            holder.coinIcon.setVisibility(View.VISIBLE);
            holder.coinText.setVisibility(View.VISIBLE);
            if (room.sourceType == 1) {
                holder.coinIcon.setImageResource(R.drawable.gold_small);
            } else {
                holder.coinIcon.setImageResource(R.drawable.diamond_small);
            }
            holder.coinText.setText(room.path + "");
        } else {
            holder.coinIcon.setVisibility(View.GONE);
            holder.coinText.setVisibility(View.GONE);
        }
        try {
            // album must parse as an int. Otherwise the exception is swallowed and the count text
            // is cleared on this bind.
            holder.peopleCountText.setText(String.format(AppUtils.getStringRes(R.string.live_room_favourite_cur_people), Integer.parseInt(room.album)));
        } catch (Exception e) {
            holder.peopleCountText.setText("");
        }
        holder.titleText.setText(room.artist);
    }

    @Override
    public int getCount() {

        // A null list counts as empty, so the list shows no rows.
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
    public void notifyDataSetChanged() {
        // Runs synchronously on the main thread; from any other thread it posts the base call to
        // the main thread and returns without waiting.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> superNotifyDataSetChanged());
        }
    }

    /**
     * Calls BaseAdapter's version directly, so the posted call does not repeat the thread check.
     */
    private void superNotifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {

        // Only a null convertView inflates; every recycled view comes from this same layout, so
        // its tag is always this holder type.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.live_room_favourite_room_item_layout, null);

            holder.container = convertView.findViewById(R.id.k_friend_View);
            holder.roomImage = (ImageView) convertView.findViewById(R.id.iv_liveRoom);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.selImageView);
            holder.regionIcon = (ImageView) convertView.findViewById(R.id.iv_server_region_icon);
            holder.extendsText = (TextView) convertView.findViewById(R.id.iv_extends);
            holder.peopleCountText = (TextView) convertView.findViewById(R.id.tv_curNum);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.layoutRoot = (LinearLayout) convertView.findViewById(R.id.rootLayout);
            holder.coinIcon = (ImageView) convertView.findViewById(R.id.iv_coin);
            holder.coinText = (TextView) convertView.findViewById(R.id.tv_coin);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindItem(holder, position);

        return convertView;
    }

    /**
     * Public toggle for selection icons on RoomDetail rows; it takes effect on the next bind.
     */
    public boolean showSelection = false;

    /**
     * Replaces the list reference without notifying, so callers must call notifyDataSetChanged to
     * redraw.
     */
    public void setItems(ArrayList<?> users) {
        this.items = users;
    }

    /**
     * May be called at any time, because click handlers read the field when the tap happens.
     */
    public void setItemClickListener(RoomListListener listener) {
        this.listener = listener;
    }

    private RoomListListener listener = null;

    /**
     * Caches the row's child views so each bind skips the findViewById lookups.
     */
    private class ViewHolder {
        View container;
        ImageView roomImage;
        ImageView selectedIcon;
        ImageView regionIcon;
        TextView extendsText;
        TextView peopleCountText;
        TextView titleText;
        public LinearLayout layoutRoot;
        public ImageView coinIcon;
        public TextView coinText;
    }

}
