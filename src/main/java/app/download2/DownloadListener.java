/*
 * Callback contract for download events keyed by lyric id: progress, start, completion with
 * position, failure with reason and cancel. It also carries song state changes, removals and
 * updates keyed by song id.
 */
package app.download2;

public interface DownloadListener {
    void onDownloadProgress(String lyricId, int progress);
    void onDownloadComplete(String lyricId, int position);
    void onDownloadFailed(String lyricId, int reason);
    void onDownloadStart(String lyricId, int position);
    void onDownloadCancel(String lyricId);
    void onSongStateChanged(String songId, int state);
    void onSongRemoved(String songId);
    void onSongUpdated(String songId, int state);
}
