package app.room;

/**
 * The live room's panel as the room manager holds it; the manager keeps the reference only.
 */
public class RoomPanel {
}
