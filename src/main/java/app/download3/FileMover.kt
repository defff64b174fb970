/*
 * Default handler that moves a finished temporary file to its final path.
 */
package app.download3

import java.io.File

/**
 * 默认下载文件处理器
 */
object FileMover: FileCopier {

    /**
     * Tries a rename first; when that returns false, the bytes are copied instead, replacing any
     * existing target.
     */
    override fun copy(shadow: File, real: File) {
        if (!shadow.renameTo(real)) {
            shadow.copyTo(real, overwrite = true)
        }
    }

}
