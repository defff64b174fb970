/*
 * Runs a figure draw screen: it loads the user's draw state and a recharge list, starts single or
 * ten-card draws, and steps through the returned cards. Blocking FigureManager calls run on plain
 * threads, and the card list arrives through RxJava on the io scheduler. Results are posted as
 * Messages to uiHandler, which updates drawInfo, coverFlowLoaded and the recharge list on the main
 * thread. Clicks do nothing until drawInfo has loaded, and drawType from the current theme chooses
 * between a layout with one-draw and ten-draw buttons and a single tap target. Payment success
 * arrives through NotifyManager and is acted on at the next onResume, while the music setting is
 * kept in preferences and passed to BgmPlayer.
 */
package com.app.hero.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download2.AccountDbManager;
import app.ui.adapter.DrawResultAdapter;
import app.ui.adapter.RechargeAdapter;
import api.NotifyManager;
import app.emoji.bean.GridCell;
import app.emoji.bean.KeyValue;
import app.emoji.bean.PagedList;
import app.emoji.bean.QueryState;
import app.live.gift.CountdownListener;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosAlertDialog;
import app.figure.ApiClientFactory;
import app.figure.BgmPlayer;
import app.figure.Callback;
import app.figure.CountdownTimer;
import app.figure.FigureApi;
import app.figure.FigureManager;
import app.figure.PaymentChoiceDialog;
import app.image.ImageLoader;
import app.account.binding.LoginLauncher;
import app.message2.MessageManager;
import app.net.ApiEndpoint;
import app.net.HttpResponseMonitor;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.live.theme.Theme;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DeviceInfo;
import app.util2.PrefsHelper;
import app.util2.TextUtil;
import app.util2.ToastDialogHelper;

import com.app.hero.ui.R;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.SwipeBackActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的抽奖机Activity
 */
public class MyFigureDrawActivity extends SwipeBackActivity implements View.OnClickListener, RechargeAdapter.RechargeListener, Callback {

