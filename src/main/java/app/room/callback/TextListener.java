package app.room.callback;

/**
 * Told the room number of a tapped room link (RichTextBuilder's keyword span).
 */
public interface TextListener {
    void onRoomLinkClick(String roomNum);
}
