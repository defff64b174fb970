package app.live2;

import app.gift2.RoomDetail;

/** Keeps the detail of the last room entered. */
public final class RoomInfoCache {

    private static RoomDetail lastRoom;

    private RoomInfoCache() {
    }

    public static synchronized void save(RoomDetail detail) {
        lastRoom = detail;
    }
}
