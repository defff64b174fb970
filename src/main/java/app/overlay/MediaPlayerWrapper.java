/*
 * Puts one control API in front of two playback engines, Android MediaPlayer and kPlayer, and
 * every method branches on useMediaPlayer to choose one. The constructor builds the MediaPlayer
 * and sets useMediaPlayer to true. Calls must come in this order: setDataSource loads and opens a
 * source, a prepared callback sets prepared, and only then do start, pause and seekTo act. release
 * marks the wrapper released, after which the position and playing getters give defaults. Player
 * events go to the PlayerStateListener as onPrepared, onStart, onComplete and onError.
 */
package app.overlay;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.welrafen.kplayer.KPlayer;
import com.welrafen.kplayer.KPlayerObs;

import java.util.regex.Pattern;

import app.net.NetworkClient;

import app.util2.AppLog;

/**
 * 播放器SDK工具类
 */
public class MediaPlayerWrapper implements KPlayerObs, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    /**
     * Gets start, prepared, completion and error events; every call checks it for null.
     */
    private PlayerStateListener listener = null;
    private MediaPlayer mediaPlayer = null;
    /**
     * Last path given to setDataSource, returned by getDataSource.
     */
    private String dataSource = null;
    private KPlayer kPlayer = null;
    /**
     * Set by release; the getters then return 0 or false without touching the player.
     */
    private boolean released = false;
    /**
     * Set by onPrepared or onOpened. It is cleared by setDataSource, stop, release and MediaPlayer
     * errors, and start, pause, seekTo and the position getters check it.
     */
    private boolean prepared = false;
    /**
     * Selects the engine for every method; only the constructor assigns it.
     */
    private boolean useMediaPlayer = true;
    private NetworkClient proxyServer = null;

    /**
     * Built on first use and reused; only network paths on the kPlayer branch need it.
     */
    private NetworkClient getProxyServer() {
        if (proxyServer == null) {
            proxyServer = new NetworkClient();
        }

        return proxyServer;
    }

    public MediaPlayerWrapper(PlayerStateListener listener) {
        this.listener = listener;
        released = false;
        prepared = false;
        useMediaPlayer = true;
        // The player uses the music stream, and this object gets its completion, prepared and
        // error callbacks.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        AppLog.getInstance().logDebug("*********************" + "KPlayer MediaPlayer1");
    }

    public int getCurrentPosition() {
        if (useMediaPlayer) {
            // Returns 0 until prepared, and after release.
            return mediaPlayer != null && !released && prepared ? mediaPlayer.getCurrentPosition() : 0;
        } else {
            return kPlayer != null && !released && prepared ? (int) kPlayer.getCurPos() : 0;
        }
    }

    public int getDuration() {
        if (useMediaPlayer) {
            return mediaPlayer != null && !released && prepared ? mediaPlayer.getDuration() : 0;
        } else {
            // When not ready, the kPlayer branch returns 300 rather than 0.
            return kPlayer != null && !released && prepared ? (int) kPlayer.getDuration() : 300;
        }
    }

    public boolean isPlaying() {
        if (useMediaPlayer) {
            // Does not check prepared, so it asks the player even before preparation finishes.
            return mediaPlayer != null && !released ? mediaPlayer.isPlaying() : false;
        } else {
            AppLog.getInstance().logDebug("*******************" + "KPlayer isPlaying");
            return kPlayer != null && !released ? kPlayer.getIsRunning() : false;
        }
    }

    public void pause() {
        if (useMediaPlayer) {
            if (mediaPlayer != null && prepared) {
                mediaPlayer.pause();
            }
        } else {
            if (kPlayer != null && prepared) {
                AppLog.getInstance().logDebug("*****************" + "KPlayer pause");
                kPlayer.pause();
            }
        }
    }

    /**
     * released is set only when a player exists; the reference is then dropped, so later calls
     * find null and do nothing.
     */
    public void release() {
        if (useMediaPlayer) {
            if (mediaPlayer != null) {
                released = true;
                prepared = false;
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } else {
            AppLog.getInstance().logDebug("**************************" + "KPlayer release1");
            if (kPlayer != null) {
                released = true;
                prepared = false;
                kPlayer.close();
                kPlayer.release();
                kPlayer = null;
                AppLog.getInstance().logDebug("**************************" + "KPlayer release2");
            }
        }
    }

    public void seekTo(int progress) {
        if (useMediaPlayer) {
            // The MediaPlayer branch seeks only once prepared.
            if (mediaPlayer != null && prepared) {
                mediaPlayer.seekTo(progress);
            }
        } else {
            AppLog.getInstance().logDebug("*******************" + "KPlayer seekTo");
            if (kPlayer != null && prepared) {
                kPlayer.seek(progress);
            }
        }
    }

    public void setDataSource(String path) throws Exception {
        if (useMediaPlayer) {
            try {
                // prepared is cleared before loading, so start and seekTo are refused until a
                // prepared callback runs.
                prepared = false;
                if (mediaPlayer != null) {
                    AppLog.logKlog("MediaPlayer    setDataSource    path " + (path == null ? "null" : path));
                    // 缓存
                    dataSource = path;
                    // reset returns the player to its idle state so a new source can be set after
                    // earlier use.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepare();
                }
            } catch (Exception ex) {
                // The exception goes to the caller, and prepared stays false.
                throw ex;
            }
        } else {
            try {
                prepared = false;
                if (kPlayer != null) {
                    AppLog.getInstance().logDebug("******************" + "KPlayer setDateSource and prepare");
                    // 缓存
                    dataSource = path;
                    // 网络地址通过代理打开，否则按本地路径打开
                    if (path != null && Pattern.matches("((http|ftp|https)://)(([a-zA-Z0-9\\._-]+[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?", path)) {
                        // Network paths are opened through the proxy connection and local paths
                        // directly; the open result is only logged.
                        int state = kPlayer.open(getProxyServer().createGetConnection(path));
                        AppLog.getInstance().logDebug("state net ====== " + state);
                    } else {
                        int state = kPlayer.open(path);
                        AppLog.getInstance().logDebug("state loc ====== " + state);
                    }
                }
            } catch (Exception ex) {
                AppLog.getInstance().logDebug("*************************" + "KPlayer setDataSource error:" + ex.getMessage());
                throw ex;
            }
        }
    }

    public void start() {
        if (useMediaPlayer) {
            if (mediaPlayer != null && prepared) {
                mediaPlayer.start();
                // The listener hears onStart only when the player really starts, that is, when it
                // exists and is prepared.
                if (listener != null) {
                    AppLog.getInstance().logDebug("*********************" + "KPlayer listener start");
                    listener.onStart();
                }
            }
        } else {
            if(kPlayer != null && prepared){
                AppLog.getInstance().logDebug("*********************" + "KPlayer start");
                kPlayer.play();
                if (listener != null) {
                    AppLog.getInstance().logDebug("*********************" + "KPlayer listener start");
                    listener.onStart();
                }
            }
        }
    }

    public void stop() {
        if (useMediaPlayer) {
            if (mediaPlayer != null && prepared) {
                // After stop, prepared is false, so start and seekTo do nothing until
                // setDataSource and a new prepared callback.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                mediaPlayer.stop();
                prepared = false;
            }
        } else {
            if (kPlayer != null && prepared) {
                AppLog.getInstance().logDebug("*******************" + "KPlayer stop");
                kPlayer.close();
                prepared = false;
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        AppLog.getInstance().logDebug("************************" + "MediaPlayer onCompletion");
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AppLog.getInstance().logDebug("*******************" + "MediaPlayer onError what:" + what + ",extra:" + extra);
        // Returning true tells MediaPlayer the error was handled, so onCompletion is not also
        // called for it.
        prepared = false;
        if (listener != null) {
            listener.onError();
        }
        return true;
    }

    @Override
    public void onOpened() {
        AppLog.getInstance().logDebug("***************************" + "KPlayer onPrepared");
        // The kPlayer counterpart of onPrepared: this is where that branch becomes prepared.
        prepared = true;
        if (listener != null) {
            AppLog.getInstance().logDebug("***************************" + "KPlayer listener onPrepared");
            listener.onPrepared();
        }
    }

    @Override
    public void onPlayError(int errorCode) {
        // Unlike onError for MediaPlayer, this leaves prepared unchanged.
        AppLog.getInstance().logDebug("*******************" + " KPlayer onError what:" + errorCode);
        if (listener != null) {
            AppLog.getInstance().logDebug("*******************" + " KPlayer  listener onError");
            listener.onError();
        }
    }

    @Override
    public void onPlayBuffer(short[] buff, int size){

    }

    @Override
    public void onPlayFinished() {
        AppLog.getInstance().logDebug("**********************" + "KPlayer onPlayFinished");
        if (listener != null) {
            AppLog.getInstance().logDebug("**********************" + "KPlayer listener  onPlayFinished");
            listener.onComplete();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        AppLog.getInstance().logDebug("***************************" + "MediaPlayer onPrepared");
        prepared = true;
        if (listener != null) {
            listener.onPrepared();
        }
    }

    public String getDataSource() {
        return dataSource;
    }
}
