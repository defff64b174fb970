/*
 * Empties Glide's memory and disk caches, then deletes the image_manager_disk_cache directories
 * under the app's external and internal cache directories. The memory clear is posted to the main
 * thread, and the disk clear either moves to a worker thread or runs inline. The directory
 * deletion in clearAll follows on the caller's thread, so it may run before or during those Glide
 * clears.
 */
package app.image

import android.text.TextUtils
import com.app.hero.ui.context.HeroApplication
import com.bumptech.glide.Glide
import java.io.File

/**
 * Clear memory images and files
 */
class ImageCache {

    companion object {
        fun clearAll() {
            clearMemory()
            clearDiskCacheAsync()
            deleteRecursively(HeroApplication.getInstance().externalCacheDir.toString() + "/image_manager_disk_cache", true)
            deleteRecursively(HeroApplication.getInstance().cacheDir.toString() + "/image_manager_disk_cache", true)
        }

        /**
         * Clears Glide's memory cache through HeroApplication.postToMainThread, as Glide asks
         */
        fun clearMemory() {
            try {
                HeroApplication.postToMainThread(Runnable { clearGlideMemoryOnMain() })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun clearDiskCacheAsync() {
            try {
                val mainLooper = android.os.Looper.getMainLooper()
                val myLooper = android.os.Looper.myLooper()
                // On the main thread the disk clear moves to a new thread; elsewhere it runs on
                // the caller's thread. Any failure is ignored.
                if (myLooper == mainLooper) {
                    Thread { clearGlideDiskOnWorker() }.start()
                } else {
                    Glide.get(HeroApplication.getInstance()).clearDiskCache()
                }
            } catch (e: Exception) {
            }
        }

        /**
         * Glide's clearDiskCache must not run on the main thread, which is why this runs on a
         * worker thread.
         */
        private fun clearGlideDiskOnWorker() {
            Glide.get(HeroApplication.getInstance()).clearDiskCache()
        }

        private fun clearGlideMemoryOnMain() {
            Glide.get(HeroApplication.getInstance()).clearMemory()
        }

        /**
         * Deletes children depth first, then deletes the path itself only when deleteThisPath is
         * set. A directory is removed only if it is empty afterwards, so one child that cannot be
         * deleted keeps all its ancestors. An empty path does nothing, and any exception ends the
         * walk silently.
         */
        private fun deleteRecursively(filePath: String, deleteThisPath: Boolean) {
            if (!TextUtils.isEmpty(filePath)) {
                try {
                    val file = File(filePath)
                    if (file.isDirectory) {
                        val files = file.listFiles()
                        for (child in files) {
                            deleteRecursively(child.absolutePath, true)
                        }
                    }
                    if (deleteThisPath) {
                        if (!file.isDirectory) {
                            file.delete()
                        } else {
                            val files = file.listFiles()
                            if (files.isEmpty()) {
                                file.delete()
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }
}
