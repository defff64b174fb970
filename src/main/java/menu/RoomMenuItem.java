package menu;

/** One entry of the live room's menu. */
public class RoomMenuItem {
}
