/*
 * Builds and runs a bottom dialog that pages a list of menu entries, eight per page, through a
 * ViewPager with one indicator dot per page, plus an optional online-reward row and a room
 * countdown. The constructor inflates the views and builds the pages at once. show fills the room
 * header and records today's date in preferences. For a real room id it also fetches an extend
 * time on a background thread, then starts the countdown on the UI thread. bind drives the reward
 * row through a TickTimer whose ticks come back through onTicked and onFinished. Every way of
 * closing ends in onDialogDismiss, which resets both timers and tells the external listener.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.listener2.ListMoreFragment;

import app.live.adapter.FragmentPageAdapter;

import app.live.gift.CountdownTimer;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import api.RoomApi;

import app.gift2.TagEntry;

import app.util2.AppUtils;
import app.util2.PrefsHelper;
import app.util2.TickListener;
import app.util2.TickTimer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Bottom dialog with paginated "more menu" entries.
 * <p>
 * Page indicator dots are rendered dynamically by calling {@link #addDot(int)}.
 */
public class MoreMenuDialog implements FragmentPageAdapter.PageChangeCallback,
        TickListener, MoreMenuListener {

    private FragmentActivity activity = null;
    private Dialog dialog = null;
    private View dialogView = null;
    private ViewPager viewPager = null;
    private LinearLayout vPagerLayout = null;
    private LinearLayout dotsLayout = null;
    private MoreMenuListener listener = null;
    /**
     * Shown in the header by show; if set to null, show leaves the header text and region icon
     * untouched.
     */
    public String roomName = "大众K歌房";
    /**
     * In show, 1 and 0 each select a region icon and any other value hides the icon.
     */
    public int serverRegion = 0;

    private LinearLayout rewardLayout = null;
    private TextView countdownText = null;
    private int rewardState = 0;
    private long rewardTime = 0;

    /**
     * Target opened by the reward row click; a null or blank value makes that click do nothing.
     */
    private String linkUrl = null;
    /**
     * Drives the reward row text and is cancelled when the dialog is dismissed.
     */
    private TickTimer countDownTimer = null;
    /**
     * Created lazily by startCountdown and cleared by release.
     */
    private CountdownTimer countDownView = null;
    private RoomApi requestHelper;
    /**
     * Pages of entries built by groupItems; it stays null when there are no items, which
     * setupPager and setupViews both check.
     */
    private ArrayList<ArrayList<TagEntry>> pageGroups = null;
    private ArrayList<Fragment> fragments = null;

    private ArrayList<TagEntry> items;

    /**
     * All pages are built here from the given list, so entries added to the list after
     * construction do not appear in the dialog.
     */
    public MoreMenuDialog(FragmentActivity activity, MoreMenuListener listener, ArrayList<TagEntry> items) {
        requestHelper = null;
        this.activity = activity;
        this.listener = listener;
        this.items = items;
        initDialog();
        setupViews();
    }

    private void initDialog() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        this.dialogView = inflater.inflate(R.layout.live_more_menu_dialog, null);
        // Makes the sheet span the full screen width.
        this.dialogView.setMinimumWidth(ScreenAdapter.screenWidth);
        this.rewardLayout = (LinearLayout) this.dialogView.findViewById(R.id.kroom_reward_layout);
        this.countdownText = (TextView) this.dialogView.findViewById(R.id.online_reward_countdown_tv);
        this.rewardLayout.setOnClickListener(v -> openLink(v));

        this.viewPager = (ViewPager) this.dialogView.findViewById(R.id.vPager);
        this.vPagerLayout = (LinearLayout) this.dialogView.findViewById(R.id.vPager_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.vPagerLayout.getLayoutParams();
        // Fixes the pager area height to 220 units scaled through ScreenAdapter.
        layoutParams.height = ScreenAdapter.scaleIntToPx(220);
        this.vPagerLayout.setLayoutParams(layoutParams);

        this.dotsLayout = (LinearLayout) this.dialogView.findViewById(R.id.llPageSign);
        this.dialog = new Dialog(this.activity, R.style.ListDialogIOSStyle);
        this.dialog.setContentView(this.dialogView);
        this.dialog.setCancelable(true);
        this.dialog.setCanceledOnTouchOutside(true);
        Window window = this.dialog.getWindow();
        window.setGravity(83);
        // Zero x and y offsets keep the window flush against the edge chosen by the gravity set
        // above.
        WindowManager.LayoutParams layoutParams2 = window.getAttributes();
        layoutParams2.x = 0;
        layoutParams2.y = 0;
        window.setAttributes(layoutParams2);

        ((TextView) this.dialogView.findViewById(R.id.txt_cancel)).setOnClickListener(v -> onCancelClick(v));

        // This runs for every way of closing: the cancel button, outside touch, back, and
        // dismissDialog. It resets the countdown view, stops the reward tick timer and notifies
        // the listener.
        this.dialog.setOnDismissListener(dialog -> onDialogDismiss(dialog));
    }

    /**
     * 添加指示点
     *
     * @param count 序号，0 为选中状态
     */
    private void addDot(int count) {
        // Only index 0 starts selected because the pager opens on page 0. onPageSelected later
        // finds dots by child index, so dots must be added in page order.
        ImageView imageView = new ImageView(this.activity);
        if (count == 0) {
            imageView.setImageResource(R.drawable.live_more_dialog_check);
        } else {
            imageView.setImageResource(R.drawable.live_more_dialog_uncheck);
        }
        imageView.setPadding(AppUtils.dpToPxWithContext(this.activity, 3.0f), 0, AppUtils.dpToPxWithContext(this.activity, 3.0f), 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.gravity = 16;
        layoutParams.leftMargin = 1;
        this.dotsLayout.addView(imageView, layoutParams);
    }

    /**
     *  每个 page 包含多个item
     *  8 个一组。
     *
     */
    private void groupItems() {
        // Leaves pageGroups null when there are no items, so no pager and no dots are created.
        if (this.items == null || this.items.size() <= 0) {
            return;
        }
        this.pageGroups = new ArrayList<>();
        ArrayList<TagEntry> group = new ArrayList<>();
        for (int i = 0; i < this.items.size(); i++) {
            // The last item always closes the current group, and a new page starts at each
            // nonzero index divisible by 8. For example, 10 items give pages of 8 and 2.
            if (i == this.items.size() - 1) {
                // Exactly 8 items give one page, because the last index 7 is not divisible by 8.
                // With 9 items, index 8 both starts and closes the last group, giving pages of 8
                // and 1.
                if (i != 0 && i % 8 == 0) {
                    this.pageGroups.add(group);
                    group = new ArrayList<>();
                }
                group.add(this.items.get(i));
                this.pageGroups.add(group);
            } else {
                if (i != 0 && i % 8 == 0) {
                    this.pageGroups.add(group);
                    group = new ArrayList<>();

                    group.add(this.items.get(i));
                } else {
                    group.add(this.items.get(i));
                }
            }
        }
    }

    /**
     * 为每个 page 添加指示点
     */
    private void addDots() {
        // One dot per page, in page order, so dot i matches pager page i.
        for (int i = 0; i <= this.pageGroups.size() - 1; i++) {
            addDot(i);
        }
    }

    private void setupPager() {
        if (this.pageGroups == null || this.pageGroups.size() <= 0) {
            return;
        }
        // One ListMoreFragment per page group, in the same order as the groups.
        this.fragments = new ArrayList<>();
        for (int i = 0; i < this.pageGroups.size(); i++) {
            ListMoreFragment listMoreFragment = ListMoreFragment.newInstance(this.pageGroups.get(i));
            this.fragments.add(listMoreFragment);
        }
        FragmentPageAdapter adapter = new FragmentPageAdapter(this.activity.getSupportFragmentManager(), this.viewPager, this.fragments);
        this.viewPager.setCurrentItem(0);
        // Registering this dialog routes page changes to onPageSelected, which moves the selected
        // dot.
        adapter.setPageListener(this);
    }

    private void setupViews() {
        groupItems();
        setupPager();
        // With a single page the dots are hidden; INVISIBLE keeps their space, so the layout
        // height does not change.
        if (this.pageGroups != null) {
            if (this.pageGroups.size() == 1) {
                this.dotsLayout.setVisibility(View.INVISIBLE);
            } else {
                addDots();
            }
        } else {
            this.dotsLayout.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * A null or "0" roomId shows the dialog without fetching the countdown.
     */
    public void show(String roomId) {
        if (this.dialog != null) {
            if (roomName != null) {
                ((TextView) this.dialogView.findViewById(R.id.iv_room_name)).setText(roomName);
                ImageView serverIcon = (ImageView) this.dialogView.findViewById(R.id.iv_server_region_icon);
                if (this.serverRegion == 1) {
                    serverIcon.setVisibility(View.VISIBLE);
                    serverIcon.setBackgroundResource(R.drawable.kuroonline_server_icon_haiwai);
                } else if (this.serverRegion == 0) {
                    serverIcon.setVisibility(View.VISIBLE);
                    serverIcon.setBackgroundResource(R.drawable.kuroonline_server_icon_guonei);
                } else {
                    serverIcon.setVisibility(View.GONE);
                }
            }
            this.dialog.show();
            // Stores today's date in device time as an eight-digit year-month-day string.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String dateStr = sdf.format(new Date());
            PrefsHelper.putStringPref(AppUtils.getStringRes(R.string.SP_KEY_ONLINE_REWARD_NEW_TAG), dateStr);
            if (roomId == null || roomId.equals("0")) {
                return;
            }
            // Created on first use and reused on later shows.
            if (this.requestHelper == null) {
                this.requestHelper = new RoomApi();
            }
            new Thread(()->{
                // The lookup runs on a new thread so show returns at once; only a positive result
                // starts the countdown.
                int i = this.requestHelper.getRoomExtendTime(roomId);
                if (i > 0) {
                    Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
                    // The countdown starts only if this dialog's activity is still on top when the
                    // result arrives. It is posted to the UI thread because it touches views.
                    if (topActivity == this.activity) {
                        this.activity.runOnUiThread(()-> {
                            startCountdown(i);
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Resets the countdown view before dismissing. The dismiss listener then resets it again and
     * also cancels the reward timer.
     */
    public void dismissDialog() {
        if (this.dialog != null) {
            if (this.countDownView != null) {
                this.countDownView.reset();
            }
            this.dialog.dismiss();
        }
    }

    public boolean isShowing() {
        if (this.dialog != null) {
            return this.dialog.isShowing();
        }
        return false;
    }

    /**
     * Cleanup shared by every way of closing the dialog.
     */
    private void onDialogDismiss(DialogInterface dialog) {
        if (this.countDownView != null) {
            this.countDownView.reset();
        }
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        if (this.listener != null) {
            this.listener.onMoreMenuDismissed();
        }
    }


    /**
     * 倒计时回调，不做处理
     *
     * @param time 时间
     */
    private static void onCountdownTick(int time) {

    }

    /**
     * The first call reveals the countdown layout and wraps it in a CountdownTimer. Later calls
     * restart that same timer with the new time.
     */
    public void startCountdown(int time) {
        if (countDownView == null) {
            LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.countDownLayout);
            layout.setVisibility(View.VISIBLE);
            countDownView = new CountdownTimer(layout);
        }
        countDownView.start(time, time1 -> onCountdownTick(time1));
    }

    /**
     * Because the view is also cleared, the next startCountdown builds a new CountdownTimer.
     */
    public void release() {
        if (countDownView != null) {
            countDownView.stop();
            countDownView = null;
        }
    }

    /**
     * State 1 shows the reward row. With a positive rewardTime, a TickTimer stepping by 1000 calls
     * onTicked and then onFinished; with zero or less, the ready-to-claim text shows at once. Any
     * other state hides the row.
     */
    public void bind(int rewardState, long rewardTime, String str) {
        this.rewardState = rewardState;
        this.rewardTime = rewardTime;
        this.linkUrl = str;
        if (rewardState == 1) {
            this.rewardLayout.setVisibility(View.VISIBLE);
            if (rewardTime > 0) {
                this.countDownTimer = new TickTimer(rewardTime, 1000L);
                this.countDownTimer.listener = this;
                this.countDownTimer.start();
            } else {
                this.countdownText.setText("免费领取");
            }
        } else {
            this.rewardLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onMoreMenuDismissed() {

    }

    @Override
    public void onMoreMenuItemClick(String id) {
        if (this.listener != null) {
            this.listener.onMoreMenuItemClick(id);
        }
        dismissDialog();
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        // Marks every dot selected, then deselects all but page i, leaving exactly one selected
        // dot; it expects one dot per page.
        for (int i2 = 0; i2 < this.pageGroups.size(); i2++) {
            ((ImageView) this.dotsLayout.getChildAt(i2)).setImageResource(R.drawable.live_more_dialog_check);
            if (i != i2) {
                ((ImageView) this.dotsLayout.getChildAt(i2)).setImageResource(R.drawable.live_more_dialog_uncheck);
            }
        }
    }

    @Override
    public void onScrollStateChanged(int i) {
    }

    private void onCancelClick(View view) {
        // A plain dismiss still runs onDialogDismiss, so the timers are reset here too.
        this.dialog.dismiss();
    }

    private void openLink(View view) {
        // A null or whitespace-only link does nothing.
        if (this.linkUrl == null || this.linkUrl.trim().length() <= 0) {
            return;
        }
        Intent intent = new Intent(this.activity, WebViewOfBrowseActivity.class);
        intent.putExtra("key_url", this.linkUrl);
        intent.putExtra("key_ui_type", 0);
        this.activity.startActivity(intent);
    }

    @Override
    public void onTicked(long time) {
        // The value is read as milliseconds and formatted as minutes and seconds. UTC keeps the
        // local zone offset out of the duration, so 125000 shows "2 分 5 秒" before the suffix.
        SimpleDateFormat dateFormat = new SimpleDateFormat("m 分 s 秒");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.countdownText.setText(dateFormat.format(time) + "后免费领取");
    }

    @Override
    public void onFinished() {
        // When the timer ends, the row switches to the ready-to-claim text.
        this.countdownText.setText("免费领取");
    }
}
