/*
 * Loads a song's lyric file and shows it in one of three views chosen by lyricType: a single-line
 * view for types 0, 1 and 6, a multi-line or double-line layout for types 2 and 5, and a static
 * text list for type 3. downloadLrc uses the cached file when it exists and otherwise fetches it
 * first; loadLrc then runs LyricFetchTask, whose UI-thread follow-up calls loadGbkLrc,
 * resumeOrLoadLrc or loadStaticLrc by type. Loaders parse on background threads, drop results
 * whose songKey no longer matches, and post view updates to the top activity's UI thread. Playback
 * feeds time and progress in through setMusicDuration, updateLrcProgress and scrollLrcTo. Touch
 * handlers turn a horizontal swipe over the multi-line or static list into a slide animation, and
 * onAnimationEnd reports the new state to the LyricCallback.
 */
package com.app.hero.ui.onlineplayer;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.karaoke.player.LyricTextParser;
import app.model5.PagedResult;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.TextUtil;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.customview.CustomListView;
import com.app.hero.ui.kotlin.lrc_model.NewDoubleLineLrcView;
import com.app.hero.ui.player.LyricsView;

public class LyricController
implements Animation.AnimationListener {
    private final int modeSingleLrc = 0;
    private final int modeSingleLrcAlt = 1;
    private final int modeMulLrc = 2;
    private final int modeSingleLrcDefault = 0;
    private final int modeSingleLrcOther = 1;
    /**
     * Gesture state for onTouchMove: 0 while the gesture is undecided, 1 once a horizontal swipe
     * fired, 2 once vertical motion ruled the gesture out; resetSwipe puts it back to 0.
     */
    private int swipeState = 0;
    /**
     * 1 after the slide-left animation ends, 0 after slide-right or slide-back ends; onTouchMove
     * reads it to pick which slide a swipe starts.
     */
    private int panelShown = 0;
    /**
     * Horizontal pixels a swipe must exceed; onTouchMove compares against the literal 200.0f, so
     * both need changing together.
     */
    private final int swipeDistanceThreshold = 200;
    /**
     * Vertical drift in pixels allowed before the gesture counts as vertical; onTouchMove uses the
     * literal 80.0f.
     */
    private final int swipeVerticalLimit = 80;
    /**
     * Set when a slide starts and cleared in onAnimationEnd, so a swipe cannot start a second
     * slide while one is running.
     */
    private boolean animating = false;
    private float downX = 0.0f;
    private float moveX = 0.0f;
    private float downY = 0.0f;
    private float moveY = 0.0f;
    private final long animDuration = 400L;
    /**
     * Read once when the controller is created; each slide moves the list by this full width.
     */
    private final int slideOffset = ScreenAdapter.screenWidth;
    /**
     * The three slide animations are built lazily and reused, and onAnimationEnd tells them apart
     * by reference.
     */
    private TranslateAnimation slideOutLeftAnim = null;
    private TranslateAnimation slideOutRightAnim = null;
    private TranslateAnimation slideInLeftAnim = null;
    private LyricCallback callback = null;
    private long musicDuration;
    /**
     * Starts at 4, which no loader or view branch handles. LyricFetchTask may overwrite a value of
     * 3 with the detected format from a background thread.
     */
    public int lyricType = 4;
    /**
     * Guards against stale loads: a loader finishing for a different key discards its result;
     * while null, every result is accepted.
     */
    public String songKey;
    private CustomListView lrcListView;
    private Context context;
    private View rootView;
    private OnlinePlayerLrcView singleLrcView = null;
    private OnlinePlayerMulLrcView mulLrcView = null;
    private NewDoubleLineLrcView doubleLrcView = null;
    private OnlinePlayerStaticLrcView staticLrcView = null;
    private RelativeLayout mulLrcLayout = null;
    private RelativeLayout staticLrcLayout = null;
    private RelativeLayout mulListLayout = null;
    private RelativeLayout staticListLayout = null;
    /**
     * Non-null means lyrics are parsed, so loadGbkLrc and resumeOrLoadLrc skip parsing again;
     * downloadLrc clears it for a new song.
     */
    private LyricTextParser parsedLrc = null;
    private String staticLrcText = null;
    /**
     * The type last passed to loadLrc; a value of 5 makes showLrcView leave every lyric view
     * hidden.
     */
    private int pendingType = 0;

    /**
     * Parses the cached GB2312 lyric file on a background thread, unless lyrics are already
     * parsed, shows them in the single-line view and passes the result to the callback.
     *
     * @param songKey the key of the song whose cached lyrics are read
     */
    final void loadGbkLrc(final String songKey) {
        // A repeat call after a successful parse does nothing until downloadLrc resets parsedLrc.
        if (this.parsedLrc != null) {
            return;
        }
        new Thread(new Runnable(){

            public void run() {
                try {
                    // Single-line lyrics are read as GB2312 here, while the other loaders read
                    // UTF-8.
                    String rawLyricText = DataCacheUtil.INSTANCE.readLrcText(DataCacheUtil.INSTANCE.getLrcPathSimple(songKey), "GB2312");
                    final LyricTextParser parser = new LyricTextParser();
                    parser.load(rawLyricText, 0);
                    // Example: a parse started for key "a" finishes after songKey became "b", so
                    // it returns without storing or showing anything.
                    if (LyricController.this.songKey != null && !LyricController.this.songKey.equals(songKey)) {
                        return;
                    }
                    LyricController.this.parsedLrc = parser;
                    if (LyricController.this.singleLrcView != null) {
                        // View changes must happen on the UI thread, so they are posted to the
                        // current top activity.
                        ActivityStackManager.getInstance().getTopActivity().runOnUiThread(new Runnable(){

                            @Override
                            public void run() {
                                // showLrcView runs first so the single-line view is visible when
                                // it receives the parser.
                                LyricController.this.showLrcView();
                                LyricController.this.singleLrcView.setLrc(parser, null, 0);
                            }
                        });
                    }
                    // The callback runs on this background thread, not the UI thread.
                    if (LyricController.this.callback != null) {
                        LyricController.this.callback.onLrcLoaded(AppUtils.convertRecordTimes(parser));
                    }
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                    // A file that fails to read or parse is deleted, so the next downloadLrc finds
                    // no cache and downloads it again.
                    DataCacheUtil.INSTANCE.deleteFile(DataCacheUtil.INSTANCE.getLrcPathSimple(songKey));
                }
            }
        }).start();
    }

    private void slideViewRight(View slidingView) {
        if (this.slideOutRightAnim == null) {
            // Absolute X from 0 to slideOffset with no Y change; setFillAfter keeps the list at
            // its end position after the animation.
            this.slideOutRightAnim = new TranslateAnimation(0, this.slideOffset, 0, 0.0f, 1, 0.0f, 1, 0.0f);
            this.slideOutRightAnim.setDuration(400L);
            this.slideOutRightAnim.setFillAfter(true);
            this.slideOutRightAnim.setAnimationListener(this);
        }
        slidingView.startAnimation(this.slideOutRightAnim);
    }

    private void slideViewLeft(View slidingView) {
        if (this.slideOutLeftAnim == null) {
            // Moves the list from its place to one screen width off the left edge.
            this.slideOutLeftAnim = new TranslateAnimation(0, 0.0f, 0, -this.slideOffset, 1, 0.0f, 1, 0.0f);
            this.slideOutLeftAnim.setDuration(400L);
            this.slideOutLeftAnim.setFillAfter(true);
            this.slideOutLeftAnim.setAnimationListener(this);
        }
        slidingView.startAnimation(this.slideOutLeftAnim);
    }

    private void slideViewBack(View slidingView) {
        if (this.slideInLeftAnim == null) {
            // Brings the list from one screen width left back to its normal position.
            this.slideInLeftAnim = new TranslateAnimation(0, -this.slideOffset, 0, 0.0f, 1, 0.0f, 1, 0.0f);
            this.slideInLeftAnim.setDuration(400L);
            this.slideInLeftAnim.setFillAfter(true);
            this.slideInLeftAnim.setAnimationListener(this);
        }
        slidingView.startAnimation(this.slideInLeftAnim);
    }

    /**
     * Hides all lyric views, then shows the one matching the current lyric type
     * unless the pending type is 5.
     */
    private void showLrcView() {
        // Hiding everything first leaves at most one lyric view visible afterwards.
        this.hideAllLrc();
        if (this.pendingType == 5) return;
        if (this.lyricType == 0 || this.lyricType == 1 || this.lyricType == 6) {
            if (this.singleLrcView != null) {
                this.singleLrcView.setVisibility(0);
            }
        } else if (this.lyricType == 2 || this.lyricType == 5) {
            if (this.mulLrcLayout != null) {
                this.mulLrcLayout.setVisibility(0);
                // When the double-line view exists it replaces the list-based multi-line view
                // inside the same layout (8 is View.GONE, 0 is View.VISIBLE).
                if (this.doubleLrcView != null) {
                    AppLog.logKlog("PlayerLrcNewDouble   in");
                    this.mulLrcView.listView.setVisibility(8);
                    this.mulLrcView.setVisibility(8);
                    this.doubleLrcView.setVisibility(0);
                }
            }
        } else if (this.lyricType == 3 && this.staticLrcLayout != null) {
            this.staticLrcLayout.setVisibility(0);
        }
    }

    /**
     * Only the static and multi-line types count as showing, so single-line lyrics never react to
     * swipes.
     */
    private boolean isLrcShowing() {
        if (this.lyricType == 3 && this.staticLrcLayout != null && this.staticLrcLayout.getVisibility() == 0) {
            return true;
        }
        if (this.lyricType == 2 || this.lyricType == 5) {
            if (this.mulLrcLayout != null && this.mulLrcLayout.getVisibility() == 0) {
                return true;
            }
        }
        return false;
    }

    private void refreshLrcView() {
        this.showLrcView();
        this.lrcListView.setLrcView(this.mulLrcLayout);
    }

    /**
     * Runs on the thread started by resumeOrLoadLrc; the parser gets the current lyricType so the
     * format follows the type.
     */
    private void loadDoubleLrc(final String songKey) {
        try {
            String lyricText =DataCacheUtil.INSTANCE.readLrcText(DataCacheUtil.INSTANCE.getLrcPathSimple(songKey), "UTF-8");
            LyricTextParser parser = new LyricTextParser();
            parser.load(lyricText, this.lyricType);
            AppLog.logKlog("lyricParser    musicDuration    " + this.musicDuration);
            if (this.songKey != null && !this.songKey.equals(songKey)) {
                return;
            }
            this.parsedLrc = parser;
            if (this.doubleLrcView != null) {
                // The double-line view receives the parser directly on this background thread;
                // only refreshLrcView is posted to the UI thread.
                this.doubleLrcView.setLyricParser(parser, 24);
            }
            if (this.mulLrcView != null) {
                ActivityStackManager.getInstance().getTopActivity().runOnUiThread(() -> this.refreshLrcView());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // Deleting the unreadable cache lets a later downloadLrc fetch a fresh copy.
            DataCacheUtil.INSTANCE.deleteFile(DataCacheUtil.INSTANCE.getLrcPathSimple(songKey));
        }
    }

    private void refreshStaticLrc() {
        this.showLrcView();
        this.lrcListView.setLrcView(this.staticLrcLayout);
        this.staticLrcView.setLyric(null, this.staticLrcText, 3);
    }

    /**
     * The text is stored as read; loadStaticLrc later treats blank text as not yet loaded.
     */
    private void loadStaticText(final String songKey) {
        String text = DataCacheUtil.INSTANCE.readLrcText(DataCacheUtil.INSTANCE.getLrcPathSimple(songKey), "UTF-8");
        if (this.songKey != null && !this.songKey.equals(songKey)) {
            return;
        }
        this.staticLrcText = text;
        if (this.staticLrcView != null) {
            ActivityStackManager.getInstance().getTopActivity().runOnUiThread(() -> this.refreshStaticLrc());
        }
    }

    final void resumeOrLoadLrc(final String songKey) {
        // With lyrics already parsed only the end time is refreshed from the latest musicDuration;
        // no file is read again.
        if (this.parsedLrc != null) {
            this.parsedLrc.setEndTime(this.musicDuration);
            return;
        }
        new Thread(() -> this.loadDoubleLrc(songKey)).start();
    }

    final void loadStaticLrc(final String songKey) {
        // Text that is empty after trimming counts as not loaded, so a whitespace-only file is
        // read again on each call.
        if (this.staticLrcText != null && this.staticLrcText.trim().length() > 0) {
            return;
        }
        new Thread(() -> this.loadStaticText(songKey)).start();
    }

    public void stopLrcScroll() {
        if (this.singleLrcView != null) {
            this.singleLrcView.recycle();
        }
    }

    /**
     * Type 3 has no progress display, so only the single-line and double-line views receive the
     * value.
     */
    public void updateLrcProgress(int per) {
        if (this.lyricType == 0 || this.lyricType == 1 || this.lyricType == 6) {
            if (this.singleLrcView != null) {
                this.singleLrcView.setScrollPosition(per);
            }
        }
        if (this.lyricType == 2 || this.lyricType == 5) {
            if (this.doubleLrcView != null) {
                this.doubleLrcView.restartLyric(per);
            }
        }
    }

    /**
     * When lyrics are parsed the end time changes at once; otherwise the value waits until
     * resumeOrLoadLrc finds parsed lyrics.
     */
    public void setMusicDuration(long musicDuration) {
        this.musicDuration = musicDuration;
        if (this.parsedLrc != null) {
            this.parsedLrc.setEndTime(musicDuration);
        }
    }

    public void scrollLrcTo(int time) {
        if (this.lyricType == 0 || this.lyricType == 1 || this.lyricType == 6) {
            if (this.singleLrcView != null) {
                this.singleLrcView.setTextSize(time);
            }
        } else if (this.lyricType == 2 || this.lyricType == 5) {
            // The double-line view takes precedence and is forced visible; mulLrcView is updated
            // only when the double-line view was not found.
            if (this.doubleLrcView != null) {
                this.doubleLrcView.setVisibility(0);
                this.doubleLrcView.updateLyric(time);
            } else if (this.mulLrcView != null) {
                this.mulLrcView.updateCurrentLine(time);
            }
        }
    }

    public void resetLrcView() {
        if (this.lyricType == 0 || this.lyricType == 1 || this.lyricType == 6) {
            if (this.singleLrcView != null) {
                this.singleLrcView.refresh();
            }
        } else if (this.lyricType == 2 || this.lyricType == 5) {
            if (this.mulLrcView != null) {
                this.mulLrcView.refreshView();
            }
        } else if (this.lyricType == 3 && this.staticLrcView != null) {
            this.staticLrcView.refreshView();
        }
    }

    /**
     * Loads the cached lyrics, or downloads them first when they are not cached yet.
     */
    public void downloadLrc(final String songId, final String songKey, final String lrcPath, final String lrcUrl, final int type) {
        // Clearing both caches makes the loaders parse the new song instead of returning early on
        // old lyrics.
        this.parsedLrc = null;
        this.staticLrcText = null;
        if (DataCacheUtil.INSTANCE.fileExists(DataCacheUtil.INSTANCE.getLrcPathSimple(songKey))) {
            this.loadLrc(songKey, type);
            return;
        }
        // Without lrcPath nothing is downloaded, even when lrcUrl is set.
        if (lrcPath == null) return;
        new Thread(new Runnable(){

            public void run() {
                NetworkClient netClient = new NetworkClient();
                String requestUrl=null;
                // URL choice: with a real songId and type 6, the base from
                // AppUtils.getNotoneLrcUrl() plus lrcPath; with type 0, lrcPath as is when it
                // starts with "http", else lyricBase plus lrcPath (for example "x/1.lrc" becomes
                // lyricBase + "x/1.lrc"). In every other case lrcUrl is used, except for type 4,
                // which leaves the URL null.
                if (songId != null && !songId.equals("-1") && (lyricType == 0 || lyricType==6)){
                    if(lyricType==6){
                        requestUrl=AppUtils.getNotoneLrcUrl()+lrcPath;
                    } else {
                        if (lrcPath.startsWith("http")){
                            requestUrl=lrcPath;
                        } else {
                            String lyricBase = UrlConfig.getInstance().lyricBase;
                            requestUrl = lyricBase + lrcPath;
                        }
                    }
                } else {
                    if (lyricType != 4) {
                        requestUrl=lrcUrl;
                    }
                }
                // A null or blank URL ends the thread without writing any file.
                if (null == requestUrl || requestUrl.trim().length() <= 0) return;
                // The download goes to the getLrcPath(songKey, true) path, then its bytes from
                // readDecryptedBytes are written to the getLrcPath(songKey, false) path, and the
                // first file is removed.
                String backPath = DataCacheUtil.INSTANCE.getLrcPath(songKey, true);
                if (netClient.sendGetToFile(requestUrl, backPath)) {
                    if (DataCacheUtil.INSTANCE.fileExists(backPath)) {
                        byte[] backData = DataCacheUtil.INSTANCE.readDecryptedBytes(backPath);
                        String newPath = DataCacheUtil.INSTANCE.getLrcPath(songKey, false);
                        DataCacheUtil.INSTANCE.writeFile(newPath, backData, true);
                        DataCacheUtil.INSTANCE.deleteFile(backPath);
                    }
                    // loadLrc runs even when no file was written; it returns early itself when the
                    // cache file is absent.
                    LyricController.this.loadLrc(songKey, type);
                } else {
                    // On a failed request any partial file at the download path is removed.
                    DataCacheUtil.INSTANCE.deleteFile(DataCacheUtil.INSTANCE.getLrcPath(songKey, true));
                }
            }
        }).start();
    }

    public void hideAllLrc() {
        if (this.singleLrcView != null) {
            this.singleLrcView.setVisibility(8);
        }
        if (this.mulLrcLayout != null) {
            this.mulLrcLayout.setVisibility(8);
        }
        if (this.doubleLrcView != null) {
            this.doubleLrcView.setVisibility(8);
        }
        if (this.staticLrcLayout != null) {
            this.staticLrcLayout.setVisibility(8);
        }
    }

    /**
     * Loads the locally cached lyrics of the song, if present, on a background thread.
     *
     * @param songKey the key of the song whose lyrics are loaded
     */
    public void loadLrc(String songKey, int type) {
        // With no cached file nothing starts and pendingType keeps its old value.
        if (!DataCacheUtil.INSTANCE.fileExists(DataCacheUtil.INSTANCE.getLrcPathSimple(songKey))) return;
        // Recorded before the thread starts, so showLrcView sees it when the loaders display the
        // lyrics.
        this.pendingType = type;
        new Thread(new LyricFetchTask(this, songKey)).start();
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Clearing animating lets the next swipe start a slide. Only the slide-left end adds right
     * padding of slideOffset to the list's parent layout and reports false; the other two report
     * true. onTouchMove removes that padding before the next slide.
     */
    public void onAnimationEnd(Animation animation) {
        this.animating = false;
        if (animation == this.slideOutLeftAnim) {
            if (this.lyricType == 3) {
                if (this.staticLrcView.listView != null) {
                    this.staticListLayout.setPadding(0, 0, this.slideOffset, 0);
                    this.staticLrcView.listView.clearAnimation();
                    if (this.callback != null) {
                        this.callback.onSlideStateChanged(false);
                    }
                }
            } else if ((this.lyricType == 2 || this.lyricType == 5) && this.mulLrcView.listView != null) {
                this.mulListLayout.setPadding(0, 0, this.slideOffset, 0);
                this.mulLrcView.listView.clearAnimation();
                if (this.callback != null) {
                    this.callback.onSlideStateChanged(false);
                }
            }
            // Set for every lyric type, including those that skipped the padding and callback.
            this.panelShown = 1;
        } else if (animation == this.slideOutRightAnim) {
            if (this.lyricType == 3) {
                if (this.staticLrcView.listView != null) {
                    this.staticLrcView.listView.clearAnimation();
                    if (this.callback != null) {
                        this.callback.onSlideStateChanged(true);
                    }
                }
            } else if ((this.lyricType == 2 || this.lyricType == 5) && this.mulLrcView.listView != null) {
                this.mulLrcView.listView.clearAnimation();
                if (this.callback != null) {
                    this.callback.onSlideStateChanged(true);
                }
            }
            this.panelShown = 0;
        } else if (animation == this.slideInLeftAnim) {
            if (this.lyricType == 3) {
                if (this.staticLrcView.listView != null) {
                    this.staticLrcView.listView.clearAnimation();
                    if (this.callback != null) {
                        this.callback.onSlideStateChanged(true);
                    }
                }
            } else if ((this.lyricType == 2 || this.lyricType == 5) && this.mulLrcView.listView != null) {
                this.mulLrcView.listView.clearAnimation();
                if (this.callback != null) {
                    this.callback.onSlideStateChanged(true);
                }
            }
            this.panelShown = 0;
        }
    }

    /**
     * Start point of the gesture; onTouchMove measures the drag from here.
     */
    public void onTouchDown(MotionEvent event) {
        this.downX = event.getX();
        this.downY = event.getY();
    }

    /**
     * Returns true when the move is taken as a horizontal swipe. Example: down at (500,300), move
     * to (250,320): diffX 250 > 200 and |diffY| 20 < 80, so with panelShown 0 the list slides
     * left; the same swipe with panelShown 1 slides it right; a rightward swipe (diffX -250)
     * slides it back only when panelShown is 1.
     */
    public boolean onTouchMove(MotionEvent event) {
        if (!this.isLrcShowing()) {
            return false;
        }
        ListView lrcList = null;
        if (this.lyricType == 3) {
            lrcList = this.staticLrcView.listView;
        } else if (this.lyricType == 2 || this.lyricType == 5) {
            lrcList = this.mulLrcView.listView;
        }
        this.moveX = event.getX();
        this.moveY = event.getY();
        float diffX = this.downX - this.moveX;
        float diffY = this.downY - this.moveY;
        // Only the first decisive move of a gesture acts; once swipeState is 1 or 2 later moves
        // return false until resetSwipe.
        if (this.swipeState == 0) {
            if (Math.abs(diffY) < 80.0f) {
                if (Math.abs(diffX) > 200.0f) {
                    // While a slide runs the move still returns true, but swipeState stays 0, so a
                    // later move in the same gesture can start the slide.
                    if (!this.animating) {
                        this.swipeState = 1;
                        if (this.lyricType == 3) {
                            this.staticListLayout.setPadding(0, 0, 0, 0);
                        } else if (this.lyricType == 2 || this.lyricType == 5) {
                            this.mulListLayout.setPadding(0, 0, 0, 0);
                        }
                        if (diffX > 0.0f) {
                            this.animating = true;
                            if (this.panelShown == 0) {
                                this.slideViewLeft(lrcList);
                            } else {
                                this.slideViewRight(lrcList);
                            }
                        } else if (this.panelShown == 1) {
                            this.animating = true;
                            this.slideViewBack(lrcList);
                        }
                    }
                    return true;
                }
            } else {
                // Reached only while the horizontal threshold has not been crossed: 80 or more
                // pixels of vertical drift rules out a swipe for the rest of the gesture.
                this.swipeState = 2;
            }
        }
        return false;
    }

    /**
     * Returns true when the gesture never became a swipe or a vertical drag, false otherwise, and
     * clears all touch state for the next gesture.
     */
    public boolean resetSwipe() {
        this.downX = 0.0f;
        this.moveX = 0.0f;
        this.downY = 0.0f;
        this.moveY = 0.0f;
        if (this.swipeState == 0) {
            return true;
        }
        this.swipeState = 0;
        return false;
    }

    /**
     * No views are looked up, so every view field stays null.
     */
    public LyricController(LyricCallback lyricCallback) {
        this.callback = lyricCallback;
    }

    /**
     * activityContext must be an Activity, since it is cast for the status bar height. Both lists
     * register this controller as scrollListener and forward item clicks to the callback.
     */
    public LyricController(View rootView, LyricCallback lyricCallback, Context activityContext, CustomListView lrcListView) {
        this.lrcListView = lrcListView;
        this.callback = lyricCallback;
        this.context = activityContext;
        this.rootView = rootView;
        this.singleLrcView = (OnlinePlayerLrcView)rootView.findViewById(R.id.duLrcView);
        this.singleLrcView.setVisibility(8);
        this.mulLrcLayout = (RelativeLayout)rootView.findViewById(R.id.mulLrcLayout);
        this.mulListLayout = (RelativeLayout)rootView.findViewById(R.id.mul_listView_Layout);
        this.mulLrcLayout.setVisibility(8);
        this.mulLrcView = (OnlinePlayerMulLrcView)rootView.findViewById(R.id.mulLrcView);
        OnlinePlayerLrcListView mulLv = (OnlinePlayerLrcListView)rootView.findViewById(R.id.mul_lyric_lv);
        mulLv.scrollListener = this;
        this.mulLrcView.listView = mulLv;
        this.doubleLrcView = (NewDoubleLineLrcView)rootView.findViewById(R.id.online_player_new_double_lrc);
        mulLv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (LyricController.this.callback != null) {
                    LyricController.this.callback.onLrcItemClick();
                }
            }
        });
        this.staticLrcLayout = (RelativeLayout)rootView.findViewById(R.id.staticLrcLayout);
        this.staticListLayout = (RelativeLayout)rootView.findViewById(R.id.static_listView_Layout);
        this.staticLrcLayout.setVisibility(8);
        this.staticLrcView = (OnlinePlayerStaticLrcView)rootView.findViewById(R.id.staticLrcView);
        OnlinePlayerLrcListView singleLv = (OnlinePlayerLrcListView)rootView.findViewById(R.id.static_lyric_lv);
        singleLv.scrollListener = this;
        this.staticLrcView.listView = singleLv;
        singleLv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (LyricController.this.callback != null) {
                    LyricController.this.callback.onLrcItemClick();
                }
            }
        });
        int topBarHeight = context.getResources().getDimensionPixelSize(R.dimen.online_player_title_height);
        int statusBarHeight = DeviceInfo.getStatusBarHeight((Activity)context);
        // The top bar takes exactly the status bar height, and both lyric layouts shrink by that
        // height.
        rootView.findViewById(R.id.topbar).getLayoutParams().height = statusBarHeight;
        this.staticLrcLayout.getLayoutParams().height = AppUtils.getDimensionPixels(R.dimen.online_player_lyric_height) - statusBarHeight;
        this.mulLrcLayout.getLayoutParams().height = AppUtils.getDimensionPixels(R.dimen.online_player_lyric_height) - statusBarHeight;
        int lrcViewSp = context.getResources().getDimensionPixelSize(R.dimen.online_player_lrcview_sp);
        // Example: album height 1000, status bar 60, title bar 120, spacing 20 gives 1000 - 180 -
        // 40 = 780 pixels for the list views.
        int lrcHeight = AppUtils.getDimensionPixels(R.dimen.online_player_album_height) - (statusBarHeight + topBarHeight) - 2 * lrcViewSp;
        this.staticLrcView.getLayoutParams().height = lrcHeight;
        this.mulLrcView.getLayoutParams().height = lrcHeight;
        // Fits one line of small text plus a margin on each side and 10 more pixels.
        this.singleLrcView.getLayoutParams().height = TextUtil.getTextBoundsHeight(LyricsView.TEXT_SIZE_SMALL) + 2 * LyricsView.SIDE_MARGIN + 10;
    }

    /**
     * onLrcLoaded is called from a background thread; onSlideStateChanged receives false after the
     * slide-left animation and true after the other two.
     */
    public static interface LyricCallback {
        public void onLrcLoaded(PagedResult result);

        public void onLrcItemClick();

        public void onSlideStateChanged(boolean lyricsShown);
    }
}
