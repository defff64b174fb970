/*
 * Caches the app's storage directory paths once init has run, each ending in a separator. It also
 * builds file paths under the cache and files directories.
 */
package app.crypto

import android.content.Context
import android.os.Environment
import java.io.File

object StoragePaths {
    private lateinit var publicPicturesDir: String
    private var externalCacheDir: String? = null
    private var externalFilesDir: String? = null
    lateinit var directoryPicturesRelative: String
        private set


    lateinit var cacheDir: String
        private set

    lateinit var filesDir: String
        private set

    fun init(context: Context) {
        // Later calls return early, so only the paths from the first Context are kept.
        if (::directoryPicturesRelative.isInitialized) return

        directoryPicturesRelative =
            Environment.DIRECTORY_PICTURES + File.separator + "heroOK"

        publicPicturesDir =
            Environment.getExternalStoragePublicDirectory(directoryPicturesRelative).canonicalPath +
                    File.separator

        // Internal/private
        cacheDir = context.cacheDir.toString() + File.separator
        filesDir = context.filesDir.toString() + File.separator

        externalCacheDir = context.externalCacheDir.toString() + File.separator
        externalFilesDir = context.getExternalFilesDir(null).toString() + File.separator
    }

    /**
     * Needs init first, or reading cacheDir throws. With a "/" separator, cachePath("img",
     * "a.png") yields cacheDir + "img/a.png".
     */
    fun cachePath(vararg name: String) = cacheDir + name.joinToString(File.separator)
    fun exists(file: File): Boolean = file.exists()
    fun existsAt(name: String): Boolean = exists(File(name))
    fun hasExistingPath(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()
    fun filesPath(vararg name: String) = filesDir + name.joinToString(separator = File.separator)
    /**
     * Deletes the directory and everything under it. The Boolean result of deleteRecursively is
     * discarded.
     */
    fun deleteFile(directory: File) {
        directory.deleteRecursively()
    }
}
