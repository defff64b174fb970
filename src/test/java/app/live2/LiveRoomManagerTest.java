/*
 * Exercises the LiveRoomManager singleton by feeding it the same callbacks the server drives (song
 * list, user list, sing start and stop, received messages) and checking the queue, membership and
 * singing state it derives from them. The song and user helpers build fixtures whose JSON payloads
 * set only the fields the assertions read. Several callbacks reach listeners or the queue through
 * the main looper, so tests idle Robolectric's main looper before asserting. tearDown clears the
 * singleton so each test starts from an empty room.
 */
package app.live2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;

import app.gift2.GiftMessage;
import app.gift2.RoomDetail;
import app.room.callback.RoomStateListener;
import app.gift2.SongList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LiveRoomManagerTest {

    @After
    public void tearDown() {
        // Every test fetches the same shared instance through getInstance, so without this the
        // queue, user list and current song of one test would carry into the next.
        LiveRoomManager.clearInstance();
    }

    private static QueueSong song(long iid, long owner, String name) {
        // Sing type 0 is the kind whose link-mic users, not its chorus users, count as partners in
        // the singing test.
        return song(iid, owner, name, 0);
    }

    private static QueueSong song(long iid, long owner, String name, int singType) {
        QueueSong q = new QueueSong();
        q.iid = iid;
        q.userId = owner;
        // Builds UTF-8 JSON bytes in which song_id is "s" plus the iid, so iid 100 gives s100. The
        // name is inserted unescaped, so it must not contain quotes.
        q.songData = ("{\"song_id\":\"s" + iid + "\",\"songName\":\"" + name + "\",\"songSingType\":" + singType + "}")
                .getBytes(StandardCharsets.UTF_8);
        return q;
    }

    private static QueueUser user(long id) {
        QueueUser u = new QueueUser();
        u.userId = id;
        return u;
    }

    @Test
    public void songListFromTheServerBecomesTheQueue() {
        LiveRoomManager room = LiveRoomManager.getInstance();
        // songData is never set on this entry, which makes it the unreadable song the manager has
        // to skip.
        QueueSong broken = new QueueSong();
        room.onSongListChanged(new QueueSong[]{song(100, 7, "A"), null, broken, song(200, 8, "B")});
        // Idling the main looper lets any update that onSongListChanged posted there run before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        // null and unreadable entries are dropped; order stays
        assertEquals(2, room.getSongList().size());
        assertEquals("B", room.getSongList().get(1).getSongName());
        // indexOfSong looks songs up by iid. Song 200 is the second readable entry, so its index
        // is 1 even though it sat fourth in the input array.
        assertEquals(1, room.indexOfSong(200));
        assertEquals(-1, room.indexOfSong(300));
        // With two songs, the valid indexes are 0 and 1, so 2 and -1 fall outside.
        assertTrue(room.isIndexInQueue(1));
        assertFalse(room.isIndexInQueue(2));
        assertFalse(room.isIndexInQueue(-1));
        assertTrue(room.isLastInQueue(1));
        assertFalse(room.isLastInQueue(0));
        // songs are found by their owner's id
        assertEquals(100, room.findSongById("7").getCreateTime());
        assertNull(room.findSongById("9"));

        // a list with nothing readable keeps the old queue; a null list empties it
        room.onSongListChanged(new QueueSong[]{broken});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, room.getSongList().size());
        room.onSongListChanged(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, room.getSongList().size());
    }

    @Test
    public void userListFromTheServerAnswersWhoIsInTheRoom() {
        LiveRoomManager room = LiveRoomManager.getInstance();
        // There is no looper idling here, because the assertions expect the user list to take
        // effect as soon as onUserListChanged returns.
        room.onUserListChanged(new QueueUser[]{user(5), user(6)});
        assertTrue(room.isUserInQueue("6"));
        assertFalse(room.isUserInQueue("9"));
        // Empty and null ids are expected to return false rather than match or throw.
        assertFalse(room.isUserInQueue(""));
        assertFalse(room.isUserInQueue(null));
        // a new list replaces the old one
        room.onUserListChanged(new QueueUser[]{user(9)});
        assertFalse(room.isUserInQueue("6"));
        assertTrue(room.isUserInQueue("9"));
    }

    @Test
    public void singerAndTheCurrentSongsPartnersCountAsSinging() {
        LiveRoomManager room = LiveRoomManager.getInstance();
        // a chorus song: its chorus users sing along, requesters do not
        QueueSong chorus = song(300, 7, "C", 1);
        chorus.chorusUsers = new long[]{21};
        chorus.reqChorusUsers = new long[]{22};
        // onStartSing makes this song current, and its owner, user 7, is the singer.
        room.onStartSing(chorus);
        assertTrue(room.isSingerOrPartner("7"));
        assertTrue(room.isSingerOrPartner("21"));
        assertFalse(room.isSingerOrPartner("22"));

        // a link-mic song: its link-mic users count, its chorus list does not
        QueueSong lm = song(400, 8, "L", 0);
        lm.lmUsers = new long[]{31};
        lm.chorusUsers = new long[]{21};
        // The second song replaces the first as the current song, which is why owner 7 and chorus
        // user 21 of the first song no longer count.
        room.onStartSing(lm);
        assertTrue(room.isSingerOrPartner("31"));
        assertFalse(room.isSingerOrPartner("21"));
        assertFalse(room.isSingerOrPartner("7"));
        assertFalse(room.isSingerOrPartner(null));
    }

    @Test
    public void queueListShowsSongsInOrderThenUsersWithoutASong() {
        LiveRoomManager room = LiveRoomManager.getInstance();
        // Before any room info or lists have arrived, the queue list is empty.
        assertEquals(0, room.buildQueueList().size());
        room.setRoomInfo(new RoomDetail());
        QueueUser ann = user(9);
        // The payload carries nickName and iconUrl, and the last assertions check which row field
        // each one lands in.
        ann.userData = "{\"nickName\":\"Ann\",\"iconUrl\":\"http://img.example/ann.png\"}"
                .getBytes(StandardCharsets.UTF_8);
        room.onUserListChanged(new QueueUser[]{user(7), ann});
        room.onSongListChanged(new QueueSong[]{song(100, 7, "A"), song(200, 8, "B")});
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<SongList> list = room.buildQueueList();
        assertEquals(3, list.size());
        assertEquals("7", list.get(0).getUserId());
        // order is 1-based: the first song gets 1 and the second gets 2. visible is expected true
        // on the first row only.
        assertEquals(1, list.get(0).order);
        assertTrue(list.get(0).getVisible());
        assertEquals("8", list.get(1).getUserId());
        assertEquals(2, list.get(1).order);
        assertFalse(list.get(1).getVisible());
        // a user with no song is listed last, with the avatar where the row loads it from
        assertEquals("9", list.get(2).getUserId());
        // The nickname is expected in the description field and the icon URL in the owner-name
        // field.
        assertEquals("Ann", list.get(2).getDescription());
        assertEquals("http://img.example/ann.png", list.get(2).getOwnerName());
    }

    @Test
    public void giftReachesTheChatOnlyWhenItNamesThisUserOrNobody() {
        com.app.hero.ui.ScreenTestSupport.signOut();
        LiveRoomManager room = LiveRoomManager.getInstance();
        room.setRoomInfo(new RoomDetail());
        ArrayList<String> shown = new ArrayList<>();
        // A dynamic proxy implements RoomStateListener and records only onUserFollowed, the
        // callback that receives gift messages here. It does nothing for every other method.
        room.setChatView((RoomStateListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RoomStateListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onUserFollowed")) {
                        shown.add(((GiftMessage) args[0]).getMsgId());
                    }
                    return null;
                }));
        // without an account the room acts as user "0"
        room.onRecvMsg(gift("g1", "12|0"), user(12));
        // g1 names users 12 and 0, g2 names 12 and 34, and g3 has no otherMsgContent at all. Only
        // g1, which names 0, and g3, which names nobody, are expected to reach the chat.
        room.onRecvMsg(gift("g2", "12|34"), user(12));
        room.onRecvMsg(gift("g3", null), user(12));
        // Gifts are expected to reach the listener only after the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("g1", "g3"), shown);
    }

    @Test
    public void songStartedBeforeTheUserListArrivesStartsOnceTheListIsIn() {
        LiveRoomManager room = LiveRoomManager.getInstance();
        ArrayList<Long> started = new ArrayList<>();
        room.setChatView((RoomStateListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RoomStateListener.class}, (proxy, method, args) -> {
                    // The song passed to onSpeakerAdded is expected to report its iid as its
                    // timestamp.
                    if (method.getName().equals("onSpeakerAdded")) {
                        started.add(((SongList) args[0]).getTimestamp());
                    }
                    return null;
                }));
        room.onStartSing(song(600, 7, "S"));
        shadowOf(Looper.getMainLooper()).idle();
        // With no user list yet, starting the song reports nothing.
        assertTrue(started.isEmpty());
        room.onUserListChanged(new QueueUser[]{user(7)});
        // Idling for one second lets any delayed post from the user-list update run. The held song
        // is then reported exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(java.util.Arrays.asList(600L), started);
    }

    @Test
    public void stoppedSongLeavesNoCurrentSong() {
        LiveRoomManager room = LiveRoomManager.getInstance();
        room.onUserListChanged(new QueueUser[]{user(7)});
        room.onStartSing(song(700, 7, "T"));
        room.onStopSing(song(700, 7, "T"));
        assertNull(room.getPlayingSong());
        // Called after the stop, with no current song, onUpdateCacheUserInfo is expected to finish
        // without throwing.
        room.onUpdateCacheUserInfo(new long[]{9});
    }

    private static byte[] gift(String id, String ids) {
        // A null ids omits otherMsgContent entirely. Otherwise ids goes into giftMsg.q, as in
        // "12|0".
        String other = ids == null ? "" : ",\"otherMsgContent\":{\"giftMsg\":{\"q\":\"" + ids + "\"}}";
        // Type, sender, receiver and count are fixed, so only msgId and q vary between calls.
        return ("{\"msgId\":\"" + id + "\",\"type\":2,\"userId\":\"5\",\"sendUserId\":\"12\",\"giftCount\":\"1\"" + other + "}")
                .getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void hostSlotChecksTheBackgroundMusicOnceRecordingOpens() {
        LiveRoomManager room = LiveRoomManager.getInstance();
        QueueSong host = song(500, 7, "H");
        // The payload is replaced with one that sets queueSingType 1 and has no song_id, giving
        // the host-slot song this test covers.
        host.songData = "{\"songName\":\"H\",\"queueSingType\":1}".getBytes(StandardCharsets.UTF_8);
        room.onStartSing(host);
        assertTrue(room.isPresentSinging());
        room.onRecordIsOpend();
        // the check runs a second later on the main thread, with an empty music list
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // Singing is expected to continue after the check runs with an empty music list.
        assertTrue(room.isPresentSinging());
    }
}
