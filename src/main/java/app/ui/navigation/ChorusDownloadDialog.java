/*
 * Downloads a chorus track on a worker thread behind a modal dialog, then either adds it to the
 * live room's songs or opens it in the player. addSong passes through two storage-permission
 * requests and marks the flow as add-song. The download is skipped when ChorusDownloader already
 * reports the track complete. Otherwise DownloadTask runs doDownload off the main thread and posts
 * its integer result to messageHandler, which dismisses the dialog and either shows a toast or
 * continues on code 1. The Record's title is the key for every ChorusDownloader lookup, completion
 * check and cancel.
 */
package app.ui.navigation;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.app.hero.ui.PlayActivity;
import com.app.hero.ui.R;

import app.download2.AccountDbManager;
import app.download2.ChorusDownloader;
import app.download2.SongDownloadManager;
import app.download2.SongStateListener;

import app.emoji.bean.ScanOptions;

import app.error.DataFetchException;
import app.error.NetworkException;

import app.gift2.SongInfo2;

import app.live2.LiveRoomManager;

import app.model.MediaItem;
import app.model.Record;

import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;

import app.util2.AppUtils;
import app.util2.PermissionUtils;
import app.util2.ToastDialogHelper;

import java.util.ArrayList;

public class ChorusDownloadDialog implements View.OnClickListener, IndexSelectListener
{
    private Activity                    activity;
    private View                        contentView;
    private Dialog                      dialog;
    private Button                      pauseButton;
    private Button                      cancelButton;
    /**
     * The track being handled, set by onAddSongWithSong and read by the worker thread, the handler
     * and onClick, so it has to be set before a download starts or a button is clicked.
     */
    private Record                song;

    /**
     * Worker body for one download; cancel only raises a flag that keeps the result from being
     * posted, and it does not interrupt doDownload.
     */
    private class DownloadTask implements Runnable
    {
        /**
         * Volatile so a cancel made on the main thread is seen by the worker when it checks after
         * doDownload returns or throws.
         */
        private volatile boolean        isCanceled  = false;
        
        @Override
        public void run()
        {
            int result;
            
            try
            {
                // Blocks until ChorusDownloader answers; the two exceptions are mapped below to
                // netErrorCode and dataFailCode.
                result = doDownload(song);
                
                if ( !isCanceled )
                {
                    messageHandler.sendEmptyMessage(result);
                }
            }
            catch (NetworkException e)
            {
                if ( !isCanceled )
                {
                    messageHandler.sendEmptyMessage(netErrorCode);
                }
            }
            catch (DataFetchException e)
            {
                if ( !isCanceled )
                {
                    messageHandler.sendEmptyMessage(dataFailCode);
                }
            }
        }
        
        public void cancel()
        {
            isCanceled  = true;
        }
    }
    
    /**
     * Compile-time constants, so they can serve as case labels; 0 and 11 sit apart from the codes
     * 1 to 6 that the handler takes from doDownload.
     */
    private final int                   netErrorCode    = 0;
    private final int                   dataFailCode    = 11;
    
