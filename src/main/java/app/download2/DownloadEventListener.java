/*
 * Callbacks for the queued, started, finished and failed steps of a download, each given its
 * CacheRecInfo.
 */
package app.download2;

import app.emoji.bean.CacheRecInfo;

public interface DownloadEventListener {
	void onDownloadQueued(CacheRecInfo info);
	void onDownloadStarted(CacheRecInfo info);
	void onDownloadFinished(CacheRecInfo info);
	void onDownloadFailed(CacheRecInfo info);
}
