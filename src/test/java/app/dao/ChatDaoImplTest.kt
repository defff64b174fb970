/*
 * Exercises the live-room DAO of an in-memory AppDatabase with inline executors: public and
 * private chat paging, unread counts, queued user ids, priorities, contacts and members. The page
 * helper loads the first ten rows of a PagingSource with a refresh and returns their data.
 */
package app.dao

import androidx.paging.PagingSource
import androidx.room.Room
import app.entity.LiveAnimRecord
import app.entity.LivePrivateChatConvo
import app.entity.LivePrivateChatMsg
import app.entity.LivePrivateChatUser
import app.entity.LivePublicChatMsg
import app.entity.LiveRoomEntity
import app.entity.OkeLivePriority
import app.entity.OkeLiveUser
import app.entity.OkeLiveUserData
import com.app.hero.model.AppDatabase
import com.app.hero.model.MessageType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChatDaoImplTest {
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
        .allowMainThreadQueries().setQueryExecutor { it.run() }.setTransactionExecutor { it.run() }.build()
    private val dao = db.getLiveDao()

    @After
    fun close() = db.close()

    private fun <T : Any> page(source: PagingSource<Int, T>) =
        runBlocking { (source.load(PagingSource.LoadParams.Refresh(null, 10, false)) as PagingSource.LoadResult.Page<Int, T>).data }

    @Test
    fun publicMessagesPageNewestFirstWithTheirSendersData() = runBlocking {
        // User data for id 7 is stored first, so the gift message sent by 7 pages with it joined,
        // while sender 9 has none.
        dao.insertItems(listOf(OkeLiveUserData(7, 2, byteArrayOf(1, 2), 100)))
        dao.saveUsers(arrayOf(
            LivePublicChatMsg(roomId = 1, type = MessageType.GIFT, content = "a", keyArrays = listOf("k"), giftUrl = "g", sendUserId = 7, rcvUserId = 8),
            LivePublicChatMsg(roomId = 1, type = MessageType.TEXT, content = "b", sendUserId = 9),
            LivePublicChatMsg(roomId = 2, type = MessageType.TEXT, content = "c"),
        ))
        // Only room 1 rows come back, newest first, so b comes before a.
        val rows = page(dao.pagingRoom(1))
        assertEquals(listOf("b", "a"), rows.map { it.msg.content })
        val gift = rows[1]
        assertEquals(MessageType.GIFT, gift.msg.type)
        assertEquals(listOf("k"), gift.msg.keyArrays)
        assertEquals("g", gift.msg.giftUrl)
        assertEquals(8L, gift.msg.rcvUserId)
        assertEquals(OkeLiveUserData(7, 2, byteArrayOf(1, 2), 100), gift.data)
        assertNull(rows[0].data)

        // deleteRoom clears room 1 only; room 2 keeps its one message.
        dao.deleteRoom(1)
        assertTrue(page(dao.pagingRoom(1)).isEmpty())
        assertEquals(1, page(dao.pagingRoom(2)).size)
    }

    @Test
    fun conversationsCountThePartnersNewerMessages() = runBlocking {
        dao.insertUser(LivePrivateChatUser("u2", "Bob", "b.png"))
        // The id insertMessage returns for the old message goes into the conversation. After that,
        // only hi and yo, which u2 sent later, count as unread for me, and counting for u2 gives 0
        // since u2 sent them.
        val seen = dao.insertMessage(LivePrivateChatMsg(roomId = 1, msgContent = "old", timestamp = 1, sendUserId = "u2", rcvUserId = "me"))
        dao.upsertConversation(LivePrivateChatConvo(1, "u2", seen))
        dao.insertMessage(LivePrivateChatMsg(roomId = 1, msgContent = "hi", timestamp = 2, sendUserId = "u2", rcvUserId = "me"))
        dao.insertMessage(LivePrivateChatMsg(roomId = 1, msgContent = "yo", timestamp = 3, sendUserId = "u2", rcvUserId = "me"))
        assertTrue(dao.hasConversation(1, "u2"))
        assertFalse(dao.hasConversation(2, "u2"))
        assertEquals(2, dao.observeConvoUnreadCount(1, "me").first())
        assertEquals(0, dao.observeConvoUnreadCount(1, "u2").first())

        // The one conversation row is checked through its toString, which must carry the partner's
        // name, the latest message and a count of 2.
        val detail = page(dao.pagingMessages(1, "me", null)).single().toString()
        assertTrue(detail, detail.contains("userName=Bob") && detail.contains("msgContent=yo") && detail.endsWith("count=2)"))

        dao.deleteRoomMessages(1)
        dao.deleteRoomConversations(1)
        assertFalse(dao.hasConversation(1, "u2"))
        assertEquals(0, dao.observeConvoUnreadCount(1, "me").first())
    }

    @Test
    fun containsIdsIsTrueWhenAnyIdIsQueued() = runBlocking {
        dao.updateUsers(arrayOf(OkeLiveUser(id = 5, ver = 1, veh = 1), OkeLiveUser(id = 6, ver = 1, veh = 0)))
        assertEquals(listOf(5L, 6L), dao.getIds())
        // containsIds is true if any given id is queued: 6 is, so 9 and 6 together pass while 9
        // alone fails.
        assertTrue(dao.containsIds(longArrayOf(9, 6)))
        assertFalse(dao.containsIds(longArrayOf(9)))
        assertTrue(dao.observeExists(5).first())
        assertEquals(1, dao.observeTotal().first())
    }

    @Test
    fun deletePrioritiesRemovesOnlyTheGivenIdsOfOneIid() = runBlocking {
        // Ids 10 to 12 go under iid 3 and id 10 again under iid 4, so deletes must match both iid
        // and id.
        dao.insertPriorities(longArrayOf(10, 11, 12).map { OkeLivePriority(iid = 3, id = it) }.toTypedArray())
        dao.insertPriorities(arrayOf(OkeLivePriority(iid = 4, id = 10)))
        dao.deletePriorities(3, longArrayOf(10, 12))
        assertEquals(listOf(11L), dao.getIdsByIid(3))
        assertTrue(dao.hasPriority(4, 10))
        assertFalse(dao.hasPriority(3, 12))

        // deleteByIid clears every priority of iid 3 and leaves iid 4 alone.
        dao.deleteByIid(3)
        assertTrue(dao.getIdsByIid(3).isEmpty())
        assertEquals(listOf(10L), dao.getIdsByIid(4))
    }

    @Test
    fun contactsAndMembersAreFoundByTheirKeys() = runBlocking {
        val room = LiveRoomEntity(1, "Hall", "i.png", null, null)
        dao.insertContact(room)
        // updateContact rewrites the stored row for the same room, now with the background fields
        // set.
        dao.updateContact(room.copy(roomBackground = "bg.png", roomBackgroundAlpha = 50))
        assertEquals(room.copy(roomBackground = "bg.png", roomBackgroundAlpha = 50), dao.findContactByRoom(1))
        assertNull(dao.findContactByRoom(2))

        val member = LiveAnimRecord(1, "u", 100, 200, 3)
        dao.upsertMember(member)
        // A second upsert of the same member with a new spTime replaces the row. The lookup finds
        // it with 3 as the last key and not with 4.
        dao.upsertMember(member.copy(spTime = 300))
        assertEquals(member.copy(spTime = 300), dao.getMember(1, "u", 3))
        assertNull(dao.getMember(1, "u", 4))
    }
}
