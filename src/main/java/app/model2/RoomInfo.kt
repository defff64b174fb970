/*
 * Mutable holder for a room's counters, text fields, gifts and key-value tags, all starting at
 * zero or empty.
 */
package app.model2

class RoomInfo {

    var level = 0

    var count = 0

    var total = 0

    var rank = 0

    var author = ""

    var title = ""

    var description = ""

    var name = ""

    val gifts = ArrayList<Gift>()


    val tags = ArrayList<Label>()

    var summary: String = ""


}
