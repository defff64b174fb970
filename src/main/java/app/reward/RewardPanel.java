/*
 * Shows a reward result panel inside a given root layout and pages its entries into a list. The
 * constructor binds views, adds a "load more" footer and starts fetching page 1 on a worker
 * thread. fetchData hands each result back to the UI thread, appends it to the shared items list
 * and advances page, while the loading flag keeps fetches from overlapping. start() slides the
 * content up from below the screen with a slight rocking, then schedules startFrameAnimation,
 * which cycles balloon frames from a Timer through callbackHandler and, on API 23 and up, builds
 * the floaters. A later delayed step binds the exit button, whose click slides the content down
 * and hides the root; release() cancels the Timer and cancelAnimations() stops the floaters and
 * any pending delayed steps.
 */
package app.reward;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.particle.FloatingAnimator;

import app.util2.AppLog;
import app.util2.AppUtils;

public class RewardPanel implements View.OnClickListener, AbsListView.OnScrollListener {
    private final int rowCount = 3;

    // 主线程Handler，用于打断多线程再更新UI
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the delayed steps posted on mainHandler, so cancelAnimations can remove them before
     * they run.
     */
    private Runnable hideRunnable = null;
    private Runnable floatRunnable = null;

    private Activity activity;
    private RewardListener listener = null;
    private RelativeLayout rootLayout;
    private RelativeLayout rewardContent;

    private RewardResultFetcher dataLoader = null;
    private String requestId = null;
    private ArrayList<RewardEntry> items = new ArrayList<RewardEntry>();
    private RewardResultAdapter adapter;
    private ListView listView;
    private View footerView = null;
    private LinearLayout loadMoreLayout;
    private TextView loadMoreText;
    private TextView loadFinishText;
    /**
     * hasMore comes from the third element of each non-empty fetch result and decides whether the
     * footer stays attached.
     */
    private boolean hasMore = false;
    /**
     * Set before a fetch thread starts and cleared on the UI thread, either after the result is
     * applied or by message 3 on failure; while it is true, loadPage does nothing.
     */
    private boolean loading = false;
    /**
     * The next page number to request; it only advances when a non-empty page arrives.
     */
    private int page = 1;

    /**
     * Filled in by start() from the display metrics; slideAway and the floater positions read
     * them, so they stay 0 until start() runs.
     */
    private int screenHeight, screenWidth;
    private Timer timer;
    /**
     * True while the slide-out runs, so repeated exit clicks do not restart it.
     */
    private boolean animating = false;
    /**
     * 浮点动画效果animation
     */
    private FloatingAnimator floatOne;
    private FloatingAnimator floatTwo;
    private FloatingAnimator floatThree;
    private FloatingAnimator floatFour;

    /**
     * Holds 19 entries that run frames 001 to 010 and back down to 001, so stepping through them
     * on the 100 ms timer plays the balloon forward and back once every 1.9 s.
     */
    private int[] frameIds = {R.drawable.lottery_qiqiu_001, R.drawable.lottery_qiqiu_002,
            R.drawable.lottery_qiqiu_003, R.drawable.lottery_qiqiu_004,
            R.drawable.lottery_qiqiu_005, R.drawable.lottery_qiqiu_006,
            R.drawable.lottery_qiqiu_007, R.drawable.lottery_qiqiu_008,
            R.drawable.lottery_qiqiu_009, R.drawable.lottery_qiqiu_010,
            R.drawable.lottery_qiqiu_009, R.drawable.lottery_qiqiu_008,
            R.drawable.lottery_qiqiu_007, R.drawable.lottery_qiqiu_006,
            R.drawable.lottery_qiqiu_005, R.drawable.lottery_qiqiu_004,
            R.drawable.lottery_qiqiu_003, R.drawable.lottery_qiqiu_002,
            R.drawable.lottery_qiqiu_001};
    private ImageView animationImage;
    private int frameIndex = 0;

    /**
     * 回调处理
     */
    final Handler callbackHandler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 1: {
                    if (frameIds != null && animationImage != null) {
                        // Wraps to 0 after the last index: with 19 frames, index 18 goes to 0, so
                        // the sequence repeats.
                        frameIndex = (frameIndex + 1);
                        if (frameIndex >= frameIds.length) {
                            frameIndex = 0;
                        }
                        animationImage.setImageResource(frameIds[frameIndex]);
                    }
                }

