/*
 * Shows a dialog that offers up to four room options, with title and tip chosen by mode and a
 * detail line from the given data. setData stores the data, and show then fills the header and
 * places the options into the last of four fixed slots. A click on a slot maps it back to its
 * option and reports that option's songId and path, with the room id, to the LoadCallback, then
 * dismisses. Mode 1 reports through onLoadFailed and other modes through onLoadSuccess.
 */
package app.dialog2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;

import app.emoji.bean.SongDetail;
import app.ui.dialog.CustomDialog;
import app.listener.LoadCallback;
import app.util2.AppUtils;

import java.util.ArrayList;

/**
 * Room upgrade / keep dialog.
 * <p>
 * Displays up to 4 room options. The option the user picks is reported to the
 * {@link LoadCallback} together with the room id.
 */
public class RoomUpgradeDialog extends CustomDialog implements View.OnClickListener {

    /** mode == 1 means "room upgrade", otherwise "room keep". */
    private int mode = 1;
    /**
     * Number of fixed option slots in the layout; bindRooms and submitChoice both use it to map
     * slots to options.
     */
    private final int visibleCount = 4;
    private String roomId = null;
    private SongDetail roomInfo = null;
    private LoadCallback callback = null;
    /**
     * Slot views are looked up once and cached for later shows.
     */
    private ArrayList<RelativeLayout> roomLayouts = null;
    private ArrayList<TextView> roomDetails = null;
    private ArrayList<TextView> roomNumbers = null;

    public RoomUpgradeDialog(Context context) {
        super(context, R.style.myDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindClicks looks up the slot views.
        setContentView(R.layout.live_room_upgrade_dialog_layout);
        bindClicks();
    }

    @Override
    public void show() {
        // super.show runs first because, on the first show, it runs onCreate, which sets the
        // layout that bindHeader reads.
        super.show();
        bindHeader();
    }

    private void bindHeader() {
        // setData must run before show; without roomInfo nothing in the layout is filled.
        if (roomInfo != null) {
            TextView title = (TextView) findViewById(R.id.tv_titile);
            TextView tip = (TextView) findViewById(R.id.tv_tip);
            if (mode == 1) {
                title.setText(AppUtils.getStringRes(R.string.live_room_room_update));
                tip.setText(AppUtils.getStringRes(R.string.live_room_updata_tip));
            } else {
                title.setText(AppUtils.getStringRes(R.string.live_room_room_keep));
                tip.setText(AppUtils.getStringRes(R.string.live_room_keep_tip));
            }
            ((TextView) findViewById(R.id.tv_detail)).setText(roomInfo.extra);
            // Each child becomes one option: its coverUrl is the detail text and its path fills
            // the price string.
            bindRooms(roomInfo.children);
        }
    }

    private void bindClicks() {
        findViewById(R.id.rl_layout1).setOnClickListener(this);
        findViewById(R.id.rl_layout2).setOnClickListener(this);
        findViewById(R.id.rl_layout3).setOnClickListener(this);
        findViewById(R.id.rl_layout4).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    private void bindRooms(ArrayList<SongDetail> rooms) {
        if (rooms == null || rooms.size() < 0) {
            return;
        }
        if (roomLayouts == null) {
            roomLayouts = new ArrayList<RelativeLayout>();
            roomLayouts.add((RelativeLayout) findViewById(R.id.rl_layout1));
            roomLayouts.add((RelativeLayout) findViewById(R.id.rl_layout2));
            roomLayouts.add((RelativeLayout) findViewById(R.id.rl_layout3));
            roomLayouts.add((RelativeLayout) findViewById(R.id.rl_layout4));
        }
        if (roomDetails == null) {
            roomDetails = new ArrayList<TextView>();
            roomDetails.add((TextView) findViewById(R.id.tv_detail1));
            roomDetails.add((TextView) findViewById(R.id.tv_detail2));
            roomDetails.add((TextView) findViewById(R.id.tv_detail3));
            roomDetails.add((TextView) findViewById(R.id.tv_detail4));
        }
        if (roomNumbers == null) {
            roomNumbers = new ArrayList<TextView>();
            roomNumbers.add((TextView) findViewById(R.id.tv_num1));
            roomNumbers.add((TextView) findViewById(R.id.tv_num2));
            roomNumbers.add((TextView) findViewById(R.id.tv_num3));
            roomNumbers.add((TextView) findViewById(R.id.tv_num4));
        }
        // Options fill the last slots; unused leading slots are hidden.
        for (int i = 0; i < visibleCount - rooms.size(); i++) {
            roomLayouts.get(i).setVisibility(View.GONE);
        }
        // Slot i shows option i - 4 + n. With 2 options, slots 0 and 1 are hidden, slot 2 shows
        // option 0 and slot 3 shows option 1.
        for (int i = visibleCount - rooms.size(); i < visibleCount; i++) {
            roomLayouts.get(i).setVisibility(View.VISIBLE);
            roomLayouts.get(i).setOnClickListener(this);
            roomDetails.get(i).setText(rooms.get(i - visibleCount + rooms.size()).coverUrl);
            roomNumbers.get(i).setText(String.format(
                    AppUtils.getStringRes(R.string.live_room_room_price),
                    rooms.get(i - visibleCount + rooms.size()).path));
        }
    }

    /**
     * Uses the same slot-to-option formula as bindRooms, so with 2 options a click on slot 3
     * reports option 1.
     */
    private void submitChoice(int index) {
        if (roomInfo == null
                || roomInfo.children == null
                || roomInfo.children.size() < 0) {
            return;
        }
        if (mode == 1) {
            if (callback != null) {
                callback.onLoadFailed(
                        roomInfo.children.get(index - visibleCount + roomInfo.children.size()).songId,
                        roomId,
                        roomInfo.children.get(index - visibleCount + roomInfo.children.size()).path);
            }
        } else {
            if (callback != null) {
                callback.onLoadSuccess(
                        roomInfo.children.get(index - visibleCount + roomInfo.children.size()).songId,
                        roomId,
                        roomInfo.children.get(index - visibleCount + roomInfo.children.size()).path);
            }
        }
        // Dismisses after reporting, even when no callback is set.
        dismiss();
    }

    /**
     * Only stores the values; they take effect on the next show.
     */
    public void setData(SongDetail data, int mode, LoadCallback callback, String roomId) {
        this.roomInfo = data;
        this.mode = mode;
        this.roomId = roomId;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Each slot id maps to its position 0 to 3. Hidden slots are GONE, so they cannot be
        // clicked.
        switch (v.getId()) {
            case R.id.rl_layout1:
                submitChoice(0);
                break;
            case R.id.rl_layout2:
                submitChoice(1);
                break;
            case R.id.rl_layout3:
                submitChoice(2);
                break;
            case R.id.rl_layout4:
                submitChoice(3);
                break;
            case R.id.iv_close:
                // The close button dismisses without calling the callback.
                dismiss();
                break;
            default:
                break;
        }
    }
}
