/*
 * Backs a ListView whose rows mix three element types: Record rows for chorus recordings,
 * SongItem2 rows for ordinary songs, and String rows for tip lines. getView picks the layout from
 * each element's runtime type. A tap on a row's right area passes through a permission helper to
 * onPlayStateChanged. That method stores the tapped element in selectedSong or selectedChorus and
 * sets chorusMode. Menu choices (onIndexSelected) and add-dialog confirmations later read those
 * shared fields, so a row must be tapped before any menu acts. The StateCallback methods start,
 * queue or cancel song downloads by row position and then refresh the list, and an advert loaded
 * on a background thread from the constructor feeds the non-local chorus menu.
 */
package app.ui.adapter2;

import app.listener.ResultCallback;
import app.listener.StateCallback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.LocalsongActivity;
import com.app.hero.ui.PlayActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.customview.RoundProgressBar;
import com.app.hero.ui.live.LiveRoomSaleStarActivity;
import com.app.hero.ui.player.kt.KSongDownloadActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;

import app.gift2.SongInfo2;

import app.ui.navigation.ChorusDownloadDialog;

import app.download2.AccountDbManager;
import app.download2.ChorusDownloader;
import app.download2.SongDownloadManager;
import app.download2.SongItemBinder;
import app.download2.SongStateListener;

import app.util2.ToastDialogHelper;
import app.util2.AppUtils;
import app.util2.PermissionUtils;
import app.util2.DataCacheUtil;
import app.util2.TimeUtils;
import app.util2.PrefsHelper;
import app.util2.CacheKeys;
import app.util2.SongFileUtils;

import app.live2.LiveRoomManager;

import app.order.SongEntry;

import app.pay.SongPayListener;
import app.pay.SongFetcher;

import app.image.ImageLoader;

import app.room.callback.SongRowClickListener;

import app.net.UrlConfig;

import app.emoji.bean.SongItem2;
import app.emoji.bean.ScanOptions;

import app.model.MediaItem;
import app.model.Record;

import app.legacy.LegacyBaseFragment;

import api.SocialApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 合唱列表，搜索结果就和普通歌曲
 */

@SuppressLint("UseSparseArrays")
public class SongListAdapter4 extends BaseAdapter implements StateCallback, IndexSelectListener {

    /**
     * Built in the constructor with the list view, this adapter as its StateCallback and both mode
     * flags. It binds the right-hand controls of cloud song rows and applies the busy, progress
     * and idle states pushed through showSongBusy, updateSongProgress and refreshSongStatus.
     */
    private SongItemBinder songActions;

    /**
     * 本地
     */
    private boolean localMode = false;

    /**
     * When true, a song that passes the ready check in startSingSong opens
     * LiveRoomSaleStarActivity instead of being added to the room's queue.
     */
    private boolean liveMode;


    /**
     * 选中的是跟唱还是普通歌曲
     */
    private boolean chorusMode;

    /**
     * 点歌数据
     */
    private SongItem2 selectedSong;

    /**
     * 跟唱数据
     */
    private  Record selectedChorus;

    /**
     * A single holder shared by every get*ItemView call. It is valid only for the row being bound
     * at that moment, so a click handler that needs the holder later must capture a local copy, as
     * the add-to-collection handler does.
     */
    private SongListAdapter4.ViewHolder holder;

    /**
     * Used to inflate rows, start activities and build dialogs; only this adapter's own
     * add-to-collection path checks it for null before use.
     */
    private Activity activity;


    /**
     * Elements may be Record, SongItem2 or String. The list is read directly by position, so a
     * position must be below the current size; only getCount and onPlayStateChanged check this.
     */
    private List<?> items;

    /**
     * Handed to each SongFetcher created in onBufferChanged.
     */
    private  SongPayListener shareCallback;

    /**
     * Installed as the callback of the collect dialog when getCollectMenu first builds it.
     */
    private SongStateListener singerSession;

    /**
     * Bound to the main looper so that the download start in onPositionChanged runs on the UI
     * thread.
     */
    private Handler mainHandler;
    /**
     * 点歌菜单
     */
    private IosListDialog chorusMenu;

    /**
     * 跟唱菜单
     */
    private IosListDialog advertMenu;

    /**
     * 唱聊管理弹框
     */
    private  ChorusDownloadDialog collectDialog;

    /**
     * 广告
     */
    private  SongEntry advert;

    /**
     * 搜索界面上的歌手搜索专用
     */
    public boolean singerSearchMode = false;
    /**
     * 点击的时候响应回调 回传SongItem2
     */
    private ResultCallback singerCallback;


    /**
     * True only when the adapter is in local mode, hosted by a LocalsongActivity, and
     * LiveRoomManager reported self-presenting at construction time. It is computed once, and when
     * true it turns each song row's button into an add-to-collection toggle.
     */
    private boolean localSearchMode;
    /**
     * Receives the row position when the song area of a row is tapped in local mode.
     */
    private  SongRowClickListener itemActionListener;



    /**
     * Clears every field first and then assigns the arguments. The last step starts the background
     * advert load, so advert stays null until that thread finishes; showChorusMenu tolerates this
     * by checking for null.
     */
    public SongListAdapter4(Activity activity, List<?> items, ListView listView, SongPayListener shareCallback, SongStateListener singerSession, boolean localMode, boolean liveMode, SongRowClickListener action) {
        this.selectedSong = null;
        this.selectedChorus = null;
        this.holder = null;
        this.activity = null;
        this.items = null;
        this.shareCallback = null;
        this.singerSession = null;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.chorusMenu = null;
        this.advertMenu = null;
        this.collectDialog = null;
        this.songActions=null;
        this.singerCallback = null;

        this.chorusMode = false;
        this.localMode = false;
        this.liveMode = false;
        this.activity = activity;
        this.items = items;
        this.localMode = localMode;
        this.liveMode=liveMode;
        this.shareCallback=shareCallback;
        this.singerSession=singerSession;
        this.itemActionListener=action;
        // Created after localMode and liveMode are assigned, so the binder receives the
        // constructor's values rather than the defaults.
        this.songActions=new SongItemBinder(listView,this,activity,localMode,liveMode);
        this.localSearchMode=false;
        // localSearchMode is set only when all three conditions hold. For example, a
        // LocalsongActivity in local mode while not self-presenting keeps it false and gets the
        // plain select button.
        if(localMode&&activity!=null){
            if(activity instanceof LocalsongActivity){
                if(LiveRoomManager.getInstance().isSelfPresenting()){
                    localSearchMode=true;
                }
            }
        }


        // Started last, so that every field loadAdvert touches has already been initialised.
        loadAdvertAsync();

    }


