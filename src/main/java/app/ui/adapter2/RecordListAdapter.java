/*
 * Displays cached recording records in a list, binding each row from a CacheRecInfo: selection
 * mark, cover image, title, score, type badges, date text and a share or backup status area.
 * getView reuses rows through the ViewHolder stored in the view tag, applies the selectable and
 * managing modes, then hands the row to bindItem, which calls loadCover and updateShareVisibility.
 * Row and button clicks report only the position to the SongItemCallback. The setters replace
 * state without refreshing, so a later notifyDataSetChanged is needed for them to show; it moves
 * the refresh to the main thread when called elsewhere.
 */
package app.ui.adapter2;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.MyKuroSongActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import app.emoji.bean.CacheRecInfo;
import app.image.ImageLoader;
import app.net.UrlConfig;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.PrefsHelper;
import app.util2.TimeUtils;

import java.util.ArrayList;

public class RecordListAdapter extends BaseAdapter {
    private ArrayList<CacheRecInfo> songs = null;
    /**
     * Shared by every getView call and overwritten on each one; it holds the holder of the row
     * currently being bound, not of any particular row.
     */
    private ViewHolder holder = null;

    private android.app.Activity activity = null;
    private ListView listView = null;
    private SongItemCallback listener = null;
    private boolean selectable = false;
    private boolean managing = false;
    /**
     * True only when the hosting activity is a MyKuroSongActivity; getView then lets managing mode
     * control the selection mark instead of the right panel.
     */
    private boolean inKuroActivity = false;

    public RecordListAdapter(android.app.Activity activity_,
            ArrayList<CacheRecInfo> songs_, ListView listView_, SongItemCallback l) {
        this.activity = activity_;
        this.listView = listView_;
        this.songs = songs_;
        this.listener = l;
        this.inKuroActivity = false;
        if (activity_ != null && activity_ instanceof MyKuroSongActivity) {
            this.inKuroActivity = true;
        }
    }

    public int getCount() {
        if (songs != null)
            return songs.size();
        else
            return 0;
    }

    public Object getItem(int position) {
        // Positions at or past the end give null rather than an exception.
        if (songs != null && songs.size() > position)
            return songs.get(position);
        else
            return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Like setSelectable and setManaging, this replaces state without refreshing the view;
     * notifyDataSetChanged has to follow for the rows to change.
     */
    public void setSongs(ArrayList<CacheRecInfo> songs_) {
        this.songs = songs_;
    }

    public void setSelectable(boolean selectable_) {
        this.selectable = selectable_;
    }

    public void setManaging(boolean managing_) {
        this.managing = managing_;
    }

    private class ViewHolder {
        ImageView selectView;
        LinearLayout songLayout;
        ImageView iconView;
        TextView titleView;
        TextView scoreView;
        ImageView chorusTypeView;
        View magicTypeView;
        TextView timeView;
        View backTypeView;
        View rightLayout;
        Button shareBtn;
        Button editBtn;
        View onShareLayout;
        View shareProgress;
        View waitIcon;
        TextView shareTip;

    }

    /**
     * Hides the view only for rows whose duration field is 3 and whose matching preference is
     * false: state 1 reads the KURO_OK_LOCAL_SONG_SING flag, any other state the
     * KURO_OK_LOCAL_SONG_CHROUS flag, both defaulting to true. It never makes the view visible, so
     * callers set VISIBLE first. Example: duration 3, state 2, chorus flag false turns the share
     * button GONE; duration 0 leaves it untouched.
     */
    private void updateShareVisibility(View view,int duration,int state){
        if (view != null&&duration == 3) {
            if (state == 1) {
                // The boolean is turned into "1" or "0" and compared with "0", which amounts to
                // testing that the preference is false.
                String switchOn = PrefsHelper.getBooleanPref(
                        "KURO_OK_LOCAL_SONG_SING", true) ? "1" : "0";
                if ("0".equals(switchOn)) {
                    view.setVisibility(View.GONE);
                }
            } else {
                String switchOn = PrefsHelper.getBooleanPref(
                        "KURO_OK_LOCAL_SONG_CHROUS", true) ? "1" : "0";
                if ("0".equals(switchOn)) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }


    private void bindItem(final ViewHolder holder, final int position) {
        // Out-of-range positions return early and leave the recycled row showing whatever it last
        // held.
        if (songs == null || songs.size() <= position) {
            return;
        }
        CacheRecInfo song = songs.get(position);

        if (song.isVerified()) {
            holder.selectView.setImageResource(R.drawable.item_select);
        } else {
            holder.selectView.setImageResource(R.drawable.item_unselect);
        }
        loadCover(holder.iconView, song, position);

        boolean isLocalSong = AppUtils.isRecordEdit(song.getSongId());
        // The edit button appears only for edit records whose track number is 0. Clicking it
        // reports the position through onRowLongClick.
        if(isLocalSong && song.getTrackNo() == 0) {
            holder.editBtn.setVisibility(View.VISIBLE);
            holder.editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRowLongClick(position);
                    }
                }
            });
        } else {
            holder.editBtn.setVisibility(View.GONE);
        }

