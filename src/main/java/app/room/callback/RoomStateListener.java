/*
 * Room state callbacks. Most pass the GiftMessage that caused the change, sometimes with a user, a
 * SongList, a SongInfo2 or a QueueUser. Others report entering, leaving, disconnecting, resetting
 * the room, room info, a level, a notice, a password check, and updated user or id lists. One
 * method is a query rather than an event.
 */
package app.room.callback;

import com.welrafen.okelive.QueueUser;

import java.util.ArrayList;

import app.gift2.GiftMessage;
import app.gift2.SongInfo2;
import app.gift2.SongList;
import app.gift2.UserInfo2;

public interface RoomStateListener {


    void onEnterSuccess();

    void onRecordIsOpend();

    void onUserKicked(GiftMessage message);

    void onUserAdded(GiftMessage message);

    void onGiftSent(GiftMessage message, UserInfo2 userInfo);

    void onUserLeft(GiftMessage message);

    void onUserUnlocked(GiftMessage message);

    void onAdminChanged(GiftMessage message, boolean isAdmin);

    void onSpeakerMoved(SongList body, GiftMessage message);

    void onSeatLocked(GiftMessage message, SongInfo2 response);

    void onUserMuted(GiftMessage message);

    void onUserMicOn(GiftMessage message);

    void onMuteChanged(GiftMessage message, boolean response);

    void onUserFollowed(GiftMessage message);

    void onUserBanned(GiftMessage message);

    /**
     * Receives the online count, room id and room title together.
     */
    void onRoomInfo(int onLineCount, String roomId, String roomTitle);

    void onUserListUpdated(ArrayList<UserInfo2> userList);

    void onRoomReset();

    void onLevelChanged(int level);

    /**
     * Receives two independent boolean flags in a single call.
     */
    void onStateChanged(boolean isWriteFlashToBegin2, boolean is105);

    void onGiftReceived(GiftMessage message, UserInfo2 userInfo, boolean hasLookAt);

    void onNoticeReceived(String  notice);

    void onAdminAdded(SongList admins, GiftMessage message);

    void onSpeakerAdded(SongList speakList, GiftMessage message);

    void onUserRemoved(GiftMessage message);

    void onIdsUpdated(ArrayList<Long> ids);

    void onQueueUpdated(GiftMessage message, QueueUser response);

    void onLeaveRoom();

    void onPasswordChecked(boolean isSuccess, String roomId);

    void onDisConnected();

    /**
     * The only method here that returns a value; the implementer supplies the current online
     * count.
     */
    int getOnlineCount();
}
