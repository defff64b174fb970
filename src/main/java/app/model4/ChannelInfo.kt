/*
 * Holds a channel's name, icon, description, paging counters and chapter list.
 */
package app.model4

class ChannelInfo {
    var name = ""
    var iconUrl = ""
    var desc = ""
    var total = 0
    var pageSize = 1
    var index = 0
    val items =  arrayListOf<Chapter>()
}
