/*
 * Shows the user's figures for the current theme and, on a second page, their backgrounds in one
 * grid, chosen by showType, and sends the dressFigure, convertFigure and updateFigureSex calls.
 * Theme and background lists load through WeakAsyncTask, whose async step builds a Message. The
 * network observers run on the io scheduler and send their Messages through handler. Both paths
 * end in dispatchMessage, which updates the shared lists, adapters and layouts. On first display a
 * loading overlay covers the screen: the bar is fed by posted stages and simulated steps, and
 * reaching 100 picks the theme index, builds the theme switcher (draw button, two-side picker or
 * cover flow, by theme count) and hides the overlay. onDestroy releases the adapters, disposes
 * open calls and clears the handler queue.
 */
package com.app.hero.ui.me;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.ui.adapter.FigureActionListener;
import app.ui.adapter.FigureBgListAdapter;
import app.ui.adapter.FigureListAdapter;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CoverFlowView;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.opensource.svgaplayer.SVGAImageView;

import app.figure.ApiClientFactory;
import app.figure.FigureApi;
import app.figure.FigureDialog;
import app.figure.FigureManager;

import app.emoji.bean.AccountProfile;
import app.emoji.bean.PagedList;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import okhttp3.ResponseBody;

import io.reactivex.Observer;

import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.live.theme.BackgroundConfig;
import app.live.theme.ShowLayoutConfig;
import app.live.theme.Theme;

import app.net.ApiEndpoint;
import app.net.HttpResponseMonitor;
import app.net.NetworkClient;
import app.net.UrlConfig;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.PermissionUtils;
import app.util2.PrefsHelper;
import app.util2.ToastDialogHelper;

import app.image.ImageLoader;

import app.hero.adapter.CoverFlowAdapter;

import app.task.WeakAsyncTask;

import app.download2.AccountDbManager;

import app.imageloader.ImageLoaderConfig;

import io.reactivex.disposables.Disposable;
import com.app.hero.model.AppException;

import io.reactivex.schedulers.Schedulers;

/**
 * The activity is its own touch listener for the figure/background toggle and its own click
 * listener for most buttons. As a FigureActionListener, the grid adapters built with this can call
 * onShowDetail, onEquipItem and onExchangeItem back on it.
 */
public class MyFigureShowActivity extends SwipeBackActivity implements View.OnTouchListener, View.OnClickListener, FigureActionListener {

    /**
     * Monitor for the sections that start loads and requests and for clearing the handler queue in
     * onDestroy; the zero-length array serves only as a lock object.
     */
    private final byte[] lock = new byte[0];

    /**
     * Message codes handled by dispatchMessage. The senders and most switch cases use the equal
     * literal numbers, so changing a value here means changing every matching literal too. Codes 2
     * and 3 carry the background list result whatever their names say.
     */
    private final int MSG_THEMES_LOADED = 0;

    private final int MSG_THEMES_FAILED = 1;

    private final int MSG_FIGURES_LOADED = 2;

    private final int MSG_FIGURES_FAILED = 3;

    private final int MSG_DRESS_RESULT = 4;

    private final int MSG_DRESS_FAILED = 5;

    private final int MSG_CONVERT_RESULT = 6;

    private final int MSG_CONVERT_FAILED = 7;

    private final int MSG_SEX_RESULT = 8;

    private final int MSG_SEX_FAILED = 9;

    private final int altSlot0 = 0;
    private final int altSlot1 = 1;

    /**
     * Kept for the grid item listener, whose anonymous class passes it as the launch context for
     * the item screen.
     */
    private Activity activity;

    /**
     * Current account ID, refreshed in each onStartRefresh and sent with every dress, convert and
     * sex request.
     */
    private String userId;

    private View progressBarLayout;

    private RelativeLayout faultGraphLayout;

    private TextView refreshAllButton;

    private RelativeLayout rootLayout;

    private TextView tipText;

    /**
     * Visible page: 0 shows figures and the theme switcher, 1 shows backgrounds. It is assigned
     * only in onTouch.
     */
    private int showType = 0;

    /**
     * Figure entries of the current theme. Each successful theme load replaces the list, and it is
     * cleared before reloads and before a new config is applied.
     */
    private ArrayList<PagedList> figures = new ArrayList<PagedList>();

    private FigureListAdapter figureAdapter;

    /**
     * Branches treat 1 and 2 as the two sexes. The value is read from preferences in onCreate and
     * overwritten by a theme load's nonzero figure type or by a sex result.
     */
    private int figureSex = 1;

    /**
     * Background entries, replaced from each BackgroundConfig. An empty list while the background
     * page is shown brings up the error layout.
     */
    private ArrayList<AccountProfile> pieces = new ArrayList<AccountProfile>();

    private FigureBgListAdapter bgAdapter;

    /**
     * Background IDs handed to the background adapter. A background load replaces them, and a
     * dress result for item type 2 rebuilds them.
     */
    private ArrayList<Integer> ownedIds = new ArrayList<Integer>();

    /**
     * Text passed to the background adapter with its data; set from a background load, a dress
     * result or a sex result.
     */
    private String headerText = null;

    /**
     * Whether a sex has been confirmed; persisted next to figureSex. While false, both sex icons
     * stay unselected and the set-sex overlay is shown on start.
     */
    private boolean sexSet = false;

    private String themeTitle = null;

    private String bgTitle = null;

    /**
     * Set before opening the draw or item screen so that onResume reloads the current page once
     * and then clears it.
     */
    private boolean drawPending;

    /**
     * Disposables of the network calls, keyed by request name. A second call with the same key
     * replaces the map entry, so onDestroy disposes only the latest one per key.
     */
    private HashMap<String, Disposable> pendingRequests = new HashMap<String, Disposable>();

    /**
     * Theme list from the latest theme load. Its size picks the switcher layout in setupCoverFlow
     * and decides between themeLayout and drawFigureBtn in switchPage.
     */
    private ArrayList<Theme> themes = null;

    private CoverFlowView coverFlow = null;

    /**
     * Position in themes of the selected theme: found by rank in selectThemeIndex, or set to 0 or
     * 1 by the two-side picker.
     */
    private int currentIndex = 0;

    /**
     * False while a theme load is in flight and true once dispatchMessage has handled code 0. A
     * cover flow selection starts a new load only while it is true.
     */
    private boolean coverFlowLoaded = false;

    private View theme2Layout = null;

    private ImageView leftIcon = null;

    private SVGAImageView leftAnim = null;

    private ImageView rightIcon = null;

    private SVGAImageView rightAnim = null;

    private View drawLotteryLayout = null;

    private SVGAImageView drawLotteryAnim = null;

    /**
     * True between the cover flow's touch start and touch end; taps on the draw-lottery view are
     * ignored meanwhile.
     */
    private boolean coverFlowChanging = false;

    private View themeLayout = null;

    private LinearLayout gridLayout = null;

    private SeekBar loadingBar = null;

    private View loadingActorMale = null;

    private View loadingActorFemale = null;

    private SVGAImageView loadingThumb = null;

    private View loadingLayout = null;

    private FrameLayout loadingBarLayout = null;

    /**
     * Rank of the theme being shown, taken from the loaded config's getShowType. It stays -1 until
     * the first theme result, which keeps the progress bar hidden for that first load under the
     * overlay.
     */
    private int currentThemeId = -1;

    /**
     * Latest theme config. It supplies themes, the figure IDs for both the adapter and the item
     * screen, and the subtitle used for the download.
     */
    private ShowLayoutConfig showConfig = null;

    private GridView gridView;

    private TextView drawFigureBtn;

    private TextView beginFigureText;

    private ImageButton figureBgButton;

    private RelativeLayout backButton;

    private ImageView sexImage;

    private TextView selectSexButton;

    private ImageView manIcon;

    private ImageView womanIcon;

    private RelativeLayout changeSexLayout;

    private RelativeLayout setSexLayout;

    private FigureDialog figureDialog;

    /**
     * While true, postProgress posts nothing and the seek callbacks do not move the thumb or
     * finish loading.
     */
    private boolean progressFrozen = false;

    /**
     * Whether the cover flow must be built. It starts true and is set true again when a load
     * brings more than two themes in a count different from before. onCoverFlowReady clears it.
     */
    private boolean coverFlowPending = true;

