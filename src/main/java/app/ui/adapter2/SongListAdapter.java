/*
 * Adapter for a sticky-header list whose rows can be message strings, SongItem2, TrackDetail,
 * MediaItem (chorus user) or SongBuilder items, each drawn by its own bind method into one shared
 * row layout. A row tap goes onPlayStateChanged → onItemClicked → playAtPosition, which either
 * queues a download or offers sing/chorus. The choice then goes onIndexSelected →
 * showAddSongDialog → storage permission → onAddSongConfirm → singSong or handleRoomEntry, which
 * hands a SongInfo2 to LiveRoomManager. The confirm step reads selectedItem, selectedUser and
 * userListMode, so a click must have set them first. Download callbacks write per-item state codes
 * (fileSize or sourceType) and then call notifyDataSetChanged, which moves off-main-thread calls
 * onto the main thread.
 */
package app.ui.adapter2;

import app.listener.ItemLongPressListener;
import app.listener.IndexCallback;
import app.listener.ResultCallback;
import app.listener.StateCallback;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;

import android.app.Activity;
import android.content.DialogInterface;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.customview.RoundProgressBar;
import com.app.hero.ui.live.LiveRoomSaleStarActivity;

import app.emoji.bean.ScanOptions;
import app.emoji.bean.SingerRank;
import app.emoji.bean.SongBuilder;
import app.emoji.bean.SongItem2;
import app.emoji.bean.TrackDetail;

import app.model.MediaItem;
import app.model.Record;

import app.gift2.SongInfo2;

import app.ui.navigation.ChorusDownloadDialog;

import app.download2.AccountDbManager;
import app.download2.ChorusDownloader;
import app.download2.SongDownloadManager;
import app.download2.SongItemBinder;
import app.download2.SongListManager;
import app.download2.SongStateListener;
import app.download2.SongWrapper;

import app.pay.SongFetcher;
import app.pay.SongPayListener;

import app.live2.LiveRoomManager;

import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.PermissionUtils;
import app.util2.ToastDialogHelper;

import app.net.UrlConfig;
import app.image.ImageLoader;
import app.talent.widget.HorizontalScrollAdapter;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 歌曲列表Adapter
 *
 */
public class SongListAdapter extends BaseAdapter implements StateCallback, IndexSelectListener, StickyListHeadersAdapter {
    /**
     * Fixed at construction and also handed to SongItemBinder. In singSong, when true and the song
     * is ready, LiveRoomSaleStarActivity is opened instead of adding the song to LiveRoomManager.
     */
    private boolean liveRoomMode = false;
    /**
     * True when the last tapped row was a MediaItem. playAtPosition and onAddSongConfirm use it to
     * choose between the chorus-user path (selectedUser) and the song path (selectedItem).
     */
    private boolean userListMode = false;
    /**
     * Last tapped non-MediaItem row. playAtPosition reads its status and onAddSongConfirm passes
     * it to singSong. Tapping a MediaItem does not clear it.
     */
    private Object selectedItem = null;
    /**
     * Last tapped MediaItem. onAddSongConfirm turns it into a Record for handleRoomEntry.
     */
    private MediaItem selectedUser = null;
    /**
     * Holder of the row getView is building right now. It is overwritten on every getView call, so
     * it is only valid inside that call.
     */
    private ItemHolder currentHolder = null;

    private Activity activity = null;
    private List<?> items = null;
    private StickyListHeadersListView listView = null;
    private SongPayListener menuListener = null;
    private SongStateListener dataSource = null;
    /**
     * Bound to the main looper. Downloads posted here from onPositionChanged run after the current
     * main-thread message ends, so the item's state code and refresh are set first.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set to null at the start of every showSingChorusMenu call, so each menu is a new
     * IosListDialog.
     */
    private IosListDialog pickerDialog = null;
    /**
     * Created lazily by getUserDownloader. Use that getter instead of reading this field directly.
     */
    private ChorusDownloadDialog userDownloader = null;

    private SongItemBinder itemActions = null;
    /**
     * Header menu entries. Each singerId is parsed as an int and matched against selectedMenuId to
     * pick the scroll position.
     */
    private ArrayList<SingerRank> menuItems = null;
    private IndexCallback clickListener = null;
    private ResultCallback actionListener = null;
    /**
     * Passed to the header menu adapter as its selected index and matched against parsed
     * singerIds. Long presses are handled only when it is 0 or -1. Default is 5.
     */
    public int selectedMenuId = 5;
    /**
     * Notified by onItemLongClick, and only when selectedMenuId allows long presses.
     */
    private ItemLongPressListener longPressListener = null;

    /**
     * Stores the list reference as given, so later changes to songList show up here once the
     * adapter is notified. The row binder gets the sticky list, this adapter and the activity, and
     * it drives the per-row download button and progress UI.
     */
    public SongListAdapter(Activity activity, List<?> songList, StickyListHeadersListView stickyList, SongPayListener menuListener, SongStateListener dataSource, boolean liveRoomMode) {
        this.activity = activity;
        listView = stickyList;
        items = songList;
        this.liveRoomMode = liveRoomMode;
        this.menuListener = menuListener;
        this.dataSource = dataSource;
        itemActions = new SongItemBinder(stickyList, this, activity, true, liveRoomMode);
    }

