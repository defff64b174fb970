/*
 * Hosts a YouTube player page inside a WebView and mirrors its state in fields. cueVideo fills the
 * bundled HTML template with the video id and start time and loads it. The page then calls back
 * through YouTubeBridge into the on* methods here, which update position, duration, state and
 * volume and fan out to the registered YouTubePlayerListeners. Commands such as play, seekTo and
 * mute go the other way as javascript: calls built by callPlayerFunction and run on the main
 * thread. A 60-second timer armed when each page starts reports error -100 if the player has not
 * become ready.
 */
package com.app.hero.ui.youtube;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.hero.ui.R;

import app.util2.ImageUtils;
import androidx.core.content.ContextCompat;
import hideAddAccountButton.YouTubePlayerListener;
import hideAddAccountButton.CuedVideoPlayer;
import hideAddAccountButton.YouTubePlayerCallback;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

public class YouTubePlayerView extends WebView implements CuedVideoPlayer, YouTubeBridge.PlayerEventListener {
    /**
     * A copy-on-write set, so each dispatch loop iterates a snapshot while bridge callbacks and
     * add/remove may run on different threads; destroy sets it to null.
     */
    private Set<YouTubePlayerListener> listeners;
    private float videoLoadedFraction;
    private int state;
    /**
     * Last position in whole milliseconds, truncated from the page's seconds or set by seekTo.
     */
    private int currentTimeMillis;
    private int durationMillis;
    private boolean muted;
    private int volume;
    public boolean ready = false;
    public boolean playing = false;
    public boolean cued = false;
    /**
     * Timer subscription from onPageStarted; cancelled by onPageFinished or destroy, so the
     * timeout fires only for a page that never finishes.
     */
    private Disposable pendingTimeout;
    private static final String TAG = YouTubePlayerView.class.getName();
    private YouTubePlayerCallback playerCallback;
    private String videoId;
    /**
     * Holds the millisecond start time passed to cueVideo; loadVideoHtml and play multiply it by
     * 0.001 to get seconds.
     */
    private int startTimeSeconds;
    public boolean respectWindowVisibility = true;
    /**
     * Set once ENDED has been synthesized for the current video; cueVideo clears it.
     */
    private boolean startedOnce;