    /**
     * Used only for chorus rows in local mode. The view argument is ignored, and nothing happens
     * when no listener was given.
     */
    private void onPlayClick(int mPosition, View view) {
        if(this.itemActionListener!=null){
            this.itemActionListener.onSongRowClick(mPosition);
        }
    }

    /**
     * 歌手搜索点击，回传歌曲
     * @param songItem2
     * @param view
     */
    private void onSingerSearchClick(SongItem2 songItem2, View view) {
        // Reports the tapped song to the callback set through setResultCallback. With no callback
        // set, the tap is ignored.
        if (singerCallback != null) {
            singerCallback.onResult(songItem2);
        }
    }


    /**
     * 歌手搜索 歌手名点击跳转
     * @param songItem2
     * @param view
     */
    private void openSingerSpace(SongItem2 songItem2, View view) {
        // A song without a sourceId, or an adapter without an activity, leaves the tap without
        // effect.
        if (activity != null && songItem2.sourceId != null) {
            UserSpaceInfoActivity.launch(activity, songItem2.sourceId);
        }

    }

    /**
     * 添加到唱聊收藏
     * */
    private static void addSongToCollect(ViewHolder holder,SongItem2 songItem2, View view) {

        // Static and given the holder explicitly, because by tap time the shared holder field may
        // belong to another row. The row switches to the added look at once and the right area is
        // disabled so a second tap cannot add the song twice; getSongItemView rebuilds the same
        // look from findCollect when the row is bound again.
        holder.downBtn.setText("已添加");
        holder.downBtn.setBackgroundColor(Color.parseColor("#999999"));
        holder.rightLayout.setEnabled(false);
        // This is the app.model2 MediaItem, not the app.model MediaItem imported above. It copies
        // id, singer, album and status, with an empty extra and state 0, before being handed to
        // the collect manager.
        app.model2.MediaItem mediaItem=new app.model2.MediaItem();
        mediaItem.setSongId(songItem2.getSongId());
        mediaItem.setExtra("");
        mediaItem.setSinger(songItem2.getSinger());
        mediaItem.setAlbum(songItem2.getAlbum());
        mediaItem.setStatus(songItem2.getStatus());
        mediaItem.setState(0);
        LiveRoomManager.getInstance().getCollectManager().add(mediaItem);
    }

    /**
     * 选中回调
     *
     * @param mPosition
     * @param v
     */
    private void onSelectClick(int mPosition, View v) {
        // Song rows in local mode report their position to the same listener that chorus rows use.
        if(this.itemActionListener!=null){
            this.itemActionListener.onSongRowClick(mPosition);
        }
    }

    /**
     * 本地选择按钮点击，不做处理
     *
     * @param v
     */
    private static void onLocalSelectClick(View v) {

    }


    /**
     * 后台加载广告数据及图片
     */
    private void loadAdvert() {
        // Runs on the thread started by loadAdvertAsync and writes the advert field that
        // showChorusMenu later reads on the UI thread.
        DataCacheUtil cacheUtil = DataCacheUtil.INSTANCE;

        // The cached text is read from the same path that the network probe below is given, and
        // parsing yields null when there is no usable cached advert.
        String response = cacheUtil.readText(CacheKeys.AccountInfo.getSongListAdvertPath());
        advert = SocialApi.getInstance().parseAdvertDetail(response, null);//读取本地
        // A failed parse of the cache falls back to clearing the data directory and probing the
        // network.
        if (advert == null) {
            cacheUtil.clearDataDir();
            advert = SocialApi.getInstance().probeNetwork(CacheKeys.AccountInfo.getSongListAdvertPath());
        }
        if (advert == null) {
            cacheUtil.clearDataDir();
            advert = SocialApi.getInstance().probeNetwork(CacheKeys.AccountInfo.getSongListAdvertPath());
        }

        // The stored open time defaults to "2000-01-01" when absent, so a missing value always
        // counts as more than 3600 seconds old and triggers a refetch.
        String dataTime = TimeUtils.now();
        String oldOpenTime = PrefsHelper.getStringPref("KURO_OK_OPEN_TIME", "2000-01-01");
        // A refetch replaces the advert only when the network returns one, so a failed refresh
        // keeps the advert already loaded.
        if (TimeUtils.isSecondsElapsedAtLeast(oldOpenTime, dataTime, 3600)) {
            //超时后重新加载
            SongEntry fresh = SocialApi.getInstance().probeNetwork(CacheKeys.AccountInfo.getSongListAdvertPath());
            if (fresh != null) {
                advert = fresh;
                cacheUtil.clearDataDir();
            }
        }

        // The advert's title holds the image URL. The image is downloaded only when no file exists
        // at the path derived from that URL, so an image already on disk is reused.
        if (advert != null) {
            String picUrl = advert.title;
            if (picUrl != null && !"".equals(picUrl)) {
                String imagePath=cacheUtil.getPathByUrl(picUrl);
                if (!cacheUtil.fileExists(imagePath)) {
                    cacheUtil.clearDataDir();
                    cacheUtil.downloadAsync(picUrl,imagePath);
                }
            }
        }

    }




