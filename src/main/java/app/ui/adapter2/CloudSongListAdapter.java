/*
 * Shows a list of CloudBackSongInfo entries in a ListView and drives each row's download button
 * and circular progress bar. getView inflates or reuses a row, and bindHolder fills it, picking
 * the visible control from the song's download state and wiring a click to dispatchAction. A click
 * either queues a download directly or opens a dialog, whose choice returns through
 * onIndexSelected and acts on selectedSong, which is set just before the dialog opens. Progress
 * from any thread enters through sendProgress and reaches the row through a main-looper Handler
 * that finds views by tag, while notifyDataSetChanged always redraws on the main thread.
 */
package app.ui.adapter2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.customview.RoundProgressBar;

import app.emoji.bean.ScanOptions;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;
import app.download2.CloudRecordDownloadManager;
import app.download2.SongDownloadManager;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.ToastDialogHelper;
import app.order.CloudBackSongInfo;
import app.image.ImageLoader;

import java.util.ArrayList;

public class CloudSongListAdapter extends BaseAdapter implements IndexSelectListener {

    /**
     * Suffixes appended to a record id to tag row views, so the handler can find them with
     * findViewWithTag; for record "42" the button's tag is "42down_state_tag".
     */
    private final String downStateTag = "down_state_tag";
    private final String roundProgressTag = "round_progress_tag";
    private final String vipTag = "vip_tag";

    /**
     * Values for msg.what that select which branch uiHandler runs.
     */
    private final int progressAction = 1;
    private final int resetAction = 2;
    private final int stopAction = 3;

    /**
     * Song whose dialog is open; openStartMenu and openCancelMenu set it before showing the
     * dialog, and onIndexSelected reads it, so it must be set first.
     */
    private CloudBackSongInfo selectedSong = null;
    private ViewHolder holder = null;
    private Activity activity = null;
    private ArrayList<CloudBackSongInfo> songs = null;

    private ListView listView = null;

    /**
     * Option ids given to ScanOptions; the dialog hands the chosen id back to onIndexSelected as
     * its index.
     */
    private final int optionStart = 1;
    private final int optionCancel = 2;

    private Handler uiHandler;

