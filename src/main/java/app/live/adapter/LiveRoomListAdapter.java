/*
 * Feeds a StickyListHeadersListView whose rows come from one mixed list: SongDetail entries are
 * drawn as room rows and String entries as message rows. The field viewType, which starts at 1,
 * picks the room layout: 1 is a room row with coin, lock and region marks, 2 is a simpler room
 * row, and 3 is a row of four private-room slots with three buttons. Every row has header id 0, so
 * one header with three tabs sits over the whole list; it highlights the tab matching viewType and
 * reports tab taps as onTabClick(1, 2 or 3). Room, friend and tab taps go to RoomListListener,
 * while private-slot and button taps go through onClick to LoadCallback. The row builders leave
 * the last holder in currentHolder, and the private binder leaves its section in currentSection,
 * which onClick checks before acting.
 */
package app.live.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;

import app.emoji.bean.SongDetail;
import app.image.ImageLoader;
import app.listener.LoadCallback;
import app.listener.RoomListListener;
import app.pay.PayOrderManager;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 直播间列表适配器
 */
public class LiveRoomListAdapter extends BaseAdapter implements StickyListHeadersAdapter,
        View.OnClickListener {
    /**
     * Mixed list of SongDetail and String entries, possibly null, in which case getCount returns
     * 0. Entries of any other type pass through getView with convertView returned unchanged.
     */
    private ArrayList<Object> rooms;
    private Activity activity;
    private LoadCallback clickListener;
    private StickyListHeadersListView stickyListView;
    /**
     * The section is kept in currentSection and in the tag of each slot view, which onClick reads
     * to act on the tapped row.
     */
    private void bindPrivateItem(final int position, RoomViewHolder holder) {
        // Stored in the shared field because bindSectionSlot reads it there rather than taking it
        // as a parameter.
        currentSection = (SongDetail) rooms.get(position);
        if (currentSection != null) {
            // Slots 0 to 3 map to children indexes 0 to 3. A slot past the end of children is
            // cleared.
            bindSectionSlot(holder.smallPrivateName, holder.smallPrivateDesc, 0);
            bindSectionSlot(holder.midPrivateName, holder.midPrivateDesc, 1);
            bindSectionSlot(holder.bigPrivateName, holder.bigPrivateDesc, 2);
            bindSectionSlot(holder.superPrivateName, holder.superPrivateDesc, 3);
        }
        // Each slot carries its own section because currentSection is overwritten by every later
        // private bind; onClick uses currentSection only as a null guard.
        holder.smallLayout.setTag(currentSection);
        holder.midLayout.setTag(currentSection);
        holder.bigLayout.setTag(currentSection);
        holder.superLayout.setTag(currentSection);
        // All seven views share this adapter as their listener, and onClick tells them apart by
        // view id.
        holder.smallLayout.setOnClickListener(this);
        holder.midLayout.setOnClickListener(this);
        holder.bigLayout.setOnClickListener(this);
        holder.superLayout.setOnClickListener(this);
        holder.enterButton.setOnClickListener(this);
        holder.updateButton.setOnClickListener(this);
        holder.keepButton.setOnClickListener(this);
    }

    /**
     * Binds the viewType 1 layout built by getRoomItemView; getView has already checked that the
     * entry is a SongDetail.
     */
    private void bindRoomItemWithCoin(final int position, RoomViewHolder holder) {
        SongDetail room = (SongDetail) rooms.get(position);
        // The room-type label is hidden on every bind, even when room is null.
        holder.roomTypeText.setVisibility(View.GONE);
        if (room != null) {
            // 标签
            if (room.hasVideo) {
                holder.extendsText.setVisibility(View.VISIBLE);
            } else {
                holder.extendsText.setVisibility(View.GONE);
            }

            // 房间封面
            ImageLoader.loadWithViewSize(holder.roomCover, room.name, DataCacheUtil.INSTANCE.getAppImagePath(room.name),
                    R.drawable.user_default_icon);
            // Level 1 and level 0 each pick their own region drawable, and any other value, such
            // as 2, hides the icon. Visibility is set in every branch so a recycled row never
            // keeps an old icon.
            int level = room.level;
            // 房间区域标签
            if (level == 1) {
                holder.regionIcon.setVisibility(View.VISIBLE);
                holder.regionIcon.setBackgroundResource(R.drawable.kuroonline_server_icon_haiwai);
            } else if (level == 0) {
                holder.regionIcon.setVisibility(View.VISIBLE);
                holder.regionIcon.setBackgroundResource(R.drawable.kuroonline_server_icon_guonei);
            } else {
                holder.regionIcon.setVisibility(View.GONE);
            }

            // 房间名称
            if (room.artist != null && room.artist.length() > 0) {
                holder.titleText.setText(Html.fromHtml(room.artist));
            } else {
                holder.titleText.setText("");
            }

            // 人数
            holder.numberText.setText(String.format(AppUtils.getStringRes(R.string.person), room.album));

            // Listeners are rebuilt on each bind so they capture this row's current position.
            // friendView reports onFriendClick and songLayout reports onRoomClick.
            holder.friendView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (roomListener != null) {
                        roomListener.onFriendClick(position);
                    }
                }
            });
            holder.songLayout.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (roomListener != null) {
                        roomListener.onRoomClick(position);
                    }
                }
            });
            // isLocal shows the coin icon with room.path as its text, and isBackup below shows the
            // lock in the same way. Both set visibility in each branch so recycled rows are reset.
            if (room.isLocal) {
                holder.coinIcon.setVisibility(View.VISIBLE);
                holder.coinText.setVisibility(View.VISIBLE);
                holder.coinIcon.setImageResource(R.drawable.gold_small);
                holder.coinText.setText(room.path);
            } else {
                holder.coinIcon.setVisibility(View.GONE);
                holder.coinText.setVisibility(View.GONE);
            }

            if (room.isBackup) {
                // 加锁房间
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.lockIcon.setImageResource(R.drawable.secret_lock);
            } else {
                holder.lockIcon.setVisibility(View.GONE);
            }

            // findSectionStart(0, rooms) returns the first index whose SongDetail has size 0 while
            // the next entry has a nonzero size. For sizes 0, 0, 4, 4 that is 1, so ads show at
            // positions 1 and 3. With no such pair it returns 0, so the first and last rows get
            // the ad.
            if (position == findSectionStart(0, rooms) || position == rooms.size() - 1) {
                /*ad view*/
                showAd(holder.adLayout, holder.madAdLayout, holder.mobAdLayout, null, position);
            } else {
                holder.adLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 家庭列表bind数据
     *
     * @param position 行位置
     * @param holder   ViewHolder持有
     */
    private void bindRoomItem(final int position, RoomViewHolder holder) {
        // Binds the viewType 2 layout from getRoomView, filling coverImage, titleView and
        // numberView instead of the roomCover, titleText and numberText used by the coin layout.
        SongDetail room = (SongDetail) rooms.get(position);
        if (room != null) {
            // 房间图像
            ImageLoader.loadWithViewSize(holder.coverImage, room.name, DataCacheUtil.INSTANCE.getAppImagePath(room.name),
                    R.drawable.user_default_icon);

            // 房间名称
            holder.titleView.setText(room.artist);

            // 房间人数
            holder.numberView.setText(String.format(AppUtils.getStringRes(R.string.person), room.album));

            // 是否存在视频
            if (room.hasVideo) {
                holder.extendsText.setVisibility(View.VISIBLE);
            } else {
                holder.extendsText.setVisibility(View.GONE);
            }

            int level = room.level;
            // 标记国内或国外
            if (level == 1) {
                holder.regionIcon.setVisibility(View.VISIBLE);
                holder.regionIcon.setBackgroundResource(R.drawable.kuroonline_server_icon_haiwai);
            } else if (level == 0) {
                holder.regionIcon.setVisibility(View.VISIBLE);
                holder.regionIcon.setBackgroundResource(R.drawable.kuroonline_server_icon_guonei);
            } else {
                holder.regionIcon.setVisibility(View.GONE);
            }

            holder.songLayout.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (roomListener != null) {
                        roomListener.onRoomClick(position);
                    }
                }
            });

            holder.friendView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (roomListener != null) {
                        roomListener.onFriendClick(position);
                    }
                }
            });
        }

        // 每隔10项显示广告
        if (position > 0 && (position % 10 == 0)) {
            showAd(holder.adContainer, holder.madAdContainer, holder.mobAdContainer, null, position);
        } else {
            holder.adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 广告布局显示判断
     */
    private void showAd(RelativeLayout adContainer, FrameLayout madAdContainer, FrameLayout mobAdContainer, FrameLayout superAdContainer, int position) {
        // When isPayBlocked returns true nothing is changed and adContainer keeps its current
        // visibility; otherwise the container is made visible.
        if (PayOrderManager.isPayBlocked())
            return;

        adContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the row layout in getView (1, 2 or 3) and the highlighted header tab in bindHeader.
     */
    private int viewType = 1;
    /**
     * Holder of the row most recently prepared; each row builder overwrites it, from the recycled
     * view's tag or with a new holder, before binding.
     */
    private RoomViewHolder currentHolder = null;
    /**
     * Last private section bound. bindSectionSlot reads it, and onClick returns early while it is
     * null, so slot and button taps do nothing until a private row has been bound.
     */
    private SongDetail currentSection = null;

    /**
     * Replaces the list reference only; the list redraws once the caller invokes
     * notifyDataSetChanged.
     */
    public void setData(ArrayList<Object> data) {
        this.rooms = data;
    }

    public LiveRoomListAdapter(ArrayList<Object> rooms, Activity activity,
                               StickyListHeadersListView stickyListView,
                               LoadCallback clickListener, RoomListListener listener) {
        this.rooms = rooms;
        this.activity = activity;
        this.stickyListView = stickyListView;
        this.clickListener = clickListener;
        this.roomListener = listener;
    }

    /**
     * 包头显示
     */
    public boolean showHeader = true;

    /**
     * top is both the size value to match and the result when no boundary is found. The last entry
     * is only ever read as the following item, never as a match, and String entries never match.
     */
    private int findSectionStart(int top, ArrayList<Object> rooms2) {
        if (rooms2 == null || rooms2.size() < 0) return top;

        for (int i = 0; i < rooms2.size(); i++) {
            if (i < rooms2.size() - 1 && rooms2.get(i) instanceof SongDetail && ((SongDetail) rooms2.get(i)).size == top) {
                if (rooms2.get(i + 1) instanceof SongDetail && ((SongDetail) rooms2.get(i + 1)).size != top) {
                    return i;
                }
            }
        }

        return top;
    }

    /**
     * Read by getView for String rows; false hides the error icon but still shows the message
     * text.
     */
    private boolean showErrorIcon = true;

    public void setErrorIconVisible(boolean visible) {
        showErrorIcon = visible;
    }

    /**
     * Views of the sticky header: three tabs, each with its text and underline view, plus the root
     * that showHeader hides.
     */
    private class HeaderHolder {
        RelativeLayout publicTab;
        RelativeLayout familyTab;
        RelativeLayout privateTab;
        TextView publicText;
        TextView familyText;
        TextView privateText;
        View publicLine;
        View familyLine;
        View privateLine;
        LinearLayout rootView;
    }

    /**
     * One holder type serves every row layout. Each builder fills only its own layout's fields and
     * leaves the rest null, and those null fields are how a recycled view built for another layout
     * is detected.
     */
    private class RoomViewHolder {
        // 通用------------------------
        //0 封面
        ImageView coverImage;
        //1 房间名称
        TextView titleView;
        //2 人数
        TextView numberView;
        //3 能否带视频标签
        TextView extendsText;
        //4 点击音量数
        View friendView; // 点击音量view
        //5 加载错误
        LinearLayout errorLayout;
        TextView errorText;
        ImageView errorIcon;

        // 金币------------------------
        //1 封面
        ImageView roomCover;
        //2 房间名称
        TextView titleText;
        //3 房间人数
        TextView numberText;
        //4 金币
        ImageView coinIcon;
        //5 加密
        ImageView lockIcon;
        //6 房间区域
        ImageView regionIcon;
        TextView coinText;
        TextView roomTypeText;
        LinearLayout songLayout;

        // 广告------------------------
        FrameLayout madAdLayout;// MAD广告
        FrameLayout mobAdLayout; // MOB广告
        FrameLayout madAdContainer;
        FrameLayout mobAdContainer;
        RelativeLayout adLayout = null, adContainer = null;

        // 私有------------------------
        //1 小房间
        TextView smallPrivateName;
        TextView smallPrivateDesc;
        //2 中房间
        TextView midPrivateName;
        TextView midPrivateDesc;
        //3 大房间
        TextView bigPrivateName;
        TextView bigPrivateDesc;
        //4 超大房间
        TextView superPrivateName;
        TextView superPrivateDesc;

        // 组件
        LinearLayout smallLayout;
        LinearLayout midLayout;
        LinearLayout bigLayout;
        LinearLayout superLayout;
        Button enterButton; // 进入
        Button updateButton; // 开通
        Button keepButton; // 保留

    }

    /**
     * Receives room, friend and tab taps; may be null, and every call site checks for that.
     */
    private RoomListListener roomListener;

    /**
     * i is a child index from 0 to 3. Both views are cleared when children is null or holds fewer
     * than i+1 entries. trackNo is shown through string concatenation.
     */
    private void bindSectionSlot(TextView nameView, TextView descView, int i) {
        // Reads the shared currentSection, so it depends on bindPrivateItem having assigned it and
        // checked it for null first.
        ArrayList<SongDetail> son = currentSection.children;
        if (son != null && son.size() > i) {
            nameView.setText(currentSection.children.get(i).coverUrl);
            descView.setText("" + currentSection.children.get(i).trackNo);
        } else {
            nameView.setText("");
            descView.setText("");
        }
    }

    /**
     * viewType 1 marks the public tab, 2 the family tab and any other value the private tab. The
     * marked tab gets text color 0xffe63b3b and a visible line; the other two get 0xff373737 and
     * INVISIBLE lines, which keep their layout space.
     */
    private void bindHeader(HeaderHolder holder) {
        if (viewType == 1) {
            holder.publicText.setTextColor(0xffe63b3b);
            holder.familyText.setTextColor(0xff373737);
            holder.privateText.setTextColor(0xff373737);

            holder.publicLine.setVisibility(View.VISIBLE);
            holder.familyLine.setVisibility(View.INVISIBLE);
            holder.privateLine.setVisibility(View.INVISIBLE);
        } else if (viewType == 2) {
            holder.familyText.setTextColor(0xffe63b3b);
            holder.publicText.setTextColor(0xff373737);
            holder.privateText.setTextColor(0xff373737);

            holder.familyLine.setVisibility(View.VISIBLE);
            holder.publicLine.setVisibility(View.INVISIBLE);
            holder.privateLine.setVisibility(View.INVISIBLE);
        } else {
            holder.privateText.setTextColor(0xffe63b3b);
            holder.publicText.setTextColor(0xff373737);
            holder.familyText.setTextColor(0xff373737);

            holder.privateLine.setVisibility(View.VISIBLE);
            holder.publicLine.setVisibility(View.INVISIBLE);
            holder.familyLine.setVisibility(View.INVISIBLE);
        }

        // The numbers reported by the three tabs, 1, 2 and 3, are the viewType values that select
        // each tab's highlight.
        holder.publicTab.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (roomListener != null) {
                    roomListener.onTabClick(1);
                }
            }
        });

        holder.familyTab.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (roomListener != null) {
                    roomListener.onTabClick(2);
                }
            }
        });

        holder.privateTab.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (roomListener != null) {
                    roomListener.onTabClick(3);
                }
            }
        });

    }

    /**
     * 第二个Item选项卡
     *
     * @param position 位置
     * @param v        view
     * @return view
     */
    public View getRoomView(int position, View v) {

        // A recycled view is reused only when its holder already has coverImage. A view built by
        // getRoomItemView inflates the same layout but fills roomCover instead, so it fails this
        // test and a new view is inflated.
        if (v != null) currentHolder = (RoomViewHolder) v.getTag();
        if (v == null || currentHolder != null && currentHolder.coverImage == null || currentHolder == null) {
            currentHolder = new RoomViewHolder();
            v = LayoutInflater.from(activity).inflate(R.layout.live_room_item_layout, null);
            // 封面------------------------------------------------
            currentHolder.friendView = v.findViewById(R.id.k_friend_View);
            currentHolder.coverImage = (ImageView) v.findViewById(R.id.iv_liveRoom);
            // 区域图标GuoNei/即国外-------------------------------------------------
            currentHolder.regionIcon = (ImageView) v.findViewById(R.id.iv_server_region_icon);
            // 标题-------------------------------------------------------------
            currentHolder.titleView = (TextView) v.findViewById(R.id.tv_title);
            // 数字-------------------------------------------------------------
            currentHolder.numberView = (TextView) v.findViewById(R.id.tv_curNum);
            // 视频标签--------------------------------------------------
            currentHolder.extendsText = (TextView) v.findViewById(R.id.iv_extends);

            // The room-type label is hidden once at inflation, and bindRoomItem never touches it.
            v.findViewById(R.id.tv_roomType).setVisibility(View.GONE);

            currentHolder.madAdContainer = (FrameLayout) v.findViewById(R.id.madAdLayout);
            currentHolder.mobAdContainer = (FrameLayout) v.findViewById(R.id.mobAdLayout);
            currentHolder.adContainer = (RelativeLayout) v.findViewById(R.id.rl_ad);

            currentHolder.songLayout = (LinearLayout) v.findViewById(R.id.songLayout);

            // Keeping the holder in the view tag lets later calls reuse the looked-up views
            // without calling findViewById again.
            v.setTag(currentHolder);
        }
        bindRoomItem(position, currentHolder);
        return v;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder = null;
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.live_room_fragment_stickylistview_header, null);
            holder.publicTab = (RelativeLayout) convertView.findViewById(R.id.publicLayout);
            holder.familyTab = (RelativeLayout) convertView.findViewById(R.id.familyLayout);
            holder.privateTab = (RelativeLayout) convertView.findViewById(R.id.privateLayout);
            holder.publicText = (TextView) convertView.findViewById(R.id.publicTv);
            holder.familyText = (TextView) convertView.findViewById(R.id.familyTv);
            holder.privateText = (TextView) convertView.findViewById(R.id.privateTv);
            holder.publicLine = convertView.findViewById(R.id.public_line_view);
            holder.familyLine = convertView.findViewById(R.id.family_line_view);
            holder.privateLine = convertView.findViewById(R.id.private_line_view);
            holder.rootView = (LinearLayout) convertView.findViewById(R.id.root_view);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        // Only rootView is collapsed with GONE; the header view itself is still returned to the
        // list.
        if (showHeader) {
            holder.rootView.setVisibility(View.VISIBLE);
        } else {
            holder.rootView.setVisibility(View.GONE);
        }
        bindHeader(holder);
        return convertView;
    }

    /**
     * 必须要返回一个long型的值
     */
    @Override
    public long getHeaderId(int position) {
        // Every position returns 0, so the sticky list treats all rows as one group under a single
        // header.
        return 0;
    }

    @Override
    public int getCount() {
        return rooms != null ? rooms.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // With no list, the boxed position is returned instead of an entry.
        return rooms != null ? rooms.get(position) : position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // rooms is read without a null check; when the list is null, getCount returns 0, so no row
        // is requested.
        if (rooms.get(position) instanceof SongDetail) {
            // A viewType other than 1, 2 or 3 leaves convertView as it was passed in.
            if (viewType == 1) {
                convertView = getRoomItemView(position, convertView);
            } else if (viewType == 2) {
                convertView = getRoomView(position, convertView);
            } else if (viewType == 3) {
                convertView = getPrivateItemView(position, convertView);
            }
        } else if (rooms.get(position) instanceof String) {
            if (convertView != null) currentHolder = (RoomViewHolder) convertView.getTag();
            // A recycled room or private view has no errorText, so a fresh message view is
            // inflated. Message views are likewise rejected by the room and private builders,
            // whose own field checks fail on them.
            if (convertView == null || currentHolder != null && currentHolder.errorText == null || currentHolder == null) {
                currentHolder = new RoomViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.userspace_data_error_item,
                        null);
                currentHolder.errorLayout = (LinearLayout) convertView.findViewById(R.id.load_info_layout);
                currentHolder.errorText = (TextView) convertView.findViewById(R.id.msgView);
                currentHolder.errorIcon = (ImageView) convertView.findViewById(R.id.talent_space_iv_nosong);
                convertView.setTag(currentHolder);
            }
            String error = (String) rooms.get(position);
            // Text that is empty after trimming collapses the message layout with GONE instead of
            // showing a blank message.
            if (error != null && error.trim().length() > 0) {
                currentHolder.errorLayout.setVisibility(View.VISIBLE);
                if (showErrorIcon) {
                    currentHolder.errorIcon.setVisibility(View.VISIBLE);
                }else{
                    currentHolder.errorIcon.setVisibility(View.GONE);
                }
                currentHolder.errorText.setText(error);
            } else {
                currentHolder.errorLayout.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public View getPrivateItemView(int position, View v) {
        // Reuse needs smallPrivateDesc, which only this method fills, so views from the room or
        // message layouts are replaced.
        if (v != null) currentHolder = (RoomViewHolder) v.getTag();
        if (v == null || (currentHolder != null && currentHolder.smallPrivateDesc == null) || currentHolder == null) {
            currentHolder = new RoomViewHolder();
            v = LayoutInflater.from(activity).inflate(R.layout.live_room_private_item_layout, null);
            currentHolder.smallPrivateName = (TextView) v.findViewById(R.id.tv_small_room_pn);
            currentHolder.smallPrivateDesc = (TextView) v.findViewById(R.id.tv_small_room_dn);
            currentHolder.midPrivateName = (TextView) v.findViewById(R.id.tv_mid_room_pn);
            currentHolder.midPrivateDesc = (TextView) v.findViewById(R.id.tv_mid_room_dn);
            currentHolder.bigPrivateName = (TextView) v.findViewById(R.id.tv_big_room_pn);
            currentHolder.bigPrivateDesc = (TextView) v.findViewById(R.id.tv_big_room_dn);
            currentHolder.superPrivateName = (TextView) v.findViewById(R.id.tv_super_room_pn);
            currentHolder.superPrivateDesc = (TextView) v.findViewById(R.id.tv_super_room_dn);

            currentHolder.smallLayout = (LinearLayout) v.findViewById(R.id.small_layout);
            currentHolder.midLayout = (LinearLayout) v.findViewById(R.id.mid_layout);
            currentHolder.bigLayout = (LinearLayout) v.findViewById(R.id.big_layout);
            currentHolder.superLayout = (LinearLayout) v.findViewById(R.id.super_layout);
            currentHolder.enterButton = (Button) v.findViewById(R.id.btn_enter);
            currentHolder.updateButton = (Button) v.findViewById(R.id.btn_update);
            currentHolder.keepButton = (Button) v.findViewById(R.id.btn_keep);
            v.setTag(currentHolder);
        }
        bindPrivateItem(position, currentHolder);
        return v;
    }

    /**
     * 第一个Item选项卡
     *
     * @param position 位置
     * @param v        view
     * @return view
     */
    public View getRoomItemView(int position, View v) {

        if (v != null) currentHolder = (RoomViewHolder) v.getTag();
        // Reuse needs roomCover, which only this method fills; views built by getRoomView share
        // the layout file but are inflated again here.
        if (v == null
                || (currentHolder != null && currentHolder.roomCover == null)
                || (currentHolder != null && currentHolder.roomCover == null)
                || (currentHolder == null)) {
            currentHolder = new RoomViewHolder();
            v = LayoutInflater.from(activity)
                    .inflate(R.layout.live_room_item_layout, null);
            // 封面------------------------------------------------
            currentHolder.friendView = v.findViewById(R.id.k_friend_View);
            currentHolder.roomCover = (ImageView) v.findViewById(R.id.iv_liveRoom);
            // 标题-------------------------------------------------------------
            currentHolder.titleText = (TextView) v.findViewById(R.id.tv_title);
            // 区域图标-------------------------------------------------
            currentHolder.regionIcon = (ImageView) v.findViewById(R.id.iv_server_region_icon);
            // 人数-------------------------------------------------
            currentHolder.numberText = (TextView) v.findViewById(R.id.tv_curNum);
            // 金额图标-------------------------------------------------
            currentHolder.coinIcon = (ImageView) v.findViewById(R.id.iv_coin);
            // 锁-------------------------------------------------------------
            currentHolder.lockIcon = (ImageView) v.findViewById(R.id.iv_lock);
            // 房间类型-------------------------------------------------------------
            currentHolder.roomTypeText = (TextView) v.findViewById(R.id.tv_roomType);
            // 金额--------------------------------------------------
            currentHolder.coinText = (TextView) v.findViewById(R.id.tv_coin);
            // 视频标签--------------------------------------------------
            currentHolder.extendsText = (TextView) v.findViewById(R.id.iv_extends);
            // 点击布局------------------------------------------------
            currentHolder.songLayout = (LinearLayout) v.findViewById(R.id.songLayout);
            // 广告布局------------------------------------------------
            currentHolder.madAdLayout = (FrameLayout) v.findViewById(R.id.madAdLayout);
            currentHolder.mobAdLayout = (FrameLayout) v.findViewById(R.id.mobAdLayout);
            currentHolder.adLayout = (RelativeLayout) v.findViewById(R.id.rl_ad);
            v.setTag(currentHolder);
        }
        bindRoomItemWithCoin(position, currentHolder);
        return v;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void release() {
    }

    @Override
    public void onClick(View v) {
        // The section acted on comes from the tapped view's tag, not from this field.
        if (currentSection == null)
            return;

        // The four slot ids map to child indexes 0 to 3. The three buttons call onLoadFinish,
        // onRetry and onLoadStart on LoadCallback and pass no row data.
        switch (v.getId()) {
            case R.id.small_layout: {
                onSectionItemClicked((SongDetail) v.getTag(), 0);
                break;
            }
            case R.id.mid_layout: {
                onSectionItemClicked((SongDetail) v.getTag(), 1);
                break;
            }
            case R.id.big_layout: {
                onSectionItemClicked((SongDetail) v.getTag(), 2);
                break;
            }
            case R.id.super_layout: {
                onSectionItemClicked((SongDetail) v.getTag(), 3);
                break;
            }
            case R.id.btn_enter: {
                if (clickListener != null) {
                    clickListener.onLoadFinish();
                }
                break;
            }
            case R.id.btn_update: {
                if (clickListener != null) {
                    clickListener.onRetry();
                }
                break;
            }
            case R.id.btn_keep: {
                if (clickListener != null) {
                    clickListener.onLoadStart();
                }
                break;
            }
        }

    }

    /**
     * Nothing is reported when section.children is null or has no entry at index.
     * trackNo is passed in its string form.
     */
    private void onSectionItemClicked(SongDetail section, int index) {
        if (section == null)
            return;
        if (clickListener != null
                && section.children != null
                && section.children.size() > index) {
            // Tapping big_layout, for example, passes index 2, so the third child's songId,
            // trackNo and path are reported.
            clickListener.onLoadCancelled(section.children.get(index).songId,
                    "" + section.children.get(index).trackNo,
                    section.children.get(index).path);
        }

    }
}