    /**
     * Swaps the backing list without notifying the list view; the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setItems(List<?> items) {
        this.items = items;
    }


    /**
     * This callback receives the song when the singer-search view of a row is tapped while
     * singerSearchMode is on.
     */
    public void setResultCallback(ResultCallback callback) {
        this.singerCallback = callback;
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw element; callers cast it according to the type checks in getView and
        // loadIcon.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves, so they are not stable when the list is replaced.
        return position;
    }

    /**
     * One holder class serves two layouts. Song and chorus rows fill titleView and the related
     * fields, while tip rows fill only tipLayout, textView and moreTextView. The null or non-null
     * titleView is how each get*ItemView tells whether a recycled view has the right layout.
     */
    private class ViewHolder {
        /**
         * 歌曲图标
         */
        ImageView iconView;

        /**
         * 标题
         */
        TextView titleView;

        /**
         * 歌手名
         */
        TextView timeView;

        /**
         * 右边部分
         */
        View rightLayout;

        /**
         * 操作按钮
         */
        Button downBtn;
        /**
         * 下载进度条
         */
        RoundProgressBar progressBar;
        /**
         * VIP标志
         */
        ImageView vipTagView;
        /**
         * 歌曲类型标志
         */
        ImageView songTypeView;
        /**
         * 歌词标志
         */
        ImageView lrcView;
        /**
         * tip
         */
        View tipLayout;
        /**
         * Shows the tip string for every tip row that does not contain the "more" tag.
         */
        TextView textView;
        /**
         * Shown instead of tipLayout when the tip string contains the song_more_tag resource text.
         */
        TextView moreTextView;

        /**
         * 歌曲部分
         */
        RelativeLayout songLayout;

        /**
         * 广告
         */
        FrameLayout madAdLayout;
        FrameLayout mobAdLayout;
        /**
         * Advert container of a song row, hidden in local mode.
         */
        RelativeLayout rlAdLayout = null;

        /**
         * 广告
         */
        FrameLayout madAdFrame;
        /**
         * mob广告层
         */
        FrameLayout mobAdFrame;

        /**
         * Same rl_ad view as rlAdLayout, but looked up for chorus rows. It is hidden in local
         * mode.
         */
        RelativeLayout rlAdLayoutAlt = null;

        /**
         * 歌手层
         */
        LinearLayout singerLayout;
        /**
         * Visible in singerSearchMode, and also for status -1 songs that have both a duration and
         * an album.
         */
        ImageView singerIconView;

        /**
         * Hidden on every bind and shown only for status -1 songs that have both a duration and an
         * album.
         */
        ImageView searchMusicIcon;
        /**
         * Visible and clickable only in singerSearchMode, where a tap reports the song through
         * singerCallback.
         */
        View singerSearchView;



    }




    @Override
    public int getCount() {
        // A null list yields zero rows, so the list view never calls getView before setItems or
        // the constructor supplies a list.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    /**
     * 按数据类型生成对应的条目视图
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Record is tested first, then SongItem2, then String. Elements of any other type get no
        // row built and the incoming convertView is returned unchanged.
        if (items.get(position) instanceof Record) {
            //跟唱
            convertView = getChorusItemView(position, convertView);
        } else if (items.get(position) instanceof SongItem2) {
            //普通歌曲
            convertView = getSongItemView(position, convertView);
        } else if (items.get(position) instanceof String) {
            convertView = getTipItemView(position, convertView);
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Download and state callbacks can arrive on worker threads, while BaseAdapter observers
        // must be told on the main thread. Off the main thread, the super call is posted and the
        // method returns, so the refresh happens later rather than before this call returns.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            HeroApplication.postToMainThread(() -> super.notifyDataSetChanged());
            return;
        }
        super.notifyDataSetChanged();
    }

