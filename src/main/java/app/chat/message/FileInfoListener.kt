/*
 * Callbacks a file message panel uses to request dismissal or a download.
 */
package app.chat.message

import app.emoji.entity.MessageInfo

/**
 * 文件消息窗口监听器
 */

interface FileInfoListener {
    fun onDismissRequest(fragment: FileInfoFragment)
    fun onDownloadRequest(fragment: FileInfoFragment, msgInfo: MessageInfo): Boolean
}