    private TextView freeDrawTimeView;
    private TextView faultGraphLayout;
    private TextView gridView;
    private TextView oneDrawTipView;
    private TextView drawCarNumView;
    private LinearLayout changeSexLayout;
    private LinearLayout resultTenLayout;
    private ImageView resultTenButton;
    private LinearLayout backButton;
    private GridView resultGridView;
    private DrawResultAdapter gridAdapter;
    private TextView figureIntroView;
    private TextView pieces;
    private TextView ownedIds;
    private TextView pieceAdapter;
    private RelativeLayout activity;
    private RelativeLayout altSlot1;
    private RelativeLayout exitLayout;
    private SimpleDraweeView resultTypeImage;
    private RelativeLayout skipLayout;
    private RelativeLayout tenRootLayout;
    private RelativeLayout oneRootLayout;
    /**
     * Latest draw state from getDrawPage. Its counters are also changed in place after each
     * successful draw, so the screen updates before the next fetch.
     */
    private QueryState drawInfo;
    private SimpleDraweeView figures;
    private TextView refreshAllButton;
    private SimpleDraweeView drawImageView;
    private CountdownTimer beginFigureText;
    /**
     * Background URLs built by applyDrawInfo from the response's '|'-separated list, each prefixed
     * with its keyword. It keeps its old contents when a response lacks either field.
     */
    private ArrayList<String> bgImageUrls = null;
    /**
     * Both animation sets below run alpha from 0 to 1. This one, 1200 ms, plays on the background
     * after each image load; fadeOutAnim, 800 ms, plays on the result panels.
     */
    private AnimationSet fadeInAnim;
    private AnimationSet fadeOutAnim;
    private final int MAX_DISPLAY_ACCOUNTS = 0;
    private View altSlot0;
    private RelativeLayout pendingRequests;
    /**
     * what codes posted to uiHandler: 1 for a null draw page, 2 for a draw result, 3 for a failed
     * draw and 5 for a failed card list. uiHandler itself also handles 0 for a loaded page, 4 for
     * the card list and 7.
     */
    private final int MSG_REFRESH = 1;
    private final int MSG_DONE = 2;
    private final int MSG_ERROR = 3;
    private final int MSG_CARD_LIST = 4;
    private final int codeSix = 6;
    private final int codeSeven = 7;
    private final int MSG_LOGIN_REQUIRED = 5;
    private final int codeFourAlt = 4;
    private final int codeFiveAlt = 5;
    /**
     * Never reassigned in this class, so refreshDrawView always loads the first background URL.
     */
    private int bgIndex = 0;
    private TextView coverFlow;
    private RechargeAdapter listAdapter = null;
    private RecyclerView currentIndex;
    /**
     * Recharge options from the last posted card-list response. They stay null until a request
     * made with isAnonymous false succeeds.
     */
    private ArrayList<GridCell> rechargeItems;
    private GridCell selectedRechargeItem = null;
    /**
     * Cards from the last successful draw. They are shown one at a time through resultIndex or all
     * together in the grid, and nulling the list closes the result view.
     */
    private ArrayList<PagedList> coverFlowLoaded;
    /**
     * Position in coverFlowLoaded of the card shown by showResultOne. It is reset to 0 for each
     * new draw and whenever the result view closes.
     */
    private int resultIndex = 0;
    private RelativeLayout pieceTitle;
    /**
     * Set when the recharge panel was asked for before its list existed. The MSG_CARD_LIST branch
     * shows the panel only if this flag is set, then clears it.
     */
    private boolean pendingRechargeShow;
    private SimpleDraweeView drawLotteryLayout;
    /**
     * Holds whether background music is on. setMusicEnabled writes it, the music button flips it,
     * and onResume restarts BgmPlayer only when it is true.
     */
    private boolean drawLotteryAnim = false;
    /**
     * Once-only guard: the first of refreshDrawView (for offsets other than 1) or a background
     * image load reads the saved music preference and applies it. The guard then blocks any later
     * re-read.
     */
    private boolean coverFlowChanging = false;
    private int figureSex;
    /**
     * Per-card counts from the last draw, keyed by card id. The same map instance is cleared and
     * refilled each time, then passed to NotifyManager.
     */
    private HashMap<Integer, Integer> figureStatsMap = new HashMap<>();
    /**
     * Rx subscriptions keyed by request name, so onDestroy can dispose any still running.
     */
    private HashMap<String, io.reactivex.disposables.Disposable> gridLayout = new HashMap<>();
    /**
     * Set by isPaySucc when a payment succeeds. onResume clears it and shows the payment-finished
     * dialog, so the dialog waits until the screen is in front again.
     */
    private boolean loadingActorMale = false;
    private ImageView figureNameBg = null;
    private ImageView loadingThumb = null;
    private TextView drawCountView = null;
    private View drawBottomLayout = null;
    private View currentThemeId = null;
    /**
     * Rank of the current theme, set in onCreate before initViews. A value of 1 shows the bottom
     * one/ten draw buttons; any other value hides them and makes draw_iv the draw trigger, which
     * is limited by getRetryCount.
     */
    private int drawType = 1;
    private String cardImageUrl = null;
    private String bgImageUrl = null;
    /**
     * Holds the value of getCurrentUserId, read once in onCreate. It is passed to each draw,
     * draw-page and card-list request and to the gold-shortage dialog.
     */
    private String accountList;
    private static final String KEY_FIGURE_SEX = "FIGURE_SET_SEX";
    private static final String KEY_FIGURE_DRAW_DATA = "figureDrawData";
    private static final String KEY_FIGURE_PAY_RESULT = "reshPayResult";
    private static final String KEY_FIGURE_PAY_SUCC = "reshPaySucc";
    private static final String KEY_FIGURE_IS_OPEN_MUSIC = "FIGURE_ISOPEN_MUSIC";
    /**
     * Zero-length array used only as a monitor. startDraw, loadDrawCardList and getFigureDrawInfo
     * hold it while they show progress and start their work; the network or blocking call itself
     * runs outside it.
     */
    private final byte[] lock = new byte[0];
    /**
     * Only used in onDestroy, where pending callbacks are removed; nothing is posted to it in this
     * class.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Price options from the card-list response. onRechargeSelected does nothing until this is
     * non-empty.
     */
    private ArrayList<KeyValue> prizeList = null;
    private PaymentChoiceDialog loadingBar;
    /**
     * Main-thread dispatcher for every background result, so the worker threads and Rx io
     * callbacks never touch views directly.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Runs before the switch, so every message, including codes with no case such as 1,
            // removes the progress overlay.
            hideProgress();
            String hint = null;
            switch (message.what) {
                // A loaded draw page from loadDrawInfo. A null page is posted under MSG_REFRESH
                // instead and only hides the overlay.
                case 0:
                    if (message.obj != null) {
                        QueryState oa = (QueryState) message.obj;
                        applyDrawInfo(oa);
                    }
                    break;
                // Draw result from doDraw, where arg1 is the number of cards asked for (1 or 10).
                // drawInfo is non-null here because draws start only from onClick after its null
                // check.
                case 2:
                    if (message.obj != null) {
                        Object[] oarr = (Object[]) message.obj;
                        int count = message.arg1;
                        if (oarr != null) {
                            // Expected layout: [0] result code, [1] new retry count, [2] list of
                            // drawn cards. Any other length is ignored without a toast.
                            if (oarr.length == 4) {
                                int ret = (Integer) oarr[0];
                                int retryCount = (Integer) oarr[1];
                                // Code 1 is success, 2 shows the gold-shortage dialog, and any
                                // other code shows the network warning.
                                if (ret == 1) {
                                    ArrayList<PagedList> cachedFigureCards = (ArrayList<PagedList>) oarr[2];
                                    // Clears the previous draw's cards first, so an empty list
                                    // leaves the result view closed when showResultOne runs.
                                    coverFlowLoaded = null;
                                    resultIndex = 0;

                                    // The retry count is applied even when no cards come back.
                                    drawInfo.setRetryCount(retryCount);
                                    if (count > 0) {
                                        if (cachedFigureCards != null && cachedFigureCards.size() > 0) {
                                            coverFlowLoaded = cachedFigureCards;
                                            saveFigureStats(coverFlowLoaded);
                                            // Free draws are used before gold. For example,
                                            // position 1 and count 1 gives position 0, and the
                                            // free-draw countdown is then loaded from getCount.
                                            // With position 0, count 10, status 500 and
                                            // getPageSize 300, status becomes 200.
                                            if (drawInfo.getPosition() >= count) {
                                                drawInfo.setPosition(drawInfo.getPosition() - (count));
                                                // When the last free draw is used, getIndex is set
                                                // to getCount, so refreshDrawView starts a countdown
                                                // instead of keeping it at -1.
                                                if (drawInfo.getPosition() <= 0) {
                                                    drawInfo.setIndex(drawInfo.getCount());
                                                }
                                            } else {
                                                // Price of this draw: getMaxCount for a single draw,
                                                // getPageSize for any other count. These are the
                                                // same fields onClick checks against status.
                                                int spendGold = 0;
                                                if (count == 1) {
                                                    spendGold = drawInfo.getMaxCount();
                                                } else {
                                                    spendGold = drawInfo.getPageSize();
                                                }
                                                drawInfo.setStatus(drawInfo.getStatus() - spendGold);
                                            }
                                        }
                                    }
                                    // Shows the first drawn card, or only resets exit/skip when
                                    // there are none, then redraws the counters with the updated
                                    // values.
                                    showResultOne();
                                    refreshDrawView();
                                } else if (ret == 2) {
                                    showGoldLackDialog();
                                } else {
                                    ToastDialogHelper.showWarningToast("网络连接异常!");
                                }
                            }
                        }
                    }
                    break;
                case 3:
                    ToastDialogHelper.showWarningToast("网络连接异常!");
                    break;
                // Card-list result: [0] the recharge options, [1] the price options. A response of
                // any other length is ignored.
                case MSG_CARD_LIST:
                    if (message.obj != null) {
                        Object[] showResult = (Object[]) message.obj;
                        if (showResult != null && showResult.length == 2) { // 两个返回数据
                            ArrayList<GridCell> cardBuyList = (ArrayList<GridCell>) showResult[0];
                            if (cardBuyList != null && cardBuyList.size() > 0) {
                                rechargeItems = cardBuyList;
                                if (listAdapter == null) {
                                    listAdapter = new RechargeAdapter(MyFigureDrawActivity.this);
                                    listAdapter.setListener(MyFigureDrawActivity.this);
                                }
                                listAdapter.setItems(rechargeItems);
                                listAdapter.notifyDataSetChanged();

                                // Shows the user's current balance (getStatus) in the panel
                                // header.
                                if (drawInfo != null) {
                                    String mPrice = String.format(AppUtils.getStringRes(R.string.figure_draw_recharge_myprice_num),
                                            drawInfo.getStatus());
                                    coverFlow.setText(mPrice);
                                }

                                // Only a list requested through showRechargeLayout opens the
                                // panel. Responses to other requests just refresh the data.
                                if (pendingRechargeShow) {
                                    pieceTitle.setVisibility(View.VISIBLE);
                                } else {
                                    pieceTitle.setVisibility(View.GONE);
                                }
                                // The flag is cleared only here on success, so after an empty list
                                // a later response can still open the panel.
                                pendingRechargeShow = false;
                            } else { // 没有成功返回不显示列表
                                ToastDialogHelper.showWarningToast("网络连接异常!");
                            }

                            // Price options are replaced only by a non-empty list, so an empty
                            // response keeps the earlier ones.
                            ArrayList<KeyValue> prices = (ArrayList<KeyValue>) showResult[1];
                            if (prices != null && prices.size() > 0) {
                                prizeList = prices;
                            }
                        }
                    }
                    break;
                // Posted for card-list failures: null body, parse failure, HTTP error or an
                // exception while building the request.
                case MSG_LOGIN_REQUIRED:
                    ToastDialogHelper.showWarningToast("网络连接异常!");
                    break;
                // Code 7 has no sender in this class; it only shows the recharge-failure toast.
                case codeSeven:
                    hint = "网络连接异常,充值失败!";
                    ToastDialogHelper.showWarningToast(hint);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Starts this screen from the given activity with an explicit intent carrying no extras.
     */
    public static void launch(Activity from) {
        Intent intent = new Intent();
        intent.setClass(from, MyFigureDrawActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // drawType and both image URLs come from the current theme and must be set before
        // initViews, which reads drawType to choose the layout.
        Theme item = FigureManager.getInstance().getCurrentItem();
        drawType = item.getRank();
        cardImageUrl = FigureManager.getInstance().resolveUrl(item.getBannerUrl());
        bgImageUrl = FigureManager.getInstance().resolveUrl(item.getColorCode());

        accountList = AccountDbManager.getInstance().getCurrentUserId();
        // Fresco is initialized before setContentView because the layout contains
        // SimpleDraweeViews.
        com.facebook.drawee.backends.pipeline.Fresco.initialize(this);
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
                .init();
        setContentView(R.layout.my_figure_draw_activity_layout);
        figureSex = PrefsHelper.getIntPref(KEY_FIGURE_SEX, 1);
        initViews();
        // Registers this activity by method name: the pay-result key calls getFigureDrawInfo and
        // the pay-success key calls isPaySucc. Both methods are public for that reason and are
        // unregistered in onDestroy.
        NotifyManager.getInstance().addListener(this, "getFigureDrawInfo", KEY_FIGURE_PAY_RESULT);
        NotifyManager.getInstance().addListener(this, "isPaySucc", KEY_FIGURE_PAY_SUCC);
        // Loads the draw state in the background; the progress overlay stays up until its message
        // arrives.
        getFigureDrawInfo();
        pendingRechargeShow = false;
        // Early card-list request with isAnonymous true. A successful parse is not posted, so
        // rechargeItems is only filled by a later call from showRechargeLayout.
        loadDrawCardList(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases Fresco's in-memory images held for this screen's backgrounds and results.
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearMemoryCaches();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        NotifyManager.getInstance().removeKey(KEY_FIGURE_PAY_RESULT);
        NotifyManager.getInstance().removeKey(KEY_FIGURE_PAY_SUCC);
        // Disposes any card-list request still in flight, so its callbacks stop after the activity
        // is gone.
        if (gridLayout != null && gridLayout.size() > 0) {
            for (Map.Entry<String, io.reactivex.disposables.Disposable> entry : gridLayout.entrySet()) {
                io.reactivex.disposables.Disposable disposable = entry.getValue();
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
        }
        // Resets and drops both animation sets so no view keeps running them after destroy.
        if (fadeInAnim != null) {
            fadeInAnim.reset();
            fadeInAnim = null;
        }
        if (fadeOutAnim != null) {
            fadeOutAnim.reset();
            fadeOutAnim = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Music stops whenever the screen leaves the foreground; onResume restarts it only if it
        // was on.
        BgmPlayer.getInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // drawLotteryAnim is the music-on flag, so a screen with music switched off stays silent
        // on return.
        if (drawLotteryAnim) {
            BgmPlayer.getInstance().play(this);
        }
        // Cleared before the dialog is shown, so the dialog appears only once for each payment
        // success.
        if (loadingActorMale) {
            loadingActorMale = false;
            showPayFinishDialog();
        }
    }

    @Override
    public void onFinished() {

    }

    /**
     * Called by NotifyManager on payment success, possibly while another screen is on top. It only
     * sets a flag, and onResume shows the dialog.
     */
    public void isPaySucc() {
        loadingActorMale = true;
    }

    /**
     * Stores the new draw state and rebuilds bgImageUrls. For example, keyword "K/" with sortKey
     * "a||b" gives ["K/a", "K/b"], because empty segments are skipped. A null info leaves drawInfo
     * as it was before the redraw.
     */
    private void applyDrawInfo(QueryState info) {
        if (info != null) {
            drawInfo = info;
            // Both the list and the prefix are needed; if either is missing, the previous URLs are
            // kept.
            if (drawInfo.getSortKey() != null && drawInfo.getKeyword() != null) {
                String[] bgs = drawInfo.getSortKey().split("\\|");
                if (bgs != null && bgs.length > 0) {
                    if (bgImageUrls == null) {
                        bgImageUrls = new ArrayList<>();
                    }
                    bgImageUrls.clear();
                    for (int i = 0; i < bgs.length; i++) {
                        String path = bgs[i];
                        if (path != null && path.length() > 0) {
                            path = drawInfo.getKeyword() + path;
                            bgImageUrls.add(path);

                        }
                    }
                }
            }

            // Both branches redraw. With null info, refreshDrawView falls back to the older
            // drawInfo, or to the error layout if there is none.
            refreshDrawView();
        } else {
            refreshDrawView();
        }
    }

    /**
     * Redraws from drawInfo. Offset 1 gives the counter layout with balance, free draws and
     * countdown. Any other offset gives the thumbnail layout with a remaining-count label and the
     * first music setup. With no drawInfo it shows the error layout with a retry button.
     */
    private void refreshDrawView() {
        // Hidden first; only the branch for offsets other than 1 shows it again.
        currentThemeId.setVisibility(View.GONE);
        if (drawInfo != null) {
            // The offset-1 layout is filled only once background URLs exist; without them the
            // views keep their earlier state.
            if (drawInfo.getOffset() == 1) {
                if (bgImageUrls != null && bgImageUrls.size() > 0) {
                    // 刷新顶部抽奖状态条
                    activity.setVisibility(View.GONE);
                    drawImageView.setVisibility(View.VISIBLE);

                    // The balance label is sized to its text plus 41 dp. For example, a 120 px
                    // text width at density 2 gives 120 + 82 = 202 px.
                    int spaceWidth = AppUtils.dpToPxWithContext(this, 41);
                    String carNumCount = String.format(AppUtils.getStringRes(R.string.figure_draw_myprice_num), drawInfo.getStatus());
                    int carw = TextUtil.measureTextWidth(carNumCount, AppUtils.getDimensionPixels(R.dimen.dimens_size_10));
                    RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) drawCarNumView.getLayoutParams();
                    mParams.width = carw + spaceWidth;
                    drawCarNumView.setLayoutParams(mParams);
                    drawCarNumView.setText(carNumCount);

                    String text = "";
                    // A positive position means free draws remain: the free-count text is shown,
                    // and the countdown line is hidden.
                    if (drawInfo.getPosition() > 0) {
                        freeDrawTimeView.setVisibility(View.INVISIBLE);
                        text = String.format(AppUtils.getStringRes(R.string.figure_draw_free_num), drawInfo.getPosition(),
                                drawInfo.getPosition());
                    } else {
                        text = String.format(AppUtils.getStringRes(R.string.figure_draw_spend_tip), drawInfo.getMaxCount());
                        // An index of -1 means no countdown. Any other value is passed to
                        // startFreeCountdown, and when it finishes the state is fetched again.
                        if (drawInfo.getIndex() != -1) {
                            // 免费剩余时间倒计时显示
                            freeDrawTimeView.setVisibility(View.VISIBLE);
                            startFreeCountdown(drawInfo.getIndex());
                        } else {
                            freeDrawTimeView.setVisibility(View.INVISIBLE);
                        }
                    }
                    oneDrawTipView.setText(text);
                    pieceAdapter.setText(String.format(AppUtils.getStringRes(R.string.figure_draw_spend_tip), drawInfo.getPageSize()));
                    figureIntroView.setText(drawInfo.getName());

                    // Always loads the first URL because bgIndex stays 0.
                    loadBackgroundImage(bgImageUrls.get(bgIndex));
                }
            } else {
                // Layout for themes other than offset 1: the theme background from onCreate goes
                // into draw_iv, and the label shows getRetryCount.
                drawImageView.setVisibility(View.VISIBLE);
                if (bgImageUrls != null && bgImageUrls.size() > 0) {
                    loadBackgroundImage(bgImageUrls.get(bgIndex));
                }
                if (TextUtil.isNotBlank(bgImageUrl)) {
                    ImageLoader.INSTANCE.loadUrl(loadingThumb, bgImageUrl);
                }
                drawCountView.setText(AppUtils.formatString(R.string.figure_draw_count, drawInfo.getRetryCount()));
                currentThemeId.setVisibility(View.VISIBLE);
                figureNameBg.setVisibility(View.VISIBLE);
                figureIntroView.setVisibility(View.VISIBLE);
                // Applies the saved music setting only the first time. Later redraws keep whatever
                // the user has toggled since.
                if (!coverFlowChanging) {
                    drawLotteryAnim = PrefsHelper.getBooleanPref(KEY_FIGURE_IS_OPEN_MUSIC, true);
                    setMusicEnabled(drawLotteryAnim);
                    coverFlowChanging = true;
                }
            }
        } else {
            // 没有数据
            ToastDialogHelper.showWarningToast("网络连接异常!");
            // 提示网络异常
            activity.setVisibility(View.VISIBLE);
            drawImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Counts each card by id with Collections.frequency, which matches cards through their equals
     * method. For example, [A, B, A] gives {id of A: 2, id of B: 1}. The map is then sent to
     * NotifyManager listeners. An empty or null list leaves the previous counts and sends nothing.
     */
    private void saveFigureStats(ArrayList<PagedList> cardList) {
        if (cardList != null && cardList.size() > 0) {
            if (figureStatsMap == null)
                figureStatsMap = new HashMap<>();
            figureStatsMap.clear();
            for (PagedList card : cardList) {
                // A card that appears several times is counted again and written to the same id
                // key with the same count.
                if (!figureStatsMap.containsKey(card)) {
                    figureStatsMap.put(card.getId(), Collections.frequency(cardList, card));
                }
            }
            // Listeners get this shared map instance, which the next draw clears and refills.
            NotifyManager.getInstance().notifyKey(KEY_FIGURE_DRAW_DATA, figureStatsMap);
        }
    }

    /**
     * Updates the flag, the button icon (open gif or off image), the saved preference and
     * BgmPlayer together, so all four stay in step.
     */
    private void setMusicEnabled(boolean enable) {
        drawLotteryAnim = enable;
        if (drawLotteryLayout != null) {
            if (enable) {
                loadMusicIcon(R.drawable.figure_music_open_gif_btn);
            } else {
                loadMusicIcon(R.drawable.figure_music_off_btn);
            }
        }
        // Saving here means the choice survives restarts and is what the once-only music setup
        // reads.
        PrefsHelper.putBooleanPref(KEY_FIGURE_IS_OPEN_MUSIC, drawLotteryAnim);
        BgmPlayer.getInstance().setEnabled(drawLotteryAnim, this);
    }

    /**
     * Shown for draw result code 2. The user id and -1 are passed through to MessageManager.
     */
    private void showGoldLackDialog() {
        MessageManager.getInstance().showConfirmDialog(
                AppUtils.getStringRes(R.string.exch_gold_lack3), this, accountList, -1);
    }

    /**
     * Asks whether to refresh after a payment. A result of 1 fetches the draw state again, and any
     * other result closes the dialog without a fetch.
     */
    private void showPayFinishDialog() {
        IosAlertDialog dialog = new IosAlertDialog(this, new DialogResultListener() {

            @Override
            public void onResult(int result) {
                switch (result) {
                    case 1:
                        getFigureDrawInfo();
                        break;
                }
            }
        });
        dialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
        dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str),
                AppUtils.getStringRes(R.string.dia_cancel_str));
        dialog.setMessage(AppUtils.getStringRes(R.string.fingure_pay_finish_tip));
        dialog.show();
    }

    /**
     * altSlot0 is the progress overlay found in initViews. These two methods only change its
     * visibility and do nothing before the view is found.
     */
    private void showProgress() {
        if (altSlot0 != null) {
            altSlot0.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (altSlot0 != null) {
            altSlot0.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the card at resultIndex in the single-card panel. With more than one card, the skip
     * button opens the grid; with one card, only exit is shown. If the index is past the end, only
     * the buttons are reset.
     */
    private void showResultOne() {
        if (coverFlowLoaded != null && coverFlowLoaded.size() > 0
                && coverFlowLoaded.size() > resultIndex) {
            backButton.setVisibility(View.VISIBLE);
            resultTenLayout.setVisibility(View.GONE);
            // Clears the old images so the previous card never shows while the new one loads.
            figures.setImageDrawable(null);
            resultTypeImage.setImageDrawable(null);
            // Restarts the panel's fade from the beginning for each card.
            if (fadeOutAnim != null && oneRootLayout != null) {
                oneRootLayout.clearAnimation();
                fadeOutAnim.cancel();
                oneRootLayout.startAnimation(fadeOutAnim);
            }
            if (coverFlowLoaded.size() > 1) {
                exitLayout.setVisibility(View.GONE);
                skipLayout.setVisibility(View.VISIBLE);
            } else {
                exitLayout.setVisibility(View.VISIBLE);
                skipLayout.setVisibility(View.GONE);
            }
            pieces.setText(coverFlowLoaded.get(resultIndex).getKey());
            String ids = "";
            // A count other than -1 adds a type image and puts getCover before getUrl in the
            // label. A count of -1 shows getUrl alone, and the type image stays cleared.
            if (coverFlowLoaded.get(resultIndex).getCount() != -1) {
                ids = coverFlowLoaded.get(resultIndex).getCover() + coverFlowLoaded.get(resultIndex).getUrl();
                loadImage(coverFlowLoaded.get(resultIndex).getThumbnail(), resultTypeImage);
            } else {
                ids = coverFlowLoaded.get(resultIndex).getUrl();
            }
            loadImage(coverFlowLoaded.get(resultIndex).getName(), figures);
            ownedIds.setText(ids);
        } else {
            exitLayout.setVisibility(View.VISIBLE);
            skipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the grid of all drawn cards; it needs more than one card. The adapter is created on
     * first use and then given the current list each time.
     */
    private void showResultTen() {
        if (coverFlowLoaded != null && coverFlowLoaded.size() > 1) {
            backButton.setVisibility(View.GONE);
            resultTenLayout.setVisibility(View.VISIBLE);
            if (fadeOutAnim != null && tenRootLayout != null) {
                tenRootLayout.clearAnimation();
                fadeOutAnim.cancel();
                tenRootLayout.startAnimation(fadeOutAnim);
            }
            if (gridAdapter == null) {
                gridAdapter = new DrawResultAdapter(this);
                gridAdapter.setItems(coverFlowLoaded);
                resultGridView.setAdapter(gridAdapter);
            }
            gridAdapter.setItems(coverFlowLoaded);
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds views, builds both fade animations and wires clicks. It reads drawType, so onCreate
     * must set that first.
     */
    private void initViews() {
        // Fits the top bar to the status bar. For example, a 72 px status bar with 20 dp = 60 px
        // gives a diff of 12 and a height of 17 px. Any diff of -5 or less leaves the layout's own
        // height.
        int diff = DeviceInfo.getStatusBarHeight(this) - AppUtils.dpToPxWithContext(this, 20);
        if (diff > -5) {
            View topBarView = findViewById(R.id.topbarView);
            ViewGroup.LayoutParams topBarParam = topBarView.getLayoutParams();
            topBarParam.height = diff + 5;
        }
        altSlot0 = findViewById(R.id.progressBarLayout);
        altSlot1 = (RelativeLayout) findViewById(R.id.figure_backBtn);
        freeDrawTimeView = (TextView) findViewById(R.id.freeDrawTimeTv);
        faultGraphLayout = (TextView) findViewById(R.id.oneDrawBtn);
        oneDrawTipView = (TextView) findViewById(R.id.oneDrawTip);
        gridView = (TextView) findViewById(R.id.tenDrawBtn);
        pieceAdapter = (TextView) findViewById(R.id.tenDrawTip);
        drawCarNumView = (TextView) findViewById(R.id.drawCarNumTv);
        figureIntroView = (TextView) findViewById(R.id.figureIntroTv);
        figureNameBg = (ImageView) findViewById(R.id.figureNameBg);
        drawImageView = (SimpleDraweeView) findViewById(R.id.drawImgBg);
        figureIntroView.setMovementMethod(ScrollingMovementMethod.getInstance());
        drawBottomLayout = findViewById(R.id.drawBotoomLayout);
        currentThemeId = findViewById(R.id.draw_iv_layout);
        drawCountView = (TextView) findViewById(R.id.draw_count);
        loadingThumb = findViewById(R.id.draw_iv);
        // drawType 1 shows the one/ten draw buttons. Any other type hides them and makes draw_iv
        // clickable, which onClick limits by getRetryCount.
        if (drawType == 1) {
            figureNameBg.setVisibility(View.VISIBLE);
            currentThemeId.setVisibility(View.GONE);
            drawBottomLayout.setVisibility(View.VISIBLE);
            figureIntroView.setVisibility(View.VISIBLE);
        } else {
            drawBottomLayout.setVisibility(View.GONE);
            figureNameBg.setVisibility(View.INVISIBLE);
            figureIntroView.setVisibility(View.INVISIBLE);
            loadingThumb.setOnClickListener(this);
        }
        // The banner image is shown over the name background whenever FigureManager reports more
        // items and a banner URL exists, for either drawType.
        if (FigureManager.getInstance().isHasMore() && TextUtil.isNotBlank(cardImageUrl)) {
            ImageLoader.INSTANCE.loadUrl(figureNameBg, cardImageUrl);
            figureNameBg.setVisibility(View.VISIBLE);
        }
        backButton = (LinearLayout) findViewById(R.id.resultOneLayout);
        oneRootLayout = (RelativeLayout) findViewById(R.id.oneRootLayout);
        changeSexLayout = (LinearLayout) findViewById(R.id.showoneLayout);
        exitLayout = (RelativeLayout) findViewById(R.id.exit_layout);
        skipLayout = (RelativeLayout) findViewById(R.id.skip_layout);
        figures = (SimpleDraweeView) findViewById(R.id.resultImg);
        resultTypeImage = (SimpleDraweeView) findViewById(R.id.resultTypeImg);
        pieces = (TextView) findViewById(R.id.resultIntroTv);
        ownedIds = (TextView) findViewById(R.id.scrapNameTv);
        resultTenLayout = (LinearLayout) findViewById(R.id.resultTenLayout);
        tenRootLayout = (RelativeLayout) findViewById(R.id.tenRootLayout);
        resultTenButton = (ImageView) findViewById(R.id.resultTenBtn);
        resultGridView = (GridView) findViewById(R.id.resultGridView);
        pieceTitle = (RelativeLayout) findViewById(R.id.rechargeLayout);
        pendingRequests = (RelativeLayout) findViewById(R.id.recharRootLayout);
        coverFlow = (TextView) findViewById(R.id.rechargeNumTv);
        currentIndex = (RecyclerView) findViewById(R.id.recyclerView);
        drawLotteryLayout = (SimpleDraweeView) findViewById(R.id.musicConBtn);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Value 1 is the vertical orientation constant of LinearLayoutManager.
        manager.setOrientation(1);
        currentIndex.setLayoutManager(manager);
        // Created here so the list has an adapter before any data arrives. The MSG_CARD_LIST
        // branch fills it later.
        if (listAdapter == null) {
            listAdapter = new RechargeAdapter(MyFigureDrawActivity.this);
            listAdapter.setListener(MyFigureDrawActivity.this);
        }
        // The recharge panel starts hidden, and showRechargeLayout is the only place that opens
        // it.
        pieceTitle.setVisibility(View.GONE);
        currentIndex.setAdapter(listAdapter);
        resultGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        int space = AppUtils.dpToPxWithContext(this, 8.5f);
        resultGridView.setPadding(space, 0, space, 0);
        resultGridView.setHorizontalSpacing(space);
        resultGridView.setVerticalSpacing(space);
        backButton.setVisibility(View.GONE);
        resultTenLayout.setVisibility(View.GONE);
        // Each set has a single alpha animation. With no repeat count set, each plays once per
        // start.
        fadeInAnim = new AnimationSet(true);
        AlphaAnimation alpha1 = new AlphaAnimation(0, 1);
        alpha1.setDuration(1200);
        alpha1.setRepeatMode(Animation.REVERSE);
        fadeInAnim.addAnimation(alpha1);

        fadeOutAnim = new AnimationSet(true);
        AlphaAnimation alpha0 = new AlphaAnimation(0, 1);
        alpha0.setDuration(800);
        alpha0.setRepeatMode(Animation.REVERSE);
        fadeOutAnim.addAnimation(alpha0);
        fadeOutAnim.setFillAfter(false);

        activity = (RelativeLayout) findViewById(R.id.fault_graph_layout);
        refreshAllButton = (TextView) findViewById(R.id.refresh_all);
        activity.setVisibility(View.GONE);
        // Retry on the error layout fetches the draw state again; the back button finishes the
        // activity.
        refreshAllButton.setOnClickListener(this::onRefreshClicked);
        altSlot1.setOnClickListener(this::onBackClicked);
        faultGraphLayout.setOnClickListener(this);
        gridView.setOnClickListener(this);
        drawCarNumView.setOnClickListener(this);

        skipLayout.setOnClickListener(this);
        exitLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        changeSexLayout.setOnClickListener(this);
        resultTenButton.setOnClickListener(this);
        pendingRequests.setOnClickListener(this);
        drawLotteryLayout.setOnClickListener(this);
    }

    /**
     * Handles every draw, result, recharge and music click. Nothing runs until drawInfo has
     * loaded.
     */
    @Override
    public void onClick(View v) {
        // Every branch below reads drawInfo or the state built from it, so clicks are ignored
        // until the first page arrives.
        if (drawInfo == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.oneDrawBtn: // 单抽
                // A single draw is allowed when the balance covers getMaxCount or free draws
                // remain. Otherwise the recharge panel opens instead.
                if (drawInfo.getStatus() >= drawInfo.getMaxCount() || drawInfo.getPosition() > 0) {
                    startDraw(1);
                } else {
                    showRechargeLayout();
                }
                break;
            case R.id.tenDrawBtn: // 十连抽
                // A ten-card draw needs a balance of at least getPageSize, because free draws do
                // not apply to it.
                if (drawInfo.getStatus() >= drawInfo.getPageSize()) {
                    startDraw(10);
                } else {
                    showRechargeLayout();
                }
                break;
            case R.id.resultOneLayout:
            case R.id.showoneLayout:
                // Tapping the single-card panel goes to the next card. After the last one, the
                // result view closes. A one-card result ignores taps here and closes only through
                // exit.
                if (coverFlowLoaded != null && coverFlowLoaded.size() > 1) {
                    resultIndex++;
                    // Example: with 10 cards, the tenth tap moves resultIndex to 10, which equals
                    // the size, so the cards are dropped and both panels hidden.
                    if (coverFlowLoaded == null || resultIndex >= coverFlowLoaded.size()) {
                        resultIndex = 0;
                        coverFlowLoaded = null;
                        backButton.setVisibility(View.GONE);
                        resultTenLayout.setVisibility(View.GONE);
                    } else {
                        showResultOne();
                    }
                }
                break;
            case R.id.skip_layout:
                showResultTen();
                break;
            // Exit and the grid's close button both drop the result and hide both panels.
            case R.id.exit_layout:
            case R.id.resultTenBtn:

                resultIndex = 0;
                coverFlowLoaded = null;
                backButton.setVisibility(View.GONE);
                resultTenLayout.setVisibility(View.GONE);
                break;
            case R.id.recharRootLayout: // 充值
                pieceTitle.setVisibility(View.GONE);
                break;
            case R.id.musicConBtn: // 音乐
                setMusicEnabled(!drawLotteryAnim);
                break;
            // Draw trigger for drawType other than 1. It draws a single card only while
            // getRetryCount is positive, otherwise it shows a toast.
            case R.id.draw_iv:
                if (drawInfo.getRetryCount() > 0) {
                    startDraw(1);
                } else {
                    ToastDialogHelper.showFailToast("您还没有获得抽奖机会唷～");
                }
                break;
            case R.id.drawCarNumTv:
                showRechargeLayout();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the recharge panel at once if the list is loaded. Otherwise it requests the list with
     * isAnonymous false and sets pendingRechargeShow, so the response opens it.
     */
    private void showRechargeLayout() {
        // Hidden first, so the panel stays closed while a missing list is being fetched.
        pieceTitle.setVisibility(View.GONE);
        if (rechargeItems != null && rechargeItems.size() > 0 && drawInfo != null) {
            pieceTitle.setVisibility(View.VISIBLE);
            if (listAdapter == null) {
                listAdapter = new RechargeAdapter(MyFigureDrawActivity.this);
                listAdapter.setListener(MyFigureDrawActivity.this);
            }
            listAdapter.setItems(rechargeItems);
            listAdapter.notifyDataSetChanged();
            String mPrice = String.format(AppUtils.getStringRes(R.string.figure_draw_recharge_myprice_num),
                    drawInfo.getStatus());
            coverFlow.setText(mPrice);
        } else {
            // 列表未加载时先请求，返回后再显示
            pendingRechargeShow = true;
            // The panel opens on success. On failure a toast is shown and pendingRechargeShow
            // stays set.
            loadDrawCardList(false);
        }
    }

    /**
     * Shows progress and runs doDraw on a new thread, because drawFigure blocks. count is 1 or 10
     * from onClick.
     */
    private void startDraw(final int count) {
        synchronized (lock) {
            showProgress();
            (new Thread(() -> MyFigureDrawActivity.this.doDraw(count))).start();
        }
    }

    /**
     * 1、count : 1,单抽 ; 10,10连抽
     */
    private void doDraw(int count) {
        // Obtained before the blocking call but sent only if uiHandler still exists.
        Message msg = Message.obtain();
        // Blocking request; returns the four-element result read by the MSG_DONE case, or null on
        // failure.
        Object[] showResult = FigureManager.getInstance().drawFigure(accountList, count, drawType);

        if (this.uiHandler == null) {
            return;
        }

        // A null result becomes MSG_ERROR, which shows only the network toast.
        if (showResult == null) {
            msg.what = MSG_ERROR;
            uiHandler.sendMessage(msg);
            return;
        }

        msg.obj = showResult;
        msg.arg1 = count;
        msg.what = MSG_DONE;
        uiHandler.sendMessage(msg);
    }

    /**
     * Fetches recharge and price options over RxJava on the io scheduler. No observeOn is set, so
     * the callbacks run off the main thread and report only through uiHandler. When isAnonymous is
     * true, parsed results and errors are not posted, though a null body still is.
     */
    private void loadDrawCardList(final boolean isAnonymous) {
        synchronized (lock) {
            showProgress();
            try {
                long st = System.currentTimeMillis();
                // The Retrofit service is rebuilt on every call, and any exception while doing so
                // is caught below as a failure.
                FigureApi api = ApiClientFactory.getInstance().buildApi().create(FigureApi.class);
                int platform = DeviceInfo.getPlatformType();
                // The subscription is stored in onSubscribe under one key, so each new request
                // replaces the stored one.
                api.getDrawCardList(accountList, platform).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.Observer<okhttp3.ResponseBody>() {
                    @Override
                    public void onNext(okhttp3.ResponseBody resp) {
                        Message msg = Message.obtain();
                        try {
                            // Response time is recorded with a 200 status; onError records the
                            // same URL with the HTTP code, or 0 for other errors.
                            String url = NetworkClient.normalizeUrl(UrlConfig.resolveUrl(ApiEndpoint.KURO_BASE_GO)) + "GetDrawCardList";
                            long duration = System.currentTimeMillis() - st;
                            HttpResponseMonitor.Companion.getInstance().recordResponse(url, duration, 200);

                            // A null body is posted as a failure even when isAnonymous is true,
                            // because this path returns before that check.
                            if (resp == null) {
                                msg.what = MSG_LOGIN_REQUIRED;
                                if (uiHandler != null) {
                                    uiHandler.sendMessage(msg);
                                }
                                return;
                            }

                            // The body is read once into bytes and decoded into JSON by
                            // AppUtils.decryptToString before parsing.
                            byte[] bo = resp.bytes().clone();
                            String json = AppUtils.decryptToString(bo);
                            AppLog.getInstance().logDebug("请求回调成功   +" + json);
                            // Returns the two-element array read by MSG_CARD_LIST, or null when
                            // parsing fails.
                            Object[] showResult = FigureManager.getInstance().parseCardBuyList(json);

                            if (uiHandler == null) {
                                return;
                            }

                            // A null parse result and any exception above both become
                            // MSG_LOGIN_REQUIRED, which only shows the network toast.
                            if (showResult == null) {
                                msg.what = MSG_LOGIN_REQUIRED;
                            } else {
                                msg.obj = showResult;
                                msg.what = MSG_CARD_LIST;
                            }
                        } catch (Exception ex) {
                            msg.what = MSG_LOGIN_REQUIRED;
                            ex.printStackTrace();
                        }
                        // With isAnonymous true, the response is parsed and logged but not shown,
                        // so rechargeItems stays as it was.
                        if (isAnonymous) {
                            return;
                        }
                        if (uiHandler != null) {
                            uiHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Only logs which thread completes; the data has already been handled in
                        // onNext.
                        if (Looper.getMainLooper() == Looper.myLooper()) {
                            AppLog.getInstance().logDebug("兑换形象秀  主线程");
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        // Keyed by request name, so onDestroy can dispose this request if it is
                        // still running.
                        if (gridLayout == null) {
                            gridLayout = new HashMap<>();
                        }
                        gridLayout.put("getDrawCardList", d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only Retrofit HTTP errors carry a status code; network and parse
                        // failures are recorded as 0.
                        int code = 0;
                        if (e instanceof retrofit2.HttpException) {
                            retrofit2.HttpException apiEx = (retrofit2.HttpException) e;
                            code = apiEx.code();
                        }
                        String url = NetworkClient.normalizeUrl(UrlConfig.resolveUrl(ApiEndpoint.KURO_BASE_GO)) + "GetDrawCardList";
                        long duration = System.currentTimeMillis() - st;
                        HttpResponseMonitor.Companion.getInstance().recordResponse(url, duration, code);

                        Message msg = Message.obtain();
                        msg.what = MSG_LOGIN_REQUIRED;
                        // Errors from the isAnonymous request are only recorded, not shown, and
                        // the overlay is not hidden by them.
                        if (isAnonymous) {
                            return;
                        }
                        uiHandler.sendMessage(msg);
                    }
                });
            } catch (Exception ex) {
                // Failure while building or subscribing the request; it is treated like a network
                // error.
                Message msg = Message.obtain();
                msg.what = MSG_LOGIN_REQUIRED;
                if (isAnonymous) {
                    return;
                }
                uiHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Runs on the worker thread from getFigureDrawInfo and posts code 0 with the page, or
     * MSG_REFRESH when the page is null.
     */
    private void loadDrawInfo() {
        Message msg = Message.obtain();
        // Blocking request for the draw page of this user and drawType.
        QueryState oa = FigureManager.getInstance().getDrawPage(accountList, drawType);

        if (this.uiHandler == null) {
            return;
        }

        // MSG_REFRESH has no case in uiHandler, so a null page only hides the overlay and keeps
        // the old drawInfo.
        if (oa == null) {
            msg.what = MSG_REFRESH;
        } else {
            msg.obj = oa;
            msg.what = 0;
        }

        uiHandler.sendMessage(msg);
    }

    /**
     * Counts down from index in freeDrawTimeView. The timer is created on first use and reused, so
     * a second call restarts the same timer.
     */
    public void startFreeCountdown(int index) {
        if (beginFigureText == null) {
            freeDrawTimeView.setVisibility(View.VISIBLE);
            beginFigureText = new CountdownTimer(freeDrawTimeView);
        }
        // Each call passes a new listener. When its tick reaches 0 or below, the draw state is
        // fetched again, which can restart this countdown through refreshDrawView.
        beginFigureText.start(index, new CountdownListener() {
            @Override
            public void onTick(int second) {
                if (second <= 0) {// 倒计时结束

                    getFigureDrawInfo();
                }
            }
        });
    }

    /**
     * Loads url into the draw background. A failure hides the view and shows a toast. Success
     * shows the view, applies the saved music setting once and plays fadeInAnim. A null url leaves
     * the current image in place.
     */
    public void loadBackgroundImage(String url) {
        com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo> listener = new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                ToastDialogHelper.showWarningToast("网络连接异常!");
                drawImageView.setVisibility(View.GONE);
            }

            @Override
            public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                // The same once-only music setup as refreshDrawView, so music starts with
                // whichever finishes first.
                if (!coverFlowChanging) {
                    drawLotteryAnim = PrefsHelper.getBooleanPref(KEY_FIGURE_IS_OPEN_MUSIC, true);
                    setMusicEnabled(drawLotteryAnim);
                    coverFlowChanging = true;
                }

                // Made visible again in case an earlier failed load hid it.
                drawImageView.setVisibility(View.VISIBLE);
                if (fadeInAnim != null) {
                    fadeInAnim.cancel();
                    drawImageView.clearAnimation();
                    drawImageView.startAnimation(fadeInAnim);
                }
            }
        };
        // A null url does nothing, so the error-layout check in refreshDrawView is what covers
        // missing data.
        if (url != null) {
            Uri uri = Uri.parse(url);
            com.facebook.drawee.interfaces.DraweeController mDraweeController = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(uri)
                    .setControllerListener(listener)
                    .setAutoPlayAnimations(true)
                    .build();
            drawImageView.setController(mDraweeController);
        }
    }

    /**
     * Loads url into the given result view. The view is hidden on failure and shown on success, so
     * a broken card image leaves a gap instead of a stale picture. A null url leaves the view
     * unchanged.
     */
    public void loadImage(String url, SimpleDraweeView view) {
        com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo> listener = new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                ToastDialogHelper.showWarningToast("网络连接异常!");
                // The visibility change happens inside the listener, so the same method works for
                // both result image views.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                view.setVisibility(View.VISIBLE);
            }
        };
        if (url != null) {
            Uri uri = Uri.parse(url);
            view.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(uri)
                    .setControllerListener(listener)
                    .setAutoPlayAnimations(true)
                    .build());
        }
    }

    /**
     * Loads a drawable resource into the music button through Fresco, so the animated open icon
     * plays. The button becomes visible only once the icon has loaded.
     */
    public void loadMusicIcon(int resountId) {
        Uri uri = Uri.parse("res:///" + resountId);
        if (uri == null) {
            return;
        }

        final com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo> listener = new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                drawLotteryLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
            }
        };
        com.facebook.drawee.interfaces.DraweeController mDraweeController = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(uri)
                .setControllerListener(listener)
                .setAutoPlayAnimations(true).build();
        drawLotteryLayout.setController(mDraweeController);
    }

    /**
     * 获取抽奖机信息
     */
    public void getFigureDrawInfo() {
        // The overlay is shown only when no state is loaded yet, so refreshes triggered by
        // payment, countdown or retry update the screen without blocking it.
        synchronized (lock) {
            if (drawInfo == null) {
                showProgress();
            }
            (new Thread(() -> {
                // The blocking request runs on its own thread; the result reaches the main thread
                // through uiHandler.
                MyFigureDrawActivity.this.loadDrawInfo();
            })).start();
        }
    }

    /**
     * 选择了某一项
     */
    @Override
    public void onRechargeSelected(GridCell tag) {
        // Nothing happens until both the chosen option and the price list from the card-list
        // response exist.
        if (tag != null && prizeList != null && prizeList.size() > 0) {
            String currentUserId = AccountDbManager.getInstance().getCurrentUserId();
            // When needsActivation is true for the current user, the payment dialog opens;
            // otherwise the login flow starts.
            if (AccountDbManager.getInstance().needsActivation(currentUserId)) {
                // The dialog is created once with the first option and then reused, with
                // updateData loading the newly selected option and prices before each show.
                if (loadingBar == null) {
                    loadingBar = new PaymentChoiceDialog(this, tag.getIndex(), prizeList, this);
                }
                selectedRechargeItem = tag;
                loadingBar.updateData(selectedRechargeItem.getIndex(), prizeList);
                loadingBar.show();
            } else {
                // Skips starting login when the login dialog activity is already on top, so
                // repeated taps do not stack it.
                if (ActivityStackManager.getInstance().getTopActivity().getClass() != LoginShowDialogActivity.class) {
                    LoginLauncher mLoginFlow = new LoginLauncher(MyFigureDrawActivity.this);
                    mLoginFlow.start(false);
                }
            }
        }
    }

    /**
     * Retry from the error layout: the draw state is fetched again, with the overlay shown only if
     * none has loaded yet.
     */
    private void onRefreshClicked(View v) {
        getFigureDrawInfo();
    }

    /**
     * The back button simply finishes the activity; cleanup happens in onDestroy.
     */
    private void onBackClicked(View v) {
        finish();
    }
}
