/*
 * Downloads voice clips and plays the one last requested. enqueue() either plays a file already on
 * disk at once, stopping it instead if it is already the current one, or puts its URL and target
 * path at the front of two parallel lists and marks it as the clip to play. A worker thread polls
 * every 200 ms, downloads the head entry, and starts playback when the finished file is still the
 * requested one. The urls list serves as the lock for both lists, and playback events from the
 * AudioPlayer are passed to the DownloadListener.
 */
package app.chat;

import java.io.File;
import java.util.ArrayList;

import app.download.FileDownloader;
import app.error.NetworkException;
import app.util2.AppLog;

public class AudioQueue implements PlaybackListener {

    public AudioPlayer player;
    private ArrayList<String> urls;
    /**
     * Parallel to urls: the target path at each index belongs to the URL at the same index.
     */
    private ArrayList<String> files;
    private String currentUrl;
    private String currentFile;
    /**
     * The file most recently asked for; only a finished download that equals it is played
     * automatically.
     */
    private String playingFile;
    private boolean stopped;
    private FileDownloader downloader;
    /**
     * Passed as the playback listener, including from inside the worker's anonymous Runnable.
     */
    private AudioQueue self;
    private Thread worker;
    public DownloadListener listener;

    public AudioQueue() {
        urls = new ArrayList<>();
        files = new ArrayList<>();
        currentUrl = null;
        currentFile = null;
        playingFile = null;
        stopped = false;
        downloader = null;
        self = this;
        worker = null;
        player = new AudioPlayer();
    }

    /**
     * 开启异步任务线程开始下载
     */
    private void startWorker() {
        // At most one worker runs; a call while it is alive does nothing.
        if (worker != null && worker.isAlive()) return;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stopped) {
                    // The size is checked without the lock to keep idle polling cheap, then
                    // checked again inside it before taking the head entry.
                    if (urls.size() > 0 && currentUrl == null) {
                        synchronized (urls) {
                            if (urls.isEmpty()) {
                                continue;
                            }
                            currentUrl = urls.get(0);
                            currentFile = files.get(0);
                        }
                        downloader = new FileDownloader(null);
                        try {
                            // A result of 4 reports the file to the listener and drops the entry;
                            // a result of 1 plays the file if it is still the requested one, then
                            // drops the entry.
                            int result = downloader.resumeDownload(currentUrl, currentFile);
                            if (result == 4) {
                                listener.onTaskFinished(currentFile, true);
                                removeCurrent();
                            } else if (result == 1) {
                                if (currentFile == null
                                        || currentFile == null) {
                                } else if (currentFile.equals(playingFile)) {
                                    if (player.isPlaying()) {
                                        player.stop();
                                    }
                                    player.play(playingFile, self);
                                    AppLog.getInstance().logDebug("下载好播放的当前task" + playingFile);
                                }
                                removeCurrent();
                            }
                        } catch (NetworkException e) {
                            removeCurrent();
                        }
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                    }
                }
            }
        });
        worker.start();
    }

    /**
     * Removes the current URL and its file by value, first match only, then clears the current
     * pair even when stop() already emptied the lists.
     */
    private void removeCurrent() {
        synchronized (urls) {
            for (int i = 0; i < urls.size(); i++) {
                if (urls.get(i).equals(currentUrl)) {
                    urls.remove(currentUrl);
                    files.remove(currentFile);
                    break;
                }
            }
        }
        currentUrl = null;
        currentFile = null;
    }

    /**
     * Null arguments are ignored.
     */
    public void enqueue(String url, String file) {
        if (url == null
                || file == null) {
            return;
        }
        File task = new File(file);
        // A URL that is already queued is not added again, and playingFile is left unchanged in
        // that case.
        if (!task.exists()) {
            synchronized (urls) {
                boolean exists = false;
                for (int i = 0; i < urls.size(); i++) {
                    if (urls.get(i).equals(url)) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    playingFile = file;
                    // New entries go to index 0, so the newest request is downloaded next.
                    if (urls.size() > 0) {
                        urls.add(0, url);
                        files.add(0, file);
                    } else {
                        urls.add(url);
                        files.add(file);
                    }
                }
            }
        } else {
            // For a file already on disk: if it is the current playingFile, playingFile is cleared
            // and the clip stays stopped, so a second request toggles it off; otherwise it becomes
            // playingFile and plays.
            if (player.isPlaying()) {
                player.stop();
            }
            if (playingFile != null
                    && (playingFile == null || playingFile.equals(file))) {
                playingFile = null;
            } else {
                playingFile = file;
                player.play(playingFile, self);
            }
        }
        startWorker();
    }

    /**
     * True only when the name matches playingFile and the player is still active.
     */
    public boolean isPlaying(String filename) {
        return (filename != null
                && playingFile != null
                && filename.equals(playingFile))
                && player.isPlaying();
    }

    /**
     * A new worker is needed because the old loop exits once stopped is set.
     */
    public void resume() {
        stopped = false;
        startWorker();
    }

    /**
     * Clears both lists and stops playback; the worker leaves its loop within one 200 ms poll.
     */
    public void stop() {
        stopped = true;
        synchronized (urls) {
            urls.clear();
            files.clear();
        }
        player.stop();
    }

    /**
     * listener is called without a null check here and on the download path, so it must be set
     * before any playback or download finishes.
     */
    @Override
    public void onPlaybackStateChanged(String file, boolean done) {
        listener.onTaskFinished(file, done);
    }
}