    /**
     * Builds a new HorizontalScrollAdapter on every header bind and does nothing when menuItems is
     * null or empty. The loop scrolls to the first entry whose numeric singerId equals
     * selectedMenuId. For ids "3","5","9" and selectedMenuId 5 it scrolls to position 1. A
     * non-numeric id makes Integer.parseInt throw NumberFormatException, and null ids are skipped.
     */
    private void bindHeaderMenu(HeaderHolder viewHolder) {
        if (menuItems != null && menuItems.size() > 0) {
            HorizontalScrollAdapter menuAdapter = new HorizontalScrollAdapter(this.activity);
            menuAdapter.setSelectedIndex(selectedMenuId);
            menuAdapter.setItems(menuItems);
            menuAdapter.setOnItemClickListener((position) -> {
                onHeaderItemSelected(position);
            });
            viewHolder.menuView.setAdapter(menuAdapter);

            // 滚动到指定item
            for (int i = 0, length = menuItems.size(); i < length; i++) {
                String menuId = menuItems.get(i).singerId;
                if (menuId != null) {
                    int id = Integer.parseInt(menuId);
                    if (id == selectedMenuId) {
                        viewHolder.menuView.scrollToPosition(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Does not refresh anything. The new entries show at the next getHeaderView.
     */
    public void setMenuItems(ArrayList<SingerRank> menuItems) {
        this.menuItems = menuItems;
    }

    /**
     * Records what was tapped before anything else happens, because the later confirm step reads
     * it. A MediaItem whose chorus track is downloaded goes on to the sing menu. Otherwise its
     * Record is only queued in the chorus download dialog.
     */
    private void onItemClicked(int position) {
        if (items.get(position) instanceof MediaItem) {
            selectedUser = (MediaItem) items.get(position);
            userListMode = true;

            // 判断是否下载，下载完成则唱歌
            if (ChorusDownloader.getInstance().isDownloadComplete(selectedUser.getTitle())) {
                playAtPosition(position);
            } else {
                // Not downloaded yet: queue it, and show no sing menu on this tap.
                getUserDownloader().addSong(selectedUser.toRecord());
            }
        } else {
            // Any other row type, including a String message row, becomes selectedItem.
            selectedItem = items.get(position);
            userListMode = false;
            playAtPosition(position);
        }
    }

    /**
     * For user rows, showSingChorusMenu(false) leaves one option, so it goes straight to
     * showAddSongDialog(0). For song rows the status comes from rating, getStatus() or status by
     * type. While live singing, any status other than 3 triggers an immediate download instead of
     * the menu. Example: a SongItem2 with status 4, not live singing, chorus enabled → two menu
     * options.
     */
    private void playAtPosition(int position) {
        if (userListMode) {
            showSingChorusMenu(false);
        } else {
            // Starting value for a null selection or an unhandled type. It matches none of 0, 3 or
            // 4, so chorus is not offered, and during live singing the row is downloaded.
            int status = -100;
            if (selectedItem != null) {
                if (selectedItem instanceof TrackDetail) {
                    status = ((TrackDetail) selectedItem).rating;
                } else if (selectedItem instanceof SongItem2) {
                    status = ((SongItem2) selectedItem).getStatus();
                } else if (selectedItem instanceof SongBuilder) {
                    status = ((SongBuilder) selectedItem).status;
                }
            }

            if (LiveRoomManager.isLiveSinging() && status != 3) {
                downloadSong(position, true);
            } else {
                showSingChorusMenu(isSingAllowed(status));
            }
        }
    }

    /**
     * Chorus is offered only when the room allows chorus and the status is 0 or 4. For example,
     * status 2 gives false even with chorus enabled.
     */
    private boolean isSingAllowed(int status) {
        return LiveRoomManager.getInstance().isChorusEnabled() && (status == 0 || status == 4);
    }

    /**
     * Builds option 1 (sing), plus option 2 (chorus) when allowed. With a single option no dialog
     * is shown and plain sing (type 0) goes straight to the permission step. A dialog reports the
     * user's pick back through this adapter's onIndexSelected.
     */
    private void showSingChorusMenu(boolean singAllowed) {
        pickerDialog = null;
        // This local list shadows the items field, which holds the adapter rows.
        ArrayList<ScanOptions> items = new ArrayList<>();
        items.add(new ScanOptions(1, AppUtils.getStringRes(R.string.song_sing)));
        if (singAllowed) {
            items.add(new ScanOptions(2, AppUtils.getStringRes(R.string.live_chorus)));
        }

        if (items.size() > 1) {
            if (pickerDialog == null) {
                pickerDialog = new IosListDialog(activity, this);
            } else {
                pickerDialog.setItems(null);
            }

            pickerDialog.setItems(items);
            pickerDialog.show();
        } else {
            showAddSongDialog(0);
        }
    }

    /**
     * Creates the chorus download dialog on first use and wires its callback to dataSource. Later
     * calls reuse the same instance.
     */
    private ChorusDownloadDialog getUserDownloader() {
        if (userDownloader == null) {
            userDownloader = new ChorusDownloadDialog(activity);
            userDownloader.setCallback(dataSource);
        }

        return userDownloader;
    }

    /**
     * Does nothing for a null record. The song is looked up by record title in ChorusDownloader.
     * If LiveRoomManager says it is ready, a SongInfo2 is built with the current account's
     * nickname and head URL plus the given type (0 sing, 1 chorus) and added to the room. If not,
     * the local entry is removed and the list refreshed, so the row goes back to showing a
     * download button.
     */
    private void handleRoomEntry(Record record, int type) {
        if (record != null) {
            MediaItem song = ChorusDownloader.getInstance().getSong(record.title);
            if (LiveRoomManager.getInstance().checkSongReady(song)) {
                SongInfo2 songBuilder = new SongInfo2(song.getTitle(),
                        song.getLyricUrl(),
                        null,
                        AccountDbManager.getInstance().getNickName(AccountDbManager.getInstance().getCurrentUserId()),
                        AccountDbManager.getInstance().getHeadUrl(AccountDbManager.getInstance().getCurrentUserId()),
                        song.getTotalCount(),
                        song.getPageNumber(),
                        null,
                        type,
                        song.getLyric(),
                        song.getCover(),
                        song.getArtist());
                LiveRoomManager.getInstance().addSong(activity, songBuilder);
            } else {
                ChorusDownloader.getInstance().removeSong(song.getTitle());
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Turns the source into a SongItem2 (TrackDetail and SongBuilder are converted). Readiness is
     * checked on the raw object, or on the wrapped source of a SongWrapper. When ready, the song
     * either opens the live sale activity or becomes a SongInfo2 added to the room. When not
     * ready, its download state is reset to 0 everywhere and the list refreshed.
     */
    private void singSong(Object source, int type) {
        SongItem2 item = null;
        if (source instanceof TrackDetail) {
            item = ((TrackDetail) source).toTrackItem();
        } else if (source instanceof SongItem2) {
            item = (SongItem2) source;
        } else if (source instanceof SongBuilder) {
            item = ((SongBuilder) source).toSongItem();
        }

        // 判断是否下载完成，开始点歌
        Object tag = null;
        if (source instanceof SongWrapper) {
            tag = ((SongWrapper) source).getSource();
        } else {
            tag = source;
        }

        if (LiveRoomManager.getInstance().checkSongReady(tag)) {
            if (liveRoomMode) {
                if (item != null) {
                    LiveRoomSaleStarActivity.start(activity, item);
                }
            } else {
                // The extra note is filled only for status -1 items that have a non-blank
                // sourceId. Otherwise it stays empty.
                String note = "";
                if (item.getStatus() == -1 && item.sourceId != null && item.sourceId.trim().length() > 0) {
                    note = item.sourceId;
                }

                SongInfo2 songBuilder = new SongInfo2(item.getSongId(),
                        item.getSinger(),
                        item.getSongHash(),
                        AccountDbManager.getInstance().getNickName(AccountDbManager.getInstance().getCurrentUserId()),
                        AccountDbManager.getInstance().getHeadUrl(AccountDbManager.getInstance().getCurrentUserId()),
                        item.getStatus(),
                        item.getState(),
                        null,
                        type,
                        item.getAlbumId(),
                        item.getAlbum(),
                        note);

                // Status 5 items carry extra playback data: ids, time offset, backup file path,
                // size and flag, and track type. This data is copied onto the SongInfo2. For other
                // statuses these fields stay at their defaults.
                if (item.getStatus() == 5) {
                    songBuilder.twSongIdStr = item.twSongId;
                    songBuilder.videoIdStr = item.videoId;
                    songBuilder.timeDifference = item.timeDifference;
                    songBuilder.backUpsSongPath = item.backupPath;
                    songBuilder.backUpsSongSize = item.backupSize;
                    songBuilder.isBackUpsSong = item.backupFlag;
                    songBuilder.songTrackType = item.trackType;
                }

                LiveRoomManager.getInstance().addSong(activity, songBuilder);
            }
        } else {
            // Not ready: drop any pending task, set the item's state code back to 0 and delete its
            // history entry, so the row is shown as not downloaded again.
            SongDownloadManager.getInstance().removeTask(item.getSongId());
            item.setSourceType(0);
            if (source instanceof TrackDetail) {
                ((TrackDetail) source).fileSize = 0;
            } else if (source instanceof SongBuilder) {
                ((SongBuilder) source).sourceType = 0;
            }
            SongListManager.getInstance().deleteSongHistory(item.getSongId());
            notifyDataSetChanged();
        }
    }

    /**
     * Only forwards the item and row position to SongItemBinder.updateProgress.
     */
    public void showSongMenu(SongItem2 item, int position) {
        itemActions.updateProgress(item, position);
    }

    // 打开浏览器
    @Override
    public void onBufferChanged(int position) {
        // The row must be a SongItem2, otherwise the cast throws ClassCastException. Its key is
        // handed to SongFetcher.openBrowser.
        SongFetcher songFetcher = new SongFetcher(activity, menuListener);
        songFetcher.openBrowser(1, ((SongItem2) items.get(position)).toKey(), 0);
    }

    /**
     * Static helper that starts a download by title, posted through mainHandler by
     * onPositionChanged.
     */
    private static void downloadRemoteSong(TrackDetail track) {
        SongDownloadManager.getInstance().startSongById(track.title);
    }

    /**
     * Static helper that starts a download task for a SongItem2, posted through mainHandler by
     * onPositionChanged.
     */
    private static void downloadLocalSong(SongItem2 song) {
        SongDownloadManager.getInstance().startTask(song);
    }

    // 开始下载歌曲
    @Override
    public void onPositionChanged(int position) {
        // 检查文件存储
        if (!DataCacheUtil.INSTANCE.checkStorageAvailable()) {
            // Storage check failed: no state change and no refresh.
            return;
        }

        if (items.get(position) instanceof TrackDetail) {
            TrackDetail temp = null;
            temp = (TrackDetail) items.get(position);
            if (temp == null) {
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
                return;
            }
            final TrackDetail track = temp;
            // The download is posted, but fileSize = 1 runs first in this call. fileSize serves as
            // the download state code: 1 here, 1 or 2 in downloadSong, 3 or 0 in onModeChanged,
            // and 0 in singSong's reset.
            mainHandler.post(() -> downloadRemoteSong(track));
            track.fileSize = 1;
        } else if (items.get(position) instanceof SongItem2) {
            SongItem2 temp = null;
            temp = (SongItem2) items.get(position);
            if (temp == null) {
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
                return;
            }
            final SongItem2 song = temp;
            mainHandler.post(() -> downloadLocalSong(song));
            // Same state code on SongItem2, kept in sourceType.
            song.setSourceType(1);
        }

        // Refreshes for any row type, even when neither branch matched.
        notifyDataSetChanged();
    }

    /**
     * Shows the row as idle through SongItemBinder. During live singing the song is then sent
     * straight to singSong as a plain sing (type 0), with no menu.
     */
    public void resetSongState(SongItem2 song) {
        itemActions.showIdle(song);

        if (LiveRoomManager.isLiveSinging()) {
            singSong(song, 0);
        }
    }

    /**
     * Only forwards to SongItemBinder.showBusy. The items list is left unchanged.
     */
    public void removeSong(SongItem2 song) {
        itemActions.showBusy(song);
    }

    @Override
    public void onDurationChanged(int position) {
        // 检查文件存储
        if (!DataCacheUtil.INSTANCE.checkStorageAvailable()) {
            // Storage check failed: nothing is queued.
            return;
        }

        downloadSong(position, false);
    }

    /**
     * Each type first registers an undownloaded task. If the download manager is busy and no live
     * singing is running, the row is marked queued (2) and nothing starts. Otherwise it is marked
     * 1 and started. playAtPosition calls this with playImmediate true only while live singing, so
     * that call always takes the start branch. SongBuilder rows skip the busy check and always
     * start.
     */
    private void downloadSong(int position, boolean playImmediate) {
        if (items.get(position) instanceof TrackDetail) {
            TrackDetail temp = null;
            temp = (TrackDetail) items.get(position);
            if (temp == null) {
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
                return;
            }

            SongDownloadManager.getInstance().insertUndownTask(temp, playImmediate);
            // Example: a TrackDetail while another download runs and no live singing → fileSize 2,
            // so it waits in the manager's queue.
            if (SongDownloadManager.getInstance().downloading && !LiveRoomManager.isLiveSinging()) {
                temp.fileSize = 2;
            } else {
                temp.fileSize = 1;
                if (playImmediate) {
                    SongDownloadManager.getInstance().switchTask(temp.toTrackItem(), true);
                } else {
                    SongDownloadManager.getInstance().startSongById(temp.title);
                }
            }
        } else if (items.get(position) instanceof SongItem2) {
            SongItem2 temp = null;
            temp = (SongItem2) items.get(position);
            if (temp == null) {
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
                return;
            }

            SongDownloadManager.getInstance().insertUndownTask(temp.toInfo(), playImmediate);
            if (SongDownloadManager.getInstance().downloading && !LiveRoomManager.isLiveSinging()) {
                temp.setSourceType(2);
            } else {
                temp.setSourceType(1);
                SongDownloadManager.getInstance().switchTask(temp, playImmediate);
            }
        } else if (items.get(position) instanceof SongBuilder) {
            SongBuilder temp = null;
            temp = (SongBuilder) items.get(position);
            if (temp == null) {
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
                return;
            }

            // SongBuilder keeps its state in sourceType and is switched to directly as a
            // SongItem2.
            temp.sourceType = 1;
            SongDownloadManager.getInstance().switchTask(temp.toSongItem(), playImmediate);
        }

        // Runs once for every row type, after all of the branches.
        notifyDataSetChanged();
    }

    // 取消下载
    @Override
    public void onModeChanged(int position) {
        // Cancels the row's download. The key is the title, songId or hash depending on type.
        // Already-downloaded songs return early without a refresh. A successful cancel sets state
        // 3; otherwise the state goes back to 0.
        if (items.get(position) instanceof TrackDetail) {
            TrackDetail temp = null;
            try {
                temp = (TrackDetail) items.get(position);
            } catch (Exception e) {
            }

            if (SongDownloadManager.getInstance().isSongDowned(temp.title)) {
                return;
            }

            if (SongDownloadManager.getInstance().cancelDownload(temp.title)) {
                temp.fileSize = 3;
            } else {
                temp.fileSize = 0;
            }
        } else if (items.get(position) instanceof SongItem2) {
            SongItem2 temp = null;
            temp = (SongItem2) items.get(position);
            if (SongDownloadManager.getInstance().isSongDowned(temp.getSongId())) {
                return;
            }

            if (SongDownloadManager.getInstance().cancelDownload(temp.getSongId())) {
                temp.setSourceType(3);
            } else {
                temp.setSourceType(0);
            }
        } else if (items.get(position) instanceof SongBuilder) {
            SongBuilder temp = null;
            temp = (SongBuilder) items.get(position);
            if (SongDownloadManager.getInstance().isSongDowned(temp.hash)) {
                return;
            }

            if (SongDownloadManager.getInstance().cancelDownload(temp.hash)) {
                temp.sourceType = 3;
            } else {
                temp.sourceType = 0;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * The row tap entry point. Both row-button helpers below route here too.
     */
    @Override
    public void onPlayStateChanged(int position) {
        // 开始唱歌
        onItemClicked(position);
    }

    /**
     * The sing button on chorus-user rows acts exactly like a row tap.
     */
    private void onSingClicked(int position, View view) {
        onPlayStateChanged(position);
    }

    /**
     * The sing button on search rows acts exactly like a row tap.
     */
    private void onDownloadClicked(int position, View view) {
        onPlayStateChanged(position);
    }

    /**
     * Calls BaseAdapter's version directly, so the posted refresh does not go through the thread
     * check in the override again.
     */
    private void refreshList() {
        super.notifyDataSetChanged();
    }

    @Override
    public void onIndexSelected(int position) {
        // The value picked in the dialog becomes the type: 1 and 7 give sing (0), 2 gives chorus
        // (1). Any other value does nothing.
        switch (position) {
            case 1:
                showAddSongDialog(0);
                break;

            case 2:
                showAddSongDialog(1);
                break;

            case 7:
                showAddSongDialog(0);
                break;
        }
    }

    /**
     * Swaps the list reference without notifying. The caller must refresh afterwards.
     */
    public void setItems(List<?> items) {
        this.items = items;
    }

    public void setActionListener(ResultCallback actionListener) {
        this.actionListener = actionListener;
    }

    public void setLongPressListener(ItemLongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    public void setClickListener(IndexCallback clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public long getHeaderId(int position) {
        // Every row gets the same header id, so the list shows a single sticky header: the menu
        // strip.
        return 0;
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup parent) {
        HeaderHolder viewHolder = null;
        if (view == null) {
            viewHolder = new HeaderHolder();
            // Inflated without a parent. The holder is kept in the view's tag so recycled headers
            // skip the lookup.
            view = LayoutInflater.from(activity).inflate(R.layout.ktv_fragment_headview_layout, null);
            viewHolder.menuView = (RecyclerView) view.findViewById(R.id.menuView);
            view.setTag(viewHolder);
        } else {
            viewHolder = (HeaderHolder) view.getTag();
        }

        // Rebinds the menu every time, including for recycled headers, so changes to menuItems or
        // selectedMenuId show up.
        bindHeaderMenu(viewHolder);
        return view;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. The other accessors assume items is set.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns false (not consumed) unless selectedMenuId is 0 or -1. In those two modes the press
     * is consumed even when no listener is set.
     */
    private boolean onItemLongClick(int position, View view) {
        if (selectedMenuId != 0 && selectedMenuId != -1) {
            return false;
        }

        if (longPressListener != null) {
            longPressListener.onItemLongPress(position);
        }

        return true;
    }

    /**
     * Passes the row's own SongItem2 to actionListener.
     */
    private void onSongClicked(SongItem2 song, View view) {
        if (actionListener != null) {
            actionListener.onResult(song);
        }
    }

    /**
     * Sends a new SongItem2 whose only set field is sourceId, taken from the user's artist.
     */
    private void onUserItemClick(MediaItem user, View view) {
        if (actionListener != null) {
            SongItem2 song = new SongItem2();
            song.sourceId = user.getArtist();
            actionListener.onResult(song);
        }
    }

    /**
     * Sends a new SongItem2 with sourceId, status and album copied from the search item and
     * trackNo 1.
     */
    private void onSearchItemClick(SongBuilder builder, View view) {
        if (actionListener != null) {
            SongItem2 song = new SongItem2();
            song.sourceId = builder.sourceId;
            song.setStatus(builder.status);
            song.setTrackNo(1);
            song.setAlbum(builder.album);
            actionListener.onResult(song);
        }
    }

    /**
     * Maps track fields onto a new SongItem2: artist to album, rating to status, extra to
     * sourceId, with trackNo 1.
     */
    private void onRemoteSongClick(TrackDetail track, View view) {
        if (actionListener != null) {
            SongItem2 song = new SongItem2();
            song.setTrackNo(1);
            song.setAlbum(track.artist);
            song.setStatus(track.rating);
            song.sourceId = track.extra;
            actionListener.onResult(song);
        }
    }

    /**
     * The value passed as position is really the type (0 sing, 1 chorus) that onAddSongConfirm
     * forwards. Whether and when the callback runs is up to PermissionUtils.
     */
    private void showAddSongDialog(int position) {
        PermissionUtils.requestStoragePermission(PermissionUtils.PermissionScene.KLive_AddSong, (dialog, which) -> {
            onAddSongConfirm(position, dialog, which);
        });
    }

    /**
     * Relies on the selection state left by the last onItemClicked.
     */
    private void onAddSongConfirm(int position, DialogInterface dialog, int which) {
        if (userListMode) {
            handleRoomEntry(selectedUser.toRecord(), position);
        } else {
            singSong(selectedItem, position);
        }
    }

    /**
     * Only forwards the header menu index. selectedMenuId is not updated here.
     */
    private void onHeaderItemSelected(int position) {
        if (clickListener != null) {
            clickListener.onIndexChanged(position);
        }
    }

    /**
     * Picks a remote URL and a local cache path per type. SongItem2 and TrackDetail join iconBase
     * with the album id or composer. MediaItem uses its lyric value as the URL. For SongBuilder,
     * an extra value that isAbsoluteUrl rejects gets iconBase in front, and the local name comes
     * from the encoded full URL.
     */
    private void loadCover(ImageView icon, int position) {
        if (items.get(position) instanceof SongItem2) {
            SongItem2 song = (SongItem2) this.getItem(position);
            String localPath = DataCacheUtil.INSTANCE.getDataDirPath(song.getSongKey());
            String url = UrlConfig.getInstance().iconBase + song.getAlbumId();
            ImageLoader.loader.loadWithPlaceholder(icon, url, localPath, R.drawable.song_default_icon);
        } else if (items.get(position) instanceof MediaItem) {
            MediaItem song = (MediaItem) this.getItem(position);
            String localPath = DataCacheUtil.INSTANCE.getAppImagePath(song.getLyric());
            ImageLoader.loader.loadWithPlaceholder(icon, song.getLyric(), localPath, R.drawable.user_default_icon);
        } else if (items.get(position) instanceof TrackDetail) {
            TrackDetail song = (TrackDetail) items.get(position);
            String localPath = DataCacheUtil.INSTANCE.getDataDirPath(song.title);
            String url = UrlConfig.getInstance().iconBase + song.composer;
            ImageLoader.loader.loadWithPlaceholder(icon, url, localPath, R.drawable.song_default_icon);
        } else if (items.get(position) instanceof SongBuilder) {
            SongBuilder song = (SongBuilder) items.get(position);
            String url = song.extra;
            if (!UrlConfig.isAbsoluteUrl(url)) {
                url = UrlConfig.getInstance().iconBase + song.extra;
            }
            DataCacheUtil dataCacheUtil = DataCacheUtil.INSTANCE;
            String localPath = dataCacheUtil.getDataDirPath(dataCacheUtil.encodeUrlName(url));
            ImageLoader.loader.loadWithPlaceholder(icon, url, localPath, R.drawable.song_default_icon);
        }
    }

    /**
     * Chorus-user rows. Page number 6 uses the no-tone title color. -1 shows the server URL plus
     * the user-upload text instead of the cover text. The button reads "sing" or "download"
     * depending on whether ChorusDownloader has the track.
     */
    private void bindUserItem(ItemHolder viewHolder, int position) {
        final MediaItem song = (MediaItem) items.get(position);
        viewHolder.searchSingerIcon.setVisibility(View.VISIBLE);
        viewHolder.searchSingerView.setVisibility(View.VISIBLE);
        viewHolder.searchSingerView.setOnClickListener(v -> {
            onUserItemClick(song, v);
        });

        loadCover(viewHolder.iconView, position);

        if (song.getPageNumber() == 6) {
            viewHolder.titleView.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_title_no_tone));
        } else if (song.getPageNumber() == -1) {
            viewHolder.titleView.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_title_black));
            viewHolder.timeView.setText(song.getServerUrl() + AppUtils.getStringRes(R.string.user_up_song));
            viewHolder.searchSingerIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.titleView.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_title_black));
        }
        viewHolder.titleView.setText(song.getLyricUrl());
        // Keeps the -1 text set above from being overwritten by the cover text.
        if (song.getPageNumber() != -1) {
            viewHolder.timeView.setText(song.getCover());
        }
        viewHolder.songTypeView.setVisibility(View.VISIBLE);
        viewHolder.songTypeView.setImageResource(R.drawable.song_chorus);
        viewHolder.vipTagView.setVisibility(View.INVISIBLE);
        viewHolder.progressBar.setVisibility(View.GONE);
        viewHolder.downBtn.setVisibility(View.VISIBLE);

        if (ChorusDownloader.getInstance().isDownloadComplete(song.getTitle())) {
            viewHolder.downBtn.setBackgroundResource(R.drawable.song_sing_bg);
            viewHolder.downBtn.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_white));
            viewHolder.downBtn.setText(R.string.song);
        } else {
            viewHolder.downBtn.setBackgroundResource(R.drawable.song_down_bg);
            viewHolder.downBtn.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_black));
            viewHolder.downBtn.setText(R.string.download_str);
        }

        final int index = position;
        // Button tap goes onSingClicked → onItemClicked, which either queues the download or shows
        // the sing menu.
        viewHolder.rightLayout.setOnClickListener(v -> {
            onSingClicked(index, v);
        });
    }

    /**
     * Status decides the row's look: 1 net icon, 2 chorus icon, 5 video mark, 3 no icon and no
     * search-singer entry. Any other status shows the LRC icon only when the state is 6. Status 1
     * with a non-blank cover URL shows "album + coming-from text + cover URL".
     */
    private void bindSongItem(ItemHolder viewHolder, int position) {
        SongItem2 song = (SongItem2) items.get(position);
        if (song != null && song.getStatus() != 3) {
            viewHolder.searchSingerIcon.setVisibility(View.VISIBLE);
            viewHolder.searchSingerView.setVisibility(View.VISIBLE);
            viewHolder.searchSingerView.setOnClickListener(v -> {
                onSongClicked(song, v);
            });
        } else {
            viewHolder.searchSingerIcon.setVisibility(View.GONE);
            viewHolder.searchSingerView.setVisibility(View.GONE);
        }

        viewHolder.titleView.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_title_black));
        viewHolder.titleView.setText(song.getSinger());
        if (song.getStatus() == 1 && song.getCoverUrl() != null && song.getCoverUrl().trim().length() > 0) {
            String str = song.getAlbum() + AppUtils.getStringRes(R.string.coming_from) + song.getCoverUrl();
            viewHolder.timeView.setText(str);
        } else if (song.getStatus() == -1) {
            String str = song.getAlbum() + AppUtils.getStringRes(R.string.user_up_song);
            viewHolder.timeView.setText(str);
            viewHolder.searchSingerIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.timeView.setText(song.getAlbum());
        }

        loadCover(viewHolder.iconView, position);

        if (song.getStatus() == 1) {
            viewHolder.songTypeView.setVisibility(View.VISIBLE);
            viewHolder.lrcView.setVisibility(View.GONE);
            viewHolder.songTypeView.setImageResource(R.drawable.song_net);
        } else if (song.getStatus() == 2) {
            viewHolder.songTypeView.setVisibility(View.VISIBLE);
            viewHolder.lrcView.setVisibility(View.GONE);
            viewHolder.songTypeView.setImageResource(R.drawable.song_chorus);
        } else if (song.getStatus() == 3) {
            viewHolder.songTypeView.setVisibility(View.GONE);
            viewHolder.lrcView.setVisibility(View.GONE);
        } else if (song.getStatus() == 5) {
            viewHolder.songTypeView.setVisibility(View.VISIBLE);
            viewHolder.lrcView.setVisibility(View.GONE);
            viewHolder.songTypeView.setImageResource(R.drawable.youtube_normal_mark);
        } else {
            viewHolder.songTypeView.setVisibility(View.GONE);
            if (viewHolder.lrcView != null) {
                if (song.getState() == 6) {
                    viewHolder.lrcView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.lrcView.setVisibility(View.GONE);
                }
            }
        }

        // SongItemBinder draws the download button, progress ring and vip tag for the current
        // download state.
        itemActions.bindCloudItem(viewHolder.rightLayout, viewHolder.downBtn, viewHolder.progressBar, viewHolder.vipTagView, song, position);
    }

    /**
     * Same layout rules as bindSongItem, read from rating (status) and state (LRC flag). The
     * button area is handled by bindDownloadItem.
     */
    private void bindRemoteSong(ItemHolder viewHolder, int position) {
        final TrackDetail info = (TrackDetail) items.get(position);
        viewHolder.searchSingerIcon.setVisibility(View.VISIBLE);
        viewHolder.searchSingerView.setVisibility(View.VISIBLE);
        viewHolder.searchSingerView.setOnClickListener(v -> {
            onRemoteSongClick(info, v);
        });

        viewHolder.titleView.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_title_black));
        viewHolder.titleView.setText(info.title);
        if (info.rating == 1 && info.url != null && info.url.trim().length() > 0) {
            String str = info.artist + AppUtils.getStringRes(R.string.coming_from) + info.url;
            viewHolder.timeView.setText(str);
        } else if (info.rating == -1) {
            String str = info.artist + AppUtils.getStringRes(R.string.user_up_song);
            viewHolder.timeView.setText(str);
            viewHolder.searchSingerIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.timeView.setText(info.artist);
        }

        loadCover(viewHolder.iconView, position);

        if (info.rating == 1) {
            viewHolder.songTypeView.setVisibility(View.VISIBLE);
            viewHolder.lrcView.setVisibility(View.GONE);
            viewHolder.songTypeView.setImageResource(R.drawable.song_net);
        } else if (info.rating == 2) {
            viewHolder.songTypeView.setVisibility(View.VISIBLE);
            viewHolder.lrcView.setVisibility(View.GONE);
            viewHolder.songTypeView.setImageResource(R.drawable.song_chorus);
        } else if (info.rating == 5) {
            viewHolder.songTypeView.setVisibility(View.VISIBLE);
            viewHolder.lrcView.setVisibility(View.GONE);
            viewHolder.songTypeView.setImageResource(R.drawable.youtube_normal_mark);
        } else if (info.rating == 3) {
            viewHolder.songTypeView.setVisibility(View.GONE);
            viewHolder.lrcView.setVisibility(View.GONE);
        } else {
            viewHolder.songTypeView.setVisibility(View.GONE);
            if (viewHolder.lrcView != null) {
                if (info.state == 6) {
                    viewHolder.lrcView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.lrcView.setVisibility(View.GONE);
                }
            }
        }

        itemActions.bindDownloadItem(viewHolder.rightLayout, viewHolder.downBtn, viewHolder.progressBar, viewHolder.vipTagView, info, position);
    }

    /**
     * Search rows use status for the icon and sourceType 6 for the LRC icon. The button starts in
     * sing style, and then bindCloudItem runs on a converted SongItem2. Any listener, text or
     * background it sets on rightLayout or downBtn replaces the values just set here.
     */
    private void bindSearchItem(ItemHolder viewHolder, int position) {
        final SongBuilder songInfo = (SongBuilder) items.get(position);
        if (songInfo != null && songInfo.status != 3) {
            viewHolder.searchSingerIcon.setVisibility(View.VISIBLE);
            viewHolder.searchSingerView.setVisibility(View.VISIBLE);
            viewHolder.searchSingerView.setOnClickListener(v -> {
                onSearchItemClick(songInfo, v);
            });
        } else {
            viewHolder.searchSingerIcon.setVisibility(View.GONE);
            viewHolder.searchSingerView.setVisibility(View.GONE);
        }

        viewHolder.titleView.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_title_black));
        viewHolder.titleView.setText(songInfo.singer);
        if (songInfo.status == -1) {
            String str = songInfo.album + AppUtils.getStringRes(R.string.user_up_song);
            viewHolder.timeView.setText(str);
            viewHolder.searchSingerIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.timeView.setText(songInfo.album);
        }

