/*
 * Holds mutable room fields with defaults: flags false, references null, strings empty, an empty
 * list and startTime -1.
 */
package com.app.hero.ui.live.complement

class LiveRoomInfo {
    var isEnabled = false
    var owner: ComplementCardInfo? = null
    var config: ComplementInfo? = null
    var isSelected = false
    var title: String = ""
    var subtitle: String = ""
    var coverUrl: String = ""
    var description: String = ""
    var items: List<TaskItem> = ArrayList<TaskItem>()
    var label: String = ""
    var startTime: Long = -1L
}
