package app.timer;

/**
 * A timer of the live room as the room manager holds it; the manager stops it when the room
 * is left.
 */
public class RoomTimer {
    public void stop() {
    }
}
