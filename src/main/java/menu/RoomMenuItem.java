package menu;

/** One entry of the live room's menu. */
public class RoomMenuItem {
    /** The room menu action this entry runs. */
    public int id;
}
