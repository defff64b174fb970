/*
 * Shows the user's saved recordings in a list, with an edit mode for deleting them in batches and
 * a share panel for acting on a single record. Records are loaded off the UI thread through
 * WeakAsyncTask, then handed to dispatchMessage, which stores them in records, runs
 * refreshItemStates over them and builds the adapter. In edit mode each record's verified flag
 * marks it as selected and selectedCount tracks how many are marked; a batch delete removes store
 * entries in the background and then prunes the list on the UI thread. Outside edit mode, a tap
 * opens a ShareController whose callbacks on this activity play, delete or forward selectedRecord.
 * initViews must run before any load finishes, because showList and showDeleteCount use the views
 * it looks up.
 */
package com.app.hero.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.album.song.ChooseAlbumActivity;
import com.app.hero.ui.context.SwipeBackActivity;

import app.ui.adapter2.RecordListAdapter;
import app.ui.adapter2.SongItemCallback;

import app.emoji.bean.PlaylistFolder;
import app.emoji.bean.CacheRecInfo;
import app.emoji.bean.SongItem2;
import app.emoji.bean.TrackRecord;

import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosAlertDialog;

import app.download2.AppActionListener;
import app.download2.AccountDbManager;
import app.download2.ChorusDownloader;
import app.download2.CloudRecordDao;
import app.download2.DownloadEventListener;
import app.download2.RecordStore;
import app.download2.ShareController;
import app.download2.SongDownloadManager;
import app.download2.SongInfoDb;

import app.util2.AppUtils;
import app.util2.SongFileUtils;
import app.util2.ToastDialogHelper;

import app.pay.PayOrderManager;
import app.pay.SongPayListener;

import app.task.WeakAsyncTask;

