/*
 * Room menu entry read from keys t, u and i; toString prints it as MenuItem.
 */
package com.app.hero.ui.page.live

import com.google.gson.annotations.SerializedName

data class RoomMenuItem(@SerializedName("t") val title: String = "", @SerializedName("u") val cmd: String = "", @SerializedName("i") val icon: String = "") {
    override fun toString(): String {
        return "MenuItem(title=$title, cmd=$cmd, icon=$icon)"
    }
}
