/*
 * A pair of strings, both empty by default; RoomInfo.tags holds a list of them.
 */
package app.model2

class Label {

    var key = ""

    var value = ""

}
