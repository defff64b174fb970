/*
 * Shared download defaults: a save path that must be set before it is first read, and a Range
 * header asking for the whole body from byte 0.
 */
package app.download3

/**
 * 默认配置
 */
object DownloadDefaults {

    lateinit var DEFAULT_SAVE_PATH : String
    val defaultHeaders = mapOf("Range" to "bytes=0-")

}
