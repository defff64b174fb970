package app.view;

/**
 * The live room's title bar as the room manager holds it; the manager keeps the reference only.
 */
public class RoomTitleBar {
}
