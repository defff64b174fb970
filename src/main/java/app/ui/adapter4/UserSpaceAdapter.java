/*
 * Feeds a sticky-header list on a user's space page: one pinned header of tabs, plus body rows
 * built from a mixed item list in which each item's runtime type picks the row layout (feed entry,
 * song, four-cover album row, profile info, album, honour or plain message). The host fills the
 * list with setItems, picks the tab with setMainTab, and then calls notifyDataSetChanged, which is
 * re-posted to the main thread when called from elsewhere. Most taps are passed on to
 * UserSpaceActionListener or ListEventListener as a position, id or tab code, while the relation
 * area starts an activity itself. updateStatusBarFont flips headerExpanded, which updateTabs reads
 * on the next header bind, and every row builder shares the viewHolder field.
 */
package app.ui.adapter4;

import app.listener.TextCallback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.me.RelationDetailInfoActivity;
import com.gyf.immersionbar.ImmersionBar;

import app.account.binding.LoginLauncher;
import app.download2.AccountDbManager;
import app.emoji.bean.AlbumGroup;
import app.emoji.bean.AuthInfo;
import app.emoji.bean.LocalSong;
import app.emoji.bean.TrackBrief;
import app.export.model.ExportSongInfo;
import app.hero.adapter.FriendListAdapter;
import app.http.ListEventListener;
import app.image.ImageLoader;
import app.live2.LevelManager;
import app.model5.SongRequest;
import app.order.Item;
import app.order.Order;
import app.order.Record;
import app.overlay.PlayerManager;
import app.room.callback.TextListener;
import app.talent.model.ProfileInfo;
import app.util2.AppUtils;
import app.util2.AppUtilsKt;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.ImageUtils;
import app.util2.PrefsHelper;
import app.util2.RichTextBuilder;
import app.util2.TextUtil;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;

/**
 * BaseAdapter supplies the rows, and StickyListHeadersAdapter adds getHeaderView and getHeaderId,
 * so the list view can keep the tab header pinned while the body scrolls.
 */
