package app.dao

import app.entity.HostBgMusicEntry
import androidx.paging.PagingSource
import kotlinx.coroutines.flow.Flow

/**
 * EntryDao.
 *
 * HostBgMusicEntry 的 DAO：提供写入、清空、响应式查询、分页读取、删除与时长更新。
 */
abstract class EntryDao : BaseDao<HostBgMusicEntry>() {

  /** 写入一组 HostBgMusicEntry 数据 */
  abstract suspend fun upsertEntries(entry: List<HostBgMusicEntry>)

  /** 清空全部条目 */
  abstract suspend fun clearEntries()

  /**
   * 观察所有条目的 id。
   */
  abstract fun observeIds(): Flow<List<String>>

  /** 观察总时长。 */
  abstract fun observeTotalDuration(): Flow<Long>

  /**
   * 分页查询全部条目。
   */
  abstract fun pagingEntries(): PagingSource<Int, HostBgMusicEntry>

  /** 按 id 批量删除 */
  abstract suspend fun deleteByIds(ids: List<String>)

  /**
   * 为指定 id 的条目增加时长。
   */
  abstract suspend fun addDuration(id: String, dur: Long)

}
