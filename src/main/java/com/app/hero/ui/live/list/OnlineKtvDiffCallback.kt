/*
 * Decides how paged OnlineKTVUiModel rows are diffed and which partial payload a changed room
 * gets. Rooms match by id. A changed room whose fullBindFields stay equal yields an Int bit mask,
 * which OnlineKtvAdapter.bindItem reads to rebind only those parts.
 */
package com.app.hero.ui.live.list

import androidx.recyclerview.widget.DiffUtil

object OnlineKtvDiffCallback : DiffUtil.ItemCallback<OnlineKTVUiModel>() {
    /**
     * Any two SmartItems count as the same row, and Empty matches only Empty.
     */
    override fun areItemsTheSame(
        oldItem: OnlineKTVUiModel,
        newItem: OnlineKTVUiModel,
    ): Boolean =
        oldItem is OnlineKTVUiModel.Room && newItem is OnlineKTVUiModel.Room && oldItem.id == newItem.id
            || oldItem == OnlineKTVUiModel.Empty && newItem == OnlineKTVUiModel.Empty
            || oldItem is OnlineKTVUiModel.SmartItems && newItem is OnlineKTVUiModel.SmartItems

    override fun areContentsTheSame(
        oldItem: OnlineKTVUiModel,
        newItem: OnlineKTVUiModel,
    ): Boolean = oldItem == newItem

    // Payload bits: 1 online count, 2 user list, 4 current song
    override fun getChangePayload(
        oldItem: OnlineKTVUiModel,
        newItem: OnlineKTVUiModel,
    ): Any? {
        if (oldItem !is OnlineKTVUiModel.Room || newItem !is OnlineKTVUiModel.Room) {
            return super.getChangePayload(oldItem, newItem)
        }
        // Any change beyond the three payload fields needs a full rebind.
        if (oldItem.fullBindFields() != newItem.fullBindFields()) {
            return null
        }
        // The bits are OR-ed together, so a change to both users and song gives 2 or 4 = 6. No
        // change folds to 0, which becomes null.
        return buildList {
            if (oldItem.userList != newItem.userList) {
                add(2)
            }
            if (oldItem.onlineCount != newItem.onlineCount) {
                add(1)
            }
            if (oldItem.singName != newItem.singName) {
                add(4)
            }
        }.fold(0) { acc, i -> acc or i }.takeIf { it > 0 }
    }

    private fun OnlineKTVUiModel.Room.fullBindFields() =
        listOf(name, icon, notice, lock, pay, payType, payPrice, promoting, flag)
}
