/*
 * Abstract DAO for DownloadEntry that reads entries by string key, either as a Flow or as a direct
 * nullable result.
 */
package app.dao

import app.entity.DownloadEntry
import kotlinx.coroutines.flow.Flow

abstract class KeyedEntryDao : BaseDao<DownloadEntry>() {

  // ===== 观察 =====
  abstract fun observeByKey(key: String): Flow<DownloadEntry?>
  abstract fun getByKey(key: String): DownloadEntry?
}
