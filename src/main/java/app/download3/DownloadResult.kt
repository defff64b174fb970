/*
 * Models a download outcome as either a Success holding the finished file and its sizes or a
 * Failure holding the thrown error. Each kind carries the request tag, and the companion factory
 * builds both.
 */
package app.download3

import java.io.File

/**
 * 下载结果
 */
sealed interface DownloadResult {

    /**
     * @param file    目标下载文件
     * @param downloadSize 已下载文件大小
     * @param totalSize  文件总大小
     */
    class Success(
        private val tag: Any,
        val file: File,
        private val downloadSize: Long,
        private val totalSize: Long): DownloadResult {

        /**
         * Equal only when tag, file and both sizes all match, so two results for the same tag
         * differ if the file's size changed in between.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Success) return false
            if (this.tag != other.tag) return false
            if (this.file != other.file) return false
            if (this.downloadSize != other.downloadSize) return false
            if (this.totalSize != other.totalSize) return false
            return true
        }

        /**
         * Mixes the fields with the usual multiply-by-31 scheme, so results that are equal get
         * equal hashes.
         */
        override fun hashCode(): Int {
            var result = tag.hashCode()
            result = 31 * result + file.hashCode()
            result = 31 * result + downloadSize.hashCode()
            result = 31 * result + totalSize.hashCode()
            return result
        }

        override fun toString() = "Success(tag=$tag, file=$file, downloadSize=$downloadSize, totalSize=$totalSize)"
    }

    /**
     * @param exception 异常
     */
    class Failure(private val tag: Any, private val exception: Throwable): DownloadResult {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Failure) return false
            if (this.tag != other.tag) return false
            // Throwable does not override equals, so unless the exception class does, this
            // compares identity: two separately thrown but identical errors make the failures
            // unequal.
            if (this.exception != other.exception) return false
            return true
        }

        override fun hashCode(): Int {
            var result = tag.hashCode()
            result = 31 * result + exception.hashCode()
            return result
        }

        override fun toString() = "Failure(tag=$tag, exception=$exception)"
    }

    companion object ResultFactory {

        /**
         * Reads file.length() for both sizes, so a result built here reports download size equal
         * to total size, e.g. 2048 and 2048 for a 2048-byte file; a file that does not exist gives
         * 0 for both.
         */
        fun success(tag: Any, file: File) = Success(tag, file, file.length(), file.length())

        fun failure(tag: Any, exception: Throwable) = Failure(tag, exception)

    }

}
