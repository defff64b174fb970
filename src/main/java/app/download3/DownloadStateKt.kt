/*
 * Declares an extension that type-checks a DownloadResult against its Success case.
 */
package app.download3

fun DownloadResult.isIdle() = this is DownloadResult.Success
