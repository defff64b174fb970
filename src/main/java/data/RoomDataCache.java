package data;

import java.util.HashMap;
import java.util.Map;

/** Per-room values kept for the running session, such as the entrance tip of each room. */
public final class RoomDataCache {

    private static final RoomDataCache INSTANCE = new RoomDataCache();

    private final Map<String, String> enterTips = new HashMap<>();

    public static RoomDataCache getInstance() {
        return INSTANCE;
    }

    /** The entrance tip kept for the room, or null when none is kept. */
    public synchronized String getEnterTip(String roomId) {
        return enterTips.get(roomId);
    }
}
