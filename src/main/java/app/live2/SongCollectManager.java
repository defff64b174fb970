package app.live2;

import java.util.ArrayList;
import java.util.List;

import app.model2.MediaItem;

/**
 * The songs the presenting host has collected for the room from the local song list, one entry
 * per song id.
 */
public class SongCollectManager {

    private final List<MediaItem> collects = new ArrayList<MediaItem>();

    /** Adds the song unless one with the same id is already collected. */
    public synchronized void add(MediaItem item) {
        if (item == null || findCollect(item.getSongId()) != null) {
            return;
        }
        collects.add(item);
    }

    /** The collected song with the given id, or null. */
    public synchronized MediaItem findCollect(String songId) {
        if (songId == null) {
            return null;
        }
        for (MediaItem item : collects) {
            if (songId.equals(item.getSongId())) {
                return item;
            }
        }
        return null;
    }
}