    /**
     * Picks the success path: true after addSong sends the track to the live room, false plays it
     * instead; nothing in this class sets it back to false.
     */
    private boolean                     isAddSong       = false; 
    
    
    /**
     * Built during construction, so it is bound to the constructing thread's Looper and every
     * result is handled on that thread, not on the worker.
     */
    private Handler                     messageHandler  = new Handler(new Handler.Callback()
    {
        
        @Override
        public boolean handleMessage(Message msg)
        {
            if ( activity == null )
                return false;
            
            // Each known code dismisses the progress dialog first; for example a null song makes
            // doDownload return 4, which lands on the song_down_fail toast.
            switch(msg.what)
            {
                case netErrorCode:
                    dialog.dismiss();
                    ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                    break;
                case 2:
                    dialog.dismiss();
                    ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.chorus_down_fail_sd_no_exit));
                    break;
                case 3:
                    dialog.dismiss();
                    ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
                    break;
                case 5:
                    dialog.dismiss();
                    ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_del));
                    break;
                case 4:
                    dialog.dismiss();
                    ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
                    break;
                case 6:
                    dialog.dismiss();
                    ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.down_copyright_fail));
                    break;
                // By now doDownload has stored the track, so the add-song path notifies the
                // listener and moves on to the chooser, while the other path plays it with mode 7.
                case 1:
                {
                    dialog.dismiss();
                    if ( isAddSong )
                    {
                        if ( callback != null ) {
                            callback.onSongProgress(null, 0);
                        }                        
                        showChooser(false);                        
                    }
                    else {
                        playSong(song.title, 7);
                    }
                }
                    break;
                case dataFailCode:
                {
                    dialog.dismiss();
                    ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.get_data_fail));
                }
                    break;
                default:
                    break;
            }

            return false;
        }
    });
    
    private SongStateListener   callback    = null;
    private DownloadTask                downloadTask    = null;
    
    private IosListDialog               chooserDialog   = null;

    /**
     * Must be called on a thread with a Looper, since messageHandler is created here; both buttons
     * report to onClick and the dialog is built up front.
     */
    public ChorusDownloadDialog(Activity activity)
    {
        this.activity   = activity;
        
        contentView = activity.getLayoutInflater().inflate(R.layout.chorus_download_dialog, null);
        pauseButton = (Button)contentView.findViewById(R.id.pauseBtn);
        cancelButton = (Button)contentView.findViewById(R.id.cancelBtn);
        
        pauseButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        ensureDialog();
    }
    
    /**
     * Shows the dialog before the thread starts; an earlier task is cancelled first, so only the
     * newest task's result reaches messageHandler.
     */
    private void startDownload(Activity activity)
    {
        if ( dialog == null ) {
            ensureDialog();
        }
        
        dialog.show();
        
        if ( downloadTask == null ) {
            downloadTask    = new DownloadTask();
        }
        else {
            downloadTask.cancel();
            downloadTask    = null;
            
            downloadTask    = new DownloadTask();
        }
        
        new Thread(downloadTask).start();
    }
    
    /**
     * Creates the dialog at most once, so contentView is attached to a single dialog.
     */
    private void ensureDialog()
    {
        if ( dialog == null ) {
            dialog  = new Dialog(activity, R.style.myDialogTheme);
            
            dialog.setContentView(contentView);
        }
    }
    
    /**
     * Back cancels the task and stops every ChorusDownloader task before dismissing; returning
     * false leaves the key event unconsumed.
     */
    private boolean onDialogKey(DialogInterface dlg, int keyCode, KeyEvent event) {
        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
            stopDownload();
            
            dlg.dismiss();
        }

        return false;
    }
    
    private void onAddSongConfirmed(DialogInterface dlg, int which)
    {
        // Already downloaded: continue right away; otherwise download first
        if ( ChorusDownloader.getInstance().isDownloadComplete(song.title) )
        {
            // Same continuation as code 1 in messageHandler, run directly with no download.
            if ( isAddSong ) {
                if ( callback != null ) {
                    callback.onSongProgress(null, 0);
                }
                
                showChooser(false);
            }
            else {
                playSong(song.title, 7);
            }
        }
        else {                        
            startDownload(activity);
            
            // The Back handler is attached only on the download path, after startDownload has
            // shown the dialog.
            dialog.setOnKeyListener((keyDialog, keyCode, event) ->
            {
                return onDialogKey(keyDialog, keyCode, event);
            });
        }        
    }
    
    private void onAddSongWithSong(Record song, DialogInterface dlg, int which)
    {
        // Marks the add-song flow and stores the track before the second permission request in
        // showAddSongDialog.
        isAddSong   = true;
        this.song   = song;

        showAddSongDialog();        
    }
    
    /**
     * Unlike stopDownload, this cancels only the download keyed by chorusId and leaves other tasks
     * running.
     */
    private void cancelDownloadById(String chorusId)
    {
        if ( downloadTask != null )
        {
            downloadTask.cancel();
            downloadTask    = null;
        }
        
        ChorusDownloader.getInstance().cancelDownload(chorusId);
    }
    
    /**
     * Runs on the worker thread. A null song returns 4; otherwise ChorusDownloader's code is
     * returned. On 1 the track is inserted and both SongDownloadManager counters are updated
     * before the code is posted.
     */
    private int doDownload(Record song) throws NetworkException, DataFetchException
    {
        if ( song == null ) {
            return 4;
        }
        
        int result = ChorusDownloader.getInstance().downloadSong(song.title, song.trackId,
                song.remark, song.getPlaylistId(), song.sourceName, song.pageNumber, song.genre, null);
        if ( result == 1 )
        {
            ChorusDownloader.getInstance().insertSong(song.toMediaItem());
            SongDownloadManager.getInstance().saveAccTime(song.title);
            SongDownloadManager.getInstance().increaseNewDownCount();
        }
        
        return result;
    }
    
    private void stopDownload()
    {
        if ( downloadTask != null )
        {
            downloadTask.cancel();
            downloadTask    = null;
        }
        
        ChorusDownloader.getInstance().stopTasks();
    }
    
    /**
     * Looks up the stored item by songId; a track that is not stored locally shows song_no_exit
     * instead of starting PlayActivity.
     */
    public void playSong(String songId, int mode)
    {
        MediaItem song  = ChorusDownloader.getInstance().getSong(songId);
        if ( song == null ) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
            return;
        }

        PlayActivity.start(activity, song.toDownloadItem(), null, mode);
    }
    
    public void setCallback(SongStateListener listener)
    {
        callback    = listener;
    }

    /**
     * Only one option is added, so the size check fails and singing starts directly with 0; the
     * IosListDialog branch needs more than one option.
     */
    private void showChooser(boolean isSaveLocal) 
    {        
        ArrayList<ScanOptions> items = new ArrayList<ScanOptions>();
        items.add(new ScanOptions(1, AppUtils.getStringRes(R.string.song_sing)));
        if ( items.size() > 1 )
        {
            if ( chooserDialog == null ) {
                chooserDialog = new IosListDialog(activity, this);
                chooserDialog.setItems(items);
            }
            chooserDialog.show();
        }
        else {
            startChorusSing(song, 0);
        }
    }

    /**
     * Does nothing for a null song or when LiveRoomManager reports the stored item not ready.
     * Otherwise it builds SongInfo2 from the stored item, the current user's nickname and head
     * URL, and the Record's lyric, cover and artist.
     */
    private void startChorusSing(Record song, int isSaveLocal)
    {
        if (song != null) {
            MediaItem downSong  = ChorusDownloader.getInstance().getSong(song.title);
            if (LiveRoomManager.getInstance().checkSongReady(downSong))
            {
                SongInfo2 songInfo  = new SongInfo2(downSong.getTitle(), downSong.getLyricUrl(), null, AccountDbManager.getInstance().getNickName(AccountDbManager.getInstance().getCurrentUserId()),
                        AccountDbManager.getInstance().getHeadUrl(AccountDbManager.getInstance().getCurrentUserId()), downSong.getTotalCount(),
                        downSong.getPageNumber(), null, isSaveLocal, song.lyric, song.cover, song.artist);
                LiveRoomManager.getInstance().addSong(activity, songInfo);
            }
        }
    }
    
    @Override
    public void onClick(View view)
    {
        // Pause stops every ChorusDownloader task; the other button cancels only this song's
        // download, keyed by its title. Both drop the pending result.
        if ( view == pauseButton ) {
            stopDownload();
        }
        else {
            cancelDownloadById(song.title);
        }
        
        if ( dialog != null ) {
            dialog.dismiss();
        }
    }
    
    private void showAddSongDialog()
    {
        PermissionUtils.requestStoragePermission(PermissionUtils.PermissionScene.KLive_AddSong, (dlg, which) ->
        {
            onAddSongConfirmed(dlg, which);
        });
    }

    @Override
    public void onIndexSelected(int index) {
        // Index 1 matches the first value given to the single ScanOptions in showChooser; 7 is
        // accepted as well.
        if ( index == 1 || index == 7 )
        {
            startChorusSing(song, 0);
        }
    }

    /**
     * Entry point for the add-song flow; the song reaches onAddSongWithSong only through the
     * permission callback.
     */
    public void addSong(Record song)
    {
        PermissionUtils.requestStoragePermission(PermissionUtils.PermissionScene.KLive_AddSong, (dlg, which) ->
        {
            onAddSongWithSong(song, dlg, which);
        });
    }
}
