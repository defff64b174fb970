/*
 * Plain holder for one gift's amount, name, icon and label; RoomInfo keeps a list of these.
 */
package app.model2

class Gift {

    var amount = 0

    var name: String = ""

    var iconUrl: String = ""

    var label: String = ""

}