import callback.IntentCallbackManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MyRecordSongActivity extends SwipeBackActivity implements SongPayListener,
        AdapterView.OnItemClickListener, View.OnClickListener, SongItemCallback, AppActionListener,
        DownloadEventListener {
    /**
     * The what codes for dispatchMessage. onShareSucceeded and onDismiss send 0 (MSG_NOTIFY) and
     * onSongSelected sends 2 (MSG_REFRESH) as bare literals, so renumbering these constants
     * silently changes those senders.
     */
    private final int MSG_LOAD_DONE = 1;

    private final int MSG_REFRESH = 2;

    private final int MSG_EMPTY = 3;

    /**
     * Returned by deleteInBackground, so dispatchMessage runs removeDeletedItems once the
     * background deletes are done.
     */
    private final int MSG_DELETE_DONE = 4;

    private final int MSG_NOTIFY = 0;

    /**
     * Edit-mode flag, flipped only by toggleEditMode; it decides whether item clicks toggle a
     * selection or open sharing, and whether back or the top-left button leaves edit mode or
     * closes the screen.
     */
    private boolean isEditing = false;

    /**
     * Record last tapped outside edit mode, set in onRowClick; startPlay and onDeleteDialogResult
     * act on it, so they need a prior row tap to have set it.
     */
    private CacheRecInfo selectedRecord = null;

    /**
     * Count of records with verified set; countSelected recounts it, select-all sets it to the
     * list size, and refreshItemStates and removeDeletedItems reset it to 0; the delete button
     * refuses to act while it is 0.
     */
    private int selectedCount = 0;

    private Button deleteButton = null;

    private ListView listView = null;

    /**
     * Null until the first load finishes; the same list object is given to RecordListAdapter, so
     * removing items here and then notifying the adapter updates the view.
     */
    private ArrayList<CacheRecInfo> records = null;

    private RecordListAdapter recordAdapter = null;

    private ShareController shareController = null;

    private Handler mHandler;

    public MyRecordSongActivity() {
        // A Handler built without a Looper binds to the thread that constructs it, which for an
        // activity is the main thread, so every message sent through mHandler reaches
        // dispatchMessage on the UI thread.
        WeakReference<Handler.Callback> activityReference = new WeakReference<Handler.Callback>(
                new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        dispatchMessage(msg);
                        return false;
                    }
                });
        mHandler = new Handler(activityReference.get());

    }

    /**
     * Fills the delete button label from the download_del_num format string, for example count 3
     * gives that string with 3 in place of its placeholder.
     */
    private void showDeleteCount(int count) {
        deleteButton.setText(String.format(AppUtils
                .getStringRes(R.string.download_del_num), count));
    }

    private void hideNoSong() {
        View view = findViewById(R.id.no_song);
        view.setVisibility(View.GONE);
    }

    /**
     * Three stages: the pre step shows a loading dialog, the background step deletes store data
     * for every verified record, and the post step dismisses the dialog and dispatches
     * MSG_DELETE_DONE so the list is pruned on the UI thread.
     */
    private void deleteSelected() {
        WeakAsyncTask.Companion.<MyRecordSongActivity, Message>with(this).onPreExecute(MyRecordSongActivity::deleteTask)
                .doInBackground(MyRecordSongActivity::deleteWork)
                .onPostExecute(MyRecordSongActivity::onDeleteDone).execute();
    }

    /**
     * Walks from the end so each removal leaves the indices still to be visited unchanged; with
     * three records where 0 and 1 are verified, i=2 is kept, then i=1 and i=0 are removed.
     */
    private void removeDeletedItems() {
        if (records != null && records.size() > 0) {
            for (int i = records.size() - 1; i >= 0; i--) {
                if (records.get(i).isVerified()) {
                    records.remove(i);
                }
            }
        }
        selectedCount = 0;
        showDeleteCount(selectedCount);
        notifyAdapterChanged();
    }

    /**
     * Removes the four RecordStore entries keyed by the file key; the cloud table entry for the
     * current user is removed only when year is 1, which refreshItemStates sets for records whose
     * URL is in the cloud list, and the icon info goes last.
     */
    private void deleteRecord(CacheRecInfo record) {
        RecordStore.getInstance().deleteRecord(record.getFileKey());
        RecordStore.getInstance().deleteRecordMagic(record.getFileKey());
        RecordStore.getInstance().deleteShareEditInfo(record.getFileKey());
        RecordStore.getInstance().deleteMagicEditInfo(record.getFileKey());
        if (record.getYear() == 1)
            CloudRecordDao.getInstance().removeCloudedRecord(
                    AccountDbManager.getInstance().getCurrentUserId(),
                    record.getUrl());
        SongDownloadManager.getInstance().deleteIconInfo(
                record.getFileKey());
    }

    /**
     * Runs on the background thread and only deletes store data; it leaves the list itself alone
     * so that removeDeletedItems can later prune the same verified records on the UI thread.
     */
    private Message deleteInBackground() {
        if (records != null && records.size() > 0) {
            for (int i = records.size() - 1; i >= 0; i--) {
                if (records.get(i).isVerified()) {
                    deleteRecord(records.get(i));
                }
            }
        }
        return Message.obtain(null, MSG_DELETE_DONE);
    }

    /**
     * Background step of the load; the loaded list travels to dispatchMessage as the message obj
     * under MSG_LOAD_DONE.
     */
    private Message loadRecords() {
        ArrayList<CacheRecInfo> loaded = RecordStore.getInstance().loadRecords();
        return Message.obtain(null, MSG_LOAD_DONE, loaded);
    }

    /**
     * Called from onCreate, and from onResume when PlayActivity.recordChanged is set; beforeLoad
     * clears that flag, so the next resume reloads only if the flag is set again.
     */
    private void startLoad() {
        WeakAsyncTask.Companion.<MyRecordSongActivity, Message>with(this).onPreExecute(MyRecordSongActivity::beforeLoad)
                .doInBackground(MyRecordSongActivity::loadInBackground)
                .onPostExecute(MyRecordSongActivity::onLoadDone)
                .execute();
    }

    /**
     * Shared entry point for handler messages and async results; null messages and anything
     * arriving after destroyed is set are dropped, so no views are touched after teardown.
     */
    private void dispatchMessage(Message msg) {
        if (msg == null) {
            return;
        }

        if (destroyed) {
            return;
        }

        switch (msg.what) {
            // 更新列表数据
            case MSG_NOTIFY:
                if (recordAdapter != null) {
                    recordAdapter.notifyDataSetChanged();
                }
                break;
            // The loaded list replaces records outright and is annotated before showList, so the
            // new adapter sees the refreshed states; a null or empty result shows the empty view
            // instead.
            case MSG_LOAD_DONE:
                records = (ArrayList<CacheRecInfo>) msg.obj;
                refreshItemStates();
                if (records != null && records.size() > 0) {
                    hideNoSong();
                    showList();
                } else {
                    showEmptyState();
                }
                break;
            case MSG_DELETE_DONE:
                removeDeletedItems();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the UI thread after each load and again when edit mode ends. It clears every selection
     * (verified flag) and selectedCount, and it reads several stores, so it is not cheap.
     */
    private void refreshItemStates() {
        selectedCount = 0;
        if (records != null && records.size() > 0) {
            // Both lookup lists are fetched once per call rather than once per record; the loop
            // below scans them linearly for each record.
            ArrayList<String> cloudRecordFiles = CloudRecordDao.getInstance()
                    .listCloudedRecords(AccountDbManager.getInstance().getCurrentUserId());
            ArrayList<String> magicRecordFiles = RecordStore.getInstance().queryMagicEditInfoList();
            for (int i = 0; i < records.size(); i++) {
                records.get(i).setVerified(false);
                // The lyrics key source depends on the record: if the file key equals the URL it
                // comes from icon info by file key; if duration is 0 or -1, from icon info by song
                // id; if duration is 2, from the chorus header by quality; any other duration
                // keeps the current value.
                if (records.get(i).getFileKey().equals(records.get(i).getUrl())) {
                    records.get(i).setLyricsKey(
                            SongDownloadManager.getInstance().getSongIconInfo(records.get(i).getFileKey()));
                } else if (records.get(i).getDuration() == 0 || records.get(i).getDuration() == -1) {
                    records.get(i).setLyricsKey(
                            SongDownloadManager.getInstance().getSongIconInfo(records.get(i).getSongId()));
                } else if (records.get(i).getDuration() == 2) {
                    records.get(i).setLyricsKey(
                            ChorusDownloader.getInstance().getHeaderUrl(records.get(i).getQuality()));
                }
                // Only states 4 and 5 are checked against the queue, and a queue state of 4
                // is copied into the file type.
                if (records.get(i).getState() == 4 || records.get(i).getState() == 5) {
                    PlaylistFolder item = RecordStore.getInstance().queryQueueItem(
                            records.get(i).getFileKey());
                    if (item != null && item.getTotal() == 4)
                        records.get(i).setFileType(4);
                }
                // The first matching URL sets year to 1; records with no match keep whatever year
                // they already had, since nothing here sets it back.
                if (cloudRecordFiles != null && cloudRecordFiles.size() > 0) {
                    for (int j = 0; j < cloudRecordFiles.size(); j++) {
                        if (cloudRecordFiles.get(j).equals(
                                records.get(i).getUrl())) {
                            records.get(i).setYear(1);
                            break;
                        }
                    }
                }
                // Records whose file key appears in the magic edit list get setDeleted(true);
                // records not in that list are left as they were.
                if (magicRecordFiles != null && magicRecordFiles.size() > 0) {
                    for (int j = 0; j < magicRecordFiles.size(); j++) {
                        if (magicRecordFiles.get(j).equals(
                                records.get(i).getFileKey())) {
                            records.get(i).setDeleted(true);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The edit button appears only while there are records; with an empty or null list the whole
     * top-right area is hidden, so edit mode cannot be entered.
     */
    private void updateTopRight() {
        View topRightLayout = findViewById(R.id.topRightLayout);
        if (records != null && records.size() > 0) {
            topRightLayout.setVisibility(View.VISIBLE);
            TextView rightTextView = (TextView) findViewById(R.id.topRightTV);
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText(R.string.edit_info);
            topRightLayout.setOnClickListener(this);
        } else {
            topRightLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null or whitespace-only title falls back to the my_record_str resource; the top-left
     * button leaves edit mode while editing and closes the activity otherwise.
     */
    private void setupTitle(String name) {
        final TextView titleTextView = (TextView) findViewById(R.id.titleTV);
        if (name != null && name.trim().length() > 0) {
            titleTextView.setText(name);
        } else {
            titleTextView.setText(R.string.my_record_str);
        }
        View view = findViewById(R.id.topLeftLayout);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isEditing) {
                    toggleEditMode();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Scans every record, selected or not, so a single record whose state is neither 0 nor
     * 3 blocks the whole batch delete.
     */
    private boolean hasUploadingSongs() {
        if (records != null && records.size() > 0) {
            for (int i = 0; i < records.size(); i++) {
                if (records.get(i).getState() != 0
                        && records.get(i).getState() != 3) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * These static helpers receive the activity as a parameter, so the method references handed to
     * WeakAsyncTask capture no activity instance themselves.
     */
    private static void deleteTask(MyRecordSongActivity a) {
        a.showLoadingDialog(null);
    }

    private static Message deleteWork(MyRecordSongActivity a) {
        return a.deleteInBackground();
    }

    /**
     * If the activity is finishing or destroyed, the result is dropped without dismissing the
     * dialog or touching the list.
     */
    private static void onDeleteDone(MyRecordSongActivity a, Message msg) {
        if (a.isFinishing() || a.destroyed) {
            return;
        }
        a.dismissLoadingDialog();
        a.dispatchMessage(msg);

    }

    /**
     * Clears recordChanged before the load starts, so a change that sets it again during the load
     * triggers another reload on a later resume.
     */
    private static void beforeLoad(MyRecordSongActivity a) {
        PlayActivity.recordChanged = false;
        a.showProgress();
    }

    private static Message loadInBackground(MyRecordSongActivity a) {
        return a.loadRecords();
    }

    private static void onLoadDone(MyRecordSongActivity a, Message msg) {
        if (a.isFinishing() || a.destroyed) {
            return;
        }
        a.hideProgress();
        a.dispatchMessage(msg);
    }

    /**
     * Deletes one record synchronously on the UI thread, unlike the batch path; only result 1
     * acts, the same value showDeleteConfirm's listener treats as confirmation, and emptying the
     * list switches to the empty view.
     */
    private void onDeleteDialogResult(int result) {
        if (result == 1) {
            deleteRecord(selectedRecord);
            records.remove(selectedRecord);
            if (records != null && records.size() > 0) {
                notifyAdapterChanged();
            } else {
                showEmptyState();
            }
        }
    }

    /**
     * Entering edit mode shows the selection bar with a zero count and gives the adapter the list;
     * leaving runs refreshItemStates, which clears every verified flag, so an unfinished selection
     * is discarded rather than kept for the next session.
     */
    private void toggleEditMode() {
        isEditing = !isEditing;
        TextView rightTextView = (TextView) findViewById(R.id.topRightTV);
        View selLayout = findViewById(R.id.selLayout);
        if (isEditing) {
            rightTextView.setText(R.string.complete_str);
            selLayout.setVisibility(View.VISIBLE);
            showDeleteCount(0);
            recordAdapter.setSongs(records);
        } else {
            rightTextView.setText(R.string.edit_info);
            selLayout.setVisibility(View.GONE);
            refreshItemStates();
            if (records == null || records.size() <= 0) {
                showEmptyState();
            }
        }
        if (recordAdapter != null) {
            recordAdapter.setManaging(isEditing);
            notifyAdapterChanged();
        }
    }

    /**
     * Caches deleteButton and listView for later use and keeps the list hidden until a load shows
     * it.
     */
    private void initViews() {
        View selLayout = findViewById(R.id.selLayout);
        selLayout.setVisibility(View.GONE);
        Button selectAllButton = (Button) findViewById(R.id.selAllBtn);
        deleteButton = (Button) findViewById(R.id.delSongBtn);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        showDeleteCount(0);
        listView = (ListView) findViewById(R.id.songList);
        listView.setVisibility(View.GONE);

    }

    /**
     * The footer is inflated on each call but added only when the list has none, so repeated loads
     * do not stack footers; a new adapter wrapping the current records list is built each time.
     */
    private void showList() {
        updateTopRight();
        listView.setVisibility(View.VISIBLE);
        View footerView = this.getLayoutInflater().inflate(
                R.layout.listview_footer_layout, null);
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView, null, false);
        }
        listView.setOnItemClickListener(this);
        recordAdapter = new RecordListAdapter(this, records, listView, this);
        listView.setAdapter(recordAdapter);
    }

    /**
     * Confirmation for the batch delete; a confirming result starts deleteSelected, and a blank
     * title falls back to the generic prompt string.
     */
    private void showDeleteConfirm(final String message, final String title) {
        IosAlertDialog dialogu = new IosAlertDialog(this, new DialogResultListener() {
            @Override
            public void onResult(int value) {
                if (value == 1) {
                    deleteSelected();
                }
            }
        });
        dialogu.setButtons(AppUtils.getStringRes(
                R.string.dia_ok_str), AppUtils
                .getStringRes(R.string.dia_cancel_str));

        if (title == null || title.trim().length() <= 0) {
            dialogu.setTitle(AppUtils.getStringRes(
                    R.string.dia_prompt_str));
        } else {
            dialogu.setTitle(title);
        }

        dialogu.setMessage(message);
        dialogu.show();
    }

    /**
     * Same dialog layout as showDeleteConfirm, but its result goes to onDeleteDialogResult, which
     * deletes only selectedRecord.
     */
    private void showDeleteDialog(final String message, final String title) {
        IosAlertDialog dlg = new IosAlertDialog(this, this::onDeleteDialogResult);
        dlg.setButtons(
                AppUtils.getStringRes(R.string.dia_ok_str),
                AppUtils.getStringRes(R.string.dia_cancel_str));
        if (title == null || title.trim().length() <= 0) {
            dlg.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        } else {
            dlg.setTitle(title);
        }
        dlg.setMessage(message);
        dlg.show();
    }

    private void showNoSong(String tips) {
        LinearLayout noSong = (LinearLayout) findViewById(R.id.no_song);
        noSong.setVisibility(View.VISIBLE);
        TextView tvNoSong = (TextView) findViewById(R.id.tvNoSong);
        tvNoSong.setText(tips);
    }

    /**
     * Passes a null listener and a single button, so the dialog only informs and triggers nothing
     * when dismissed.
     */
    private void showMessageDialog(String message, String title) {
        IosAlertDialog dialog = new IosAlertDialog(this, null);
        dialog.setButtons(AppUtils.getStringRes(
                R.string.dia_ok_str), null);
        if (title == null || title.trim().length() <= 0) {
            dialog.setTitle(AppUtils.getStringRes(
                    R.string.dia_prompt_str));
        } else {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * Without available storage it shows a warning and never starts playback.
     */
    private void checkSdAndPlay(int mode) {
        if (!SongFileUtils.isStorageAvailable()) {
            ToastDialogHelper.showWarningToast(AppUtils
                    .getStringRes(R.string.sorry_no_sd));
            return;
        }
        startPlay(mode);
    }

    /**
     * Recounts from scratch after each toggle instead of adjusting the count, so it stays correct
     * however the flags were changed.
     */
    private void countSelected() {
        selectedCount = 0;
        if (records != null && records.size() > 0) {
            for (int i = 0; i < records.size(); i++) {
                if (records.get(i).isVerified()) {
                    selectedCount++;
                }
            }
        }
        showDeleteCount(selectedCount);
    }

    @Override
    public void onDownloadQueued(CacheRecInfo song) {
        // Only a record with duration 0 opens SongRankActivity, passed the download task looked up
        // by the record's song id; other durations do nothing here.
        if(song.getDuration() == 0)
            SongRankActivity.launch(this,
                    song.getSongId(),
                    SongDownloadManager.getInstance().getTaskById(song.getSongId()),
                    song.getAlbumId());
    }

    @Override
    public void onDownloadStarted(CacheRecInfo song) {
        // Hands the whole record to ChooseAlbumActivity under the recordData extra.
        Intent intent = new Intent(this, ChooseAlbumActivity.class);
        intent.putExtra("recordData", song);
        startActivity(intent);
    }

    @Override
    public void onRowClick(int position) {
        // The ShareController is created once on the first tap and reused after that;
        // selectedRecord is set before shareRecord so the callbacks that follow act on this row.
        if (shareController == null) {
            shareController = new ShareController(this);
            shareController.setRecordActions(this);
            shareController.setShowPublishOptions(true);
        }
        selectedRecord = records.get(position);
        shareController.shareRecord(selectedRecord.getFileKey(), true);
    }

    @Override
    public void onDownloadFinished(CacheRecInfo song) {
        // The dialog deletes selectedRecord, set when the item was tapped in onRowClick, not the
        // song argument.
        if (song.getState() != 0 && song.getState() != 3) {
            showMessageDialog(
                    AppUtils.getStringRes(
                            R.string.uploading_after_del),
                    AppUtils.getStringRes(
                            R.string.dia_prompt_str));
        } else {
            showDeleteDialog(
                    AppUtils.getStringRes(
                            R.string.download_del_sel_record),
                    AppUtils.getStringRes(
                            R.string.dia_prompt_str));
        }
    }

    @Override
    public void onDownloadFailed(CacheRecInfo song) {
        // If the record is the one currently playing, only a warning is shown; otherwise playback
        // starts in mode 5, which startPlay builds from selectedRecord.
        if (song.getFileKey() != null
                && song.getFileKey()
                .equals(RecordStore.getInstance().getPlayingSongId())) {
            ToastDialogHelper.showWarningToast(AppUtils
                    .getStringRes(R.string.MSA_play_of_uploading));
        } else {
            checkSdAndPlay(5);
        }
    }

    @Override
    public void onClick(View v) {
        // Select-all marks every record, including ones onItemClick would refuse to toggle;
        // hasUploadingSongs then blocks the delete while any such record exists.
        if (v.getId() == R.id.selAllBtn) {
            if (records != null && records.size() > 0) {
                for (int i = 0; i < records.size(); i++) {
                    records.get(i).setVerified(true);
                }
                selectedCount = records.size();
            }
            notifyAdapterChanged();
            showDeleteCount(selectedCount);
        } else if (v.getId() == R.id.delSongBtn) {
            // Delete checks in order: nothing selected gives a prompt, any record in a blocking
            // state gives a refusal, and only otherwise is confirmation requested.
            if (selectedCount <= 0) {
                showMessageDialog(
                        AppUtils.getStringRes(
                                R.string.download_please_sel_record),
                        AppUtils.getStringRes(
                                R.string.dia_prompt_str));
            } else {
                if (hasUploadingSongs()) {
                    showMessageDialog(
                            AppUtils.getStringRes(
                                    R.string.uploading_after_del2),
                            AppUtils.getStringRes(
                                    R.string.dia_prompt_str));
                } else {
                    showDeleteConfirm(
                            AppUtils.getStringRes(
                                    R.string.download_del_sel_record),
                            AppUtils.getStringRes(
                                    R.string.dia_prompt_str));
                }
            }
        } else if (v.getId() == R.id.topRightLayout) {
            toggleEditMode();
        }

    }

    /**
     * Views are looked up before the load starts because the load result is applied to them; the
     * title extra may be missing, in which case setupTitle uses the default.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_song_and_record_layout);
        initViews();
        Intent intent = getIntent();
        setupTitle(intent.getStringExtra("title"));
        startLoad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        // Unregisters the record listener that onResume sets on every resume.
        RecordStore.getInstance().setRecordListener(null);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        if (isEditing) {
            // Only records with state 0 or 3 can be toggled. The others get the same
            // refusal as a single delete in onDownloadFinished.
            if (records.get(position).getState() == 0
                    || records.get(position).getState() == 3) {
                records.get(position).setVerified(!records.get(position).isVerified());
                notifyAdapterChanged();
                countSelected();
            } else {
                showMessageDialog(
                        AppUtils.getStringRes(
                                R.string.uploading_after_del),
                        AppUtils.getStringRes(
                                R.string.dia_prompt_str));
            }
        } else {
            onRowClick(position);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In edit mode, back leaves edit mode and returning true consumes the key; otherwise
        // normal back handling applies.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isEditing) {
            toggleEditMode();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwards new intents to IntentCallbackManager without changing this screen's state.
        IntentCallbackManager.getInstance().handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume posts the what-2 message, re-registers this activity as the record listener,
        // shows a pending payment check and reloads only if PlayActivity.recordChanged is set.
        onSongSelected(null);
        RecordStore.getInstance().setRecordListener(this);
        if (PayOrderManager.getInstance().isPayPending())
            PayOrderManager.getInstance().showVerifyDialog();
        if (PlayActivity.recordChanged) {
            startLoad();
        }
        if (shareController != null) {
            shareController.onResumeShare();
        }
        // The payment listener is registered only when AppUtils.chatHeaderLoaded is true.
        if (AppUtils.chatHeaderLoaded)
            PayOrderManager.getInstance().setListener(this);
    }

    /**
     * updateTopRight hides the edit button here because the list is empty or null by this point.
     */
    public void showEmptyState() {
        updateTopRight();
        listView.setVisibility(View.GONE);
        showNoSong(AppUtils
                .getStringRes(R.string.record_no_data));
    }

    /**
     * Builds the TrackRecord from selectedRecord; when the record has no cover, the artist comes
     * from the download task's album, or an empty string if no task exists.
     */
    public void startPlay(int mode) {
        TrackRecord info = new TrackRecord();
        info.setTitle(selectedRecord.getSongId());
        info.setAlbum(selectedRecord.getAlbumId());
        if (selectedRecord.getCover() != null) {
            info.setArtist(selectedRecord.getCover());
        } else {
            SongItem2 song = SongDownloadManager.getInstance()
                    .getTaskById(selectedRecord.getSongId());
            info.setArtist(song != null ? song.getAlbum() : "");
        }
        info.setLyricsPath(selectedRecord.getQuality());
        info.setPath(selectedRecord.getPath());
        info.setFileName(selectedRecord.getLyricsPath());
        info.setState(selectedRecord.getFileSize());
        info.setRating(selectedRecord.getDuration());
        // Dimensions are looked up by title and rating; they are applied only if the lookup
        // returns at least two values, with element 0 as duration and element 1 equal to 1 meaning
        // available.
        int[] extraInfo = SongInfoDb.getInstance().getSongDimensions(info.getTitle(), info.getRating());
        if (extraInfo != null && extraInfo.length >= 2) {
            info.setDuration(extraInfo[0]);
            info.setAvailable(extraInfo[1] == 1);
        }
        // Modes 5 and 2 also pass the record to PlayActivity; every other mode passes null.
        if (mode == 5 || mode == 2)
            PlayActivity.start(this, info, selectedRecord, mode);
        else
            PlayActivity.start(this, info, null, mode);
    }

    /**
     * Dismisses the share prompt, then posts MSG_NOTIFY through the handler so the adapter refresh
     * runs in a later pass of the main loop.
     */
    @Override
    public void onShareSucceeded() {
        if (shareController != null) {
            shareController.dismissPromptDialog();
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onSongSelected(String filename) {
        mHandler.sendEmptyMessage(2);
    }

    private void hideProgress() {
        findViewById(R.id.progressBarLayout).setVisibility(
                View.GONE);
    }

    private void showProgress() {
        findViewById(R.id.progressBarLayout).setVisibility(
                View.VISIBLE);
    }

    /**
     * runOnUiThread runs the block at once when already on the UI thread and posts it otherwise;
     * the null check covers calls made before the first non-empty load has created an adapter.
     */
    private void notifyAdapterChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // update track list
                if (recordAdapter != null) {
                    recordAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Posts MSG_NOTIFY rather than notifying directly, so the adapter refresh runs after the
     * dismiss callback returns.
     */
    @Override
    public void onDismiss() {
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onRowLongClick(int position) {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