        // The color is reset on every bind because rows are recycled.
        holder.titleView.setTextColor(AppUtils
                .getColorCompat(R.color.song_list_item_title_black));
        holder.titleView.setText(song.getAlbumId());

        int state = song.getState();
        // The score shows only for state 1 with a non-zero bitrate, which is printed followed by
        // the score string; for example bitrate 85 gives "85" plus that suffix, while bitrate 0
        // hides the view.
        if (state == 1) {
            if ("0".equals("" + song.getBitrate())) {
                holder.scoreView.setVisibility(View.GONE);
            } else {
                holder.scoreView.setVisibility(View.VISIBLE);
                holder.scoreView.setText(song.getBitrate()
                        + AppUtils.getStringRes(R.string.score));
            }
        } else {
            holder.scoreView.setVisibility(View.GONE);
        }

        // States 2 and 3 take the chorus badge ahead of the edit-record badge, so a local edit
        // record in state 2 still shows the chorus badge.
        if(state == 2 ||
                state == 3) {
            holder.chorusTypeView.setVisibility(View.VISIBLE);
            holder.chorusTypeView.setImageResource(R.drawable.song_chorus);
        } else if (isLocalSong) {
            holder.chorusTypeView.setVisibility(View.VISIBLE);
            holder.chorusTypeView.setImageResource(R.drawable.song_qingchang);
        } else {
            holder.chorusTypeView.setVisibility(View.GONE);
        }
        if (song.isDeleted()) {
            holder.magicTypeView.setVisibility(View.VISIBLE);
        } else {
            holder.magicTypeView.setVisibility(View.GONE);
        }

        // the file key ends with a 14-character date-time
        String key = song.getFileKey();
        // Keys that are null, empty or shorter than 14 characters cannot hold the date-time, so
        // the album text is shown. For a 20-character key, substring(6) takes the last 14; only if
        // TimeUtils.isToday accepts them does the row show the format text instead.
        if (key == null || key.equals("")) {
            holder.timeView.setText(song.getAlbum());
        } else if (key.length() < 14) {
            holder.timeView.setText(song.getAlbum());
        } else {
            String dateTime = key.substring(key.length() - 14);
            if (TimeUtils.isToday(dateTime)) {
                holder.timeView.setText(song.getFormat());
            } else {
                holder.timeView.setText(song.getAlbum());
            }
        }

        if (song.getYear() == 1) {
            holder.backTypeView.setVisibility(View.VISIBLE);
        } else {
            holder.backTypeView.setVisibility(View.GONE);
        }