    /**
     * The one-argument constructor binds the handler to the looper of the thread creating the
     * activity, the main thread. Messages sent from io-thread observers are therefore handled
     * where views may be changed.
     */
    private Handler handler = new Handler(new  WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning false lets Handler.handleMessage run as well; the handler is not
            // subclassed, so that step does nothing here.
            dispatchMessage(msg);
            return false;
        }
    }).get());

    /**
     * Runs 50 ms after the cover flow adapter is set. It selects currentIndex, shows the
     * draw-lottery view and clears coverFlowPending, so later setupCoverFlow calls keep the cover
     * flow already built.
     */
    private void onCoverFlowReady() {
        coverFlow.setSelection(currentIndex, false);
        drawLotteryLayout.setVisibility(View.VISIBLE);
        coverFlowPending = false;
    }

    private void hideLoadingOverlay() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * The bar only moves forward. Stage posts and simulated steps from separate threads can arrive
     * out of order, and lower values are dropped: at 45, posting 30 does nothing and posting 50
     * sets 50.
     */
    private void setLoadingProgress(int value) {
        if (loadingBar.getProgress() < value) {
            loadingBar.setProgress(value);
        }
    }

    /**
     * Always counts from 15, whatever the bar shows, sleeping delayMs before each post. With
     * target 60 and step 10 it posts 25, 35, 45, 55 and 65, so the last value can pass target by
     * up to step - 1. An interrupt ends the loop through the catch.
     */
    private void simulateProgress(int target, int step, long delayMs) {
        for (int current = 15; current < target; ) {
            current += step;
            try {
                Thread.sleep(delayMs);
                postProgress(current);
            } catch (Exception e) {
                break;
            }
        }
    }

    /**
     * Clears coverFlowLoaded first, so cover flow selections during this load start no other load.
     * It posts 15 to the loading bar and runs loadThemeMessage as the task's async step. The task
     * is created with this activity and hands it back to both callbacks, and the result reaches
     * handleThemeResult.
     */
    private void loadThemeFigures(int themeId) {
        synchronized (lock) {
            coverFlowLoaded = false;
            if (currentThemeId != -1) {
                showProgressBar();
            }
            postProgress(15);
            WeakAsyncTask.factory.<MyFigureShowActivity, Message>create(this)
                    .setAsyncExec(obj -> {
                        MyFigureShowActivity activity = obj;
                        return activity.loadThemeMessage(themeId);
                    })
                    .setDoneCallback((obj, result) -> {
                        MyFigureShowActivity activity = obj;
                        activity.handleThemeResult(result);
                    })
                    .start();
        }
    }

    /**
     * Drops the result once the activity is finishing or destroyed, since dispatchMessage changes
     * views.
     */
    private void handleThemeResult(Message result) {
        if (isFinishing() || destroyed) return;
        dispatchMessage(result);
    }

    /**
     * Loads the background list for currentThemeId. The progress bar is shown only while no
     * background entries exist yet, so a reload over a filled grid runs without it.
     */
    private void loadFigures() {
        synchronized (lock) {
            hideProgressBar();
            if (pieces.size() <= 0) {
                showProgressBar();
            }
            WeakAsyncTask.factory.<MyFigureShowActivity, Message>create(this)
                    .setAsyncExec(obj -> {
                        MyFigureShowActivity activity = obj;
                        return activity.loadBackgroundMessage();
                    })
                    .setDoneCallback((obj, result) -> {
                        MyFigureShowActivity activity = obj;
                        activity.handleFigureResult(result);
                    })
                    .start();
        }
    }

    private void handleFigureResult(Message result) {
        if (isFinishing() || destroyed) return;
        dispatchMessage(result);
    }

    /**
     * Moves the thumb to the progress point, less three quarters of its width. With a 600 px bar,
     * a 40 px thumb and progress 50, the thumb goes to 300 - 30 = 270. Results of 0 or less leave
     * it in place. At 100, the overlay's click listener is removed and the switcher is built.
     */
    private void onSeekProgress(int progress) {
        if (progressFrozen) return;
        float progressWidth = (float) loadingBar.getWidth();
        float translation = progressWidth * progress / 100.0f - loadingThumb.getWidth() * 0.75f;
        if (translation > 0.0f) {
            loadingThumb.setX(translation);
        }
        if (progress >= 100) {
            loadingLayout.setOnClickListener(null);
            selectThemeIndex();
            setupCoverFlow();
            // onClick checks loadingLayout's visibility, so the other buttons stay blocked until
            // this delayed hide runs 200 ms later.
            handler.postDelayed(() -> hideLoadingOverlay(), 200L);
        }
    }

    /**
     * Redraws the grid for showType, using one column for a single item and two otherwise. With
     * forceRefresh the page's adapter is reattached, its title set and its data reloaded. Without
     * it only notifyDataSetChanged runs, which is how dress and convert results update the grid in
     * place.
     */
    private void switchPage(boolean forceRefresh) {
        if (showType == 0) {
            figureBgButton.setBackgroundResource(R.drawable.figure_select_btn);
            coverFlow.setVisibility(View.VISIBLE);
            if (figureAdapter.getCount() == 1) {
                gridView.setNumColumns(1);
            } else {
                gridView.setNumColumns(2);
            }
            figureAdapter.setData(showConfig.getFigureIds(), figures);
            if (forceRefresh) {
                gridView.setAdapter(figureAdapter);
                if (themeTitle != null && themeTitle.trim().length() > 0) {
                    tipText.setText(themeTitle);
                }
                coverFlow.setSelection(currentIndex, false);
                loadThemeFigures(currentThemeId);
            } else {
                figureAdapter.notifyDataSetChanged();
            }
            // With more than one theme the switcher layout is used; with one, the standalone draw
            // button takes its place, and the same split decides what the background page hides.
            if (themes.size() > 1) {
                themeLayout.setVisibility(View.VISIBLE);
            } else {
                drawFigureBtn.setVisibility(View.VISIBLE);
            }
        } else {
            if (themes.size() > 1) {
                themeLayout.setVisibility(View.GONE);
            } else {
                drawFigureBtn.setVisibility(View.GONE);
            }
            figureBgButton.setBackgroundResource(R.drawable.figure_select_bg_btn);
            coverFlow.setVisibility(View.GONE);
            if (bgAdapter.getCount() == 1) {
                gridView.setNumColumns(1);
            } else {
                gridView.setNumColumns(2);
            }
            bgAdapter.updateData(ownedIds, pieces, headerText);
            if (forceRefresh) {
                if (bgTitle != null && bgTitle.trim().length() > 0) {
                    tipText.setText(bgTitle);
                }
                gridView.setAdapter(bgAdapter);
                loadFigures();
            } else {
                bgAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Creates the adapter if it is missing, then pushes ownedIds, the list and headerText. The
     * column count is read after the update, so it matches the new item count.
     */
    private void updateBgAdapter(ArrayList<AccountProfile> pieces) {
        if (bgAdapter == null) {
            bgAdapter = new FigureBgListAdapter(this, this);
        }
        bgAdapter.updateData(ownedIds, pieces, headerText);
        bgAdapter.notifyDataSetChanged();
        if (bgAdapter.getCount() == 1) {
            gridView.setNumColumns(1);
        } else {
            gridView.setNumColumns(2);
        }
    }

    /**
     * Same order as updateBgAdapter for figures; the figure IDs come from showConfig, so it must
     * already hold a loaded config.
     */
    private void updateFigureAdapter(ArrayList<PagedList> figures) {
        if (figureAdapter == null) {
            figureAdapter = new FigureListAdapter(this, this);
        }
        figureAdapter.setData(showConfig.getFigureIds(), figures);
        figureAdapter.notifyDataSetChanged();
        if (figureAdapter.getCount() == 1) {
            gridView.setNumColumns(1);
        } else {
            gridView.setNumColumns(2);
        }
    }

    private void showProgressBar() {
        if (progressBarLayout != null) {
            progressBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * drawPending makes onResume reload the current page after the draw screen closes.
     */
    private void openDraw() {
        drawPending = true;
        MyFigureDrawActivity.launch(this);
    }

    /**
     * Used by the two-theme picker. It resolves the selected theme's icon to a local path and
     * decodes it only when that cached file exists; otherwise nothing changes. On success, the
     * side matching currentIndex (0 left, else right) plays the animation and hides its static
     * icon, and the other side stops and shows its icon.
     */
    private void loadCoverFlowImage() {
        SVGAParser parser = new SVGAParser(this);
        try {
            String resolved = FigureManager.getInstance().resolveUrl(themes.get(currentIndex).getIconUrl());
            if (DataCacheUtil.INSTANCE.fileExists(resolved)) {
                parser.decodeFromInputStream(new FileInputStream(resolved), resolved,
                        new SVGAParser.ParseCompletion() {
                            @Override
                            public void onComplete(SVGAVideoEntity importError) {
                                SVGAVideoEntity videoItem = importError;
                                SVGADrawable drawable = new SVGADrawable(videoItem);
                                if (currentIndex == 0) {
                                    leftAnim.setImageDrawable(drawable);
                                    leftAnim.setVisibility(View.VISIBLE);
                                    leftIcon.setVisibility(View.GONE);
                                    if (rightAnim.isAnimating()) {
                                        rightAnim.stopAnimation();
                                    }
                                    rightAnim.setVisibility(View.GONE);
                                    rightIcon.setVisibility(View.VISIBLE);
                                    leftAnim.startAnimation();
                                } else {
                                    rightAnim.setImageDrawable(drawable);
                                    rightAnim.setVisibility(View.VISIBLE);
                                    rightIcon.setVisibility(View.GONE);
                                    if (leftAnim.isAnimating()) {
                                        leftAnim.stopAnimation();
                                    }
                                    leftAnim.setVisibility(View.GONE);
                                    leftIcon.setVisibility(View.VISIBLE);
                                    rightAnim.startAnimation();
                                }
                            }

                            @Override
                            public void onError() {

                            }
                        },
                        true,
                        null,
                        null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the set-sex overlay first. A sex different from figureSex is sent to the server, and
     * figureSex changes only when code 8 comes back. The same sex, not yet confirmed, is confirmed
     * locally by persisting both preferences and syncing the icons. The same sex, already
     * confirmed, changes nothing else.
     */
    private void updateSex(int sex) {
        synchronized (lock) {
            if (setSexLayout != null) {
                setSexLayout.setVisibility(View.GONE);
            }
            if (figureSex != sex) {
                showProgressBar();
                try {
                    // Start time for the latency that onNext and onError report to
                    // HttpResponseMonitor.
                    long startTime = System.currentTimeMillis();
                    // Only subscribeOn is set, so onNext and onError run on an io thread and reach
                    // the views only through handler messages.
                    ApiClientFactory.getInstance().buildApi().create(FigureApi.class)
                            .updateFigureSex(userId, sex)
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Observer<ResponseBody>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    if (pendingRequests == null) {
                                        pendingRequests = new HashMap<>();
                                    }
                                    // Stored so onDestroy can dispose the call if the screen
                                    // closes first.
                                    pendingRequests.put("updateFigureSex", d);
                                }

                                @Override
                                public void onNext(ResponseBody response) {
                                    Message msg = Message.obtain();
                                    try {
                                        String baseUrl = NetworkClient.normalizeUrl(UrlConfig.resolveUrl(ApiEndpoint.KURO_BASE_GO));
                                        String endpoint = baseUrl + "UpdateFigureSex";
                                        long duration = System.currentTimeMillis() - startTime;
                                        // A delivered body is recorded with status 200 before it
                                        // is read or parsed.
                                        HttpResponseMonitor.Companion.getInstance().recordResponse(endpoint, duration, 200);
                                        if (response == null) {
                                            msg.what = 1;
                                            if (handler != null) {
                                                handler.sendMessage(msg);
                                            }
                                            return;
                                        }
                                        // The body is decrypted before parsing. A null parse
                                        // result becomes code 9, and a non-null array becomes code
                                        // 8 with the array in obj.
                                        String decrypted = AppUtils.decryptToString(response.bytes().clone());
                                        AppLog.getInstance().logDebug("\u8bf7\u6c42\u56de\u8c03\u6210\u529f   +" + decrypted);
                                        Object[] result = FigureManager.getInstance().parseSexUpdate(decrypted);
                                        if (handler == null) return;
                                        if (result == null) {
                                            msg.what = 9;
                                        } else {
                                            msg.obj = result;
                                            msg.what = 8;
                                        }
                                    } catch (Exception e) {
                                        // Any throw while reading, decrypting or parsing also
                                        // becomes code 9.
                                        msg.what = 9;
                                        e.printStackTrace();
                                    }
                                    if (handler != null) {
                                        handler.sendMessage(msg);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Errors that are not AppException are recorded with code 0.
                                    int code = (e instanceof AppException) ? ((AppException) e).getCode() : 0;
                                    String baseUrl = NetworkClient.normalizeUrl(UrlConfig.resolveUrl(ApiEndpoint.KURO_BASE_GO));
                                    String endpoint = baseUrl + "UpdateFigureSex";
                                    long duration = System.currentTimeMillis() - startTime;
                                    HttpResponseMonitor.Companion.getInstance().recordResponse(endpoint, duration, code);
                                    Message msg = Message.obtain();
                                    msg.what = 9;
                                    handler.sendMessage(msg);
                                }

                                @Override
                                public void onComplete() {
                                    if (Looper.getMainLooper() == Looper.myLooper()) {
                                        AppLog.getInstance().logDebug("\u66f4\u65b0\u6027\u522b  \u4e3b\u7ebf\u7a0b");
                                    }
                                }
                            });
                } catch (Exception e) {
                    // A throw while building or subscribing the call is reported as code 9 as
                    // well.
                    Message msg = Message.obtain();
                    msg.what = 9;
                    handler.sendMessage(msg);
                }
            } else if (!sexSet) {
                sexSet = true;
                PrefsHelper.putIntPref("FIGURE_SET_SEX", figureSex);
                PrefsHelper.putBooleanPref("KURO_FIGURE_ISSET_SEX", sexSet);
                if (manIcon != null && womanIcon != null) {
                    if (figureSex == 1) {
                        sexImage.setSelected(true);
                        womanIcon.setSelected(false);
                        manIcon.setSelected(true);
                    } else if (figureSex == 2) {
                        sexImage.setSelected(false);
                        womanIcon.setSelected(true);
                        manIcon.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * With several themes, finds the position whose rank equals currentThemeId: ranks [3, 5, 7]
     * and currentThemeId 5 give index 1. If no rank matches, currentIndex keeps its old value. It
     * then plays that theme's draw-lottery animation. A single theme always uses index 0, and in
     * both cases the title and figure grid are refreshed.
     */
    private void selectThemeIndex() {
        if (themes.size() > 1) {
            int index = 0;
            for (Theme theme : themes) {
                if (theme.getRank() == currentThemeId) {
                    currentIndex = index;
                    break;
                }
                index++;
            }
            loadCoverFlowRightImage();
        } else {
            currentIndex = 0;
        }
        tipText.setText(themeTitle);
        updateFigureAdapter(figures);
    }

    /**
     * Stops the running draw-lottery animation, then decodes the cached file named by the style
     * name of the theme at currentIndex and plays it, showing the draw-lottery view if hidden. A
     * missing cache file leaves the view stopped.
     */
    private void loadCoverFlowRightImage() {
        if (drawLotteryAnim.isAnimating()) {
            drawLotteryAnim.stopAnimation();
        }
        try {
            SVGAParser parser = new SVGAParser(this);
            SVGAParser.ParseCompletion callback = new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    drawLotteryAnim.setImageDrawable(drawable);
                    drawLotteryAnim.startAnimation();
                    if (drawLotteryLayout.getVisibility() != View.VISIBLE) {
                        drawLotteryLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError() {
                }
            };
            String resolved = FigureManager.getInstance().resolveUrl(themes.get(currentIndex).getStyleName());
            if (DataCacheUtil.INSTANCE.fileExists(resolved)) {
                parser.decodeFromInputStream(new FileInputStream(resolved), resolved, callback,
                        true, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers include the simulation threads and the download listener, so the update goes through
     * runOnUiThread; nothing is posted while progressFrozen is set.
     */
    private void postProgress(int value) {
        if (!this.progressFrozen) {
            this.runOnUiThread(() -> setLoadingProgress(value));
        }
    }

    /**
     * Each call starts a separate thread. Repeated calls from the download listener run side by
     * side, and their posts interleave; setLoadingProgress ignores the lower ones.
     */
    private void startSimulatedProgress(int target, int step, long delayMs) {
        new Thread(() -> simulateProgress(target, step, delayMs)).start();
    }

    /**
     * Posts 20, then downloads what the config's subtitle names. The listener maps download events
     * onto the bar: onProgress starts a simulated climb toward a ceiling, and onStage jumps to a
     * set value. Reaching 100 ends loading through onSeekProgress.
     */
    private void startDownloadProgress() {
        postProgress(20);
        FigureManager.getInstance().downloadAsync(showConfig.getSubtitle(), new FigureManager.ProgressListener() {
            @Override
            public void onProgress(int ceiling, int increment, long delayMs) {
                startSimulatedProgress(ceiling, increment, delayMs);
            }

            @Override
            public void onStage(int value) {
                postProgress(value);
            }
        });
    }

    private void hideProgressBar() {
        if (progressBarLayout != null) {
            progressBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The async step of loadFigures, for the current user and currentThemeId. A config becomes
     * code 2 with the config in obj; a null config or any exception becomes code 3.
     */
    private Message loadBackgroundMessage() {
        Message msg = Message.obtain();
        try {
            BackgroundConfig config = FigureManager.getInstance().getFigureBgList(AccountDbManager.getInstance().getCurrentUserId(), currentThemeId);
            if (config == null) {
                msg.what = 3;
            } else {
                msg.obj = config;
                msg.what = 2;
            }
        } catch (Exception e) {
            msg.what = 3;
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * The async step of loadThemeFigures for the given themeId. A config becomes code 0 with the
     * config in obj; a null config or any exception becomes code 1.
     */
    private Message loadThemeMessage(int themeId) {
        Message msg = Message.obtain();
        try {
            ShowLayoutConfig config = FigureManager.getInstance().getFigureList(AccountDbManager.getInstance().getCurrentUserId(), themeId);
            if (config == null) {
                msg.what = 1;
            } else {
                msg.obj = config;
                msg.what = 0;
            }
        } catch (Exception e) {
            msg.what = 1;
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Every result changes state here, on the handler's thread. The progress bar is hidden first,
     * so each code, success or failure, ends the bar shown for its request.
     */
    private void dispatchMessage(Message msg) {
        hideProgressBar();
        switch (msg.what) {
            // Theme result: the old figure list is cleared before the new config replaces it. With
            // a null obj the previous config stays, and only the error-layout checks below run.
            case 0:
                AppLog.logChunked("CoverFlow", "\u8fdb\u5165\u5f62\u8c61\u79c0\u5217\u8868\u6210\u529f");
                figures.clear();
                if (showConfig != null) {
                    showConfig.clearShowInfos();
                }
                if (msg.obj != null) {
                    // prevThemes compares counts to decide on a rebuild. Going from 0 to 4 themes
                    // sets coverFlowPending, while a reload that brings 4 again keeps the cover
                    // flow already built.
                    int prevThemes = themes != null ? themes.size() : 0;
                    showConfig = (ShowLayoutConfig) msg.obj;
                    themes = showConfig.getThemes();
                    if (themes.size() > 2 && themes.size() != prevThemes) {
                        coverFlowPending = true;
                    }
                    currentThemeId = showConfig.getShowType();
                    themeTitle = showConfig.getTitle();
                    figures = showConfig.getShowInfos();
                    // A nonzero figure type overrides and persists the local sex. The icons are
                    // synced, but both stay unselected while no sex has been confirmed.
                    if (showConfig.getFigureType() != 0) {
                        figureSex = showConfig.getFigureType();
                        PrefsHelper.putIntPref("FIGURE_SET_SEX", figureSex);
                        if (manIcon != null && womanIcon != null) {
                            if (figureSex == 1) {
                                sexImage.setSelected(true);
                                womanIcon.setSelected(false);
                                manIcon.setSelected(true);
                            } else if (figureSex == 2) {
                                sexImage.setSelected(false);
                                womanIcon.setSelected(true);
                                manIcon.setSelected(false);
                            }
                            if (!sexSet) {
                                womanIcon.setSelected(false);
                                manIcon.setSelected(false);
                            }
                        }
                    }
                    // With themes on the figure page: if the overlay is still up, loading
                    // continues through the download progress, and onSeekProgress builds the
                    // switcher at 100. Otherwise the switcher is built right away.
                    if (themes != null && themes.size() > 0 && showType == 0) {
                        if (faultGraphLayout != null && rootLayout != null) {
                            faultGraphLayout.setVisibility(View.GONE);
                            rootLayout.setVisibility(View.VISIBLE);
                        }
                        if (loadingLayout.getVisibility() == View.VISIBLE) {
                            startDownloadProgress();
                        } else {
                            selectThemeIndex();
                            setupCoverFlow();
                        }
                    } else {
                        // No themes, or the background page is showing: the draw button and both
                        // switchers are hidden.
                        drawFigureBtn.setVisibility(View.INVISIBLE);
                        theme2Layout.setVisibility(View.GONE);
                        coverFlow.setVisibility(View.GONE);
                    }
                }
                // The error layout appears only for an empty figure list on the figure page; on
                // the background page it is hidden here.
                if (figures.size() > 0 || showType != 0) {
                    if (faultGraphLayout != null && rootLayout != null) {
                        faultGraphLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (faultGraphLayout != null && rootLayout != null) {
                        faultGraphLayout.setVisibility(View.VISIBLE);
                    }
                    if (themes.size() < 1) {
                        drawFigureBtn.setVisibility(View.INVISIBLE);
                    }
                }
                // Set even when obj was null, so cover flow selections may start the next load.
                coverFlowLoaded = true;
                // Storage permission is requested for the Figure scene after every theme result.
                PermissionUtils.requestStoragePermission(PermissionUtils.PermissionScene.Figure, null);
                break;
            // Failed theme load: content stays, and the error layout is shown only when the figure
            // page is empty.
            case MSG_THEMES_FAILED:
                if (figures.size() <= 0 && showType == 0 && faultGraphLayout != null && rootLayout != null) {
                    faultGraphLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Background result: the old list is cleared before replacement, so a null or other
            // obj leaves it empty. The title is set at once; ownedIds and headerText reach the
            // adapter through updateBgAdapter.
            case 2:
                pieces.clear();
                if (msg.obj != null && (msg.obj instanceof BackgroundConfig)) {
                    BackgroundConfig bgConfig = (BackgroundConfig) msg.obj;
                    ownedIds = bgConfig.getFigureIds();
                    headerText = bgConfig.getBgSubtitle();
                    bgTitle = bgConfig.getBgTitle();
                    tipText.setText(bgTitle);
                    pieces = bgConfig.getShowTimeInfos();
                }
                // The error layout is shown only for an empty list on the background page;
                // otherwise the grid is refreshed.
                if (pieces.size() > 0 || showType != 1) {
                    if (faultGraphLayout != null && rootLayout != null) {
                        faultGraphLayout.setVisibility(View.GONE);
                        rootLayout.setVisibility(View.VISIBLE);
                    }
                    updateBgAdapter(pieces);
                } else if (faultGraphLayout != null && rootLayout != null) {
                    faultGraphLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                // The empty branch leaves the layouts as they are unless the background page is
                // empty.
                if (pieces.size() > 0 || showType != 1) {
                } else if (faultGraphLayout != null && rootLayout != null) {
                    faultGraphLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Expects six elements: [0] status, [1] header text, [4] IDs joined by '|', and [5]
            // error text. arg1 is the item type sent with the request. Status 1 or 3 applies the
            // change, and 0 or 2 shows a toast. Any other status, or an array of another length,
            // is ignored.
            case MSG_DRESS_RESULT:
                if (msg.obj != null) {
                    Object[] dressResult = (Object[]) msg.obj;
                    if (dressResult.length == 6) {
                        int status = (Integer) dressResult[0];
                        String errorMsg = (String) dressResult[5];
                        int slot = msg.arg1;
                        // For status 0 or 2 the server's error text is shown when present;
                        // otherwise status 2 and status 0 each get their own fixed toast.
                        if (status != 0 && status != 2) {
                            if (status == 1 || status == 3) {
                                headerText = (String) dressResult[1];
                                // Item type 1 rewrites the config's figure IDs and type 2 the
                                // background IDs, so '3|8|12' becomes 3, 8 and 12 in order. A part
                                // that is not a number throws NumberFormatException, which nothing
                                // here catches.
                                if (slot == 1) {
                                    showConfig.clearFigureIds();
                                    String[] parts = ((String) dressResult[4]).split("\\|");
                                    for (String part : parts) {
                                        showConfig.addFigureId(Integer.parseInt(part));
                                    }
                                } else if (slot == 2) {
                                    if (ownedIds != null) {
                                        ownedIds.clear();
                                    }
                                    String[] parts = ((String) dressResult[4]).split("\\|");
                                    for (String part : parts) {
                                        ownedIds.add(Integer.parseInt(part));
                                    }
                                }
                                // Refreshes the visible page in place and sets the flag that asks
                                // the user-space screen to reload when it resumes.
                                switchPage(false);
                                UserSpaceInfoActivity.needReloadOnResume = true;
                            }
                        } else if (errorMsg != null) {
                            ToastDialogHelper.showWarningToast(errorMsg);
                        } else if (status == 2) {
                            ToastDialogHelper.showWarningToast("未拥有");
                        } else {
                            ToastDialogHelper.showWarningToast("网络连接异常!");
                        }
                    }
                }
                break;
            // Convert failure: same error-layout rule as code 3, plus a network toast.
            case 7:
                if (pieces.size() > 0 || showType != 1) {
                } else if (faultGraphLayout != null && rootLayout != null) {
                    faultGraphLayout.setVisibility(View.VISIBLE);
                }
                ToastDialogHelper.showWarningToast("网络连接异常!");
                break;
            // Dress and sex failures share this case. Without a confirmed sex the set-sex overlay
            // reopens so the user can choose again.
            case 5:
            case MSG_SEX_FAILED:
                if (!sexSet && setSexLayout != null) {
                    setSexLayout.setVisibility(View.VISIBLE);
                }
                if (pieces.size() > 0 || showType != 1) {
                } else if (faultGraphLayout != null && rootLayout != null) {
                    faultGraphLayout.setVisibility(View.VISIBLE);
                }
                ToastDialogHelper.showWarningToast("网络连接异常!");
                break;
            // Expects [0] item ID, [1] status and [2] error text, with the item type in arg1. Only
            // status 1 changes data; unlike a dress result, status 3 does nothing.
            case MSG_CONVERT_RESULT:
                if (msg.obj != null) {
                    Object[] convertResult = (Object[]) msg.obj;
                    if (convertResult.length == 3) {
                        int figureId = (Integer) convertResult[0];
                        int status = (Integer) convertResult[1];
                        String errorMsg = (String) convertResult[2];
                        int slot = msg.arg1;
                        if (status != 0 && status != 2) {
                            if (status == 1) {
                                // Every figure with that ID gets page number 1, and its total is
                                // lowered by its pageSize with a floor of 0. Total 5 with pageSize
                                // 3 leaves 2; total 2 with pageSize 3 leaves 0.
                                if (slot == 1 && figures != null) {
                                    for (int idx = 0; idx < figures.size(); ++idx) {
                                        if (figureId == figures.get(idx).getId()) {
                                            figures.get(idx).setPageNo(1);
                                            int owned = figures.get(idx).getTotal() - figures.get(idx).getPageSize();
                                            PagedList fig = figures.get(idx);
                                            if (owned < 0) owned = 0;
                                            fig.setTotal(owned);
                                        }
                                    }
                                } else if (slot == 2 && pieces != null) {
                                    // Type 2 matches on level, sets pageSize to 1 and lowers count
                                    // by sortIndex with the same floor of 0.
                                    for (int idx = 0; idx < pieces.size(); ++idx) {
                                        if (figureId == pieces.get(idx).getLevel()) {
                                            pieces.get(idx).setPageSize(1);
                                            int owned = pieces.get(idx).getCount() - pieces.get(idx).getSortIndex();
                                            AccountProfile piece = pieces.get(idx);
                                            if (owned < 0) owned = 0;
                                            piece.setCount(owned);
                                        }
                                    }
                                }
                                switchPage(false);
                            }
                        } else if (errorMsg != null) {
                            ToastDialogHelper.showWarningToast(errorMsg);
                        } else if (status == 2) {
                            ToastDialogHelper.showWarningToast("该装扮已经兑换成功");
                        } else {
                            ToastDialogHelper.showWarningToast("碎片不足!");
                        }
                    }
                }
                break;
            // Expects [0] sex, [1] header text and [2] error text. Only 1 or 2 is stored and
            // confirmed, but the header text is taken for any value.
            case MSG_SEX_RESULT:
                if (msg.obj != null) {
                    Object[] sexResult = (Object[]) msg.obj;
                    if (sexResult.length == 3) {
                        int sex = (Integer) sexResult[0];
                        if (sex == 1 || sex == 2) {
                            figureSex = sex;
                            sexSet = true;
                            PrefsHelper.putIntPref("FIGURE_SET_SEX", figureSex);
                            PrefsHelper.putBooleanPref("KURO_FIGURE_ISSET_SEX", sexSet);
                            if (manIcon != null && womanIcon != null) {
                                if (figureSex == 1) {
                                    sexImage.setSelected(true);
                                    womanIcon.setSelected(false);
                                    manIcon.setSelected(true);
                                } else if (figureSex == 2) {
                                    sexImage.setSelected(false);
                                    womanIcon.setSelected(true);
                                    manIcon.setSelected(false);
                                }
                                if (!sexSet) {
                                    womanIcon.setSelected(false);
                                    manIcon.setSelected(false);
                                }
                            }
                        }
                        headerText = (String) sexResult[1];
                        if (sexResult[2] != null) {
                            String errorMsg = (String) sexResult[2];
                        }
                        // After a sex result of this length, the figure list is cleared and the
                        // visible page reloads from the server.
                        figures.clear();
                        showProgressBar();
                        if (showType == 0) {
                            loadThemeFigures(currentThemeId);
                        } else if (showType == 1) {
                            loadFigures();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Needs at least two themes, as in the two-theme layout that calls it: theme 0's subtitle
     * fills the left icon and theme 1's the right.
     */
    private void loadThemeIcons() {
        String leftUrl = FigureManager.getInstance().resolveUrl(themes.get(0).getSubtitle());
        ImageLoader.Loader.loadUrl(leftIcon, leftUrl);
        String rightUrl = FigureManager.getInstance().resolveUrl(themes.get(1).getSubtitle());
        ImageLoader.Loader.loadUrl(rightIcon, rightUrl);
    }

    /**
     * Runs on every onStart, including returns from other screens. It re-reads the user ID, syncs
     * the sex icons, creates any missing adapter, attaches the one for showType and reloads themes
     * with -1 as the theme ID.
     */
    private void onStartRefresh() {
        userId = AccountDbManager.getInstance().getCurrentUserId();
        if (manIcon != null && womanIcon != null) {
            if (figureSex == 1) {
                sexImage.setSelected(true);
                womanIcon.setSelected(false);
                manIcon.setSelected(true);
            } else if (figureSex == 2) {
                sexImage.setSelected(false);
                womanIcon.setSelected(true);
                manIcon.setSelected(false);
            }
            if (!sexSet) {
                womanIcon.setSelected(false);
                manIcon.setSelected(false);
            }
        }
        if (bgAdapter == null) {
            bgAdapter = new FigureBgListAdapter(this, this);
        }
        if (figureAdapter == null) {
            figureAdapter = new FigureListAdapter(this, this);
        }
        if (showType == 0) {
            gridView.setAdapter(figureAdapter);
        } else {
            gridView.setAdapter(bgAdapter);
        }
        loadThemeFigures(-1);
    }

    /**
     * Adapter callback, throttled by canTriggerClick and acting only on the background page. An
     * open dialog is dismissed first so only one is shown; an item with status 0 opens nothing.
     */
    @Override
    public void onShowDetail(AccountProfile account) {
        if (!AppUtils.canTriggerClick()) {
            return;
        }
        if (showType == 1) {
            if (figureDialog != null) {
                figureDialog.dismiss();
                figureDialog = null;
            }
            if (account.getStatus() != 0) {
                figureDialog = new FigureDialog(this, account.getAvatarUrl(), account.getToken(),
                        account.getAvatarUrl(), account.getStatus(), account.getUserId(), false);
                figureDialog.show();
            }
        }
    }

    /**
     * Sends a dress request. The result reaches dispatchMessage as code 4 with itemType in arg1
     * and itemId in arg2. A null body, null parse result, network error or throw while building
     * the call gives code 5 instead.
     */
    @Override
    public void onEquipItem(final int itemId, final int itemType) {
        synchronized (lock) {
            showProgressBar();
            try {
                final long startTime = System.currentTimeMillis();
                ApiClientFactory.getInstance().buildApi().create(FigureApi.class)
                        .dressFigure(userId, itemId, itemType)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Observer<ResponseBody>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                if (pendingRequests == null) {
                                    pendingRequests = new HashMap<>();
                                }
                                pendingRequests.put("dressFigure", d);
                            }

                            @Override
                            public void onNext(ResponseBody response) {
                                Message msg = Message.obtain();
                                try {
                                    String baseUrl = NetworkClient.normalizeUrl(UrlConfig.resolveUrl(ApiEndpoint.KURO_BASE_GO));
                                    String endpoint = baseUrl + "DressFigure";
                                    long duration = System.currentTimeMillis() - startTime;
                                    HttpResponseMonitor.Companion.getInstance().recordResponse(endpoint, duration, 200);
                                    if (response == null) {
                                        msg.what = 5;
                                        if (handler != null) {
                                            handler.sendMessage(msg);
                                        }
                                        return;
                                    }
                                    String decrypted = AppUtils.decryptToString(response.bytes().clone());
                                    AppLog.getInstance().logDebug("\u8bf7\u6c42\u56de\u8c03\u6210\u529f   +" + decrypted);
                                    Object[] result = FigureManager.getInstance().parseDressResult(decrypted);
                                    if (handler == null) return;
                                    if (result == null) {
                                        msg.what = 5;
                                    } else {
                                        msg.obj = result;
                                        // arg1 tells dispatchMessage which ID list the reply
                                        // rewrites: 1 for figure IDs, 2 for background IDs.
                                        msg.arg1 = itemType;
                                        msg.arg2 = itemId;
                                        msg.what = 4;
                                    }
                                } catch (Exception e) {
                                    msg.what = 5;
                                    e.printStackTrace();
                                }
                                if (handler != null) {
                                    handler.sendMessage(msg);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                int code = (e instanceof AppException) ? ((AppException) e).getCode() : 0;
                                String baseUrl = NetworkClient.normalizeUrl(UrlConfig.resolveUrl(ApiEndpoint.KURO_BASE_GO));
                                String endpoint = baseUrl + "DressFigure";
                                long duration = System.currentTimeMillis() - startTime;
                                HttpResponseMonitor.Companion.getInstance().recordResponse(endpoint, duration, code);
                                Message msg = Message.obtain();
                                msg.what = 5;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onComplete() {
                                if (Looper.getMainLooper() == Looper.myLooper()) {
                                    AppLog.getInstance().logDebug("\u88c5\u626e\u5f62\u8c61\u79c0  \u4e3b\u7ebf\u7a0b");
                                }
                            }
                        });
            } catch (Exception e) {
                Message msg = Message.obtain();
                msg.what = 5;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * While the loading overlay is visible, every click except the overlay's back button is
     * ignored, so no action runs before loading ends.
     */
    @Override
    public void onClick(View v) {
        AppLog.logChunked("figure", "onClick loadingLayout.getVisibility():", loadingLayout.getVisibility() == View.VISIBLE ? "visible" : "gone");
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            int id = v.getId();
            if (id == R.id.figure_loading_backBtn) {
                onBackPressed();
            }
            return;
        }
        switch (v.getId()) {
            // Sends the sex shown by the icons: man gives 1, woman gives 2, neither gives a toast.
            // Both icons are cleared before updateSex runs.
            case R.id.beginFigure:
                if (womanIcon != null && manIcon != null) {
                    if (manIcon.isSelected()) {
                        womanIcon.setSelected(false);
                        manIcon.setSelected(false);
                        updateSex(1);
                    } else if (womanIcon.isSelected()) {
                        womanIcon.setSelected(false);
                        manIcon.setSelected(false);
                        updateSex(2);
                    } else {
                        ToastDialogHelper.showWarningToast("请选择性别!");
                    }
                }
                break;
            case R.id.drawFigureBtn:
                AppLog.logChunked("figure", "touched drawFigureBtn");
                openDraw();
                break;
            // Picking an icon only moves the selection; nothing is sent until beginFigure.
            case R.id.figureManIv:
                if (manIcon != null && womanIcon != null && !manIcon.isSelected()) {
                    manIcon.setSelected(true);
                    womanIcon.setSelected(false);
                }
                break;
            case R.id.figureWomanIv:
                if (manIcon != null && womanIcon != null && !womanIcon.isSelected()) {
                    womanIcon.setSelected(true);
                    manIcon.setSelected(false);
                }
                break;
            case R.id.figure_backBtn:
                onBackPressed();
                break;
            // Reopens the set-sex overlay with the current sex preselected, or with neither icon
            // selected while no sex is confirmed.
            case R.id.figure_changeSexLayout:
            case R.id.select_sex_btn:
                if (setSexLayout != null) {
                    setSexLayout.setVisibility(View.VISIBLE);
                    if (manIcon != null && womanIcon != null) {
                        if (figureSex == 1) {
                            womanIcon.setSelected(false);
                            manIcon.setSelected(true);
                        } else if (figureSex == 2) {
                            womanIcon.setSelected(true);
                            manIcon.setSelected(false);
                        }
                        if (!sexSet) {
                            womanIcon.setSelected(false);
                            manIcon.setSelected(false);
                        }
                    }
                }
                break;
            // Ignored while a drag of the cover flow is in progress, as tracked by
            // coverFlowChanging.
            case R.id.figure_draw_lottery:
                AppLog.logChunked("figure", "touched figure_draw_lottery coverFlowViewChanging:", this.coverFlowChanging);
                if (!this.coverFlowChanging) {
                    openDraw();
                }
                break;
            // The error layout's refresh button reloads the visible page from scratch.
            case R.id.refresh_all:
                switchPage(true);
                break;
            // A tap on the set-sex overlay closes it only after a sex was confirmed; before that a
            // warning toast appears instead.
            case R.id.setUpAll_Layout:
            case R.id.setSex_Layout:
                if (setSexLayout == null || !sexSet) {
                    ToastDialogHelper.showWarningToast("\u8bf7\u9009\u62e9\u6027\u522b!");
                } else {
                    setSexLayout.setVisibility(View.GONE);
                }
                break;
            // Two-theme picker: picking the other side switches currentIndex, swaps the animated
            // side and loads that theme by rank. Tapping the side already active does nothing.
            case R.id.theme_left_layout:
                if (currentIndex != 0) {
                    currentIndex = 0;
                    loadCoverFlowImage();
                    loadThemeFigures(themes.get(0).getRank());
                }
                break;
            case R.id.theme_right_layout:
                if (currentIndex != 1) {
                    currentIndex = 1;
                    loadCoverFlowImage();
                    loadThemeFigures(themes.get(1).getRank());
                }
                break;
        }
    }

    /**
     * Preferences are read before initViews, which picks the loading art and set-sex overlay from
     * figureSex and sexSet. Loading itself starts in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_figure_show_activity_layout);
        SVGAParser.shareParser().init(this);
        activity = this;
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
        ImageLoaderConfig.attach(activity);
        this.figureSex = PrefsHelper.getIntPref("FIGURE_SET_SEX", 1);
        this.sexSet = PrefsHelper.getBooleanPref("KURO_FIGURE_ISSET_SEX", false);
        initViews();
    }

    /**
     * Releases the adapters and image loader, disposes outstanding calls and clears the handler
     * queue, which also drops the delayed overlay hide and cover flow selection.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (figureAdapter != null) {
            figureAdapter.release();
            figureAdapter = null;
        }
        leftIcon.clearAnimation();
        rightIcon.clearAnimation();
        if (pendingRequests != null) {
            for (Map.Entry<String, Disposable> entry : pendingRequests.entrySet()) {
                Disposable d = entry.getValue();
                if (d != null && !d.isDisposed()) {
                    d.dispose();
                }
            }
        }
        if (bgAdapter != null) {
            bgAdapter.release();
            bgAdapter = null;
        }
        // Taken so the clearing does not overlap a load or request being started under the same
        // lock.
        synchronized (lock) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
        ImageLoaderConfig.getInstance().release();
        if (figureDialog != null) {
            figureDialog.dismiss();
            figureDialog = null;
        }
    }

    /**
     * Reloads the visible page once after the draw or item screen, then clears the flag. On such a
     * return onStart has already run loadThemeFigures(-1) as well.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (drawPending) {
            if (showType == 0) {
                loadThemeFigures(currentThemeId);
            } else {
                loadFigures();
            }
            drawPending = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        onStartRefresh();
    }

    /**
     * Visibility 0 is View.VISIBLE, so touches under the loading overlay are ignored. The toggle
     * acts on ACTION_DOWN, and returning false leaves the event to the button's own handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent me) {
        if (loadingLayout.getVisibility() == 0) {
            return false;
        }
        if (v.getId() == R.id.firugeOrBg_btn) {
            if (!AppUtils.canTriggerClick()) {
                return false;
            }
            if (me.getAction() == MotionEvent.ACTION_DOWN) {
                // Touching the right half selects the background page, the left half the figure page
                int newType = ((float) (v.getWidth() / 2)) < me.getX() ? 1 : 0;
                // A 200 px button has its midpoint at 100, so x 150 picks 1 and x 60 picks 0; with
                // 201 px the halving is integer division and still gives 100. Only an actual page
                // change reloads.
                if (showType != newType) {
                    showType = newType;
                    switchPage(true);
                }
            }
        }
        return false;
    }

    /**
     * Same flow as onEquipItem with the convert call: code 6 with itemType in arg1 and itemId in
     * arg2, or code 7 on any failure.
     */
    @Override
    public void onExchangeItem(final int itemId, final int itemType) {
        synchronized (lock) {
            showProgressBar();
            try {
                final long startTime = System.currentTimeMillis();
                ApiClientFactory.getInstance().buildApi().create(FigureApi.class)
                        .convertFigure(userId, itemId, itemType)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Observer<ResponseBody>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                if (pendingRequests == null) {
                                    pendingRequests = new HashMap<>();
                                }
                                pendingRequests.put("ConvertFigure", d);
                            }

                            @Override
                            public void onNext(ResponseBody response) {
                                Message msg = Message.obtain();
                                try {
                                    String baseUrl = NetworkClient.normalizeUrl(UrlConfig.resolveUrl(ApiEndpoint.KURO_BASE_GO));
                                    String endpoint = baseUrl + "ConvertFigure";
                                    long duration = System.currentTimeMillis() - startTime;
                                    HttpResponseMonitor.Companion.getInstance().recordResponse(endpoint, duration, 200);
                                    if (response == null) {
                                        msg.what = 7;
                                        if (handler != null) {
                                            handler.sendMessage(msg);
                                        }
                                        return;
                                    }
                                    String decrypted = AppUtils.decryptToString(response.bytes().clone());
                                    AppLog.getInstance().logDebug("\u8bf7\u6c42\u56de\u8c03\u6210\u529f   +" + decrypted);
                                    Object[] result = FigureManager.getInstance().parseConvertResult(decrypted);
                                    if (handler == null) return;
                                    // An empty array counts as failure here, while the dress and
                                    // sex replies check only for null.
                                    if (result == null || result.length <= 0) {
                                        msg.what = 7;
                                    } else {
                                        msg.obj = result;
                                        msg.arg1 = itemType;
                                        msg.arg2 = itemId;
                                        msg.what = 6;
                                    }
                                } catch (Exception e) {
                                    msg.what = 7;
                                    e.printStackTrace();
                                }
                                if (handler != null) {
                                    handler.sendMessage(msg);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                int code = (e instanceof AppException) ? ((AppException) e).getCode() : 0;
                                String baseUrl = NetworkClient.normalizeUrl(UrlConfig.resolveUrl(ApiEndpoint.KURO_BASE_GO));
                                String endpoint = baseUrl + "ConvertFigure";
                                long duration = System.currentTimeMillis() - startTime;
                                HttpResponseMonitor.Companion.getInstance().recordResponse(endpoint, duration, code);
                                Message msg = Message.obtain();
                                msg.what = 7;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onComplete() {
                                if (Looper.getMainLooper() == Looper.myLooper()) {
                                    AppLog.getInstance().logDebug("\u5151\u6362\u5f62\u8c61\u79c0  \u4e3b\u7ebf\u7a0b");
                                }
                            }
                        });
            } catch (Exception e) {
                Message msg = Message.obtain();
                msg.what = 7;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Looks up views, wires listeners and sizes the layout. The grid, switcher and overlay
     * contents are filled later by dispatchMessage and setupCoverFlow.
     */
    private void initViews() {
        this.progressBarLayout = this.findViewById(R.id.progressBarLayout);
        this.faultGraphLayout = (RelativeLayout)this.findViewById(R.id.fault_graph_layout);
        this.refreshAllButton = (TextView)this.findViewById(R.id.refresh_all);
        this.rootLayout = (RelativeLayout)this.findViewById(R.id.rootLayout);
        this.tipText = (TextView)this.findViewById(R.id.tipTv);
        this.faultGraphLayout.setVisibility(View.GONE);
        this.rootLayout.setVisibility(View.VISIBLE);
        this.figureBgButton = (ImageButton)this.findViewById(R.id.firugeOrBg_btn);
        this.backButton = (RelativeLayout)this.findViewById(R.id.figure_backBtn);
        this.sexImage = (ImageView)this.findViewById(R.id.figureSexImg);
        this.changeSexLayout = (RelativeLayout)this.findViewById(R.id.figure_changeSexLayout);
        this.sexImage.setSelected(true);
        this.themeLayout = this.findViewById(R.id.figure_theme_layout);
        this.gridLayout = (LinearLayout)this.findViewById(R.id.figure_grid_layout);
        this.drawLotteryLayout = this.findViewById(R.id.figure_draw_lottery);
        this.drawLotteryAnim = (SVGAImageView)this.findViewById(R.id.figure_draw_lottery_anim);
        this.drawLotteryLayout.setOnClickListener(this);
        this.selectSexButton = (TextView)this.findViewById(R.id.select_sex_btn);
        this.setSexLayout = (RelativeLayout)this.findViewById(R.id.setSex_Layout);
        // The set-sex overlay stays open until a sex has been confirmed once.
        if (this.sexSet) {
            this.setSexLayout.setVisibility(View.GONE);
        } else {
            this.setSexLayout.setVisibility(View.VISIBLE);
        }
        // diff is the status bar height minus 20 dp in pixels. When it exceeds -5, the top bar
        // becomes diff + 5 px high: a 72 px status bar with 20 dp at 60 px gives 17 px. Below
        // that, the layout's own height stays.
        float diff = (float)(DeviceInfo.getStatusBarHeight(this) - AppUtils.dpToPxWithContext(this, 20.0F));
        if (diff > -5.0F) {
            ViewGroup.LayoutParams LayoutParams = this.findViewById(R.id.topbarView).getLayoutParams();
            LayoutParams.height = (int)(diff + 5.0F);
        }

        this.drawFigureBtn = (TextView)this.findViewById(R.id.drawFigureBtn);
        this.drawFigureBtn.setVisibility(View.INVISIBLE);
        this.manIcon = (ImageView)this.findViewById(R.id.figureManIv);
        this.womanIcon = (ImageView)this.findViewById(R.id.figureWomanIv);
        this.beginFigureText = (TextView)this.findViewById(R.id.beginFigure);
        this.loadingLayout = this.findViewById(R.id.figure_loading_layout);
        this.loadingBarLayout = (FrameLayout)this.findViewById(R.id.figure_loading_bar_layout);
        this.loadingBar = (SeekBar)this.findViewById(R.id.figure_loading_bar);
        this.loadingActorFemale = this.findViewById(R.id.figure_loading_actor_f);
        this.loadingActorMale = this.findViewById(R.id.figure_loading_actor_m);
        this.loadingThumb = (SVGAImageView)this.findViewById(R.id.figure_loading_bar_thumb);
        // Loading art and bar drawable follow the stored sex; any value other than 1 uses the
        // second set.
        if (this.figureSex == 1) {
            this.loadingActorMale.setVisibility(View.VISIBLE);
            this.loadingActorFemale.setVisibility(View.GONE);
            this.loadingBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.figure_loading_progressbar_m));
            this.loadingLayout.setBackgroundResource(R.drawable.figure_loading_m_bg);
        } else {
            this.loadingActorMale.setVisibility(View.GONE);
            this.loadingActorFemale.setVisibility(View.VISIBLE);
            this.loadingBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.figure_loading_progressbar_f));
            this.loadingLayout.setBackgroundResource(R.drawable.figure_loading_f_bg);
        }

        this.findViewById(R.id.figure_loading_backBtn).setOnClickListener(this);
        this.beginFigureText.setOnClickListener(this);
        this.womanIcon.setOnClickListener(this);
        this.manIcon.setOnClickListener(this);
        this.setSexLayout.setOnClickListener(this);
        this.selectSexButton.setOnClickListener(this);
        this.changeSexLayout.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.gridView = (GridView)this.findViewById(R.id.gridView);
        // A transparent selector removes the default highlight on grid cells.
        this.gridView.setSelector(new ColorDrawable(0));
        this.gridView.setNumColumns(2);
        // Centres the grid in a 350 dp band. On a 1080 px screen at 3 px per dp, 1080 - 1050
        // leaves 30, so each side gets 15 px. Narrower screens keep the layout's padding.
        int maxGridWidth = ScreenAdapter.screenWidth - AppUtils.dpToPxWithContext(this, 350.0F);
        if (maxGridWidth > 0) {
            this.gridView.setPadding(maxGridWidth / 2, 0, maxGridWidth / 2, 0);
        }

        // Only the figure adapter's items open the item screen, passing the theme, the tapped
        // item, the full list and the config's figure IDs. drawPending makes onResume reload
        // afterwards.
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Adapter adapter = adapterView.getAdapter();
                if (adapter instanceof FigureListAdapter) {
                    PagedList figureItem = (PagedList)((FigureListAdapter)adapter).getItem(i);
                    if (figureItem != null) {
                        drawPending = true;
                        MyFigureShowItemAcitivity.launch(activity, currentThemeId, figureItem, figures, showConfig.getFigureIds());
                    }
                }
            }
        });
        this.loadingLayout.setOnClickListener(this);
        this.figureBgButton.setOnTouchListener(this);
        this.refreshAllButton.setOnClickListener(this);
        this.theme2Layout = this.findViewById(R.id.theme_2_layout);
        this.theme2Layout.setVisibility(View.GONE);
        this.leftIcon = (ImageView)this.findViewById(R.id.theme_left_iv);
        this.leftAnim = (SVGAImageView)this.findViewById(R.id.theme_left_anim);
        this.rightIcon = (ImageView)this.findViewById(R.id.theme_right_iv);
        this.rightAnim = (SVGAImageView)this.findViewById(R.id.theme_right_anim);
        this.coverFlow = (CoverFlowView)this.findViewById(R.id.themeCoverFlow);
        // Side padding is 12% of screen width: a 1080 px screen gives 129 px after truncation.
        int coverFlowPadding = (int)(ScreenAdapter.screenWidth * 0.12F);
        this.coverFlow.setPadding(coverFlowPadding, this.coverFlow.getPaddingTop(), coverFlowPadding, this.coverFlow.getPaddingBottom());
        this.coverFlow.setVisibility(View.GONE);
        SVGAParser innerSvgaParser = new SVGAParser(this);
        // The seek listener is attached only after the thumb animation decodes. Progress set
        // before then does not move the thumb or reach the 100 handling.
        innerSvgaParser.decodeFromAssets(
                "figure_loading.svga",
                new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity importError) {
                        SVGAVideoEntity videoItem = importError;
                        SVGADrawable drawable = new SVGADrawable(videoItem);
                        loadingThumb.setImageDrawable(drawable);
                        loadingThumb.startAnimation();
                        loadingBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // User drags are ignored; only progress set by setLoadingProgress
                                // drives the overlay.
                                if (fromUser || progressFrozen) return;
                                onSeekProgress(progress);
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }
                        });
                    }

                    @Override
                    public void onError() {
                    }
                },
                null
        );
    }

    /**
     * Highlights the chosen card in the adapter. A load for that theme starts only when
     * coverFlowLoaded is true; a selection during a load only moves the highlight.
     */
    private void onCoverFlowSelected(int position) {
        CoverFlowAdapter adapter = (CoverFlowAdapter) coverFlow.getAdapter();
        if (adapter != null) {
            adapter.setSelectedPosition(position);
            if (coverFlowLoaded) {
                loadThemeFigures(themes.get(position).getRank());
            }
        }
    }

    /**
     * runOnUiThread runs the selection at once when already on the UI thread and posts it there
     * otherwise.
     */
    private void onCoverFlowTop(int position, View view) {
        AppLog.logChunked("figure", "ViewOnTop position:", position, ", currIdx:", currentIndex, ", coverFlowLoaded:", coverFlowLoaded, ", coverFlowViewChanging:", coverFlowChanging);
        Runnable task = () -> onCoverFlowSelected(position);
        this.runOnUiThread(task);
    }

    /**
     * Picks the switcher by theme count. One theme gets no switcher, a 17 dp grid bottom margin
     * and the standalone draw button. Two themes get the side-by-side picker with icons and
     * animations. Three or more get the cover flow, built only while coverFlowPending; otherwise
     * the existing one stays and only themeLayout is shown.
     */
    private void setupCoverFlow() {
        AppLog.logChunked("CoverFlow", "theme count:", themes.size(), ", curr:", currentIndex);
        themeLayout.setVisibility(View.VISIBLE);
        if (themes.size() == 1) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gridLayout.getLayoutParams();
            layoutParams.bottomMargin = AppUtils.dpToPxWithContext(this, 17.0f);
            gridLayout.setLayoutParams(layoutParams);
            gridLayout.setClipToPadding(true);
            drawFigureBtn.setVisibility(View.VISIBLE);
            drawFigureBtn.setOnClickListener(this);
            drawLotteryLayout.setVisibility(View.GONE);
            themeLayout.setVisibility(View.GONE);
        } else if (themes.size() == 2) {
            // A 71 dp bottom padding with clipToPadding off lets grid items draw into that padding
            // instead of being clipped at it.
            int i = AppUtils.dpToPxWithContext(this, 71.0f);
            gridView.setPadding(gridLayout.getPaddingLeft(), gridLayout.getPaddingTop(), gridLayout.getPaddingRight(), i);
            gridView.setClipToPadding(false);
            drawFigureBtn.setVisibility(View.GONE);
            coverFlow.setVisibility(View.GONE);
            theme2Layout.setVisibility(View.VISIBLE);
            findViewById(R.id.theme_left_layout).setOnClickListener(this);
            findViewById(R.id.theme_right_layout).setOnClickListener(this);
            drawLotteryLayout.setVisibility(View.VISIBLE);
            loadThemeIcons();
            loadCoverFlowImage();
            coverFlowChanging = false;
        } else if (coverFlowPending) {
            int i = AppUtils.dpToPxWithContext(this, 71.0f);
            gridView.setPadding(gridLayout.getPaddingLeft(), gridLayout.getPaddingTop(), gridLayout.getPaddingRight(), i);
            gridView.setClipToPadding(false);
            drawFigureBtn.setVisibility(View.GONE);
            theme2Layout.setVisibility(View.GONE);
            coverFlow.setVisibility(View.INVISIBLE);
            coverFlow.setOnViewTouchedListener(new CoverFlowView.OnViewTouchedListener() {
                @Override
                public void onTouchEnd() {
                    coverFlowChanging = false;
                }

                @Override
                public void onTouchStart() {
                    coverFlowChanging = true;
                }
            });
            coverFlow.setScaleRatio(0.35f);
            CoverFlowAdapter adapter = new CoverFlowAdapter(this, themes);
            coverFlow.setAdapter(adapter);
            coverFlow.setOnViewOnTopListener((i2, view) -> onCoverFlowTop(i2, view));
            if (coverFlow.getVisibility() != View.VISIBLE) {
                coverFlow.setVisibility(View.VISIBLE);
            }
            // The first selection goes through the handler 50 ms later, so onDestroy's queue
            // clearing cancels it if the screen closes first.
            handler.postDelayed(() -> onCoverFlowReady(), 50L);
        }
    }

}