    public CloudSongListAdapter(Activity activity, ArrayList<CloudBackSongInfo> list, ListView listView) {
        // Bound to the main looper, so view changes run on the UI thread whichever thread sends
        // the message.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String songId = (String) msg.obj;
                // msg.obj holds the record id; the lookup returns null when that row is off screen
                // or was recycled for another song, hence the null checks below.
                RoundProgressBar roundProgressBar = (RoundProgressBar) CloudSongListAdapter.this.listView.findViewWithTag(songId + roundProgressTag);
                Button downBtn = (Button) CloudSongListAdapter.this.listView.findViewWithTag(songId + downStateTag);
                switch (msg.what) {
                    case progressAction:

                        if (downBtn != null) {
                            downBtn.setVisibility(View.GONE);
                        }
                        if (roundProgressBar != null) {
                            roundProgressBar.setVisibility(View.VISIBLE);
                            // arg1 carries the progress value set in sendProgress.
                            roundProgressBar.setProgress(msg.arg1);
                        }

                        break;
                    case resetAction:
                        if (downBtn != null) {
                            downBtn.setVisibility(View.VISIBLE);
                            downBtn.setText(AppUtils.getStringRes(R.string.song));
                            downBtn.setBackgroundResource(R.drawable.song_sing_bg);
                            downBtn.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_white));
                        }
                        if (roundProgressBar != null) {
                            roundProgressBar.setVisibility(View.GONE);
                        }
                        break;
                    case stopAction:
                        if (downBtn != null) {
                            downBtn.setVisibility(View.GONE);
                        }
                        if (roundProgressBar != null) {
                            roundProgressBar.setVisibility(View.VISIBLE);
                            roundProgressBar.stopDowning();
                        }
                        break;
                }
            }
        };
        this.activity = activity;
        this.listView = listView;
        this.songs = list;
    }

    // what is the song's download state
    private void dispatchAction(int what, int position) {
        // Maps the download state from bindHolder to a click: 1 opens the start/cancel menu, 2 the
        // cancel-only menu, 4 queues a download; 3 and any other value do nothing.
        switch (what) {
            case 1:
                openStartMenu(position);
                break;
            case 2:
                // Dialog For Option
                openCancelMenu(position);
                break;
            case 4:
                startDownload(position);
                break;
        }
    }

    private void bindHolder(ViewHolder holder, final int position) {
        CloudBackSongInfo song = songs.get(position);
        holder.titleView.setText(song.getSongName());
        holder.timeView.setText(song.getRecordTime());

        ImageLoader.loadWithPlaceholder(holder.iconView, songs.get(position).getExtraName(),
                DataCacheUtil.INSTANCE.getAppImagePath(songs.get(position).getExtraName()), R.drawable.user_default_icon);

        // Tags are rewritten on every bind, so a recycled row answers to its new record id and not
        // the one it showed before.
        holder.downBtn.setTag(song.getRecordId() + downStateTag);
        holder.roundProgressBar.setTag(song.getRecordId() + roundProgressTag);
        holder.vipTagView.setTag(song.getRecordId() + vipTag);

        // Captured for the click listener, which keeps the state seen at bind time; after a state
        // change, a rebind through notifyDataSetChanged is what updates the click behaviour.
        final int state = song.getDownState();

        // 1 shows a stopped ring, 2 a running ring at the progress reported by
        // SongDownloadManager, and 3 and 4 show the button with different backgrounds and text
        // colours.
        switch (state) {
            case 1:
                holder.downBtn.setVisibility(View.GONE);
                holder.roundProgressBar.setVisibility(View.VISIBLE);
                holder.roundProgressBar.stopDowning();
                break;
            case 2:
                holder.downBtn.setVisibility(View.GONE);
                holder.roundProgressBar.setVisibility(View.VISIBLE);
                holder.roundProgressBar.startDowning();
                holder.roundProgressBar.setProgress(SongDownloadManager.getInstance().getUndownGuage(song.getSongId()));
                break;
            case 3:
                holder.downBtn.setVisibility(View.VISIBLE);
                holder.roundProgressBar.setVisibility(View.GONE);
                holder.downBtn.setText("\u4e0b\u8f7d");
                holder.downBtn.setBackgroundResource(R.drawable.song_fee_bg);
                holder.downBtn.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_white));
                break;
            case 4:
                holder.downBtn.setVisibility(View.VISIBLE);
                holder.roundProgressBar.setVisibility(View.GONE);
                holder.downBtn.setText("\u4e0b\u8f7d");
                holder.downBtn.setBackgroundResource(R.drawable.song_down_bg);
                holder.downBtn.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_black));
                break;
        }

        // Replaces any listener left from an earlier bind of this recycled row.
        holder.rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudSongListAdapter.this.dispatchAction(state, position);
            }
        });
    }

    /**
     * Offers only the cancel option, used while a download is running (state 2).
     */
    private void showCancelMenu() {
        IosListDialog listDialog = new IosListDialog(activity, this);
        ArrayList<ScanOptions> options = new ArrayList<>();
        options.add(new ScanOptions(optionCancel, AppUtils.getStringRes(R.string.MSA_cancel_down)));
        listDialog.setItems(options);
        listDialog.show();
    }

    /**
     * Offers both start and cancel, used for state 1.
     */
    private void showStartMenu() {
        IosListDialog listDialog = new IosListDialog(activity, this);
        ArrayList<ScanOptions> options = new ArrayList<>();
        options.add(new ScanOptions(optionStart, AppUtils.getStringRes(R.string.MSA_start_down)));
        options.add(new ScanOptions(optionCancel, AppUtils.getStringRes(R.string.MSA_cancel_down)));
        listDialog.setItems(options);
        listDialog.show();
    }

    @Override
    public void onIndexSelected(int index) {
        switch (index) {
            case optionStart:
                if (selectedSong.getDownState() != 3) {
                    CloudRecordDownloadManager.getInstance().downloadSong(selectedSong.getRecordId());
                    selectedSong.setDownState(2);
                    notifyDataSetChanged();
                }
                break;
            case optionCancel:
                if (selectedSong.getDownState() != 3) {
                    CloudRecordDownloadManager.getInstance().removeSong(selectedSong.getRecordId(), true);
                    selectedSong.setDownState(4);
                    notifyDataSetChanged();
                }
                break;
        }
    }

    private class ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView timeView;

        View rightLayout;
        Button downBtn;
        RoundProgressBar roundProgressBar;
        ImageView vipTagView;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        if (songs != null) return songs.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the row's root layout params come from the ListView
            // rather than the layout's root.
            convertView = LayoutInflater.from(activity).inflate(R.layout.song_list_item, null);

            holder.iconView = (ImageView) convertView.findViewById(R.id.iconView);
            holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
            holder.timeView = (TextView) convertView.findViewById(R.id.timeView);
            holder.rightLayout = convertView.findViewById(R.id.rightLayout);
            holder.downBtn = (Button) convertView.findViewById(R.id.downBtn);
            holder.roundProgressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar);
            holder.vipTagView = (ImageView) convertView.findViewById(R.id.vipTagView);
            // The VIP badge is hidden only when a row is created; bindHolder never sets its
            // visibility, so it stays hidden on reuse.
            holder.vipTagView.setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.songTypeView).setVisibility(View.GONE); // 将歌曲类型隐藏

            convertView.setTag(holder);
        } else {
            // Reused rows keep the holder stored by setTag, which skips the findViewById lookups.
            holder = (ViewHolder) convertView.getTag();
        }
        bindHolder(holder, position);
        return convertView;
    }

    public void openCancelMenu(int position) {
        selectedSong = songs.get(position);
        showCancelMenu();
    }

    public void startDownload(int position) {
        CloudBackSongInfo song = songs.get(position);
        // A null list entry gives a failure toast instead of queueing.
        if (song == null) {
            ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
            return;
        }
        // Unlike onIndexSelected, this does not change the song's state or redraw the list.
        CloudRecordDownloadManager.getInstance().addSong(song);
    }

    public void openStartMenu(int position) {
        selectedSong = songs.get(position);
        showStartMenu();
    }

    @Override
    public void notifyDataSetChanged() {
        Thread curThread = Thread.currentThread();
        Looper mainLooper = Looper.getMainLooper();
        // Compares the calling thread with the main looper's thread to decide whether the redraw
        // can run now.
        if (curThread == mainLooper.getThread()) {
            super.notifyDataSetChanged();
        } else {
            // Off the main thread the redraw is posted; the helper calls the base method directly,
            // so the posted task does not repeat this check.
            HeroApplication.postToMainThread(() -> notifyAdapterChanged());
        }
    }

    // 发送消息显示下载进度
    public void sendProgress(String songId, int progress) {
        // The songId must be the record id used in the row tags, or the handler's lookups find
        // nothing and the update is dropped.
        Message msg = Message.obtain();
        msg.what = progressAction;
        msg.obj = songId;
        msg.arg1 = progress;
        uiHandler.sendMessage(msg);
    }

    private void notifyAdapterChanged() {
        // Base implementation, reached from the task posted by notifyDataSetChanged.
        super.notifyDataSetChanged();
    }


}