    @Override protected void onWindowVisibilityChanged(int visibility) {
        // Report the view as visible unless visibility changes are respected
        if (!respectWindowVisibility) {
            // With respectWindowVisibility false, the WebView is always told it is VISIBLE, even
            // when its window is hidden.
            visibility = VISIBLE;
        }
        super.onWindowVisibilityChanged(visibility);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Lets the page start playback from script without a user tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        YouTubeBridge webInterface = new YouTubeBridge(this);
        // Page scripts reach the bridge as YouTubePlayerBridge; WebView runs these calls on a
        // background thread, not the main thread.
        addJavascriptInterface(webInterface, "YouTubePlayerBridge");
        setWebChromeClient(new WebChromeClient() {
            @Override public Bitmap getDefaultVideoPoster() {
                Bitmap poster = super.getDefaultVideoPoster();
                // Substitutes a 1×1 bitmap when the platform gives no default poster, so a
                // non-null poster is always returned.
                return poster == null ? Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565) : poster;
            }

            @Override public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.d(TAG, "onProgressChanged: " + newProgress);
            }

            @SuppressLint("NewApi")
            @Override public void onPermissionRequest(PermissionRequest request) {
                // Grants only protected-media access; a request without that resource is denied
                // entirely.
                for (String resource : request.getResources()) {
                    if (PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID.equals(resource)) {
                        request.grant(new String[]{resource});
                        return;
                    }
                }
                request.deny();
            }
        });
        setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        setBackgroundResource(android.R.color.black);
        setWebViewClient(new WebViewClient() {
            @Override public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished: " + url);
                super.onPageFinished(view, url);
                // The page finished loading, so the pending load timeout is cancelled.
                if (pendingTimeout != null && !pendingTimeout.isDisposed()) {
                    pendingTimeout.dispose();
                }
                pendingTimeout = null;
            }

            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "onPageStarted: " + url);
                super.onPageStarted(view, url, favicon);
                // Report an error if the player is not ready within 60 seconds
                Completable.timer(60, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletableObserver() {
                            @Override public void onSubscribe(Disposable d) {
                                // Kept so onPageFinished and destroy can cancel this timer.
                                pendingTimeout = d;
                            }

                            @Override public void onError(Throwable e) {
                            }

                            @Override public void onComplete() {
                                // Reports only if the ready event never arrived and the page is
                                // still below 100 percent progress.
                                if (!ready && getProgress() < 100) {
                                    Log.d(TAG, "onError: " + -100);
                                    // -100 marks the load timeout. Other codes passed to onError
                                    // come from the WebViewClient error code.
                                    YouTubePlayerView.this.onError(-100);
                                }
                                pendingTimeout = null;
                            }
                        });
            }

            @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Passes the WebViewClient error code unchanged to the listeners.
                onError(errorCode);
            }
        });
        listeners = new CopyOnWriteArraySet<>();
    }

    /**
     * Codes other than -1, 0, 1, 2, 3 and 5 fall through to the fallback label.
     */
    public static String stateName(int state) {
        if (state == -1) {
            return "UNSTARTED";
        } else if (state == 0) {
            return "ENDED";
        } else if (state == 1) {
            return "PLAYING";
        } else if (state == 2) {
            return "PAUSED";
        } else if (state == 3) {
            return "BUFFERING";
        } else if (state == 5) {
            return "CUED";
        } else {
            return "未知";
        }
    }

    /**
     * Builds a javascript: URL with every argument wrapped in single quotes, e.g. seekTo(90.5,
     * true) becomes javascript:seekTo('90.5','true'); an empty function name sends nothing.
     */
    private void callPlayerFunction(String function, ValueCallback<String> callback, Object... args) {
        if (function.isEmpty()) {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("javascript:");
        stringBuilder.append(function);
        stringBuilder.append("(");

        for (int i = 0; args != null && i < args.length; ++i) {
            if (i > 0) {
                stringBuilder.append(",");
            }

            stringBuilder.append("'");
            stringBuilder.append(args[i]);
            stringBuilder.append("'");
        }

        stringBuilder.append(")");
        String script = stringBuilder.toString();

        // WebView must be driven from the main thread, so calls from other threads are posted
        // there.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            post(() -> evaluateOnMainThread(script, callback));
        } else {
            evaluateScript(script, callback);
        }
    }

    private void evaluateScript(String script, ValueCallback<String> callback) {
        try {
            Log.d(TAG, "evaluateJavascript: " + script);
            evaluateJavascript(script, callback);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void callFunction(String function, Object... args) {
        callPlayerFunction(function, null, args);
    }

    /**
     * True for UNSTARTED (-1), CUED (5) and ENDED (0), the states from which play seeks to the
     * start time instead of calling playVideo.
     */
    private boolean canPlay() {
        return -1 == state ||
                5 == state ||
                state == 0;
    }

    /**
     * Resets the ready, playing and cued flags before the new page loads; a null id becomes an
     * empty string so replace gets a non-null value.
     */
    private void loadVideoHtml(String videoId) {
        ready = false;
        playing = false;
        cued = false;
        if (videoId == null) videoId = "";
        String videoHtml = readPlayerHtml().replace("$video_id$", videoId)
                .replace("$start_time$", String.valueOf((int) (startTimeSeconds * .001f)));
        // The base URL makes the inline page load with that host as its origin.
        loadDataWithBaseURL("https://www.youtube.com", videoHtml, "text/html", "utf-8", null);
    }

    private void evaluateOnMainThread(String script, ValueCallback<String> callback) {
        try {
            evaluateScript(script, callback);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reads the raw youtube_player resource line by line, appending a newline after each, so the
     * result ends with one; any read failure becomes an unchecked RuntimeException.
     */
    private String readPlayerHtml() {
        try {
            InputStream inputStream = getResources().openRawResource(R.raw.youtube_player);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder html = new StringBuilder();
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                html.append(line);
                html.append("\n");
            }

            inputStreamReader.close();
            inputStream.close();
            return html.toString();
        } catch (Exception exception) {
            throw new RuntimeException("Can't parse HTML file containing the player.");
        }
    }

    public boolean removeListener(YouTubePlayerListener listener) {
        return listeners.remove(listener);
    }


    /**
     * Reloads the whole player page; playerCallback.onReady fires once the new page signals
     * readiness.
     */
    public void cueVideo(String video, YouTubePlayerCallback callback, int startTimeMillis) {
        this.videoId = video;
        playerCallback = callback;
        startTimeSeconds = startTimeMillis;
        // Re-arms the one-time ENDED report in onCurrentTime for the new video.
        startedOnce = false;
        loadVideoHtml(video);
    }


    public void seekTo(float time, boolean allow) {
        callFunction("seekTo", time, allow);
        // Updates the cached position at once instead of waiting for onCurrentTime; 12.5 seconds
        // is stored as 12500.
        currentTimeMillis = (int) (time * 1000);
    }

    public void stopVideo() {
        // ready stays false until the page reports readiness again.
        ready = false;
        playing = false;
        cued = false;
        callFunction("stopVideo");
    }

    @Override public void onCurrentTime(float seconds) {
        // Seconds become whole milliseconds: 12.3456 gives 12345, and listeners then receive
        // 12.345.
        currentTimeMillis = (int) (seconds * 1000);
        // Reaching the duration is reported once as the ENDED state
        if (durationMillis > 0 && currentTimeMillis >= durationMillis && !startedOnce) {
            startedOnce = true;
            onStateChange(0);
        }
        for (YouTubePlayerListener listener : listeners) {
            listener.onCurrentTime(currentTimeMillis * 0.001f);
        }
    }

    @Override public void destroy() {
        // Cancels the load timer and drops listeners and callback before the WebView is released.
        if (pendingTimeout != null && !pendingTimeout.isDisposed()) {
            pendingTimeout.dispose();
        }
        pendingTimeout = null;
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
        playerCallback = null;
        super.destroy();
    }

    /**
     * Reached through the bridge's onPlayerReady; hands this view to the callback from cueVideo.
     */
    @Override public void onReady() {
        ready = true;
        if (playerCallback != null) playerCallback.onReady(this);
    }


    /**
     * Adds an overlay ImageView at (x, y) sized to half the bitmap's width and height, e.g. a
     * 200×100 bitmap shows at 100×50.
     */
    public void addVideoMark(float x, float y) {
        Bitmap bitmap = ImageUtils.decodeResourceScaled(R.drawable.youtube_video_mark);
        ImageView mark = new ImageView(getContext());
        mark.setImageBitmap(bitmap);
        mark.setX(x);
        mark.setY(y);
        mark.setLayoutParams(new RelativeLayout.LayoutParams(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        addView(mark);
    }

    @Override public void onStateChange(int state) {
        // Cached for getState and canPlay before listeners hear of it.
        this.state = state;
        for (YouTubePlayerListener listener : listeners) {
            listener.onStateChange(state);
        }
    }

    @Override public void onError(int error) {
        for (YouTubePlayerListener listener : listeners) {
            listener.onError(error);
        }
    }

    public boolean addListener(YouTubePlayerListener listener) {
        return listeners.add(listener);
    }

    public void play() {
        if (canPlay() && startTimeSeconds > 0) {
            // Converts the stored millisecond start time to seconds: 90500 seeks to 90.5 with
            // allow true.
            seekToSeconds(startTimeSeconds * .001f);
        } else {
            callFunction("playVideo");
        }
    }

    public void pauseVideo() {
        callFunction("pauseVideo");
    }

    @Override public void unMute() {
        callFunction("unMute");
    }

    @Override public void mute() {
        callFunction("mute");
    }

    public long getCurrentTime() {
        // Milliseconds, unlike the seconds that listeners receive.
        return currentTimeMillis;
    }

    @Override public long getDuration() {
        return durationMillis;
    }

    public int getState() {
        return state;
    }

    public float getVideoLoadedFraction() {
        return videoLoadedFraction;
    }

    public int getVolume() {
        return volume;
    }


    @Override public void onVideoLoadedFraction(float loaded) {
        this.videoLoadedFraction = loaded;
    }

    @Override public void onMute(boolean mute) {
        this.muted = mute;
    }

    @Override public void onVolume(int volume) {
        this.volume = volume;
    }

    @Override public void onDuration(float seconds) {
        // The page reports seconds; stored as whole milliseconds for comparison in onCurrentTime.
        durationMillis = (int) (seconds * 1000);
    }


    @Override public boolean onTouchEvent(MotionEvent event) {
        // Returns false without calling super, so the view consumes no touch events.
        return false;
    }

    public void seekToSeconds(float progress) {
        seekTo(progress, true);
    }

    public void setVolume(int progress) {
        // The volume reaches the page as a quoted string, e.g. setVolume('50').
        callFunction("setVolume", progress);
    }
}
