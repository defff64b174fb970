/*
 * Drives the online-reward popup in a live room: a slide-in icon that appears when a countdown
 * ends, plus a result panel for reward messages. startCountdown takes padding minus margin seconds
 * from the current room detail and either runs a TickTimer or slides the icon in at once, and the
 * timer's onFinished triggers the same slide. show must run before any slideIn that passes
 * shouldShowIcon, because rewardLayout is created there. Closing the icon stores today's date so
 * it stays hidden for that day, and a separate date key hides the new tag. Animation callbacks set
 * the host's busy flag during each slide.
 */
package app.reward;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.gift2.GiftMessage;
import app.gift2.RoomDetail;
import app.live2.LiveRoomManager;
import app.util2.AppUtils;
import app.util2.PrefsHelper;
import app.util2.TickListener;
import app.util2.TickTimer;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RewardPopupPresenter implements TickListener, Animation.AnimationListener {

    private Activity activity = null;
    /**
     * Owner of the views. Every use checks it for null, so with no host the view is not added and
     * busy and tag updates are skipped.
     */
    private Host host = null;
    private TickTimer countDownTimer = null;
    /**
     * Milliseconds left on the countdown. Set from the computed delay, updated on each tick and
     * zeroed when the timer finishes.
     */
    private long remainingMillis = 0;
    /**
     * Current result panel, replaced by each showResult and cleared when its dismiss path runs.
     */
    private RewardPanel resultView = null;

    private View rootView = null;
    private RelativeLayout rewardLayout = null;
    private TextView rewardButton = null;
    private TranslateAnimation slideInAnimation = null;
    private TranslateAnimation slideOutAnimation = null;

    public interface Host {
        void setBusy(boolean value);

        boolean isAttached();

        void setNewTagVisible(boolean value);

        void addView(View view, WindowManager.LayoutParams params);
    }

    public RewardPopupPresenter(Activity activity, Host host) {
        this.activity = activity;
        this.host = host;
    }

    private void createView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.kroom_online_reward_layout, null);
        rewardLayout = (RelativeLayout) rootView.findViewById(R.id.reward_root_layout);
        rewardButton = (TextView) rootView.findViewById(R.id.get_reward_tv);
        // Starts hidden. slideIn shows it only when shouldShowIcon allows.
        rewardLayout.setVisibility(View.GONE);
        rewardButton.setOnClickListener(v -> onRewardClick(v));
        rootView.findViewById(R.id.close_layout).setOnClickListener(v -> onCloseClick(v));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        if (host != null) {
            host.addView(rootView, lp);
        }
    }

    private boolean shouldShowIcon() {
        RoomDetail config = LiveRoomManager.getInstance().getCurrentRoomDetail();
        // Only rooms whose detail weight is 1 can show the icon.
        if (config == null || LiveRoomManager.getInstance().getCurrentRoomDetail().weight != 1)
            return false;
        // Holds the yyyyMMdd date on which the icon was last closed. A value equal to today's
        // string hides the icon, and any other value, including the empty default, shows it.
        String lastDateStamp = PrefsHelper.getStringPref(AppUtils.getStringRes(R.string.SP_KEY_ONLINE_REWARD_ICON_LAYOUT), "");
        if (lastDateStamp != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            // SimpleDateFormat uses the device's default time zone, so "today" changes at local
            // midnight.
            String currentDate = sdf.format(new Date());
            if (currentDate == null || !currentDate.equals(lastDateStamp)) {
                return true;
            }
            return false;
        }
        return true;
    }

    private void onRewardClick(View view) {
        // Opens the room's helpText as a URL in the in-app browser. Missing or blank text makes
        // the tap do nothing.
        if (LiveRoomManager.getInstance().getCurrentRoomDetail() != null
                && LiveRoomManager.getInstance().getCurrentRoomDetail().helpText != null
                && LiveRoomManager.getInstance().getCurrentRoomDetail().helpText.trim().length() > 0) {
            Intent intent = new Intent(activity, WebViewOfBrowseActivity.class);
            intent.putExtra("key_url", LiveRoomManager.getInstance().getCurrentRoomDetail().helpText);
            intent.putExtra("key_ui_type", 0);
            activity.startActivity(intent);
        }
    }

    private void onCloseClick(View view) {
        // Slide out before saving the date. Saving first would make shouldShowIcon false, and
        // slideIn would then return without hiding the icon.
        slideIn(false);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String currentDate = sdf.format(new Date());
        PrefsHelper.putStringPref(AppUtils.getStringRes(R.string.SP_KEY_ONLINE_REWARD_ICON_LAYOUT), currentDate);
    }

    private void onSlideOutEnd(Animation animation) {
        // The slide-in ends with the layout still visible, and only the slide-out ends with it
        // gone. In both cases the host's busy flag is then released.
        if (animation == slideInAnimation) {
            rewardLayout.clearAnimation();
        } else if (animation == slideOutAnimation) {
            rewardLayout.clearAnimation();
            rewardLayout.setVisibility(View.GONE);
        }
        if (host != null) host.setBusy(false);
    }

    /**
     * Releases and drops the panel before notifying the caller, so hasResult already returns false
     * inside the callback.
     */
    private void dismissResult(ResultDismissListener callback) {
        if (resultView != null) {
            resultView.release();
        }
        resultView = null;
        if (callback != null) {
            callback.onDismissed();
        }
    }

    @Override
    public void onFinished() {
        // Countdown reached zero, so the icon slides in, still subject to shouldShowIcon.
        remainingMillis = 0;
        slideIn(true);
    }

    public void updateNewTag() {
        if (host == null) return;
        // The tag shows in weight-1 rooms unless the saved new-tag date equals today. An empty
        // saved value leaves it visible.
        if (LiveRoomManager.getInstance().getCurrentRoomDetail() != null && LiveRoomManager.getInstance().getCurrentRoomDetail().weight == 1) {
            host.setNewTagVisible(true);
            String savedDate = PrefsHelper.getStringPref(AppUtils.getStringRes(R.string.SP_KEY_ONLINE_REWARD_NEW_TAG), "");
            if (savedDate != null && !savedDate.isEmpty()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String todayStr = sdf.format(new Date());
                if (todayStr != null && todayStr.equals(savedDate)) {
                    host.setNewTagVisible(false);
                }
            }
        } else {
            host.setNewTagVisible(false);
        }
    }

    public void cancelPending() {
        // Stops the panel's animations and the timer. resultView keeps its reference after this.
        if (resultView != null) {
            resultView.cancelAnimations();
            resultView.release();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The end callback may arrive after the host detaches. In that case the layout cleanup and
        // busy reset are skipped. Otherwise the work is posted to the UI thread.
        if (host != null && host.isAttached()) {
            activity.runOnUiThread(() -> onSlideOutEnd(animation));
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (host != null) host.setBusy(true);
    }

    public void showResult(String message, ResultDismissListener callback) {
        // Needs R.id.reward_result_info in the activity's own layout. The panel is made visible
        // before any previous result is cancelled and replaced.
        RelativeLayout panel = (RelativeLayout) activity.findViewById(R.id.reward_result_info);
        panel.setVisibility(View.VISIBLE);
        if (resultView != null) {
            resultView.cancelAnimations();
            resultView.release();
        }
        // The lambda given to the panel runs dismissResult, which releases this panel and then
        // notifies callback.
        resultView = new RewardPanel(panel, activity, () -> dismissResult(callback), message);
        resultView.start();
    }

    public void slideIn(boolean show) {
        if (!shouldShowIcon())
            return;
        rewardLayout.setVisibility(View.VISIBLE);
        if (show) {
            if (slideInAnimation == null) {
                // Built once and reused. It starts one screen width to the right (absolute X
                // offset) and ends at the layout's own position.
                slideInAnimation = new TranslateAnimation(Animation.ABSOLUTE,
                        ScreenAdapter.screenWidth,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
            }
            // Both slides last 1500 ms. This presenter is the listener, so busy turns on at the
            // start and off at the end.
            slideInAnimation.setDuration(1500);
            slideInAnimation.setAnimationListener(this);
            rewardLayout.startAnimation(slideInAnimation);
        } else {
            if (slideOutAnimation == null) {
                // Mirror of the slide-in: from the layout's own position to one screen width to
                // the right.
                slideOutAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF,
                        0.0f,
                        Animation.ABSOLUTE,
                        ScreenAdapter.screenWidth,
                        Animation.RELATIVE_TO_SELF,
                        0.0f,
                        Animation.RELATIVE_TO_SELF,
                        0.0f);
            }
            slideOutAnimation.setDuration(1500);
            slideOutAnimation.setAnimationListener(this);
            rewardLayout.startAnimation(slideOutAnimation);
        }
    }

    public void startCountdown() {
        if (LiveRoomManager.getInstance().getCurrentRoomDetail() == null) return;
        // Delay in milliseconds from room fields. For example, padding 300 and margin 120 give
        // (300 - 120) * 1000 = 180000 ms. Zero or negative makes the icon slide in immediately.
        long delay = (LiveRoomManager.getInstance().getCurrentRoomDetail().padding
                - LiveRoomManager.getInstance().getCurrentRoomDetail().margin) * 1000;
        remainingMillis = delay;
        if (delay > 0) {
            // Ticks every 1000 ms. onTicked stores each tick's value as remainingMillis.
            countDownTimer = new TickTimer(delay, 1000);
            countDownTimer.listener = this;
            countDownTimer.start();
        } else {
            slideIn(true);
        }
        // Runs in both branches, so the new tag is refreshed even when the icon appears at once.
        updateNewTag();
    }

    @Override
    public void onTicked(long ticked) {
        remainingMillis = ticked;
    }

    public boolean hasResult() {
        return resultView != null;
    }

    public long getRemainingMillis() {
        return remainingMillis;
    }

    public void show() {
        this.createView();
    }

    public void showResultFor(GiftMessage msg) {
        // Shows the message text with no dismiss listener.
        showResult(msg.getMsgContent(), null);
    }
}
