/*
 * Tests UserDao.saveUserInfo against MapUserDao, an in-memory UserDao that keeps users in
 * insertion order keyed by userId and counts every insert or update in writes.
 */
package app.dao

import app.entity.LivePrivateChatUser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class UserDaoTest {
    private class MapUserDao : UserDao {
        val users = linkedMapOf<String, LivePrivateChatUser>()
        var writes = 0
        override suspend fun insertUser(user: LivePrivateChatUser) { writes++; users[user.userId] = user }
        override suspend fun updateUser(user: LivePrivateChatUser) { writes++; users[user.userId] = user }
        override suspend fun clearUsers() = users.clear()
        override suspend fun findUser(userId: String?): LivePrivateChatUser? = users[userId]
    }

    @Test
    fun saveUserInfoInsertsThenUpdatesOnlyOnChange() = runBlocking {
        val dao = MapUserDao()
        // Saving the same user twice writes once; changing only the avatar from a.png to b.png
        // makes the second write and stores the new avatar.
        dao.saveUserInfo(LivePrivateChatUser("7", "Ann", "a.png"))
        dao.saveUserInfo(LivePrivateChatUser("7", "Ann", "a.png"))
        assertEquals(1, dao.writes)
        dao.saveUserInfo(LivePrivateChatUser("7", "Ann", "b.png"))
        assertEquals(2, dao.writes)
        assertEquals("b.png", dao.users["7"]!!.userAvatar)
    }
}
