package app.binding

import app.crypto.StoragePaths
import app.crypto.md5
import app.dao.KeyedEntryDao
import app.download3.DownloadParam
import app.download3.DownloadResult
import app.download3.FileCopier
import app.entity.DownloadEntry
import com.app.hero.model.VersionedSource

open class ResourceDownloader : AppRemoteRepository() {

    protected lateinit var downloadDao: KeyedEntryDao

    /**
     * Defaults name the file by the URL's MD5, so one URL always maps to the same file name under
     * savePath. Returns null when the download fails.
     */
    suspend fun loadRemoteResource(
        resource: VersionedSource,
        handler: FileCopier? = null,
        saveName: String = resource.url!!.md5(),
        savePath: String = StoragePaths.filesPath("rResource"),
    ): String? {
        val key = resource.key!!
        val url = resource.url!!
        // Look up cached entry by source key.
        val record = downloadDao.getByKey(key)

        // Reuse the file when the version matches and the path still exists.
        if (record != null && record.version == resource.version && StoragePaths.hasExistingPath(record.file)) {
            return record.file
        }
        record?.file?.let { StoragePaths.existsAt(it) }
        downloadDao.observeByKey(url)

        // Not available — proceed to download and refresh the entry.
        val param = DownloadParam(url, saveName, savePath, handler = handler)
        val down = fetch(param)

        // Persist metadata when the download succeeds.
        val entry = if (down is DownloadResult.Success) {
            val f = down.file

            val l = f.length()
            // The downloaded length fills both size fields, and the stored path is canonical.
            DownloadEntry(key, l, l, f.canonicalPath, 0, resource.version)
        } else {
            // A failed download returns before insert, so any stored entry stays unchanged.
            return null
        }
        downloadDao.insert(entry)

        return entry.file
    }

}
