/*
 * Describes one download request. Identity rests only on tag, which defaults to the url, so two
 * params for the same url with different save names are equal unless they are given distinct tags.
 */
package app.download3

import kotlinx.coroutines.CoroutineScope

class DownloadParam(
    val url: String,
    override val saveName: String,
    override val savePath: String,
    val handler: FileCopier? = null,
    val scope: CoroutineScope? = null,
    val tag: Any = url,
): DownloadTarget {

    override fun equals(other: Any?): Boolean = when {
        other == null -> false
        this === other -> true
        other is DownloadParam -> other.tag == this.tag
        else -> false
    }

    override fun hashCode() = tag.hashCode()

    override fun toString() = "DownloadParam(url=$url, saveName=$saveName, savePath=$savePath, handler=$handler, scope=$scope, tag=$tag)"

}