        loadCover(viewHolder.iconView, position);

        // Hidden first so only the fallback branch below can show it.
        viewHolder.lrcView.setVisibility(View.GONE);
        viewHolder.vipTagView.setVisibility(View.INVISIBLE);


        if (songInfo.status == 1) {
            viewHolder.songTypeView.setVisibility(View.VISIBLE);
            viewHolder.songTypeView.setImageResource(R.drawable.song_net);
        } else if (songInfo.status == 2) {
            viewHolder.songTypeView.setVisibility(View.VISIBLE);
            viewHolder.songTypeView.setImageResource(R.drawable.song_chorus);
        } else if (songInfo.status == 5) {
            viewHolder.songTypeView.setVisibility(View.VISIBLE);
            viewHolder.lrcView.setVisibility(View.GONE);
            viewHolder.songTypeView.setImageResource(R.drawable.youtube_normal_mark);
        } else if (songInfo.status == 3) {
            viewHolder.songTypeView.setVisibility(View.GONE);
        } else {
            viewHolder.songTypeView.setVisibility(View.GONE);
            if (viewHolder.lrcView != null) {
                if (songInfo.sourceType == 6) {
                    viewHolder.lrcView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.lrcView.setVisibility(View.GONE);
                }
            }
        }

        viewHolder.downBtn.setBackgroundResource(R.drawable.song_sing_bg);
        viewHolder.downBtn.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_white));
        viewHolder.downBtn.setText(R.string.song);

        final int index = position;
        viewHolder.rightLayout.setOnClickListener(v -> {
            onDownloadClicked(index, v);
        });

        itemActions.bindCloudItem(viewHolder.rightLayout, viewHolder.downBtn, viewHolder.progressBar, viewHolder.vipTagView, songInfo.toSongItem(), position);
    }

    /**
     * Uses two layouts: a message row for String items and the song row for all others. A recycled
     * view is reused only if its holder has the fields the needed layout has (msgView, or
     * titleView and lrcView), because holders of the other layout leave those fields null.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view != null) {
            currentHolder = (ItemHolder) view.getTag();
        }
        if (items.get(position) instanceof String) {
            if (view != null) {
                currentHolder = (ItemHolder) view.getTag();
            }
            if (view == null || currentHolder == null || (currentHolder != null && currentHolder.msgView == null)) {
                currentHolder = new ItemHolder();
                view = LayoutInflater.from(activity).inflate(R.layout.userspace_data_error_item, null);
                currentHolder.loadInfoLayout = (LinearLayout) view.findViewById(R.id.load_info_layout);
                currentHolder.msgView = (TextView) view.findViewById(R.id.msgView);
                view.setTag(currentHolder);
            }

            String tips = (String) items.get(position);
            // A null or blank message hides the whole info block instead of showing empty text.
            if (tips != null && tips.trim().length() > 0) {
                currentHolder.loadInfoLayout.setVisibility(View.VISIBLE);
                currentHolder.msgView.setText(tips);
            } else {
                currentHolder.loadInfoLayout.setVisibility(View.GONE);
            }
        } else {
            if (view == null || (currentHolder != null && currentHolder.titleView == null) || (currentHolder != null && currentHolder.lrcView == null)) {
                currentHolder = new ItemHolder();
                view = LayoutInflater.from(activity).inflate(R.layout.song_list_item, null);
                currentHolder.iconView = (ImageView) view.findViewById(R.id.iconView);
                currentHolder.titleView = (TextView) view.findViewById(R.id.titleView);
                currentHolder.timeView = (TextView) view.findViewById(R.id.timeView);
                currentHolder.rightLayout = view.findViewById(R.id.rightLayout);
                currentHolder.downBtn = (Button) view.findViewById(R.id.downBtn);
                currentHolder.progressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
                currentHolder.vipTagView = (ImageView) view.findViewById(R.id.vipTagView);
                currentHolder.songTypeView = (ImageView) view.findViewById(R.id.songTypeView);
                currentHolder.lrcView = (ImageView) view.findViewById(R.id.iv_lrc); // LRC歌词
                currentHolder.madAdLayout = (FrameLayout) view.findViewById(R.id.madAdLayout);
                currentHolder.mobAdLayout = (FrameLayout) view.findViewById(R.id.mobAdLayout);
                currentHolder.adLayout = (RelativeLayout) view.findViewById(R.id.rl_ad);
                currentHolder.songLayout = (RelativeLayout) view.findViewById(R.id.songLayout);
                currentHolder.searchSingerIcon = (ImageView) view.findViewById(R.id.search_singer_iv);
                currentHolder.searchSingerView = view.findViewById(R.id.search_singer_view);
                view.setTag(currentHolder);
            }

            // Rows of any other type keep whatever the recycled view showed before.
            if (items.get(position) instanceof SongItem2) {
                bindSongItem(currentHolder, position);
            } else if (items.get(position) instanceof TrackDetail) {
                bindRemoteSong(currentHolder, position);
            } else if (items.get(position) instanceof MediaItem) {
                bindUserItem(currentHolder, position);
            } else if (items.get(position) instanceof SongBuilder) {
                bindSearchItem(currentHolder, position);
            }

            final int index = position;
            // Set on every bind so the captured index matches the row now in this recycled view.
            currentHolder.songLayout.setOnLongClickListener((view2) -> {
                return onItemLongClick(index, view2);
            });
        }

        return view;
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw list element, which can be any of the handled row types.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when rows move.
        return position;
    }

    // @note: 主线程容错机制处理
    @Override
    public void notifyDataSetChanged() {
        // List change notifications must run on the main thread. Download callbacks can call this
        // from other threads, so those calls are posted to refreshList instead of notifying
        // directly.
        Thread curThread = Thread.currentThread();
        if (curThread == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(this::refreshList);
        }
    }

    /**
     * One holder class serves both row layouts. Fields that the inflated layout lacks stay null,
     * and getView checks for those nulls to tell which layout a recycled view has.
     */
    private class ItemHolder {
        ImageView iconView;
        TextView titleView;
        TextView timeView;

        View rightLayout;
        Button downBtn;
        RoundProgressBar progressBar;
        ImageView vipTagView;
        ImageView songTypeView;
        ImageView lrcView; // LRC歌词

        RelativeLayout songLayout;
        RelativeLayout adLayout = null;
        FrameLayout madAdLayout;
        FrameLayout mobAdLayout;
        TextView msgView;
        LinearLayout loadInfoLayout;

        ImageView searchSingerIcon;
        View searchSingerView;
    }

    /**
     * Caches the header's RecyclerView so recycled header views skip the lookup.
     */
    private class HeaderHolder {
        RecyclerView menuView;
    }
}
