package app.listener;

/**
 * Taps in the live room lists: a row's friends, the row's room (both by position) and a room-type tab.
 */
public interface RoomListListener {

    void onFriendClick(int value);
    void onRoomClick(int value);
    void onTabClick(int value);

}