    /**
     * Binds a Record row into the shared holder and wires its right area to onItemButtonClick.
     */
    private View getChorusItemView(int position, View convertView) {

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        }
        // A new view is inflated when none is recycled, or when the recycled one carries a tip-row
        // holder, which has no titleView.
        if ((convertView == null) || (holder != null && holder.titleView == null)) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.song_list_item, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iconView);
            holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
            holder.timeView = (TextView) convertView.findViewById(R.id.timeView);
            holder.rightLayout = convertView.findViewById(R.id.rightLayout);
            holder.downBtn = (Button) convertView.findViewById(R.id.downBtn);
            holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar);
            holder.vipTagView = (ImageView) convertView.findViewById(R.id.vipTagView);
            holder.songTypeView = (ImageView) convertView.findViewById(R.id.songTypeView);
            holder.madAdFrame = (FrameLayout) convertView.findViewById(R.id.madAdLayout);
            holder.mobAdFrame = (FrameLayout) convertView.findViewById(R.id.mobAdLayout);
            holder.rlAdLayoutAlt = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
            holder.songLayout = (RelativeLayout) convertView.findViewById(R.id.songLayout);
            convertView.setTag(holder);
        }

        final Record record = (Record) items.get(position);

        loadIcon(holder.iconView, position);

        // A record with pageNumber 6 gets the no-tone title colour; every other value gets black.
        if (record.pageNumber == 6) {
            holder.titleView.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_title_no_tone));
        } else {
            holder.titleView.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_title_black));
        }
        // 标题
        holder.titleView.setText(record.lyricUrl);

        // The subtitle shows record.cover, while the title above shows record.lyricUrl.
        holder.timeView.setText(record.cover);


        holder.songTypeView.setVisibility(View.VISIBLE);
        holder.songTypeView.setImageResource(R.drawable.song_chorus);

        // Chorus rows never show the VIP tag or a progress ring; only the button is visible.
        holder.vipTagView.setVisibility(View.INVISIBLE);
        holder.progressBar.setVisibility(View.GONE);
        holder.downBtn.setVisibility(View.VISIBLE);

        // The same isDownloadComplete check on record.title decides, in onPlayStateChanged,
        // whether a tap opens the menu or starts a download. So a row labelled sing leads to the
        // menu, and a row labelled download leads to a download.
        if (ChorusDownloader.getInstance().isDownloadComplete(record.title)) {
            holder.downBtn.setBackgroundResource(R.drawable.song_sing_bg);
            holder.downBtn.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_white));
            holder.downBtn.setText(R.string.song);
        } else {
            holder.downBtn.setBackgroundResource(R.drawable.song_down_bg);
            holder.downBtn.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_black));
            holder.downBtn.setText(R.string.download_str);
        }

        // 按钮点击事件
        holder.rightLayout.setOnClickListener((View v) -> onItemButtonClick(position, v));


        // In local mode the advert area is hidden and a tap on the song area is forwarded to
        // itemActionListener.
        if (localMode) {
            // 隐藏广告
            if (holder.rlAdLayoutAlt != null) {
                holder.rlAdLayoutAlt.setVisibility(View.GONE);
            }

            // 右边布局
            holder.songLayout.setOnClickListener((View v) -> onPlayClick(position, v));
        }

        return convertView;
    }

    /**
     * 加载icon
     * @param iconView
     * @param mPosition
     */
    private void loadIcon(ImageView iconView, int mPosition) {

        // 设置图标
        if (items.get(mPosition) instanceof SongItem2) {
            SongItem2 item = (SongItem2) getItem(mPosition);
            // A null or empty album id skips loading and shows the default song icon.
            if (item.getAlbumId()!= null&& item.getAlbumId().length() > 0) {
                // The disk cache path comes from the song key, so two songs sharing a key share a
                // cached image.
                String imageCachePath=new StringBuffer(DataCacheUtil.INSTANCE.getDataDirPath(item.getSongKey())).toString();
                String selectUrl = "";
                // For status -1 the album id is used as a complete URL. For any other status it is
                // appended to iconBase; for example, album id "123" becomes iconBase + "123".
                if (item.getStatus() == -1) {
                    //网络歌曲
                    ImageLoader.loadWithPlaceholder(iconView, item.getAlbumId(), imageCachePath, R.drawable.song_default_icon);
                } else {
                    selectUrl = UrlConfig.getInstance().iconBase + item.getAlbumId();
                    ImageLoader.loadWithPlaceholder(iconView, selectUrl, imageCachePath, R.drawable.song_default_icon);
                }

            } else {
                // 默认图标
                iconView.setImageResource(R.drawable.song_default_icon);
            }
        } else if (items.get(mPosition) instanceof Record) {
            Record temp = (Record) getItem(mPosition);
            // The disk path is derived from the same string used as the URL, so the image for each
            // URL is cached once.
            String diskPath=DataCacheUtil.INSTANCE.getAppImagePath(temp.lyric);
            ImageLoader.loadWithPlaceholder(iconView, temp.lyric, diskPath, R.drawable.user_default_icon);
        }
    }



    /**
     * Binds a SongItem2 row: title, subtitle, type badge, icon and right-hand button. The button
     * follows one of three modes, depending on local search, local selection or the cloud binder.
     */
    private View getSongItemView(int position, View convertView) {
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        }
        // A view built by getChorusItemView is also re-inflated here, because that method never
        // looks up iv_lrc and so leaves lrcView null.
        if ((convertView == null)
                || (holder != null && holder.titleView == null)
                || (holder != null && holder.lrcView == null)
                ) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.song_list_item, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iconView);
            holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
            holder.timeView = (TextView) convertView.findViewById(R.id.timeView);
            holder.rightLayout = convertView.findViewById(R.id.rightLayout);
            holder.downBtn = (Button) convertView.findViewById(R.id.downBtn);
            holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar);
            holder.vipTagView = (ImageView) convertView.findViewById(R.id.vipTagView);
            holder.songTypeView = (ImageView) convertView.findViewById(R.id.songTypeView);
            holder.lrcView = (ImageView) convertView.findViewById(R.id.iv_lrc);


            holder.madAdLayout = (FrameLayout) convertView.findViewById(R.id.madAdLayout);
            holder.mobAdLayout = (FrameLayout) convertView.findViewById(R.id.mobAdLayout);
            holder.rlAdLayout = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
            holder.songLayout = (RelativeLayout) convertView.findViewById(R.id.songLayout);

            holder.singerLayout = (LinearLayout) convertView.findViewById(R.id.singerLayout);

            holder.singerIconView = (ImageView) convertView.findViewById(R.id.search_singer_iv);
            holder.searchMusicIcon = (ImageView) convertView.findViewById(R.id.search_music_iv);
            holder.singerSearchView = convertView.findViewById(R.id.search_singer_view);


            convertView.setTag(holder);
        }
        final SongItem2 song = (SongItem2) items.get(position);

        holder.titleView.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_title_black));
        // The title line shows the value returned by getSinger().
        holder.titleView.setText(song.getSinger());

        // Reset on every bind because recycled rows may still show the icon from an earlier status
        // -1 song.
        holder.searchMusicIcon.setVisibility(View.GONE);

        if (singerSearchMode) {
            holder.singerIconView.setVisibility(View.VISIBLE);
            holder.singerSearchView.setVisibility(View.VISIBLE);
            holder.singerSearchView.setOnClickListener((View view) -> onSingerSearchClick(song,view));
        } else {
            holder.singerIconView.setVisibility(View.GONE);
            holder.singerSearchView.setVisibility(View.GONE);
        }


        // The singer area's listener is cleared on every bind and set again only in the status -1
        // branch, so a recycled row never keeps an earlier song's jump.
        holder.singerLayout.setOnClickListener(null);
        holder.singerLayout.setClickable(false);
        // Status 1 with a non-blank cover URL shows album + coming_from + cover URL. Status -1
        // shows "duration|album", or an empty string if either is null. Every other case shows the
        // album; for example, status -1 with duration "03:20" and album "A" gives "03:20|A".
        if (song.getStatus() == 1 && song.getCoverUrl() != null
                && song.getCoverUrl().trim().length() > 0) {
            holder.timeView.setText(song.getAlbum() + AppUtils.getStringRes(R.string.coming_from) + song.getCoverUrl());
        } else if (song.getStatus() == -1) {
            if (song.getDuration() != null && song.getAlbum() != null) {
                holder.searchMusicIcon.setVisibility(View.VISIBLE);
                holder.singerIconView.setVisibility(View.VISIBLE);
                holder.timeView.setText(song.getDuration() + "|" + song.getAlbum());
                holder.singerLayout.setOnClickListener((View view) -> openSingerSpace(song,view));
            } else {
                holder.timeView.setText("");
            }
        } else {
            String album = song.getAlbum();
            holder.timeView.setText(album);
        }


        // 加载图标
        loadIcon(holder.iconView, position);
        // Badge by status: 1 shows the net icon, 2 the chorus icon and 5 another mark. Status 3
        // shows nothing, and any other status shows only the lyric badge, and only when state
        // equals 6.
        if (song.getStatus() == 1) {
            holder.songTypeView.setVisibility(View.VISIBLE);
            holder.lrcView.setVisibility(View.GONE);
            holder.songTypeView.setImageResource(R.drawable.song_net);
        } else if (song.getStatus() == 2) {
            holder.songTypeView.setVisibility(View.VISIBLE);
            holder.lrcView.setVisibility(View.GONE);
            holder.songTypeView.setImageResource(R.drawable.song_chorus);
        } else if (song.getStatus() == 5) {
            holder.songTypeView.setVisibility(View.VISIBLE);
            holder.lrcView.setVisibility(View.GONE);
            holder.songTypeView.setImageResource(R.drawable.youtube_normal_mark);
        } else if (song.getStatus() == 3) {
            holder.songTypeView.setVisibility(View.GONE);
            holder.lrcView.setVisibility(View.GONE);
        } else {
            holder.songTypeView.setVisibility(View.GONE);
            if (holder.lrcView != null) {
                if (song.getState() == 6) {
                    holder.lrcView.setVisibility(View.VISIBLE);
                } else {
                    holder.lrcView.setVisibility(View.GONE);
                }
            }
        }

        // Button modes are checked in order: local search comes first, then local mode inside
        // LocalsongActivity, and otherwise the cloud binder handles the row.
        if (localSearchMode) {
            //查询是否已添加
            holder.downBtn.setVisibility(View.VISIBLE);
            holder.vipTagView.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            // A song with a null id is never looked up and always shows the enabled add button.
            if(song.getSongId()!=null&&LiveRoomManager.getInstance().getCollectManager().findCollect(song.getSongId())!=null){
                holder.downBtn.setText("已添加");
                holder.downBtn.setBackgroundColor(Color.parseColor("#999999"));
                holder.rightLayout.setEnabled(false);
            }else{
                holder.downBtn.setBackgroundColor(Color.parseColor("#F6314C"));
                holder.downBtn.setText("添加");
                holder.rightLayout.setEnabled(true);
            }
            holder.downBtn.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_white));
            // Captured so that the click updates this row's views even after the shared holder
            // field moves on to another row.
            ViewHolder currentHolder = holder;
            currentHolder.rightLayout.setOnClickListener((View view) -> addSongToCollect(currentHolder,song,view));
        } else if (localMode && activity != null && activity instanceof LocalsongActivity) {
            holder.downBtn.setVisibility(View.VISIBLE);
            holder.vipTagView.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.downBtn.setText("选择");
            holder.downBtn.setBackgroundResource(R.drawable.song_sing_bg);
            holder.downBtn.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_white));
            holder.rightLayout.setEnabled(true);
            holder.rightLayout.setOnClickListener((View view) -> onLocalSelectClick(view));
        } else {
            // The binder receives the position and reports user actions back through this
            // adapter's StateCallback methods with that same position.
            songActions.bindCloudItem(holder.rightLayout, holder.downBtn, holder.progressBar, holder.vipTagView, song, position);
        }
        // Local mode also hides the advert and routes song-area taps to onSelectClick.
        if (localMode) {
            // 隐藏广告
            if (holder.rlAdLayout != null) {
                holder.rlAdLayout.setVisibility(View.GONE);
            }

            // 右边布局
            holder.songLayout.setOnClickListener((View v) -> onSelectClick(position, v));
        }

        return convertView;
    }


    /**
     * 右侧按钮点击事件
     * @param view
     * @param rightPosition
     */
    private void onItemButtonClick(int rightPosition, View view) {
        // The item action is not run directly but handed to PermissionUtils.launchOrRun as a
        // deferred call. That call reaches onPlayStateChanged with the same position.
        PermissionUtils.launchOrRun(activity, () -> onDeferredItemClick(rightPosition));
    }

    /**
     * Kept separate so that the lambda above captures only the position.
     */
    private void onDeferredItemClick(int rightPosition) {
        onPlayStateChanged(rightPosition);
    }


    /**
     * 辅助提示视图
     *
     * @param position
     * @param convertView
     * @return
     */
    private View getTipItemView(int position, View convertView) {
        // Binds a String row using the tip layout, whose holder fills only the tip fields.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        }
        // The check is the reverse of the song rows': a recycled holder with a titleView came from
        // a song or chorus layout and cannot be reused for a tip.
        if ((convertView == null) || (holder != null && holder.titleView != null)) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.song_list_item_result_from_web_tag, null);
            holder.tipLayout = convertView.findViewById(R.id.tipLayout);
            holder.textView = (TextView) convertView.findViewById(R.id.textView);
            holder.moreTextView = (TextView) convertView.findViewById(R.id.moreTextView);
            convertView.setTag(holder);
        }

        String str = (String) items.get(position);
        // A string containing the "more" tag shows only moreTextView. A string equal to
        // song_from_system shows its text with tipLayout hidden, and any other string shows
        // tipLayout.
        if (str.contains(AppUtils.getStringRes(R.string.song_more_tag))) {
            holder.tipLayout.setVisibility(View.GONE);
            holder.moreTextView.setVisibility(View.VISIBLE);

            holder.moreTextView.setText(str);
        } else {
            if (AppUtils.getStringRes(R.string.song_from_system).equals(str)) {
                holder.tipLayout.setVisibility(View.GONE);
            } else {
                holder.tipLayout.setVisibility(View.VISIBLE);
            }
            holder.moreTextView.setVisibility(View.GONE);

            holder.textView.setText(str);
        }
        return convertView;
    }

    /**
     * Relies on chorusMode and on selectedSong or selectedChorus, which onPlayStateChanged sets
     * just before calling this through checkAndShowMenu.
     */
    private void showChorusMenu() {
        // 图标选择菜单
        boolean advertMenuVisible = false;
        if (localMode) {
            if (chorusMode) {
                // 添加跟唱
                showAddSongDialog(0);
            } else {
                // The sing-or-chorus menu is offered only in rooms that allow chorus and only for songs
                // with status 0 or 4. Every other song is added directly.
                if (LiveRoomManager.getInstance().isChorusEnabled()&&(selectedSong.getStatus()==0||selectedSong.getStatus()==4)) {
                    // Built once and reused; the option ids 1 and 2 come back through
                    // onIndexSelected.
                    if (chorusMenu == null) {
                        chorusMenu = new IosListDialog(activity, this);
                        ArrayList<ScanOptions> items = new ArrayList<>();
                        items.add(new ScanOptions(1, AppUtils.getStringRes(R.string.song_sing)));
                        items.add(new ScanOptions(2, AppUtils.getStringRes(R.string.live_chorus)));
                        chorusMenu.setItems(items);
                    }
                    chorusMenu.show();
                } else {
                    // 添加单曲
                    showAddSongDialog(0);
                }
            }
        } else {
            // The advert goes into the menu when the stored int under the key, which defaults to
            // advert.sortIndex, is positive. For example, with nothing stored and a sortIndex of 2
            // the advert is shown, and with a sortIndex of 0 it is not.
            if (advert != null && PrefsHelper.getIntPref("ADVERT_SHOW_TIME", advert.sortIndex) > 0) {
                advertMenuVisible = true;
            }
            if (chorusMode) {
                // Built once and reused. onIndexSelected maps option 3 to action 8 and option 4 to
                // action 7.
                if (advertMenu == null) {
                    advertMenu = new IosListDialog(activity, this);
                    ArrayList<ScanOptions> items = new ArrayList<>();
                    items.add(new ScanOptions(3, AppUtils.getStringRes(R.string.play_chorus)));
                    items.add(new ScanOptions(4, AppUtils.getStringRes(R.string.part_chorus)));
                    advertMenu.setItems(items);
                }

                if (advertMenuVisible) {
                    // 显示广告
                    advertMenu.showAdvert(advert);
                }

                // Shown whether or not the advert was attached.
                advertMenu.show();
            } else {
                // 播放单曲
                handleSongAction(3);
            }
        }
    }

    /**
     * 用跟唱记录加入点歌
     * @param whichButton
     */
    private void singWithRecord(Record record, int whichButton) {
        // Looks up the downloaded MediaItem by the record's title. A ready item is queued with the
        // current user's nickname and avatar. An item that is not ready is removed from the chorus
        // downloads and the list is refreshed, so the row falls back to its download button.
        if (record != null) {
            MediaItem mediaItem=ChorusDownloader.getInstance().getSong(record.title);
            if (LiveRoomManager.getInstance().checkSongReady(mediaItem)) {
                // The SongInfo2 constructor arguments are positional, and whichButton carries the
                // index passed to showAddSongDialog.
                SongInfo2 info=new SongInfo2(
                        mediaItem.getTitle(),
                        mediaItem.getLyricUrl(),
                        null,
                        AccountDbManager.getInstance().getNickName(AccountDbManager.getInstance().getCurrentUserId()),
                        AccountDbManager.getInstance().getHeadUrl(AccountDbManager.getInstance().getCurrentUserId()),
                        mediaItem.getTotalCount(),
                        mediaItem.getPageNumber(),
                        null,
                        whichButton,
                        mediaItem.getLyric(),
                        mediaItem.getServerUrl(),
                        mediaItem.getArtist());
                LiveRoomManager.getInstance().addSong(activity,info);
            } else {
                ChorusDownloader.getInstance().removeSong(mediaItem.getTitle());
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 按操作类型打开播放或下载界面
     * @param action
     */

    private void handleSongAction(int action) {
        // Action codes: 3 (play) and 6 (chorus) open KSongDownloadActivity with selectedSong, 8
        // plays the downloaded chorus, and 7 opens the chorus download. Any other code does
        // nothing, and every code first needs SongFileUtils.checkStorageForSong to pass.
        if (SongFileUtils.checkStorageForSong(selectedSong, selectedChorus, action)) {
            if (action != 3 && action != 6) {
                if (action == 7 || action == 8) {
                    if (action == 8) {
                        // Action 8 expects selectedChorus to be already downloaded, which
                        // onPlayStateChanged ensures by opening the menu only for completed
                        // downloads.
                        MediaItem mediaItem = ChorusDownloader.getInstance().getSong(selectedChorus.title);
                        PlayActivity.start(activity,mediaItem.toDownloadItem(),null,action);
                    } else {
                        KSongDownloadActivity.Launcher.openSong(selectedChorus, activity);
                    }
                }
            } else {
                // 播放或者跟唱
                KSongDownloadActivity.Launcher.openWithMode(action, selectedSong, activity);
            }
        }
    }

    /**
     * 获取收藏对话框
     *
     * @return
     */
    private ChorusDownloadDialog getCollectMenu() {
        // Created lazily and reused, so singerSession is attached only once.
        if (collectDialog == null) {
            collectDialog = new ChorusDownloadDialog(activity);
            collectDialog.setCallback(singerSession);
        }

        return collectDialog;
    }




    /**
     * 下载歌曲
     *
     * @param position
     * @param playAfterDownload
     */
    private void downloadSong(int position, boolean playAfterDownload) {
        // Shared by the play-after-download path and the plain download path; playAfterDownload
        // travels to both the queue insert and the task switch.
        SongItem2 song = (SongItem2) items.get(position);
        if (song == null) {
            ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
            return;
        }
        // 历史记录
        if (!playAfterDownload) {
            // Only plain downloads update history, using the song's rank and album as the recorded
            // name.
            recordSingerStar(song.getRank(), song.getAlbum());
        }
        // 插入未下载
        SongDownloadManager.getInstance().insertUndownTask( song.toInfo(), playAfterDownload);
        // While another download runs and no live singing is active, the song is marked queued
        // (source type 2). Otherwise it is marked started (1) and switched to at once, so live
        // singing always takes the current slot.
        if (SongDownloadManager.getInstance().downloading && (!LiveRoomManager.isLiveSinging())) {
            // 排队
            song.setSourceType(2);
        } else {
            // 开始下载
            song.setSourceType(1);
            SongDownloadManager.getInstance().switchTask(song, playAfterDownload);
        }

        // Called so the row redraws with the new source type.
        notifyDataSetChanged();
    }

    @Override
    public void onIndexSelected(int index) {
        // Options 1 and 2 come from the sing menu, and options 3 and 4 from the chorus menu. In
        // local mode, option 1 adds a single song with index 0 and option 2 adds a chorus with
        // index 1; otherwise they play with action 3 or chorus with action 6.
        switch (index) {
            case 1:
                if (localMode) {
                    showAddSongDialog(0);
                } else {
                    // 播放
                    handleSongAction(3);
                }
                break;
            case 2:
                // 添加跟唱
                if (localMode) {
                    showAddSongDialog(1);
                } else {
                    // 跟唱
                    handleSongAction(6);
                }
                break;
            case 3:
                handleSongAction(8);
                break;
            case 4:
                handleSongAction(7);
                break;
            default:
                break;
        }
    }

    /**
     * 刷新点歌的icon
     * @param song
     */
    public void refreshSongStatus( SongItem2 song) {
        // Resets the row to idle, and while live singing also tries at once to queue the song with
        // button index 0.
        songActions.showIdle(song);
        if (LiveRoomManager.isLiveSinging()) {
            startSingSong(song, 0);
        }
    }

    /**
     * 播点歌
     * 播唱歌
     * @param poi
     */
    @Override
    public void onPlayStateChanged(int poi) {
        // A position at or beyond the list size is ignored.
        if (items != null &&  poi < items.size()) {
            // A song while live singing, unless its status is 3, is downloaded with
            // play-after-download. Every other song opens the menu.
            if (items.get(poi) instanceof SongItem2) {
                selectedSong = (SongItem2) items.get(poi);//获取歌
                chorusMode = false;
                // 直播中
                if (LiveRoomManager.isLiveSinging() && selectedSong.getStatus() != 3) {
                    // 下载歌曲
                    downloadSong(poi, true);
                } else {
                    // 显示菜单
                    checkAndShowMenu();
                }
            } else if (items.get(poi) instanceof Record) {
                // A completed chorus download opens the menu. Otherwise local mode adds the record
                // to the collect dialog and non-local mode opens the chorus download page with
                // action 7.
                selectedChorus = (Record) items.get(poi);
                chorusMode = true;

                if (ChorusDownloader.getInstance().isDownloadComplete(selectedChorus.title)) {
                    checkAndShowMenu();
                } else if (localMode) {
                    getCollectMenu().addSong(selectedChorus);
                } else {
                    handleSongAction(7);
                }
            } else if (items.get(poi) instanceof LegacyBaseFragment) {
                selectedChorus = (Record) items.get(poi);
                chorusMode = true;

                if (ChorusDownloader.getInstance().isDownloadComplete(selectedChorus.title)) {
                    // 显示菜单
                    checkAndShowMenu();
                } else if (localMode) {
                    getCollectMenu().addSong(selectedChorus);
                } else {
                    handleSongAction(7);
                }
            }
        }
    }

    @Override
    public void onBufferChanged(int mPosition) {
        // Expects a SongItem2 at this position and opens a fetcher with type 1 and the song's key.
        SongItem2 songItem2 = (SongItem2) items.get(mPosition);
        SongFetcher fetcher=new SongFetcher(activity, this.shareCallback);
        fetcher.openBrowser(1, songItem2.toKey(),0);

    }

    @Override
    public void onPositionChanged(int mPosition) {
         // Nothing happens when storage is unavailable.
         if (!DataCacheUtil.INSTANCE.checkStorageAvailable()) {
             return;
         }

         // 直接下载
         SongItem2 song = (SongItem2) items.get(mPosition);
         if (song == null) {
             ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
             return;
         }

         // 下载列表
         mainHandler.post(new Runnable() {
             @Override
             public void run() {
                 // Posted to the main handler, so the task starts after this method returns.
                 SongDownloadManager.getInstance().startTask(song);
             }
         });

         // The source type is set and the list refreshed before the posted task runs, so the row
         // shows downloading right away.
         song.setSourceType(1);
         notifyDataSetChanged();
    }

    @Override
    public void onDurationChanged(int mPosition) {
        // Plain download without playing, which also records the singer history.
        if (!DataCacheUtil.INSTANCE.checkStorageAvailable()) {
            return;
        }

        // 点歌
        downloadSong(mPosition, false);
    }

    @Override
    public void onModeChanged(int mPosition) {
        // A song already downloaded is left unchanged. Otherwise a successful cancel marks it
        // cancelled (3), and a failed cancel resets it to 0.
        SongItem2 song = (SongItem2) items.get(mPosition);
        if (SongDownloadManager.getInstance().isSongDowned(song.getSongId())) {
            return;
        }

        if (SongDownloadManager.getInstance().cancelDownload(song.getSongId())) {
            // 取消
            song.setSourceType(3);
        } else {
            song.setSourceType(0);
        }
        notifyDataSetChanged();
    }

    /**
     * 歌曲正忙
     * @param song
     */
    public void showSongBusy(SongItem2 song) {
        // Forwards to the binder, which owns the row's busy display.
        songActions.showBusy(song);
    }

    /**
     * 进度更新
     *
     * @param song
     * @param progress
     */
    public void updateSongProgress(SongItem2 song, int progress) {
        // The progress value goes straight to the binder without any range check here.
        songActions.updateProgress(song, progress);
    }

    private void loadAdvertAsync() {
        // Runs the cache read and network probes on a plain new thread, off the UI thread.
        new Thread(() -> loadAdvert()).start();
    }

    /**
     * 确认添加后按选中类型加入点歌
     * @param position
     * @param dlg
     * @param which
     */
    private void onAddDialogChoice(int position, DialogInterface dlg, int which) {
        // The index given to showAddSongDialog (0 for single, 1 for chorus) becomes the button
        // index; the dialog and which arguments are not used.
        if (chorusMode) {
            singWithRecord(selectedChorus, position);
        } else {
            startSingSong(selectedSong, position);
        }
    }


    private void showAddSongDialog(int poi) {
        // The add only happens through the callback passed to the storage permission request.
        PermissionUtils.requestStoragePermission(PermissionUtils.PermissionScene.KLive_AddSong,(DialogInterface dialog, int which) -> onAddDialogChoice(poi, dialog, which));
    }

    /**
     * 显示菜单
     */
    private void checkAndShowMenu() {
         // Only forwards to showChorusMenu.
         showChorusMenu();
    }

    /**
     * 歌曲可用时加入点歌，否则移除下载并重置状态
     *
     * @param song
     * @param singleButton
     */
    private void startSingSong(SongItem2 song, int singleButton) {
        // A song that fails the ready check has its download task removed and its source type
        // reset to 0, so the row goes back to its undownloaded state.
        if (LiveRoomManager.getInstance().checkSongReady(song)) {
            if (liveMode) {
                LiveRoomSaleStarActivity.start(activity, song);
            } else {
                String currentId = AccountDbManager.getInstance().getCurrentUserId();
                String sourceId = "";
                //歌曲信息
                if (song.getStatus() == -1 && song.sourceId != null && song.sourceId.trim().length() > 0) {
                     sourceId = song.sourceId;
                }
                SongInfo2 singSong = new SongInfo2(song.getSongId(),
                        song.getSinger(),
                        song.getSongHash(),
                        AccountDbManager.getInstance().getNickName(currentId),
                        AccountDbManager.getInstance().getHeadUrl(currentId),
                        song.getStatus(),
                        song.getState(),
                        null,
                        singleButton,
                        song.getAlbumId(),
                        song.getAlbum(),
                        sourceId);
                // Status 5 songs carry extra video fields that the constructor does not take, so
                // they are copied one by one.
                if (song.getStatus() == 5) {
                    singSong.youtubeVideoId = (song.youtubeVideoId);
                    singSong.youtubeTitle = (song.youtubeTitle);
                    singSong.youtubeChannel =(song.youtubeChannel);
                    singSong.youtubeUrl =(song.youtubeUrl);
                    singSong.youtubeDuration =(song.youtubeDuration);
                    singSong.youtubeCover =(song.youtubeCover);
                    singSong.youtubeLyric =(song.youtubeLyric);
                }
                LiveRoomManager.getInstance().addSong(activity, singSong);
            }
        } else {
            // 移除下载
            SongDownloadManager.getInstance().removeTask(song.getSongId());
            // 重置
            song.setSourceType(0);
            notifyDataSetChanged();
        }
    }


    /**
     * 记录点过的歌手，最新的放在最前
     */
    private void recordSingerStar(int rank, String singer) {
        // Only ranks up to 3 keep a history. Each rank has its own preference string of the form
        // "#A#B#", newest first.
        if (rank > 3) {
            return;
        }
        // 查询
        String value = PrefsHelper.getStringPref("KURO_OK_QUERY_SINGER_STAR" + rank, null);
        if (value != null && value.trim().length() > 0) {
            // A name already present is moved to the front. For example, "#B#C#" with "C" becomes
            // "#B#" after the replace and then "#C#B#"; a new name "A" on "#B#C#" gives "#A#B#C#",
            // and an empty history gives "#A#".
            if (value.contains("#" + singer + "#")) {
                value = value.replace("#" + singer + "#", "#");
                value = "#" + singer + value;
            } else {
                value = "#" + singer + value;
            }
        } else {
            value = "#" + singer + "#";
        }

        // 保存
        PrefsHelper.putStringPref("KURO_OK_QUERY_SINGER_STAR" + rank, value);

        // Trimming re-reads the value just saved.
        trimSingerStars(rank);
    }

    /**
     * Splits the string on '#' and drops blank parts. It rewrites the preference only when more
     * than 20 names remain.
     */
    private void trimSingerStars(int rank) {
        String value = PrefsHelper.getStringPref("KURO_OK_QUERY_SINGER_STAR" + rank, null);
        ArrayList<String> dataList = null;

        if (value != null && value.trim().length() > 0) {
            String[] datas = value.split("#");

            // 集合
            dataList = new ArrayList<>();
            if (datas != null && datas.length > 0) {
                for (int i = 0; i < datas.length; ++i) {
                    if (datas[i].trim().length() > 0) {
                        dataList.add(datas[i]);
                    }
                }
            }
        }
        // 只保留前20条
        if (dataList != null && dataList.size() > 20) {
            // 修剪
            value = "#";
            // Keeps the first 20 names, which are the newest; with 21 stored, the oldest is
            // dropped and the result is "#n1#…#n20#".
            for (int i = 0; i < 20; ++i) {
                value += dataList.get(i) + "#";
            }

            PrefsHelper.putStringPref("KURO_OK_QUERY_SINGER_STAR" + rank, value);
        }
    }

}