                break;
                case 3:
                    // Failure path: clears loading so a later scroll or click can retry, and swaps
                    // the progress row back to the tappable "more" text.
                    loading = false;
                    if (loadMoreText != null && loadMoreLayout != null) {
                        loadMoreText.setVisibility(View.VISIBLE);
                        loadMoreLayout.setVisibility(View.GONE);
                    }
                    break;
            }
            return false;
        }
    }).get());

    public RewardPanel(RelativeLayout rootlayout, Activity act, RewardListener listener, String requestId) {
        // With a null root or activity every field stays unset; start() then returns at once
        // because rewardContent is null.
        if (rootlayout == null || act == null) {
            return;
        }
        this.requestId = requestId;
        this.listener = listener;
        this.rootLayout = rootlayout;
        rewardContent = (RelativeLayout) rootlayout.findViewById(R.id.reward_content_layout);
        this.activity = act;
        animationImage = (ImageView) rootlayout.findViewById(R.id.animation_iv);
        animationImage.setImageResource(R.drawable.lottery_qiqiu_001);
        listView = (ListView) rootlayout.findViewById(R.id.animation_listview);
        listView.setOnScrollListener(this);
        LinearLayout progress = (LinearLayout) rootlayout.findViewById(R.id.progressLayout);
        progress.setVisibility(View.VISIBLE);
        if (dataLoader == null) {
            dataLoader = new RewardResultFetcher();
        }
        page = 1;
        hasMore = false;

        adapter = new RewardResultAdapter(act);
        // The footer is added before setAdapter, which ListView requires on older platform levels.
        addFooter();
        listView.setAdapter(adapter);

        // The first fetch starts right away, with the footer's progress row already visible from
        // addFooter.
        loadPage();
    }

    private void hideView() {
        // Runs 500 ms after slideAway starts, matching its animation length, so the root
        // disappears as the slide ends; onHide is the only signal the listener gets.
        rootLayout.setVisibility(View.GONE);
        if (listener != null) {
            listener.onHide();
        }
    }

    private void slideAway(View v) {
        if (animating) {
            return;
        }
        if (null != rewardContent) {
            // Content already at or below the bottom edge has been slid away, so a second slide is
            // skipped.
            if (rewardContent.getY() >= screenHeight) {
                return;
            }
        }
        animating = true;
        // Moves the content down by the full screen height over 500 ms; the view is only drawn
        // offset, so it is hideView hiding the root that actually removes it.
        TranslateAnimation mHiddenAction = new TranslateAnimation(0, 0,
                0, screenHeight);
        mHiddenAction.setDuration(500);
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });
        rewardContent.startAnimation(mHiddenAction);
        mainHandler.postDelayed(() -> hideView(), 500);
    }

    private void loadPage() {
        if (dataLoader == null) {
            dataLoader = new RewardResultFetcher();
        }
        // The check and the set both happen on the caller's thread before the worker starts, so a
        // second call while a fetch is pending is ignored rather than requesting the same page
        // twice.
        if (!loading) {
            loading = true;
            new Thread(() -> fetchData()).start();
        }
    }

    /**
     * 启动
     */
    private void startFloaters() {
        if (null != rewardContent) {
            // Each tick runs on the Timer's thread and only posts message 1, because frame changes
            // must happen on callbackHandler's thread.
            TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    callbackHandler.sendMessage(message);
                }
            };
            // A daemon timer, so it does not keep the process alive; it runs until release()
            // cancels it, and bindExitButton does not stop it.
            timer = new Timer(true);
            timer.schedule(task, 0, 100);
            int bmp = R.drawable.online_reward_love;
            // The four emitters share their settings and differ only in start x, all 100 px below
            // the bottom edge; on a 1080 px wide screen they sit at x = 100, 980, 590 and 390.
            floatOne = new FloatingAnimator(activity, 100, bmp, 6000);
            floatOne.setAngleRange(0.05f, 0.25f, 225, 315).setRotation(180)
                    .setSpeed(0.00005f, 270).setScaleRange(0.1f, 0.5f)
                    .setLifetime(5000)
                    .setStartPosition(100, screenHeight + 100, 2);
            floatTwo = new FloatingAnimator(activity, 100, bmp, 6000);
            floatTwo.setAngleRange(0.05f, 0.25f, 225, 315).setRotation(180)
                    .setSpeed(0.00005f, 270).setScaleRange(0.1f, 0.5f)
                    .setLifetime(5000)
                    .setStartPosition(screenWidth - 100, screenHeight + 100, 2);
            floatThree = new FloatingAnimator(activity, 100, bmp, 6000);
            floatThree.setAngleRange(0.05f, 0.25f, 225, 315).setRotation(180)
                    .setSpeed(0.00005f, 270).setScaleRange(0.1f, 0.5f)
                    .setLifetime(5000)
                    .setStartPosition(screenWidth / 2 + 50, screenHeight + 100, 2);
            floatFour = new FloatingAnimator(activity, 100, bmp, 6000);
            floatFour.setAngleRange(0.05f, 0.25f, 225, 315).setRotation(180)
                    .setSpeed(0.00005f, 270).setScaleRange(0.1f, 0.5f)
                    .setLifetime(5000)
                    .setStartPosition(screenWidth / 2 - 150, screenHeight + 100, 2);
            // Runs 3 s after the floaters are built, 5 s after start(); binding the exit button
            // calls cancelAnimations, which stops these floaters again.
            floatRunnable = () -> rebindExitButton();
            mainHandler.postDelayed(floatRunnable, 3000);
        }
    }

    private void updateFooter() {
        // The footer is shown first, then hidden and removed once hasMore is false. This also runs
        // on every scroll-state change, and removing a footer the ListView no longer holds just
        // returns false.
        footerView.setVisibility(View.VISIBLE);
        if (!hasMore) {
            footerView.setVisibility(View.GONE);
            if (footerView != null && listView != null) {
                listView.removeFooterView(footerView);
            }
        }
    }

    private void refreshList(ArrayList<RewardEntry> items) {
        if (adapter != null) {
            // The adapter receives the panel's own list reference, so entries appended later in
            // fetchData are seen after the next notify.
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    private void bindExitButton() {
        // Clearing animations first ends the entry animation and removes any still-pending delayed
        // steps, so none of them fire after the button is live.
        cancelAnimations();
        ImageView exitBtn = (ImageView) rootLayout
                .findViewById(R.id.exit_animBtn);
        if (exitBtn != null) {
            exitBtn.setOnClickListener(v -> slideAway(v));
        }
    }

    private void addFooter() {
        footerView = LayoutInflater.from(activity)
                .inflate(R.layout.footer_more_view, null);
        footerView.setBackgroundColor(AppUtils
                .getColorCompat(R.color.transparent));
        loadMoreLayout = (LinearLayout) footerView
                .findViewById(R.id.moreLayout);
        // The progress row starts visible so the first page shows as loading; taps on moreTxt go
        // to onClick.
        loadMoreLayout.setVisibility(View.VISIBLE);
        loadMoreText = (TextView) footerView.findViewById(R.id.moreTxt);
        loadFinishText = (TextView) footerView
                .findViewById(R.id.loadFinish);
        loadMoreText.setOnClickListener(this);
        listView.addFooterView(footerView);
    }

    private void fetchData() {
        Message message = Message.obtain();
        try {
            // Runs on the worker thread; the result is read as title text at index 0, the entry
            // list at index 1 and a Boolean hasMore at index 2.
            final Object[] result = dataLoader.fetchPage(requestId, page);
            // The list, adapter and footer are only touched inside this UI-thread runnable.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    TextView rewardTitleText = (TextView) rewardContent.findViewById(R.id.reward_title);
                    rewardTitleText.setText(result[0].toString());
                    ArrayList<RewardEntry> rewards = (ArrayList<RewardEntry>) result[1];
                    if (rewards != null && rewards.size() > 0) {
                        if (items == null) {
                            items = new ArrayList<RewardEntry>();
                        }
                        // Every page after the first drops its first entry before appending; for
                        // example, a second page of 11 entries adds 10.
                        if (page != 1) {
                            rewards.remove(0);
                        }
                        // Advances only for a non-empty page, so an empty result leaves page and
                        // hasMore as they were, and the next load requests the same page.
                        page++;
                        items.addAll(rewards);
                        hasMore = (Boolean) result[2];
                        refreshList(items);
                    }
                    loading = false;
                    updateFooter();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            message.what = 3;
            callbackHandler.sendMessage(message);
        }

    }
    private void startFrameAnimation(){
        // API 23 is Android 6.0. Below it, the floaters are skipped and the exit button is bound
        // once the entry animation has ended.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            startFloaters();
            AppLog.logKlog("==================>当前机器大于6.0");
        } else {
            // Binding clears the entry animation, so it waits until the 3 s slide-in has finished.
            floatRunnable = () -> rebindExitButton();
            mainHandler.postDelayed(floatRunnable, 1000);
            AppLog.logKlog("==================>当前机器小于6.0");
        }
    }
    public void start() {
        if (rewardContent == null || activity == null) {
            return;
        }
        // Rocks 2.5 degrees about the center over 1.5 s and back once in reverse, 3 s in total,
        // the same length as the slide-in.
        RotateAnimation ra = new RotateAnimation(0, 2.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        ra.setDuration(1500);
        ra.setRepeatCount(1);
        ra.setRepeatMode(Animation.REVERSE);

        DisplayMetrics metrics = rewardContent.getResources()
                .getDisplayMetrics();
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        // Starts the content 100 px below the full screen height and moves it to its laid-out
        // place over 3 s.
        TranslateAnimation left = new TranslateAnimation(0, 0, screenHeight
                + 100, 0);
        left.setDuration(3000);
        left.setRepeatCount(0);
        left.setRepeatMode(0);
        if (rewardContent != null) {
            rewardContent.setAnimation(left);
        }

        // Sharing the interpolator makes both parts ease together; startAnimation with the set
        // replaces the single animation given to setAnimation.
        AnimationSet as = new AnimationSet(true);
        as.addAnimation(left);
        as.addAnimation(ra);
        if (rewardContent != null) {
            rewardContent.startAnimation(as);
        }
        // 回调处理
        hideRunnable = () -> startFrameAnimation();
        // The floaters start 2 s in, while the 3 s entry animation is still running; the exit
        // button is bound only after it has ended.
        mainHandler.postDelayed(hideRunnable, 2000);
    }

    public void release() {
        // Only stops the balloon frame timer and drops the footer; pending delayed steps and
        // floaters are stopped by cancelAnimations instead.
        if (timer != null) {
            timer.cancel();
        }
        if (footerView != null && listView != null) {
            listView.removeFooterView(footerView);
        }
    }

    /**
     * 中断动画
     */
    public void cancelAnimations() {
        if (null != rewardContent) {
            // Cuts the running entry or exit animation short, leaving the view at its laid-out
            // position.
            rewardContent.clearAnimation();
        }
        if (floatOne != null) {
            floatOne.stop();
        }
        if (floatTwo != null) {
            floatTwo.stop();
        }
        if (floatThree != null) {
            floatThree.stop();
        }
        if (floatFour != null) {
            floatFour.stop();
        }
        // Removing the pending delayed steps keeps startFrameAnimation and the exit binding from
        // running after cancellation; the frame Timer is left running.
        if (hideRunnable != null) {
            mainHandler.removeCallbacks(hideRunnable);
        }
        if (floatRunnable != null) {
            mainHandler.removeCallbacks(floatRunnable);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.moreTxt: {
                // A tap loads the next page only while the footer is shown and more pages exist.
                // Unlike the scroll path, it leaves the footer's text and progress row as they
                // are, and loadPage ignores taps during a fetch.
                if (footerView.getVisibility() == View.VISIBLE) {
                    if (hasMore) {
                        loadPage();
                    }
                }
            }
            break;

            default:
                break;
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        updateFooter();
        // getCount includes the footer while it is attached: with 10 entries plus the footer the
        // count is 11, so this fires when position 10, the footer, is visible.
        if (view.getLastVisiblePosition() == view.getCount() - 1) { // 已经滚动到最后一条item
            if (footerView != null
                    && footerView.getVisibility() == View.VISIBLE) {
                if (hasMore) {

                    // Swaps the "more" text for the progress row before fetching; message 3 swaps
                    // it back if the fetch fails.
                    loadMoreLayout.setVisibility(View.VISIBLE);
                    loadMoreText.setVisibility(View.GONE);

                    loadPage();
                } else {
                    footerView.setVisibility(View.GONE);
                    if (footerView != null && listView != null) {
                        listView.removeFooterView(footerView);
                    }
                }
            }
        }

    }

    /**
     * Scroll offsets are ignored; paging is driven only by scroll-state changes.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    /**
     * Both delayed steps post this method, so cancelAnimations can drop them by their runnable.
     */
    private void rebindExitButton() {
        bindExitButton();
    }
}
