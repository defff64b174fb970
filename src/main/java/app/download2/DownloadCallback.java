/*
 * Callbacks for a LocalSong's download start, finish and error.
 */
package app.download2;

import app.emoji.bean.LocalSong;

public interface DownloadCallback {
    void onDownloadStart(LocalSong localSong);

    void onDownloadFinish(LocalSong localSong);

    void onDownloadError(LocalSong localSong);
}