        // Every share case sets shareBtn's text, because a recycled row may still say "shared"
        // from case 3. Track numbers outside 0 to 5 change nothing here, leaving the recycled
        // row's share area as it was. In managing mode the whole block, including the row click
        // listener, is skipped.
        if (!managing) {
            switch (song.getTrackNo()) {
                case 0:
                    holder.shareBtn.setVisibility(View.VISIBLE);
                    holder.shareBtn.setText(R.string.share);
                    holder.onShareLayout.setVisibility(View.GONE);
                    // Runs after VISIBLE is set so the preference check can hide the button again
                    // for duration 3 rows.
                    updateShareVisibility(holder.shareBtn,song.getDuration(),song.getState());
                    break;
                case 2:
                    holder.shareBtn.setVisibility(View.GONE);
                    holder.shareBtn.setText(R.string.share);
                    holder.onShareLayout.setVisibility(View.VISIBLE);
                    holder.waitIcon.setVisibility(View.VISIBLE);
                    holder.shareProgress.setVisibility(View.GONE);
                    holder.shareTip.setText(AppUtils
                            .getStringRes(R.string.MSA_waiting_share_record));
                    break;
                case 1:
                    holder.shareBtn.setVisibility(View.GONE);
                    holder.shareBtn.setText(R.string.share);
                    holder.onShareLayout.setVisibility(View.VISIBLE);
                    holder.waitIcon.setVisibility(View.GONE);
                    holder.shareProgress.setVisibility(View.VISIBLE);
                    holder.shareTip.setText(AppUtils
                            .getStringRes(R.string.MSA_sharing_record));
                    break;
                case 3:
                    holder.shareBtn.setVisibility(View.VISIBLE);
                    holder.shareBtn.setText(R.string.shared);
                    holder.onShareLayout.setVisibility(View.GONE);
                    updateShareVisibility(holder.shareBtn,song.getDuration(),song.getState());
                    break;
                case 4:
                    holder.shareBtn.setVisibility(View.GONE);
                    holder.shareBtn.setText(R.string.share);
                    holder.onShareLayout.setVisibility(View.VISIBLE);
                    holder.waitIcon.setVisibility(View.GONE);
                    holder.shareProgress.setVisibility(View.VISIBLE);
                    holder.shareTip.setText(AppUtils
                            .getStringRes(R.string.MSA_backuping_record));
                    break;
                case 5:
                    holder.shareBtn.setVisibility(View.GONE);
                    holder.shareBtn.setText(R.string.share);
                    holder.onShareLayout.setVisibility(View.VISIBLE);
                    holder.waitIcon.setVisibility(View.VISIBLE);
                    holder.shareProgress.setVisibility(View.GONE);
                    holder.shareTip.setText(AppUtils
                            .getStringRes(R.string.MSA_waiting_backup_record));
                    break;
                default:
                    break;
            }
            // rightLayout clicks go to onRowClick, separate from the edit button's onRowLongClick
            // path.
            holder.rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRowClick(position);
                    }
                }
            });
        }
    }

    /**
     * Picks the cover source in order: when the file key equals the URL, lyricsKey is itself the
     * image address and its cache file uses the encoded name; otherwise duration 0 prefixes
     * UrlConfig's iconBase, -1 uses lyricsKey as given, 2 caches under the app image path with the
     * user placeholder, and any other value shows the default drawable without loading. The first
     * test wins, so a duration 0 row whose file key equals its URL still takes the first branch.
     */
    private void loadCover(ImageView iconView, CacheRecInfo song, int position) {
        int songSource = song.getDuration();
        if (song.getFileKey() != null && song.getFileKey().equals(song.getUrl())) {
            ImageLoader.loadWithPlaceholder(iconView,
                    song.getLyricsKey(),
                    DataCacheUtil.INSTANCE.getDataDirPath(DataCacheUtil.INSTANCE
                            .encodeUrlName(song.getLyricsKey())),
                    R.drawable.song_default_icon);
        } else if (songSource == 0) {
            ImageLoader.loadWithPlaceholder(iconView,
                    UrlConfig.getInstance().iconBase + song.getLyricsKey(),
                    DataCacheUtil.INSTANCE.getDataDirPath(song.getLyricsKey()),
                    R.drawable.song_default_icon);
        } else if (songSource == -1) {
            ImageLoader.loadWithPlaceholder(iconView,
                    song.getLyricsKey(),
                    DataCacheUtil.INSTANCE.getDataDirPath(song.getLyricsKey()),
                    R.drawable.song_default_icon);
        } else if (songSource == 2) {
            ImageLoader.loadWithPlaceholder(iconView,
                    song.getLyricsKey(),
                    DataCacheUtil.INSTANCE.getAppImagePath(song.getLyricsKey()),
                    R.drawable.user_default_icon);
        } else {
            iconView.setImageResource(R.drawable.song_default_icon);
        }
    }

    /**
     * On the main thread the base refresh runs at once; elsewhere notifyChangedNow is posted
     * through HeroApplication so the base method runs on the main thread.
     */
    public void notifyDataSetChanged() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> this.notifyChangedNow());
        }
    }

    private void notifyChangedNow() {
        super.notifyDataSetChanged();
    }

    public View getView(final int position, View convertView, ViewGroup arg2) {
        // New rows inflate the layout with a null parent and cache all sub-views in a holder kept
        // as the view tag; recycled rows recover that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.my_record_list_item, null);
            holder.selectView = (ImageView) convertView.findViewById(R.id.selImageView);
            holder.songLayout=(LinearLayout) convertView.findViewById(R.id.song_layout);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iconView);
            holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
            holder.scoreView = (TextView) convertView.findViewById(R.id.scoreView);

            holder.chorusTypeView = (ImageView) convertView
                    .findViewById(R.id.chorusTypeView);
            holder.magicTypeView = convertView.findViewById(R.id.magicTypeView);

            holder.timeView = (TextView) convertView.findViewById(R.id.timeView);
            holder.backTypeView = convertView.findViewById(R.id.backTypeView);
            holder.rightLayout = convertView.findViewById(R.id.rightLayout);
            holder.shareBtn = (Button) convertView.findViewById(R.id.shareBtn);
            holder.editBtn = (Button) convertView.findViewById(R.id.editBtn);
            holder.onShareLayout = convertView.findViewById(R.id.onShareLayout);
            holder.shareProgress = convertView.findViewById(R.id.shareProgress);
            holder.waitIcon = convertView.findViewById(R.id.waitIcon);
            holder.shareTip = (TextView) convertView.findViewById(R.id.shareTip);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The order matters: selectable sets the mark first, then in a MyKuroSongActivity managing
        // overrides it, so selectable with managing off still hides the mark there. Outside that
        // activity managing hides rightLayout instead and leaves the mark to selectable.
        if(selectable) {
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            holder.selectView.setVisibility(View.GONE);
        }
        if(inKuroActivity){
            if (managing) {
                holder.selectView.setVisibility(View.VISIBLE);
            } else {
                holder.selectView.setVisibility(View.GONE);
            }
        }else if (managing) {
            holder.rightLayout.setVisibility(View.GONE);
        } else {
            holder.rightLayout.setVisibility(View.VISIBLE);
        }
        bindItem(holder, position);
        return convertView;
    }

}
