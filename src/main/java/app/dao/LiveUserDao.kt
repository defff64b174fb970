/*
 * Declares storage of OkeLiveUserData records and the OkeLivePriority links that tie ids to an
 * iid, with paging, Flow observers and counts. Three default methods compose the abstract calls:
 * insertWithPriorities and replacePriorities both delete before inserting, and refreshUsers
 * clears, writes, then reads back ids.
 */
package app.dao

import app.entity.OkeLivePriority
import app.entity.OkeLivePriorityWithData
import app.entity.OkeLiveUser
import app.entity.OkeLiveUserData
import app.entity.OkeLiveUserWithData
import androidx.paging.PagingSource
import kotlinx.coroutines.flow.Flow

interface LiveUserDao {

  // ===== 插入 =====
  suspend fun insertItems(users: List<OkeLiveUserData>)

  suspend fun insertPriorities(priorities: Array<OkeLivePriority>)

  // ===== 删除 =====
  suspend fun deleteByIid(iid: Long)

  suspend fun deleteByIds(ids: LongArray)

  suspend fun deletePriorities(iid: Long, priorities: LongArray)

  suspend fun deleteById(id: Long)

  suspend fun updateVehicle(id: Long, veh: Int)

  /** 根据有效性信息清理已过期的数据。 */
  suspend fun deleteExpired(expirationDate: Long)

  suspend fun clearPending()

  suspend fun clearAll()

  /** 清除所有数据 */
  suspend fun resetAll()

  /** 先处理 iid 的优先级，再为每个优先级写入一条记录；列表为空时不做任何操作。 */
  suspend fun insertWithPriorities(iid: Long, priorities: LongArray) {
    // An empty array returns before deletePriorities runs, so neither call reaches the store.
    if (priorities.isEmpty()) return
    // Only the ids being inserted are passed to deletion, unlike replacePriorities, which deletes
    // every id currently linked to iid.
    deletePriorities(iid, priorities)
    insertPriorities(priorities.map { OkeLivePriority(iid = iid, id = it) }.toTypedArray())
  }

  suspend fun getIdsByIid(iid: Long): List<Long>

  /** Sets the priority users of iid to exactly these: those it had before are removed first. */
  suspend fun replacePriorities(iid: Long, priorities: LongArray) {
    // Example: iid linked to 1 and 2, called with 2 and 3, deletes 1 and 2, then inserts 2 and 3;
    // an empty array deletes all links and inserts nothing.
    deletePriorities(iid, getIdsByIid(iid).toLongArray())
    insertPriorities(priorities.map { OkeLivePriority(iid = iid, id = it) }.toTypedArray())
  }

  // ===== Paging =====
  fun pagingByIid(iid: Long, asc: Boolean): PagingSource<Int, OkeLivePriorityWithData>

  // ===== 观察 =====
  fun pagingAll(): PagingSource<Int, OkeLiveUserWithData>

  suspend fun getById(id: Long): OkeLiveUserData?

  fun pagingById(id: Long): PagingSource<Int, OkeLiveUserWithData>

  fun observeTotal(): Flow<Int>

  fun countItems(): Flow<Int>

  suspend fun containsIds(ids: LongArray): Boolean

  fun observeCountByIid(iid: Long): Flow<Int>

  suspend fun hasPriority(iid: Long, id: Long): Boolean

  fun observeRecent(limit: Int): Flow<List<OkeLiveUserWithData>>

  fun observeByIds(vararg ids: Long): Flow<Map<Long, OkeLiveUserData>>

  suspend fun getAllIds(): List<Long>

  fun observeIdsByIid(iid: Long): Flow<List<Long>>

  suspend fun getIds(): List<Long>

  fun observeCounts(): Flow<Map<Long, Int>>

  fun observeExists(vararg ids: Long): Flow<Boolean>

  // ===== 更新 =====
  suspend fun updateUsers(user: Array<OkeLiveUser>)

  /** 清空后重新写入用户，并返回全部 id。 */
  suspend fun refreshUsers(user: Array<OkeLiveUser>): List<Long> {
    // getAllIds runs last, so the returned list reflects the store after the write.
    clearAll()
    updateUsers(user)
    return getAllIds()
  }

}