public class UserSpaceAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private int mainTab = 1;//主tab 1状态 3专辑 4资料 6作品 7荣誉
    public int subTab = 2;//子tab 2歌曲 5专辑
    /**
     * Holds rows of different types: Order, Item, ExportSongInfo, Record, LocalSong, AlbumGroup or
     * String. getView checks the type of each entry, so one list may mix types. On the album tab,
     * getCount treats four entries as one row. A null list gives zero rows.
     */
    private ArrayList<Object> items = null;
    /**
     * Changed only by updateStatusBarFont. updateTabs reads it to show the back and more buttons
     * and to size the status-bar spacer.
     */
    private boolean headerExpanded = false;//tab栏是否在最顶部
    private String userNickname = null;
    /**
     * One holder shared by every row builder. Each getXxxView sets it from the recycled view's
     * tag, or builds a fresh one, before binding, so no value carries over between calls.
     */
    private ViewHolder viewHolder = null;
    /**
     * Set each time getHeaderView runs, so it points at the holder of the header bound most
     * recently.
     */
    private HeaderHolder headerHolder = null;
    /**
     * Builds the spannable feed text. The link and keyword listeners passed to the constructor
     * receive taps on the spans it creates.
     */
    private RichTextBuilder linkHandler = null;
    private Context context;
    private Activity activity;
    private StickyListHeadersListView stickyListView;
    private UserSpaceActionListener callback;
    private ListEventListener actionListener;
    /**
     * Read only by the header on the product tab when the album sub-tab is active, where it is
     * shown as the album total.
     */
    public int albumCount = 0;//专辑的数量
    /**
     * Supplies the header totals, the car images in fillCarImages and the anchor flag that decides
     * whether the honour tab appears. getHeaderView dereferences it without a null check.
     */
    private Record userInfo;//个人信息
    /**
     * Prefix joined to each LocalSong cover path in getAlbumItemView to form the full cover URL.
     */
    public String imageBaseUrl = null;
    /**
     * Compared with loginUserId to decide whether the make-album entry is shown on the album
     * sub-tab.
     */
    public String spaceUserId = null;
    /**
     * Id of the signed-in account, read once in the constructor. It is null when no one is signed
     * in, which hides the make-album entry.
     */
    private String loginUserId = null;

    /**
     * The context inflates every layout and the activity starts screens and sets the status bar.
     * Tap events go to the two listeners, and the text and keyword listeners go to the rich-text
     * builder. The user's code becomes the nickname shown on song rows, and stays null when user
     * is null.
     */
    public UserSpaceAdapter(Context context, Activity activity, StickyListHeadersListView listView, UserSpaceActionListener callback, TextCallback textCallback,
                            ListEventListener actionListener, TextListener listener, Record user) {
        this.context = context;
        this.activity = activity;
        this.stickyListView = listView;
        this.callback = callback;
        this.actionListener = actionListener;
        this.userInfo = user;
        linkHandler = new RichTextBuilder();
        linkHandler.setLinkListener(textCallback);
        linkHandler.setKeywordListener(listener);
        if (user != null) {
            userNickname = user.getCode();
        }
        // Read once here, so an account switch while the adapter is alive does not change the
        // owner check in updateTabs.
        loginUserId = AccountDbManager.getInstance().getCurrentUserId();
    }

    /**
     * Loads an icon from url into the view, with a local cache path derived from the same url
     * through the gift-icon cache. It serves avatars, live-room level icons and reward images
     * alike.
     */
    private void loadAvatar(ImageView iconImage, String url) {
        String path = DataCacheUtil.INSTANCE.getGiftIconPath(url);
        ImageLoader.loader.loadUrlOrPath(iconImage, url, path);
    }

    /**
     * Inflates one car cell, shows its count badge and loads its image through the car-image cache
     * path.
     */
    private View createCarView(String iconUrl, int carCount) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View carItem = inflater.inflate(R.layout.talent_space_userinfo_car_item, null);
        TextView countView = (TextView) carItem.findViewById(R.id.carCountView);
        // A count of 1 or less hides the badge with INVISIBLE rather than GONE, so the cell keeps
        // its width. For example, 3 shows "x3" and 1 shows nothing.
        if (carCount > 1) {
            countView.setVisibility(View.VISIBLE);
            countView.setText("x" + carCount);
        } else {
            countView.setVisibility(View.INVISIBLE);
        }

        ImageView carImage = (ImageView) carItem.findViewById(R.id.carView);
        String path = DataCacheUtil.INSTANCE.getCarImagesPath(iconUrl);
        ImageLoader.loader.loadUrlOrPath(carImage, iconUrl, path);
        return carItem;
    }

    /**
     * Binds a LocalSong as an album row and reports taps on its content area through onAlbumClick
     * with the row position.
     */
    private View getAlbumItemView(final int position, View convertView) {
        LocalSong albumItem = (LocalSong) items.get(position);
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every row type shares one ViewHolder class, so a recycled view is reused only if its
        // holder has this layout's marker field (selImage). Otherwise, for example when the view
        // came from a song row, a fresh album layout is inflated.
        if (convertView == null || viewHolder == null || (viewHolder != null && viewHolder.selImage == null)) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.album_list_item_layout, null);
            viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);
            viewHolder.selImage = (ImageView) convertView.findViewById(R.id.selImageView);
            viewHolder.albumRootLayout = (LinearLayout) convertView.findViewById(R.id.album_root_layout);
            viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.iconView);
            viewHolder.topAlbumNameTv = (TextView) convertView.findViewById(R.id.top_album_name_tv);
            viewHolder.albumNameTv = (TextView) convertView.findViewById(R.id.album_name_tv);
            viewHolder.songNumTv = (TextView) convertView.findViewById(R.id.song_num_tv);
            viewHolder.timeTv2 = (TextView) convertView.findViewById(R.id.time_tv);
            viewHolder.rightTimeTv = (TextView) convertView.findViewById(R.id.right_time_tv);
            viewHolder.countLayout = (LinearLayout) convertView.findViewById(R.id.count_Layout);
            viewHolder.albumSupportTv = (TextView) convertView.findViewById(R.id.supportTv);
            viewHolder.albumPlayTv = (TextView) convertView.findViewById(R.id.playTv);
            viewHolder.albumPetCountTv = (TextView) convertView.findViewById(R.id.tvAlbumPetCount);
            viewHolder.countLayoutTimeTv = (TextView) convertView.findViewById(R.id.count_layout_time_tv);
            viewHolder.shareBtn = (Button) convertView.findViewById(R.id.shareBtn);
            viewHolder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.rightLayout);
            convertView.setTag(viewHolder);
        }
        // Visibility is set on every bind because recycled views keep whatever the last bind left.
        // The selection, right-side and time views are hidden, and the title and count block are
        // shown.
        viewHolder.rightLayout.setVisibility(View.GONE);
        viewHolder.selImage.setVisibility(View.GONE);
        viewHolder.rightTimeTv.setVisibility(View.GONE);
        viewHolder.timeTv2.setVisibility(View.GONE);

        viewHolder.topAlbumNameTv.setVisibility(View.VISIBLE);
        viewHolder.countLayout.setVisibility(View.VISIBLE);
        viewHolder.countLayoutTimeTv.setVisibility(View.VISIBLE);
        if (albumItem != null) {
            // The cover URL is imageBaseUrl joined to the item's relative cover path, and false
            // selects the user placeholder and app-image cache.
            loadCover(position, viewHolder.iconImage, imageBaseUrl + albumItem.getCoverUrl(), false);
            viewHolder.topAlbumNameTv.setText(albumItem.getArtist());
            viewHolder.albumNameTv.setText(albumItem.getUrl());
            // Song count text, for example 12 tracks gives "共12首歌曲". The same album string fills
            // both time views, though only the one in the count block is visible.
            viewHolder.songNumTv.setText("共" + albumItem.getTrackNo() + "首歌曲");
            viewHolder.countLayoutTimeTv.setText(albumItem.getAlbum());
            viewHolder.rightTimeTv.setText(albumItem.getAlbum());
            viewHolder.albumSupportTv.setText(String.valueOf(albumItem.getBitrate()));
            viewHolder.albumPlayTv.setText(String.valueOf(albumItem.getDuration()));
            viewHolder.albumPetCountTv.setText(String.valueOf(albumItem.getSize()));
        }
        // A new listener is set on each bind so that it captures the current position and not the
        // one from when the view was first used.
        viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onAlbumClick(position);
            }
        });

        return convertView;
    }

    /**
     * Binds an AlbumGroup as an honour row: a coloured title and up to five reward slots, filled
     * from the group's tracks in list order.
     */
    private View getHonourView(final int position, View convertView) {
        AlbumGroup albumItem = (AlbumGroup) items.get(position);
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // bangTitleTv marks this layout. Without it, a fresh honour layout is inflated.
        if (convertView == null || viewHolder == null || (viewHolder != null && viewHolder.bangTitleTv == null)) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.user_space_honour_item_layout, null);
            viewHolder.bangTitleTv = (TextView) convertView.findViewById(R.id.bang_title_tv);
            viewHolder.goldRewardLayout = (LinearLayout) convertView.findViewById(R.id.gold_reward_layout);
            viewHolder.goldRewardImage = (ImageView) convertView.findViewById(R.id.gold_reward_iv);
            viewHolder.goldRewardTv = (TextView) convertView.findViewById(R.id.gold_reward_tv);
            viewHolder.goldRewardNumTv = (TextView) convertView.findViewById(R.id.gold_reward_num_tv);
            viewHolder.agRewardLayout = (LinearLayout) convertView.findViewById(R.id.ag_reward_layout);
            viewHolder.agRewardImage = (ImageView) convertView.findViewById(R.id.ag_reward_iv);
            viewHolder.agRewardTv = (TextView) convertView.findViewById(R.id.ag_reward_tv);
            viewHolder.agRewardNumTv = (TextView) convertView.findViewById(R.id.ag_reward_num_tv);
            viewHolder.agRankRewardLayout = (LinearLayout) convertView.findViewById(R.id.ag_rank_reward_layout);
            viewHolder.agRankRewardTv = (TextView) convertView.findViewById(R.id.ag_rank_reward_tv);
            viewHolder.agRankRewardNumTv = (TextView) convertView.findViewById(R.id.ag_rank_reward_num_tv);
            viewHolder.cuRewardLayout = (LinearLayout) convertView.findViewById(R.id.cu_reward_layout);
            viewHolder.cuRewardImage = (ImageView) convertView.findViewById(R.id.cu_reward_iv);
            viewHolder.cuRewardTv = (TextView) convertView.findViewById(R.id.cu_reward_tv);
            viewHolder.cuRewardNumTv = (TextView) convertView.findViewById(R.id.cu_reward_num_tv);
            viewHolder.cuRankRewardLayout = (LinearLayout) convertView.findViewById(R.id.cu_rank_reward_layout);
            viewHolder.cuRankRewardTv = (TextView) convertView.findViewById(R.id.cu_rank_reward_tv);
            viewHolder.cuRankRewardNumTv = (TextView) convertView.findViewById(R.id.cu_rank_reward_num_tv);
        }
        // Any exception thrown while binding, such as a NumberFormatException from a non-numeric
        // colour part, is caught and ignored, so the row is returned with whatever was bound
        // before the failure.
        try {
            if (albumItem != null) {
                viewHolder.bangTitleTv.setText(albumItem.name);
                int titleColor = 0;
                if (albumItem.coverUrl != null) {
                    //前3个数是RGB颜色，第4个代表透明度，格式：r|g|b|a
                    String colors[] = albumItem.coverUrl.split("\\|");
                    if (colors != null && colors.length == 4) {
                        int r = Integer.parseInt(colors[0]);
                        int g = Integer.parseInt(colors[1]);
                        int b = Integer.parseInt(colors[2]);
                        // The fourth part is multiplied by 255, so "0|128|255|1" gives argb(255,
                        // 0, 128, 255), which is opaque, and an alpha part of "0" gives a fully
                        // transparent colour.
                        int i = Integer.parseInt(colors[3]) * 255;
                        titleColor = Color.argb(i, r, g, b);
                        viewHolder.bangTitleTv.setTextColor(titleColor);
                    }
                }

                // Track index picks the slot: 0 gold, 1 silver, 2 silver ranking, 3 bronze, 4
                // bronze ranking. Tracks past index 4 are ignored, and the two ranking slots get
                // no icon.
                if (albumItem.tracks != null && albumItem.tracks.size() > 0) {
                    TrackBrief albumItemRecord = null;
                    for (int i = 0; i < albumItem.tracks.size(); i++) {
                        albumItemRecord = albumItem.tracks.get(i);
                        if (albumItemRecord != null) {
                            String colors[] = albumItemRecord.id.split("\\|");
                            // Light grey is used when the track id does not split into exactly
                            // four parts. The id is parsed the same r|g|b|a way as the title
                            // colour.
                            int rectColor = 0xFFeeeeee;
                            if (colors != null && colors.length == 4) {
                                int r = Integer.parseInt(colors[0]);
                                int g = Integer.parseInt(colors[1]);
                                int b = Integer.parseInt(colors[2]);
                                int i2 = Integer.parseInt(colors[3]) * 255;
                                rectColor = Color.argb(i2, r, g, b);
                            }
                            // A rectangle with a 100px corner radius draws as a pill behind the
                            // slot's layout, filled with the parsed colour.
                            GradientDrawable drawable = new GradientDrawable();
                            drawable.setShape(GradientDrawable.RECTANGLE);
                            drawable.setCornerRadius(100);
                            drawable.setColor(rectColor);

                            if (i == 0) {
                                //金牌
                                viewHolder.goldRewardLayout.setBackground(drawable);
                                loadRewardIcon(position, viewHolder.goldRewardImage, albumItemRecord.title);
                                viewHolder.goldRewardTv.setText(albumItemRecord.artist);
                                viewHolder.goldRewardNumTv.setText(albumItemRecord.cover);
                            } else if (i == 1) {
                                //银牌
                                viewHolder.agRewardLayout.setBackground(drawable);
                                loadRewardIcon(position, viewHolder.agRewardImage, albumItemRecord.title);
                                viewHolder.agRewardTv.setText(albumItemRecord.artist);
                                viewHolder.agRewardNumTv.setText(albumItemRecord.cover);
                            } else if (i == 2) {
                                //银牌排行
                                viewHolder.agRankRewardLayout.setBackground(drawable);
                                viewHolder.agRankRewardTv.setText(albumItemRecord.artist);
                                viewHolder.agRankRewardNumTv.setText(albumItemRecord.cover);
                            } else if (i == 3) {
                                //铜牌
                                viewHolder.cuRewardLayout.setBackground(drawable);
                                loadRewardIcon(position, viewHolder.cuRewardImage, albumItemRecord.title);
                                viewHolder.cuRewardTv.setText(albumItemRecord.artist);
                                viewHolder.cuRewardNumTv.setText(albumItemRecord.cover);
                            } else if (i == 4) {
                                //铜牌排行
                                viewHolder.cuRankRewardLayout.setBackground(drawable);
                                viewHolder.cuRankRewardTv.setText(albumItemRecord.artist);
                                viewHolder.cuRankRewardNumTv.setText(albumItemRecord.cover);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return convertView;
    }

    /**
     * Adds as many car cells to llImages as fit on one line of the profile card, reading the
     * adapter's userInfo attachments. Each attachment's album string is the image URL and its
     * quality is the count.
     */
    private void fillCarImages(LinearLayout llImages) {
        int sw = ScreenAdapter.screenWidth;
        int paddingInfo = AppUtils.getDimensionPixels(R.dimen.space_info_pading);
        int paddingCar = AppUtils.getDimensionPixels(R.dimen.space_car_pading);
        String carText = AppUtils.getStringRes(R.string.car);
        int tvSize = AppUtils.getDimensionPixels(R.dimen.space_info_tv_size);
        int tvWidth = TextUtil.measureTextWidth(carText, tvSize);
        int imageArrowWidth = ImageUtils.getResourceWidth(R.drawable.account_arrow);
        int carImageWidth = AppUtils.getDimensionPixels(R.dimen.space_car_image_width);

        // Width left after the card padding, the car padding, the measured "car" label and the
        // arrow, divided by one cell plus its padding. For example, with a 1080px screen, padding
        // 30 and 10, label 60, arrow 20 and cell 90: (1080-60-10-60-20)/(90+10)=9 cells.
        int carPerLine = (sw - paddingInfo * 2 - paddingCar - tvWidth - imageArrowWidth) / (carImageWidth + AppUtils.getDimensionPixels(R.dimen.space_car_pading));
        int totalNum = userInfo.getAttachments().size();
        // More attachments than fit are cut to carPerLine. Otherwise all of them are added.
        if (totalNum > carPerLine) {
            for (int i = 0; i < carPerLine; ++i) {
                View view = createCarView(userInfo.getAttachments().get(i).getAlbum(), userInfo.getAttachments().get(i).getQuality());
                llImages.addView(view);
            }
        } else {
            for (int i = 0; i < userInfo.getAttachments().size(); ++i) {
                View view = createCarView(userInfo.getAttachments().get(i).getAlbum(), userInfo.getAttachments().get(i).getQuality());
                llImages.addView(view);
            }
        }
    }

    /**
     * Shows the pause background when the feed's recording is the player's pending playlist, or
     * the name of its current song, and the player's state is 2. In every other case it shows the
     * play background.
     */
    private void updatePlayState(ImageView playState, String playlistId) {
        String curPlaylistId = PlayerManager.getInstance().pendingPlaylistId;
        // The pending playlist id is checked first. Only if it does not match is the current
        // song's name compared.
        if (playlistId != null && playlistId.equals(curPlaylistId)) {
            //播放中显示暂停图标
            if (PlayerManager.getInstance().getPlayState() == 2) {
                playState.setBackgroundResource(R.drawable.song_pause);
            } else {
                playState.setBackgroundResource(R.drawable.song_play);
            }
        } else {
            // getCurrentSong may return null when nothing is loaded, and that case falls through
            // to the play icon.
            SongRequest current = PlayerManager.getInstance().getCurrentSong();
            if (current != null && playlistId != null && playlistId.equals(current.getName())) {
                if (PlayerManager.getInstance().getPlayState() == 2) {
                    playState.setBackgroundResource(R.drawable.song_pause);
                } else {
                    playState.setBackgroundResource(R.drawable.song_play);
                }
            } else {
                playState.setBackgroundResource(R.drawable.song_play);
            }
        }
    }

    /**
     * Restyles the header for mainTab, subTab and headerExpanded: black text and a visible
     * underline for the active tab, grey and INVISIBLE for the others. It then fills the
     * sub-header total for the active tab. It runs on every header bind.
     */
    private void updateTabs(HeaderHolder holder) {
        // Hidden first, and shown again below only on the product tab (6), so the song and album
        // sub-tab buttons appear only there.
        holder.productLayout.setVisibility(View.GONE);
        if (subTab == 5) {
            // Sub-tab colours are set whatever the main tab is, but the buttons are visible only
            // on the product tab.
            holder.albumBtn.setTextColor(AppUtils.getColorCompat(R.color.space_v5_tab_black));
        } else {
            holder.albumBtn.setTextColor(AppUtils.getColorCompat(R.color.space_v5_tab_gray));
        }

        if (subTab == 2) {
            holder.songBtn.setTextColor(AppUtils.getColorCompat(R.color.space_v5_tab_black));
        } else {
            holder.songBtn.setTextColor(AppUtils.getColorCompat(R.color.space_v5_tab_gray));
        }

        if (mainTab == 1) {
            //动态
            holder.statusTv.setTextColor(AppUtils.getColorCompat(R.color.space_v5_tab_black));
            holder.statusLine.setVisibility(View.VISIBLE);
            // petLayout is hidden on the status tab and shown again on every other tab.
            holder.petLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.statusTv.setTextColor(AppUtils.getColorCompat(R.color.space_v5_tab_gray));
            holder.statusLine.setVisibility(View.INVISIBLE);
            holder.petLayout.setVisibility(View.VISIBLE);
        }

        if (mainTab == 6) {
            //产品
            holder.productTv.setTextColor(AppUtils.getColorCompat(R.color.space_v5_tab_black));
            holder.produceLine.setVisibility(View.VISIBLE);
            holder.productLayout.setVisibility(View.VISIBLE);
        } else {
            holder.productTv.setTextColor(AppUtils.getColorCompat(R.color.space_v5_tab_gray));
            holder.produceLine.setVisibility(View.INVISIBLE);
        }

        if (mainTab == 3) {
            //专辑
            holder.albumTv.setTextColor(AppUtils.getColorCompat(R.color.space_v5_tab_black));
            holder.albumLine.setVisibility(View.VISIBLE);
        } else {
            holder.albumTv.setTextColor(AppUtils.getColorCompat(R.color.space_v5_tab_gray));
            holder.albumLine.setVisibility(View.INVISIBLE);
        }

        if (mainTab == 4) {
            //资料
            holder.infoTv.setTextColor(AppUtils.getColorCompat(R.color.space_v5_tab_black));
            holder.infoLine.setVisibility(View.VISIBLE);
        } else {
            holder.infoTv.setTextColor(AppUtils.getColorCompat(R.color.space_v5_tab_gray));
            holder.infoLine.setVisibility(View.INVISIBLE);
        }

        if (mainTab == 7) {
            //荣誉
            holder.honourTv.setTextColor(AppUtils.getColorCompat(R.color.space_v5_tab_black));
            holder.honourLine.setVisibility(View.VISIBLE);
        } else {
            holder.honourTv.setTextColor(AppUtils.getColorCompat(R.color.space_v5_tab_gray));
            holder.honourLine.setVisibility(View.INVISIBLE);
        }

        // This fires onHeaderExpanded or onHeaderCollapsed on every header bind, not only when the
        // state changes, so the listener must tolerate repeated calls.
        if (headerExpanded) {
            holder.tabBack.setVisibility(View.VISIBLE);
            holder.tabMore.setVisibility(View.VISIBLE);

            if (callback != null) {
                callback.onHeaderExpanded();
            }

            // Sizes the bar spacer to the status-bar height only while expanded, so the header
            // content is pushed below the status bar when it sits at the top of the screen. The
            // spacer collapses to 0 otherwise.
            int statusBarHeight = DeviceInfo.getStatusBarHeight(activity);
            holder.barLayout.getLayoutParams().height = statusBarHeight;
        } else {
            holder.tabBack.setVisibility(View.INVISIBLE);
            holder.tabMore.setVisibility(View.INVISIBLE);

            if (callback != null) {
                callback.onHeaderCollapsed();
            }

            holder.barLayout.getLayoutParams().height = 0;
        }

        // The info tab (4) swaps in its own sub-header, the honour tab (7) has none, and every
        // other tab uses the shared sub-header with a total line.
        if (mainTab == 4) {
            holder.subHeadLayout.setVisibility(View.GONE);
            holder.infoSubHeadLayout.setVisibility(View.VISIBLE);
        } else if (mainTab == 7) {
            holder.subHeadLayout.setVisibility(View.GONE);
            holder.infoSubHeadLayout.setVisibility(View.GONE);
        } else {
            holder.subHeadLayout.setVisibility(View.VISIBLE);
            holder.infoSubHeadLayout.setVisibility(View.GONE);
            if (mainTab == 1) {
                //状态
                holder.playAllView.setVisibility(View.GONE);
                holder.makeAlbumTv.setVisibility(View.GONE);
                // The count from userInfo is used only when the first item is an Order. Otherwise,
                // for example with an error String row, the count shows 0.
                if (items != null && items.size() > 0 && items.get(0) instanceof Order) {
                    holder.totalInfoTv.setText(String.format(AppUtils.getStringRes(R.string.space_status_total_count), userInfo.getCopies()));
                } else {
                    holder.totalInfoTv.setText(String.format(AppUtils.getStringRes(R.string.space_status_total_count), 0));
                }
            } else if (mainTab == 6) {
                if (subTab == 2) {
                    //歌曲
                    if (items != null && items.size() > 0 && items.get(0) instanceof Item) {
                        holder.makeAlbumTv.setVisibility(View.GONE);
                        holder.playAllView.setVisibility(View.VISIBLE);
                        holder.totalInfoTv.setText(String.format(
                                AppUtils.getStringRes(R.string.space_song_total_count_title), userInfo.getBookTitle(),
                                userInfo.getSequence()));
                        if (holder.titleImage != null) {
                            // The title icon is loaded with count 1. A null bitmap hides the view
                            // instead of leaving a stale image.
                            Bitmap bitmap = AppUtils.loadPetBitmap("http://img.media.example/web/images/pet2.png", 1);
                            if (bitmap != null) {
                                holder.titleImage.setVisibility(View.VISIBLE);
                                holder.titleImage.setImageBitmap(bitmap);
                            } else {
                                holder.titleImage.setVisibility(View.GONE);
                            }
                        }
                        // The pet count comes from userInfo's rating, for example 5 gives "x5". In
                        // the empty branch below it is "0", without the x.
                        holder.titlePetCountTv.setText("x" + userInfo.getRating());
                    } else {
                        holder.playAllView.setVisibility(View.GONE);
                        holder.totalInfoTv.setText(String.format(
                                AppUtils.getStringRes(R.string.space_song_total_count_title), 0, 0));
                        if (holder.titleImage != null) {
                            Bitmap bitmap = AppUtils.loadPetBitmap("http://img.media.example/web/images/pet2.png", 1);
                            if (bitmap != null) {
                                holder.titleImage.setVisibility(View.VISIBLE);
                                holder.titleImage.setImageBitmap(bitmap);
                            } else {
                                holder.titleImage.setVisibility(View.GONE);
                            }
                        }
                        holder.titlePetCountTv.setText("0");
                    }
                } else if (subTab == 5) {
                    //专辑
                    holder.playAllView.setVisibility(View.GONE);
                    // The make-album entry is shown only when both ids are known and equal, that
                    // is, when the signed-in user is viewing their own space.
                    if (spaceUserId != null && loginUserId != null && loginUserId.equals(spaceUserId)) {
                        headerHolder.makeAlbumTv.setVisibility(View.VISIBLE);
                    } else {
                        headerHolder.makeAlbumTv.setVisibility(View.GONE);
                    }
                    // Album total from albumCount, for example 3 gives "共3张专辑".
                    holder.totalInfoTv.setText("共" + albumCount + "张专辑");
                }
            } else if (mainTab == 3) {
                //专辑
                holder.playAllView.setVisibility(View.GONE);
                holder.makeAlbumTv.setVisibility(View.GONE);
                // The same first-item type check as on the status tab: an ExportSongInfo list
                // shows userInfo's maximum, and anything else shows 0.
                if (items != null && items.size() > 0 && items.get(0) instanceof ExportSongInfo) {
                    holder.totalInfoTv.setText(String.format(AppUtils.getStringRes(R.string.space_album_total_count),
                            userInfo.getMaximum()));
                } else {
                    holder.totalInfoTv.setText(String.format(AppUtils.getStringRes(R.string.space_album_total_count), 0));
                }
            }
        }
    }

    /**
     * Loads the cover of the ExportSongInfo at this item index, not at a row index, with the user
     * placeholder and the album cache path.
     */
    private void loadAlbumCover(int position, ImageView view) {
        String url = ((ExportSongInfo) items.get(position)).getAlbumName();
        String digest = DataCacheUtil.INSTANCE.getAlbumPathByUrl(url, true);
        ImageLoader.loader.loadWithPlaceholder(view, url, digest, R.drawable.user_default_icon);
    }

    /**
     * songs picks the song placeholder and its cache path, and otherwise the user placeholder and
     * the app-image cache path. position is not used in the load.
     */
    private void loadCover(int position, ImageView view, String url, boolean songs) {
        if (songs) {
            String digest = DataCacheUtil.INSTANCE.getDefaultImagePath(R.drawable.song_default_icon, url);
            ImageLoader.loader.loadWithPlaceholder(view, url, digest, R.drawable.song_default_icon);
        } else {
            String digest = DataCacheUtil.INSTANCE.getAppImagePath(url);
            ImageLoader.loader.loadWithPlaceholder(view, url, digest, R.drawable.user_default_icon);
        }
    }

    /**
     * Fills a song row from the Item at position and sets the row tap to onSongMoreClick. A null
     * item leaves the recycled views unchanged.
     */
    private void bindSongItem(final int position, ViewHolder holder) {
        Item item = (Item) items.get(position);
        if (item != null) {
            // A sort key of 0 shows the lock icon. Any other value hides it.
            if (item.getSortKey() == 0) {
                holder.songLockImage.setVisibility(View.VISIBLE);
            } else {
                holder.songLockImage.setVisibility(View.GONE);
            }

            String cover = item.getDescription();
            loadCover(position, holder.recordImage, cover, true);
            holder.recordNameTv.setText(item.getProductName());
            // Pack size 3 adds the partner name when it is not blank, for example nickname "A" and
            // image path "B" give "A + B". All other cases show the nickname alone.
            if (item.getPackSize() == 3) {
                //合唱
                if (item.getImagePath() != null && item.getImagePath().trim().length() > 0) {
                    holder.singerNameTv.setText(userNickname + " + " + item.getImagePath());
                } else {
                    holder.singerNameTv.setText(userNickname);
                }
            } else {
                holder.singerNameTv.setText(userNickname);
            }
            // The rank label is shown only for a barcode that is non-null, not blank and not "0".
            // It is prefixed with the song-rank string.
            if (!"0".equals(item.getBarcode()) && item.getBarcode() != null && item.getBarcode().trim().length() > 0) {
                holder.rankNumTv.setVisibility(View.VISIBLE);
                holder.rankNumTv.setText(AppUtils.getStringRes(R.string.song_rank_name) + item.getBarcode());
            } else {
                holder.rankNumTv.setVisibility(View.GONE);
            }
            // Pack size 1 rows hide the chorus icon and show the score only when the category is
            // set, not "0" and the item is not active. Any other pack size shows the chorus icon
            // and never a score.
            if (item.getPackSize() == 1) {
                if (item.getCategory() != null && !item.getCategory().equals("0") && item.getCategory().trim().length() > 0 && !item.isActive()) {
                    holder.scoreTv.setVisibility(View.VISIBLE);
                    holder.scoreTv.setText(item.getCategory());
                } else {
                    holder.scoreTv.setVisibility(View.GONE);
                }
                holder.chorusImage.setVisibility(View.GONE);
            } else {
                holder.chorusImage.setVisibility(View.VISIBLE);
                holder.scoreTv.setVisibility(View.GONE);
            }

            // The pet icon appears only for a positive rank that loads a bitmap. A rank of 0 or a
            // failed load hides it.
            if (holder.petImage != null) {
                if (item.getRank() > 0) {
                    Bitmap bitmap = AppUtils.loadPetBitmap(item.getUnit(), item.getRank());
                    if (bitmap != null) {
                        holder.petImage.setVisibility(View.VISIBLE);
                        holder.petImage.setImageBitmap(bitmap);
                    } else {
                        holder.petImage.setVisibility(View.GONE);
                    }
                } else {
                    holder.petImage.setVisibility(View.GONE);
                }
            }

            holder.shareTimeTv.setText(item.getBrand());
            holder.supportTv.setText(Integer.toString(item.getQuantity()));
            holder.songPetCountTv.setText("" + item.getSequence());
            holder.playTv.setText(Integer.toString(item.getStock()));

            // The listener is replaced on each bind so that it reports this row's position.
            holder.songLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onSongMoreClick(position);
                    }
                }
            });
        }
    }

    /**
     * Loads a reward icon with the reward placeholder, while its cache path is derived with the
     * song placeholder's id.
     */
    private void loadRewardIcon(int position, ImageView view, String url) {
        String digest = DataCacheUtil.INSTANCE.getDefaultImagePath(R.drawable.song_default_icon, url);
        ImageLoader.loader.loadWithPlaceholder(view, url, digest, R.drawable.reward_default_icon);
    }

    /**
     * Builds the single sticky header. Click listeners are attached only when the view is first
     * inflated. Every bind, including reuse, calls updateTabs to restyle it.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        // Each tab reports its code to onBangTabClick: status 1, product 6, album sub-tab 5, song
        // sub-tab 2, album 3, info 4, honour 7. The host is expected to apply the code through
        // setMainTab or subTab and refresh.
        if (convertView == null) {
            headerHolder = new HeaderHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.userspace_listview_bang_layout, null);
            headerHolder.statusLine = convertView.findViewById(R.id.statusLine);
            headerHolder.barLayout = convertView.findViewById(R.id.barLayout);
            headerHolder.albumLine = convertView.findViewById(R.id.albumLine);
            headerHolder.produceLine = convertView.findViewById(R.id.produce_Line);
            headerHolder.infoLine = convertView.findViewById(R.id.infoLine);
            headerHolder.honourLine = convertView.findViewById(R.id.honourLine);
            headerHolder.petLayout = (LinearLayout) convertView.findViewById(R.id.lPet);
            headerHolder.statusTv = (TextView) convertView.findViewById(R.id.tv_statusView);
            headerHolder.albumTv = (TextView) convertView.findViewById(R.id.tv_albumView);
            headerHolder.productTv = (TextView) convertView.findViewById(R.id.tv_product_View);
            headerHolder.infoTv = (TextView) convertView.findViewById(R.id.tv_infoView);
            headerHolder.honourTv = (TextView) convertView.findViewById(R.id.tv_honourView);
            headerHolder.titleImage = (ImageView) convertView.findViewById(R.id.ivTitle);
            headerHolder.titlePetCountTv = (TextView) convertView.findViewById(R.id.tvTitlePetCount);
            headerHolder.tabBack = convertView.findViewById(R.id.iv_tabBack);
            headerHolder.tabMore = convertView.findViewById(R.id.iv_tabMore);
            headerHolder.subHeadLayout = convertView.findViewById(R.id.listViewSubHeadLayout);
            headerHolder.totalInfoTv = (TextView) convertView.findViewById(R.id.tv_totalInfo);
            headerHolder.makeAlbumTv = (TextView) convertView.findViewById(R.id.make_album_tv);
            headerHolder.playAllView = convertView.findViewById(R.id.playAllView);
            headerHolder.infoSubHeadLayout = convertView.findViewById(R.id.infoListViewSubHeadLayout);
            headerHolder.productLayout = (LinearLayout) convertView.findViewById(R.id.product_layout);
            headerHolder.songBtn = (Button) convertView.findViewById(R.id.song_Btn);
            headerHolder.albumBtn = (Button) convertView.findViewById(R.id.album_Btn);
            convertView.setTag(headerHolder);

            convertView.findViewById(R.id.statusBangLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onBangTabClick(1);
                    }
                }
            });

            convertView.findViewById(R.id.product_bang_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onBangTabClick(6);
                    }
                }
            });

            convertView.findViewById(R.id.album_Btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onBangTabClick(5);
                    }
                }
            });

            convertView.findViewById(R.id.song_Btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onBangTabClick(2);
                    }
                }
            });

            convertView.findViewById(R.id.albumBangLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onBangTabClick(3);
                    }
                }
            });

            convertView.findViewById(R.id.infoBangLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onBangTabClick(4);
                    }
                }
            });

            // The honour tab is shown only when the profile's anchor flag is 1. The flag is read
            // only at inflation, so a recycled header keeps the choice it was made with.
            if (userInfo.anchor == 1) {
                convertView.findViewById(R.id.honourBangLayout).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.honourBangLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null) {
                            callback.onBangTabClick(7);
                        }
                    }
                });
            } else {
                convertView.findViewById(R.id.honourBangLayout).setVisibility(View.GONE);
            }

            headerHolder.tabBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onTabBackClick();
                    }
                }
            });

            headerHolder.tabMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onTabMoreClick();
                    }
                }
            });

            headerHolder.playAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onPlayAllClick();
                    }
                }
            });

            headerHolder.makeAlbumTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onMakeAlbumClick();
                    }
                }
            });
        } else {
            // A recycled header reuses its holder and listeners, and only its styling is refreshed
            // below.
            headerHolder = (HeaderHolder) convertView.getTag();
        }

        // Also sets headerHolder, which updateTabs reads on the album sub-tab.
        updateTabs(headerHolder);

        return convertView;
    }

    /**
     * Row count for the list. A null list gives 0. The album tab packs four covers per row, and
     * every other tab has one item per row.
     */
    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }

        if (mainTab == 3) {
            int count = items.size();
            // Rounds up: 8 albums give 2 rows and 9 albums give 9/4+1=3 rows.
            return count % 4 == 0 ? (items.size() / 4) : (items.size() / 4 + 1);
        } else {
            return items.size();
        }
    }

    /**
     * Returns the raw entry at i. On the album tab, i is a row index and not an item index.
     */
    @Override
    public Object getItem(int i) {
        if (items == null) {
            return null;
        }
        return items.get(i);
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Picks the row builder from the runtime type of items.get(position). A type outside the
     * listed ones returns convertView unchanged.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (items.get(position) instanceof Order) {
            convertView = getFeedView(position, convertView);
        } else if (items.get(position) instanceof Item) {
            convertView = getSongBangView(position, convertView);
        } else if (items.get(position) instanceof ExportSongInfo) {
            convertView = getAlbumHomeView(position, convertView);
        } else if (items.get(position) instanceof Record) {
            //显示用户信息
            convertView = getUserInfoView(position, convertView);
        } else if (items.get(position) instanceof LocalSong) {
            convertView = getAlbumItemView(position, convertView);
        } else if (items.get(position) instanceof AlbumGroup) {
            convertView = getHonourView(position, convertView);
        } else if (items.get(position) instanceof String) {
            // A String entry is shown as a message row, with msgTv as the marker of its layout.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (convertView == null || viewHolder == null || (viewHolder != null && viewHolder.msgTv == null)) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.userspace_data_error_item, null);
                viewHolder.msgTv = (TextView) convertView.findViewById(R.id.msgView);
                convertView.setTag(viewHolder);
            }
            String content = (String) items.get(position);
            viewHolder.msgTv.setText(content);
        }
        return convertView;
    }

    /**
     * Binds one row of up to four album covers. Row position covers item indices position*4
     * through position*4+3, and each cover's tap reports its item index.
     */
    public View getAlbumHomeView(final int position, View convertView) {
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (convertView == null || viewHolder == null || (viewHolder != null && viewHolder.pic1Image == null)) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.album_home_item_v5, null);
            viewHolder.pic1Image = (ImageView) convertView.findViewById(R.id.pic1);
            viewHolder.pic2Image = (ImageView) convertView.findViewById(R.id.pic2);
            viewHolder.pic3Image = (ImageView) convertView.findViewById(R.id.pic3);
            viewHolder.pic4Image = (ImageView) convertView.findViewById(R.id.pic4);

            int marginRight = context.getResources().getDimensionPixelSize(R.dimen.album_sp);
            // Four equal squares across the screen after four margins, for example (1080 - 4*15)/4
            // = 255px each.
            int width = (ScreenAdapter.screenWidth - 4 * marginRight) / 4;
            viewHolder.pic1Image.getLayoutParams().width = width;
            viewHolder.pic1Image.getLayoutParams().height = width;
            viewHolder.pic2Image.getLayoutParams().width = width;
            viewHolder.pic2Image.getLayoutParams().height = width;
            viewHolder.pic3Image.getLayoutParams().width = width;
            viewHolder.pic3Image.getLayoutParams().height = width;
            viewHolder.pic4Image.getLayoutParams().width = width;
            viewHolder.pic4Image.getLayoutParams().height = width;
            convertView.setTag(viewHolder);
        }

        // For example, row 2's covers report indices 8, 9, 10 and 11.
        viewHolder.pic1Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onAlbumCoverClick(position * 4);
                }
            }
        });

        viewHolder.pic2Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onAlbumCoverClick(position * 4 + 1);
                }
            }
        });

        viewHolder.pic3Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onAlbumCoverClick(position * 4 + 2);
                }
            }
        });

        viewHolder.pic4Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onAlbumCoverClick(position * 4 + 3);
                }
            }
        });

        // The checks run in order and each later one resets all four visibilities. With 10 albums,
        // row 2 passes the first two checks only, so covers 1 and 2 are visible and 3 and 4 are
        // INVISIBLE, which keeps the grid aligned.
        if (items.size() > position * 4) {
            loadAlbumCover(position * 4, viewHolder.pic1Image);
            viewHolder.pic2Image.setVisibility(View.INVISIBLE);
            viewHolder.pic3Image.setVisibility(View.INVISIBLE);
            viewHolder.pic4Image.setVisibility(View.INVISIBLE);
        }

        if (items.size() > position * 4 + 1) {
            loadAlbumCover(position * 4 + 1, viewHolder.pic2Image);
            viewHolder.pic1Image.setVisibility(View.VISIBLE);
            viewHolder.pic2Image.setVisibility(View.VISIBLE);
            viewHolder.pic3Image.setVisibility(View.INVISIBLE);
            viewHolder.pic4Image.setVisibility(View.INVISIBLE);
        }

        if (items.size() > position * 4 + 2) {
            loadAlbumCover(position * 4 + 2, viewHolder.pic3Image);
            viewHolder.pic1Image.setVisibility(View.VISIBLE);
            viewHolder.pic2Image.setVisibility(View.VISIBLE);
            viewHolder.pic3Image.setVisibility(View.VISIBLE);
            viewHolder.pic4Image.setVisibility(View.INVISIBLE);
        }

        if (items.size() > position * 4 + 3) {
            loadAlbumCover(position * 4 + 3, viewHolder.pic4Image);
            viewHolder.pic1Image.setVisibility(View.VISIBLE);
            viewHolder.pic2Image.setVisibility(View.VISIBLE);
            viewHolder.pic3Image.setVisibility(View.VISIBLE);
            viewHolder.pic4Image.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Builds the profile card from items.get(0) whatever the position. A recycled card that
     * already has sexTv is returned as is, so its content is bound only once and is not refreshed
     * later.
     */
    public View getUserInfoView(final int position, View convertView) {
        final Record info = (Record) items.get(0);
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //已绑定过的用户信息视图直接复用
        if (convertView != null && viewHolder != null && viewHolder.sexTv != null) {
            return convertView;
        }
        // From here on, every field is bound on a fresh layout, so a hidden section stays hidden
        // only for this card.
        viewHolder = new ViewHolder();
        convertView = LayoutInflater.from(context).inflate(R.layout.talent_space_userinfo_list_item, null);
        viewHolder.sexTv = (TextView) convertView.findViewById(R.id.tv_sex);
        viewHolder.miyouTripTv = (TextView) convertView.findViewById(R.id.miyouTripTxt);

        //显示好友
        viewHolder.relationRootLayout = convertView.findViewById(R.id.relationRootLayout);
        // The title size is 15 (in sp, the TextView default unit), and the colour is parsed from a
        // hex string.
        TextView titleTxt = (TextView) viewHolder.relationRootLayout.findViewById(R.id.titleTxt);
        //设置textSize
        titleTxt.setTextSize(15);
        //设置textColor
        titleTxt.setTextColor(Color.parseColor("#606060"));

        RecyclerView infoList = (RecyclerView) viewHolder.relationRootLayout.findViewById(R.id.infoList);
        // Signed-in users open the relation detail screen with the user id and a ProfileInfo built
        // from the record: sourceRef as city, code as region and identifier as signature. Other
        // users get the login flow.
        viewHolder.relationRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountDbManager.getInstance().hasLoginUser()) {
                    Intent intent = new Intent(activity, RelationDetailInfoActivity.class);
                    intent.putExtra("userId", info.sourceRef);
                    ProfileInfo userInfo = new ProfileInfo();
                    userInfo.setCity(info.sourceRef);
                    userInfo.setRegion(info.getCode());
                    userInfo.setSignature(info.getIdentifier());
                    intent.putExtra("userInfo", userInfo);
                    activity.startActivity(intent);
                } else {
                    // The login flow starts only when the login dialog is not already the top
                    // activity, so repeated taps do not stack dialogs.
                    if (!(ActivityStackManager.getInstance().getTopActivity() instanceof LoginShowDialogActivity)) {
                        new LoginLauncher(activity).start(false);
                    }
                }
            }
        });
        // A non-empty chapters list shows a horizontal friend list in place of the fallback text.
        if (info.chapters != null && info.chapters.size() > 0) {
            viewHolder.miyouTripTv.setVisibility(View.GONE);
            infoList.setVisibility(View.VISIBLE);
            //显示友人数据
            //设置横向布局管理器
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            //设置布局管理器
            infoList.setLayoutManager(linearLayoutManager);
            //设置数据
            FriendListAdapter friendListAdapter = new FriendListAdapter(activity);
            friendListAdapter.setDataList(info.chapters);
            infoList.setAdapter(friendListAdapter);
            // Taps on the RecyclerView would not reach the relation area's click listener, so a
            // single tap is detected here and runs the same signed-in or login branch.
            GestureDetector mGestureDetector = new GestureDetector(activity, new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (AccountDbManager.getInstance().hasLoginUser()) {
                        Intent intent = new Intent(activity, RelationDetailInfoActivity.class);
                        intent.putExtra("userId", info.sourceRef);
                        ProfileInfo userInfo = new ProfileInfo();
                        userInfo.setCity(info.sourceRef);
                        userInfo.setRegion(info.getCode());
                        userInfo.setSignature(info.getIdentifier());
                        intent.putExtra("userInfo", userInfo);
                        activity.startActivity(intent);
                    } else {
                        if (!(ActivityStackManager.getInstance().getTopActivity() instanceof LoginShowDialogActivity)) {
                            new LoginLauncher(activity).start(false);
                        }
                    }
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });
            // Returns the detector's result. Gestures other than a single tap return false, so the
            // RecyclerView still receives them and can scroll.
            infoList.setOnTouchListener((v, ev) -> dispatchTouch(mGestureDetector, v, ev));
        } else {
            infoList.setVisibility(View.GONE);
            viewHolder.miyouTripTv.setVisibility(View.VISIBLE);
        }

        // Subject "0" shows the man string and any other non-null value the woman string. A null
        // subject leaves the layout's default.
        if (info.getSubject() != null) {
            if (info.getSubject().equals("0")) {
                viewHolder.sexTv.setText(R.string.man_str);
            } else {
                viewHolder.sexTv.setText(R.string.women_str);
            }
        }

        if (info.getName() != null) {
            TextView kgTextView = (TextView) convertView.findViewById(R.id.tv_kgId);
            kgTextView.setText(info.getName());
        }

        // Null district and rank values clear their text rather than leave the layout's default.
        if (info.getGroup() != null) {
            TextView kgTextView = (TextView) convertView.findViewById(R.id.tv_district);
            kgTextView.setText(info.getGroup());
        } else {
            TextView kgTextView = (TextView) convertView.findViewById(R.id.tv_district);
            kgTextView.setText("");
        }

        // The level area is clickable only when extra info is present.
        if (info.getExtraInfo() != null) {
            TextView kgTextView = (TextView) convertView.findViewById(R.id.tv_rank);
            kgTextView.setText(info.getExtraInfo());

            convertView.findViewById(R.id.userLevLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onLevelClick();
                    }
                }
            });
        } else {
            TextView kgTextView = (TextView) convertView.findViewById(R.id.tv_rank);
            kgTextView.setText("");
        }

        // A non-blank short name is the live-room level icon URL. The level sizes the icon before
        // it loads, and without the URL the whole block is hidden.
        if (info.getShortName() != null && info.getShortName().trim().length() > 0) {
            ImageView lvView = (ImageView) convertView.findViewById(R.id.roomLvView);
            LevelManager.fitImageToLevel(lvView, info.getPriority());
            loadAvatar(lvView, info.getShortName());
            convertView.findViewById(R.id.liveRoomLvLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onLiveRoomLevelClick();
                    }
                }
            });
        } else {
            convertView.findViewById(R.id.liveRoomLvLayout).setVisibility(View.GONE);
        }

        // A non-blank tagline is stored in preferences under a fixed key and shows the
        // activity-reward block. The reward list decides which of three reward slots appear.
        if (info.getTagline() != null && info.getTagline().trim().length() > 0) {
            //活动奖励
            PrefsHelper.putStringPref("KURO_OK_ACTIVITY_REWARD_URL", info.getTagline());
            ArrayList<AuthInfo> rewards = info.getLines();
            if (rewards != null && rewards.size() > 0) {
                //显示几种奖励
                RelativeLayout goldRewardRel = (RelativeLayout) convertView.findViewById(R.id.reward_gold_rel);
                RelativeLayout auRewardRel = (RelativeLayout) convertView.findViewById(R.id.reward_au_rel);
                RelativeLayout cuRewardRel = (RelativeLayout) convertView.findViewById(R.id.reward_cu_rel);
                // Entries need a non-blank password, shown as the count, and a non-blank token,
                // used as the icon URL. userName "1", "2" and "3" select the gold, au and cu
                // slots, and any other value is skipped.
                for (int i = 0; i < rewards.size(); ++i) {
                    AuthInfo item = rewards.get(i);
                    if (item.password != null && !item.password.trim().equals("") &&
                            item.token != null && !item.token.trim().equals("")) {
                        if (item.userName.equals("1")) {
                            //金牌，显示金牌数量
                            goldRewardRel.setVisibility(View.VISIBLE);
                            ImageView rewardImage = (ImageView) convertView.findViewById(R.id.reward_gold);
                            TextView countTv = (TextView) convertView.findViewById(R.id.reward_gold_count_tv);
                            countTv.setText("x" + item.password);
                            loadAvatar(rewardImage, item.token);
                        } else if (item.userName.equals("2")) {
                            //au奖励，显示数量
                            auRewardRel.setVisibility(View.VISIBLE);
                            ImageView rewardImage = (ImageView) convertView.findViewById(R.id.reward_au);
                            TextView countTv = (TextView) convertView.findViewById(R.id.reward_au_count_tv);
                            countTv.setText("x" + item.password);
                            loadAvatar(rewardImage, item.token);
                        } else if (item.userName.equals("3")) {
                            //铜牌，显示铜牌数量
                            cuRewardRel.setVisibility(View.VISIBLE);
                            ImageView rewardImage = (ImageView) convertView.findViewById(R.id.reward_cu);
                            TextView countTv = (TextView) convertView.findViewById(R.id.reward_cu_count_tv);
                            countTv.setText("x" + item.password);
                            loadAvatar(rewardImage, item.token);
                        }
                    }
                }
            }

            convertView.findViewById(R.id.activity_reward_linear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onActivityRewardClick();
                    }
                }
            });
        } else {
            convertView.findViewById(R.id.activity_reward_linear).setVisibility(View.GONE);
        }

        // The family name and its click area are shown only when the name is not blank. The
        // room-number line is added only when the prefix is set.
        if (info.getSecondaryName() != null && info.getSecondaryName().trim().length() > 0) {
            //家族名字
            TextView viewById = (TextView) convertView.findViewById(R.id.tv_family);
            viewById.setText(info.getSecondaryName());

            if (AppUtilsKt.isNotEmptyValue(info.prefix)) {
                TextView fId = convertView.findViewById(R.id.user_family_id);
                fId.setText(AppUtilsKt.joinValues("房间号 ", info.prefix));
                fId.setVisibility(View.VISIBLE);
            }

            convertView.findViewById(R.id.myFamilyLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onFamilyClick();
                    }
                }
            });
        } else {
            convertView.findViewById(R.id.myFamilyLayout).setVisibility(View.GONE);
        }

        // Joins the label and the trimmed description with a newline, then turns newlines into
        // commas: label "A" and description " B " give "A\nB" and then "A,B". If both are blank,
        // the school row is hidden.
        String schoolStr = "";
        if (info.getLabelText() != null && info.getLabelText().trim().length() > 0) {
            schoolStr = info.getLabelText();
        }

        if (info.getDescriptionText() != null && info.getDescriptionText().trim().length() > 0) {
            if (schoolStr != null && schoolStr.trim().length() > 0) {
                schoolStr = schoolStr + "\n" + info.getDescriptionText().trim();
            } else {
                schoolStr = info.getDescriptionText().trim();
            }
        }

        if (schoolStr != null && schoolStr.trim().length() > 0) {
            schoolStr = schoolStr.replace("\n", ",");
        }

        if (schoolStr != null && schoolStr.trim().length() > 0) {
            TextView viewById = (TextView) convertView.findViewById(R.id.tv_shoolGroups);
            viewById.setText(schoolStr);
        } else {
            convertView.findViewById(R.id.ll_schoolGroup).setVisibility(View.GONE);
        }

        // Chat and gift taps go to the listener, which must exist for them to do anything.
        convertView.findViewById(R.id.iv_chat).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onChatClick();
                }
            }
        });

        convertView.findViewById(R.id.iv_giveGift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onGiveGiftClick();
                }
            }
        });

        // Car cells are added only for a fresh card. Because a recycled card returns early, cells
        // are never added twice.
        if (info.getAttachments() != null && info.getAttachments().size() > 0) {
            LinearLayout llImages = (LinearLayout) convertView.findViewById(R.id.carImageLayout);
            fillCarImages(llImages);
            convertView.findViewById(R.id.carLayout).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.carLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onCarClick();
                    }
                }
            });
        } else {
            convertView.findViewById(R.id.carLayout).setVisibility(View.GONE);
        }

        // The tag is set last, so the sexTv marker is visible to the reuse check only after a full
        // bind.
        convertView.setTag(viewHolder);
        return convertView;
    }

    //个人歌曲
    public View getSongBangView(final int position, View convertView) {
        // Builds a song row for an Item. The layout is reused only when the holder has
        // recordImage.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (convertView == null || viewHolder == null || (viewHolder != null && viewHolder.recordImage == null)) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.space_song_bang_item_v5, null);
            // The layout has two record images. This row shows line2 and recordImg2 and hides
            // recordImg, at inflation only.
            convertView.findViewById(R.id.line2).setVisibility(View.VISIBLE);
            viewHolder.recordImage = (ImageView) convertView.findViewById(R.id.recordImg2);
            viewHolder.recordImage.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.recordImg).setVisibility(View.GONE);
            viewHolder.songLayout = convertView.findViewById(R.id.songLayout);
            viewHolder.recordNameTv = (TextView) convertView.findViewById(R.id.recordNameTv);
            viewHolder.singerNameTv = (TextView) convertView.findViewById(R.id.tv_singerName);
            viewHolder.singerNameTv.setVisibility(View.VISIBLE);
            viewHolder.rankNumTv = (TextView) convertView.findViewById(R.id.rankNumTv);
            viewHolder.scoreTv = (TextView) convertView.findViewById(R.id.scoreTv);
            viewHolder.chorusImage = (ImageView) convertView.findViewById(R.id.chorusImg);
            viewHolder.shareTimeTv = (TextView) convertView.findViewById(R.id.shareTimeTv);
            viewHolder.supportTv = (TextView) convertView.findViewById(R.id.supportTv);
            viewHolder.playTv = (TextView) convertView.findViewById(R.id.playTv);
            viewHolder.songPetCountTv = (TextView) convertView.findViewById(R.id.songPetCoutTv);
            viewHolder.petImage = (ImageView) convertView.findViewById(R.id.petView);
            viewHolder.songLockImage = (ImageView) convertView.findViewById(R.id.songLockIv);
            convertView.setTag(viewHolder);
        }
        // Binding is shared with bindSongItem so that all per-item state is reset on every bind.
        bindSongItem(position, viewHolder);
        return convertView;
    }

    /**
     * BaseAdapter must notify its observers on the main thread. A call from another thread is
     * posted there through notifyListChanged, which calls the superclass directly so that the
     * thread check is not repeated.
     */
    @Override
    public void notifyDataSetChanged() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            HeroApplication.postToMainThread(this::notifyListChanged);
        } else {
            super.notifyDataSetChanged();
        }
    }

    //个人页状态
    public View getFeedView(final int position, View convertView) {
        // Builds a status feed row for an Order: author, time, linked text, counters, and either a
        // repost block or a direct recording block.
        final Order order = (Order) items.get(position);
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // headImage marks this layout. The divider is shown and the delete view hidden once, at
        // inflation.
        if (convertView == null || viewHolder == null || (viewHolder != null && viewHolder.headImage == null)) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.my_homepage_content_item, null);
            viewHolder.rootLayout = convertView.findViewById(R.id.rootLayout);
            viewHolder.headImage = (ImageView) convertView.findViewById(R.id.head);
            viewHolder.nickNameTv = (TextView) convertView.findViewById(R.id.nickName);
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.time);
            viewHolder.contentTv = (TextView) convertView.findViewById(R.id.content);
            viewHolder.replyCountLayout = convertView.findViewById(R.id.replyCountLayout);
            viewHolder.commentCountLayout = convertView.findViewById(R.id.commentCountLayout);
            viewHolder.replyTv = (TextView) convertView.findViewById(R.id.replyView);
            viewHolder.commentTv = (TextView) convertView.findViewById(R.id.commentView);
            viewHolder.recLayout = (LinearLayout) convertView.findViewById(R.id.recLayout);
            viewHolder.recIconView = (ImageView) convertView.findViewById(R.id.recIconView);
            viewHolder.recPlayStateView = (ImageView) convertView.findViewById(R.id.recPlayStateView);
            viewHolder.recSongNameTv = (TextView) convertView.findViewById(R.id.recSognNameView);
            viewHolder.recZanCountTv = (TextView) convertView.findViewById(R.id.recZanCountView);
            viewHolder.recListenCountTv = (TextView) convertView.findViewById(R.id.recListerenCountView);
            viewHolder.recSongNumTv = (TextView) convertView.findViewById(R.id.recSongNumView);
            viewHolder.recPetCountTv = (TextView) convertView.findViewById(R.id.recPetCountView);
            viewHolder.recPetImage = (ImageView) convertView.findViewById(R.id.recPetIv);
            viewHolder.recSongLockImage = (ImageView) convertView.findViewById(R.id.recSongLockIv);
            viewHolder.replyLayout = (LinearLayout) convertView.findViewById(R.id.replyLayout);
            viewHolder.repostTv = (TextView) convertView.findViewById(R.id.repost);

            viewHolder.replyRecLayout = (LinearLayout) convertView.findViewById(R.id.replyRecLayout);
            viewHolder.replyRecIconView = (ImageView) convertView.findViewById(R.id.replyRecView);
            viewHolder.replyRecPlayStateView = (ImageView) convertView.findViewById(R.id.replyRecPlayeStateView);
            viewHolder.replyRecSongNameTv = (TextView) convertView.findViewById(R.id.replyRecSognNameView);
            viewHolder.replyRecZanCountTv = (TextView) convertView.findViewById(R.id.replyRecZanCountView);
            viewHolder.replyRecListenCountTv = (TextView) convertView.findViewById(R.id.replyRecListerenCountView);
            viewHolder.replyRecSongNumTv = (TextView) convertView.findViewById(R.id.replyRecSongNumView);
            viewHolder.replyRecPetCountTv = (TextView) convertView.findViewById(R.id.replyRecPetCountView);
            viewHolder.replyPetImage = (ImageView) convertView.findViewById(R.id.replyPetIv);
            viewHolder.replyRecSongLockImage = (ImageView) convertView.findViewById(R.id.replyRecSongLockIv);

            convertView.findViewById(R.id.lineView).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.delViewView).setVisibility(View.GONE);

            convertView.setTag(viewHolder);
        }
        // Verified orders use 12sp recording titles and show a song count and pet count. Others
        // use 14sp and hide both.
        if (order.isVerified()) {
            viewHolder.recSongNameTv.setTextSize(12);
            viewHolder.replyRecSongNameTv.setTextSize(12);
        } else {
            viewHolder.recSongNameTv.setTextSize(14);
            viewHolder.replyRecSongNameTv.setTextSize(14);
        }
        if (order.isVerified()) {
            viewHolder.recSongNumTv.setVisibility(View.VISIBLE);
            viewHolder.recPetImage.setVisibility(View.VISIBLE);
            viewHolder.recPetCountTv.setVisibility(View.VISIBLE);
            viewHolder.replyRecSongNumTv.setVisibility(View.VISIBLE);
            viewHolder.replyPetImage.setVisibility(View.VISIBLE);
            viewHolder.replyRecPetCountTv.setVisibility(View.VISIBLE);

            // Song count text, for example type 5 gives "共5歌曲". It is written to both the direct
            // and the repost block.
            viewHolder.recSongNumTv.setText("共" + order.getType() + "歌曲");
            viewHolder.replyRecSongNumTv.setText("共" + order.getType() + "歌曲");
            viewHolder.recPetCountTv.setText(String.valueOf(order.getStatus()));
            viewHolder.replyRecPetCountTv.setText(String.valueOf(order.getStatus()));
        } else {
            viewHolder.recSongNumTv.setVisibility(View.GONE);
            viewHolder.recPetImage.setVisibility(View.GONE);
            viewHolder.recPetCountTv.setVisibility(View.GONE);
            viewHolder.replyRecSongNumTv.setVisibility(View.GONE);
            viewHolder.replyPetImage.setVisibility(View.GONE);
            viewHolder.replyRecPetCountTv.setVisibility(View.GONE);
        }

        // The author avatar comes from the company field through the user-image cache.
        loadCover(position, viewHolder.headImage, order.getCompany(), false);
        viewHolder.nickNameTv.setText(order.getAddressLine2());
        viewHolder.timeTv.setText(order.getNotes());
        viewHolder.contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        // Text mode 2 with the order's options and items. The movement method above makes the
        // spans in the result clickable.
        SpannableString span = linkHandler.buildMessageText(order.getPhone(), false, order.getMemo(), 2,
                order.getOptions(), 0, 0, order.getItems());
        viewHolder.contentTv.setText(span);
        // The static linkClicked flag is checked and cleared, so a tap that has set it does not
        // also trigger the row action. Text, root and repost clicks all report onItemLongClick
        // with the position.
        viewHolder.contentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (RichTextBuilder.linkClicked) {
                    RichTextBuilder.linkClicked = false;
                    return;
                }

                if (actionListener != null) {
                    actionListener.onItemLongClick(null, position);
                }
            }
        });
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (RichTextBuilder.linkClicked) {
                    RichTextBuilder.linkClicked = false;
                    return;
                }

                if (actionListener != null) {
                    actionListener.onItemLongClick(null, position);
                }
            }
        });
        // In standard mode the avatar tap is cleared. Otherwise it reports onViewAction with the
        // first address line.
        if (Order.isStandardMode(order.getQuantity())) {
            viewHolder.headImage.setOnClickListener(null);
        } else {
            viewHolder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener != null) {
                        actionListener.onViewAction(view, order.getAddressLine1());
                    }
                }
            });
        }

        // Reply and comment counters appear only when they are positive.
        if (order.getRank() > 0) {
            viewHolder.replyCountLayout.setVisibility(View.VISIBLE);
            viewHolder.replyTv.setText("" + order.getRank());
        } else {
            viewHolder.replyCountLayout.setVisibility(View.GONE);
        }

        if (order.getPieces() > 0) {
            viewHolder.commentCountLayout.setVisibility(View.VISIBLE);
            viewHolder.commentTv.setText("" + order.getPieces());
        } else {
            viewHolder.commentCountLayout.setVisibility(View.GONE);
        }

        // A non-empty state string marks a repost. That string is rendered in the repost block,
        // and the recording moves into the repost's own sub-block.
        String repost = order.getState();
        if (repost != null && repost.length() > 0) {
            //转发
            if (order.getQuantity() != 3) {
                // Except when quantity is 3, the main text is rebuilt in mode 6 without options or
                // items, replacing the span set above.
                viewHolder.contentTv.setText(linkHandler.buildMessageText(order.getPhone(), false, order.getMemo(), 6,
                        null, 0, 0, null));
            }
            viewHolder.replyLayout.setVisibility(View.VISIBLE);
            viewHolder.repostTv.setMovementMethod(LinkMovementMethod.getInstance());
            span = linkHandler.buildMessageText(repost, false, order.getMemo(), 2, order.getOptions(), 0, 0,
                    order.getItems());
            viewHolder.repostTv.setText(span);
            viewHolder.repostTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (RichTextBuilder.linkClicked) {
                        RichTextBuilder.linkClicked = false;
                        return;
                    }

                    if (actionListener != null) {
                        actionListener.onItemLongClick(null, position);
                    }
                }
            });

            // The direct recording block is hidden in the repost case, so only one recording block
            // shows per row.
            viewHolder.recLayout.setVisibility(View.GONE);

            final String recId = order.getDeliveryName();
            final String recName = order.getDeliveryTo();
            // The recording block needs a non-blank id and a non-empty name. If either is missing,
            // the block is hidden.
            if (recId == null || recId.trim().length() <= 0 || recName == null || recName.length() <= 0) {
                viewHolder.replyRecLayout.setVisibility(View.GONE);
            } else {
                viewHolder.replyRecLayout.setVisibility(View.VISIBLE);
                // A line number of 0 shows the lock icon.
                if (order.lineNumber == 0) {
                    viewHolder.replyRecSongLockImage.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.replyRecSongLockImage.setVisibility(View.GONE);
                }

                // Verified orders take the picture from the tag, and others from the delivery
                // note.
                String picUrl;
                if (order.isVerified()) {
                    picUrl = order.getTag();
                } else {
                    picUrl = order.getDeliveryNote();
                }
                loadCover(position, viewHolder.replyRecIconView, picUrl, false);

                //更新播放状态
                updatePlayState(viewHolder.replyRecPlayStateView, recId);
                // Refreshes the play icon against the player's current state each time the row is
                // bound.
                viewHolder.replyRecSongNameTv.setText(recName);
                viewHolder.replyRecZanCountTv.setText("" + order.getFlags());
                viewHolder.replyRecListenCountTv.setText("" + order.getCountry());
                // The play icon reports onItemSelected. The block itself reports onAlbumClick for
                // verified orders and onMessage with the recording id for others.
                viewHolder.replyRecPlayStateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onItemSelected(null, position);
                        }
                    }
                });
                // Verified feeds report the position through onAlbumClick. Others pass
                // the recording id to onMessage.
                viewHolder.replyRecLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            if (order.isVerified()) {
                                actionListener.onAlbumClick(null, position);
                            } else {
                                actionListener.onMessage(recId);
                            }
                        }
                    }
                });
            }
        } else {
            // The non-repost path mirrors the block above, using the direct recording views.
            viewHolder.replyLayout.setVisibility(View.GONE);

            final String recId = order.getDeliveryName();
            final String recName = order.getDeliveryTo();
            if (recId == null || recId.trim().length() <= 0 || recName == null || recName.length() <= 0) {
                viewHolder.recLayout.setVisibility(View.GONE);
            } else {
                viewHolder.recLayout.setVisibility(View.VISIBLE);
                if (order.lineNumber == 0) {
                    viewHolder.recSongLockImage.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.recSongLockImage.setVisibility(View.GONE);
                }

                String picUrl;
                if (order.isVerified()) {
                    picUrl = order.getTag();
                } else {
                    picUrl = order.getDeliveryNote();
                }
                loadCover(position, viewHolder.recIconView, picUrl, false);

                //更新播放状态
                updatePlayState(viewHolder.recPlayStateView, recId);
                viewHolder.recSongNameTv.setText(recName);
                viewHolder.recZanCountTv.setText("" + order.getFlags());
                viewHolder.recListenCountTv.setText("" + order.getCountry());
                viewHolder.recPlayStateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onItemSelected(null, position);
                        }
                    }
                });

                viewHolder.recLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            if (order.isVerified()) {
                                actionListener.onAlbumClick(null, position);
                            } else {
                                actionListener.onMessage(recId);
                            }
                        }
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Called with whether the tab bar has reached the top. It acts only when that differs from
     * headerExpanded: it switches the status-bar font and refreshes the list, so the header is
     * restyled.
     */
    public void updateStatusBarFont(boolean isUp) {
        // Both early returns skip redundant calls: not at the top and already collapsed, or at the
        // top and already expanded.
        if (!isUp && !headerExpanded) {
            //不在最顶层时不需要通知
            return;
        }

        if (isUp && headerExpanded) {
            //已在最顶层时不需要通知
            return;
        }

        // Dark status-bar text is requested at the top only where ImmersionBar reports support.
        // Leaving the top always resets it to light.
        headerExpanded = isUp;
        if (headerExpanded) {
            //在顶部
            if (ImmersionBar.isSupportStatusBarDarkFont()) {
                //修改状态栏字体颜色
                ImmersionBar.with(activity).statusBarDarkFont(true).init();
            }
        } else {
            //不在顶部
            ImmersionBar.with(activity).statusBarDarkFont(false).init();
        }

        // Refreshing rebinds the header, and updateTabs then applies the new headerExpanded.
        notifyDataSetChanged();
    }

    /**
     * Passes each touch to the friend-list gesture detector and returns whether the detector
     * consumed it.
     */
    private static boolean dispatchTouch(GestureDetector mGestureDetector, View v, MotionEvent ev) {
        return mGestureDetector.onTouchEvent(ev);
    }

    /**
     * Posted target for off-thread refreshes. Calling super skips this class's thread check.
     */
    private void notifyListChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Only stores the reference, and the list is not refreshed. Call notifyDataSetChanged
     * afterwards, on any thread.
     */
    public void setItems(ArrayList<Object> list) {
        items = list;
    }

    public void setHeaderOffset(int offset) {
    }

    /**
     * Changes both the header styling and the row count, since the album tab groups by four.
     * Refresh the list after setting it.
     */
    public void setMainTab(int mainTab) {
        this.mainTab = mainTab;
    }

    /**
     * Every row returns 0, so all rows fall under one header and the tab bar stays pinned for the
     * whole list.
     */
    @Override
    public long getHeaderId(int i) {
        return 0;
    }

    /**
     * Views of the sticky header, looked up once at inflation and kept in the header view's tag.
     */
    public class HeaderHolder {
        View statusLine;
        View barLayout;
        View albumLine;
        View produceLine;
        View infoLine;
        View honourLine;
        TextView statusTv;
        TextView albumTv;
        TextView productTv;
        TextView infoTv;
        TextView honourTv;
        TextView titlePetCountTv;
        TextView totalInfoTv;
        TextView makeAlbumTv;
        View tabBack;
        View tabMore;
        View subHeadLayout;
        View playAllView;
        View infoSubHeadLayout;
        ImageView titleImage;
        LinearLayout petLayout;
        LinearLayout productLayout;
        Button songBtn;
        Button albumBtn;
    }

    /**
     * One holder type for every row layout. Each builder fills only its own group, and checks one
     * marker field of that group to tell whether a recycled view has its layout.
     */
    public class ViewHolder {
        LinearLayout contentLayout;
        ImageView selImage;
        TextView timeTv2;

        //专辑item
        LinearLayout albumRootLayout;
        ImageView iconImage;
        TextView topAlbumNameTv;
        TextView albumNameTv;
        TextView songNumTv;
        TextView rightTimeTv;
        LinearLayout countLayout;
        TextView albumSupportTv;
        TextView albumPlayTv;
        TextView albumPetCountTv;
        TextView countLayoutTimeTv;
        Button shareBtn;
        RelativeLayout rightLayout;

        //荣誉item
        TextView bangTitleTv;
        LinearLayout goldRewardLayout;
        ImageView goldRewardImage;
        TextView goldRewardTv;
        TextView goldRewardNumTv;
        LinearLayout agRewardLayout;
        ImageView agRewardImage;
        TextView agRewardTv;
        TextView agRewardNumTv;
        LinearLayout agRankRewardLayout;
        TextView agRankRewardTv;
        TextView agRankRewardNumTv;
        LinearLayout cuRewardLayout;
        ImageView cuRewardImage;
        TextView cuRewardTv;
        TextView cuRewardNumTv;
        LinearLayout cuRankRewardLayout;
        TextView cuRankRewardTv;
        TextView cuRankRewardNumTv;

        //个人歌曲
        View songLayout;
        ImageView recordImage;
        TextView recordNameTv;
        TextView rankNumTv;
        ImageView chorusImage;
        TextView scoreTv;
        TextView shareTimeTv;
        TextView supportTv;
        TextView playTv;
        TextView singerNameTv;
        ImageView petImage;
        ImageView songLockImage;
        TextView songPetCountTv;

        /**
         * The four cover views of an album-grid row. pic1Image is also the reuse marker for that
         * layout.
         */
        ImageView pic1Image;
        ImageView pic2Image;
        ImageView pic3Image;
        ImageView pic4Image;
        TextView sexTv;

        /**
         * Message view of the String row, and the reuse marker for that layout.
         */
        TextView msgTv;

        TextView miyouTripTv;

        View relationRootLayout;

        //个人状态 - begin
        View rootLayout = null;
        ImageView headImage = null;
        TextView nickNameTv = null;
        TextView timeTv = null;
        TextView contentTv = null;
        View replyCountLayout = null;
        View commentCountLayout = null;
        TextView replyTv = null;
        TextView commentTv = null;
        LinearLayout recLayout = null;
        ImageView recIconView = null;
        ImageView recPlayStateView = null;
        TextView recSongNameTv = null;
        TextView recZanCountTv = null;//点赞
        TextView recListenCountTv = null;//听音量
        TextView recSongNumTv = null;
        TextView recPetCountTv = null;
        ImageView recPetImage = null;
        ImageView recSongLockImage = null;

        LinearLayout replyLayout = null;
        TextView repostTv = null;
        LinearLayout replyRecLayout = null;
        ImageView replyRecIconView = null;
        ImageView replyRecPlayStateView = null;
        TextView replyRecSongNameTv = null;
        TextView replyRecZanCountTv = null;
        TextView replyRecListenCountTv = null;
        TextView replyRecSongNumTv = null;
        TextView replyRecPetCountTv = null;
        ImageView replyPetImage = null;
        ImageView replyRecSongLockImage = null;
        //个人状态-end
    }
}
