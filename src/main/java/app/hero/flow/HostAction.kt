/*
 * Models host screen actions as a closed set of cases, so a `when` over HostAction can cover them
 * all. UpdateItems and ReplaceItems also accept a single MusicItem, which is wrapped in a
 * one-element list.
 */
package app.hero.flow

import android.net.Uri

sealed interface HostAction {
    class SelectCategory(val id: Int) : HostAction
    class UpdateItems(val models: List<MusicItem>) : HostAction {
        constructor(model: MusicItem) : this(listOf(model))
    }

    class ReplaceItems(val models: List<MusicItem>) : HostAction {
        constructor(model: MusicItem) : this(listOf(model))
    }

    object Refresh : HostAction
    class OpenItem(val id: String) : HostAction
    class PlayItem(val model: MusicItem) : HostAction
    class RemoveItem(val model: MusicItem) : HostAction
    class SetItems(val models: List<MusicItem>) : HostAction
    object Back : HostAction
    object Retry : HostAction
    /**
     * OpenUri and ItemAction carry a callback along with their data; as plain classes, their
     * instances compare by reference, not by field values.
     */
    class OpenUri(val uri: Uri, val block: () -> Unit) : HostAction
    class ItemAction(val model: MusicItem, val block: () -> Unit) : HostAction
    class Search(val query:String) : HostAction
}
