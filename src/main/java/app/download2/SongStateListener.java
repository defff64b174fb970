/*
 * Callbacks for a song being added, removed or updated with a change type, and for its progress
 * value.
 */
package app.download2;

import app.emoji.bean.SongItem2;

public interface SongStateListener {

	void onSongAdded(SongItem2 song);
	void onSongRemoved(SongItem2 song);
	void onSongUpdate(SongItem2 song,int changeType);
	void onSongProgress(String songId,int value);
	
}
