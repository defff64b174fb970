/*
 * Keeps a first-in, first-out queue of file names and target paths and downloads them one at a
 * time through FileDownloader. enqueue adds work and calls startWorker, which spawns a thread only
 * when none is recorded. That thread takes the head entry under the queue's lock, builds the
 * downloader and starts it. Downloader callbacks report percent progress to the PlayerCallback,
 * and on removal or a failed start they call clearCurrent and then startWorker to move on to the
 * next entry. Queue state changes under the DownloadQueue monitor; totalBytes is volatile because
 * the progress callback reads it without taking the lock.
 */
package app.live2;

import app.download.FileDownloader;
import app.download2.DownloadListener;
import app.listener2.PlayerCallback;

import java.io.File;
import java.util.ArrayList;

/**
 * Downloads the queued files one at a time on a worker thread.
 */

public class DownloadQueue {

    /**
     * Parallel lists: the name at index i belongs with the path at index i, and index 0 is the
     * next entry to download.
     */
    private ArrayList<String> names = new ArrayList<String>();
    private ArrayList<String> paths = new ArrayList<String>();

    /**
     * The entry being downloaded; a non-null currentName stops a new worker from taking another
     * entry.
     */
    private String currentName = null;
    private String currentPath = null;

    /**
     * Divisor for progress; it stays 0 until onDownloadFailed stores a value for the current name,
     * and while it is 0 no progress is reported.
     */
    private volatile int totalBytes = 0; // total size reported for the current download
    private FileDownloader task = null;

    private boolean cancelled = false;

    /**
     * Non-null while a worker thread is recorded; startWorker returns early in that case, so
     * clearing it is what lets the next thread be created.
     */
    private Thread worker = null;

    private PlayerCallback callback;

    public DownloadQueue(PlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Drops the finished or abandoned entry from both lists, resets the progress state and cancels
     * the downloader, leaving the queue ready for startWorker. Removal is by value, so the first
     * name equal to currentName and the first path equal to currentPath are the ones removed.
     */
    private synchronized void clearCurrent() {

        // Removes only when currentName is still queued; after cancelAll has emptied the lists
        // nothing is removed.
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equals(currentName)) {
                names.remove(currentName);
                paths.remove(currentPath);
                break;
            }
        }

        currentName = null;
        currentPath = null;
        totalBytes = 0;

        if (task != null) {
            task.cancel();
            task = null;
        }

        if (worker != null) {
            Thread.interrupted();
            worker = null;
        }
    }

    /**
     * Ignores null arguments and paths whose file already exists. A name already queued is not
     * added again, yet startWorker is still called, so every call that passes the file check
     * nudges the queue.
     */
    public synchronized void enqueue(String name, String path) {
        if (name == null || path == null)
            return;
        // skip files that already exist at the target path
        File file = new File(path);
        if (file.exists()) {
            return;
        }
        boolean same = false;
        for (int j = 0; j < names.size(); j++) {
            if (names.get(j).equals(name)) {
                same = true;
                break;
            }
        }
        if (!same) {
            names.add(name);
            paths.add(path);
        }

        startWorker();
    }

    public synchronized void startWorker() {
        if (worker != null)
            return;

        // The thread does its queue work under the lock, then starts the download from local
        // copies after leaving it.
        worker = new Thread(new Runnable() {

            @Override
            public void run() {
                FileDownloader started = null;
                String startName = null;
                String startPath = null;
                synchronized (DownloadQueue.this) {
                // A worker takes the head entry only when no download is current; otherwise it
                // releases itself in the else branch below.
                if (names.size() > 0 && currentName == null) {
                    try {
                        currentName = names.get(0);
                        currentPath = paths.get(0);

                    } catch (Exception e) {
                    }

                    if (task != null) {
                        task.cancel();
                        task = null;
                    }
                    // Callbacks that end the current entry run clearCurrent before startWorker, so
                    // the worker field is null again and a new thread can start.
                    task = new FileDownloader(new DownloadListener() {

                        @Override
                        public void onSongUpdated(final String name, final int percent) {

                        }

                        @Override
                        public void onSongStateChanged(final String name, final int total) {
                            if (totalBytes != 0) {
                                float progress = 0;

                                // Example: total 750 with totalBytes 1000 gives 0.75, reported as
                                // 75; a total above totalBytes is clamped to 100.
                                progress = (float) total / (float) totalBytes;

                                if (progress >= 1.0f) {
                                    progress = 1.0f;
                                }
                                if (callback != null) {
                                    callback.onPlayProgress(name, (int) (progress * 100));
                                }
                            }

                        }

                        @Override
                        public void onSongRemoved(String path) {
                            clearCurrent();
                            if (callback != null) {
                                callback.onPlayStop(path);
                            }
                            startWorker();
                        }

                        @Override
                        public void onDownloadComplete(String name, int rt) {
                        }

                        @Override
                        public void onDownloadFailed(String name, int rt) {
                            synchronized (DownloadQueue.this) {
                                if (name != null && name.equals(currentName)) {
                                    totalBytes = rt;
                                }
                            }

                        }

                        @Override
                        public void onDownloadProgress(String name, int total) {
                        }

                        @Override
                        public void onDownloadStart(String name, int total) {

                        }

                        @Override
                        public void onDownloadCancel(String name) {
                            clearCurrent();
                            if (callback != null) {
                                callback.onPlayStart(name);
                            }
                        }

                    });

                    // Copies taken under the lock, so the call below uses the entry chosen here
                    // even if the fields change afterwards.
                    started = task;
                    startName = currentName;
                    startPath = currentPath;

                }
                // nothing to download: release the worker
                else {
                    if (worker != null) {
                        worker.interrupted();
                        worker = null;
                    }
                }
                }

                if (started != null) {
                    try {
                        started.startDownload(startName, startName, startPath, 0);
                    } catch (Exception e) {
                        clearCurrent();
                        startWorker();
                    }
                }
            }
        });

        worker.start();
    }


    /**
     * Empties the queue and cancels the active downloader; the worker field is cleared so a later
     * enqueue can start a new thread.
     */
    public synchronized void cancelAll() {
        cancelled = true;

        names.clear();
        paths.clear();

        if (task != null) {
            task.cancel();
            task = null;
        }
        if (worker != null) {
            Thread.interrupted();
            worker = null;
        }
    }

}
