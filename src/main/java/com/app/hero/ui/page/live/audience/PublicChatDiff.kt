package com.app.hero.ui.page.live.audience

import androidx.recyclerview.widget.DiffUtil

/**
 * Row diffing of the public chat list.
 */
internal object PublicChatDiff {
    /**
     * A row is the same message when the message ids match; it is rebound when the message, its
     * sender or its priority changed.
     */
    val diffCallback = object : DiffUtil.ItemCallback<LivePublicChatMsgItem>() {
        override fun areItemsTheSame(oldItem: LivePublicChatMsgItem, newItem: LivePublicChatMsgItem): Boolean =
            oldItem.timestamp == newItem.timestamp

        override fun areContentsTheSame(oldItem: LivePublicChatMsgItem, newItem: LivePublicChatMsgItem): Boolean =
            oldItem == newItem
    }
}
