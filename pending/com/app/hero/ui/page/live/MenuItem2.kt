package com.app.hero.ui.page.live

/**
 * Every field defaults to an empty string, so a missing value never yields null.
 */
data class MenuItem2(@kd.c_2("t") val title: String = "", @kd.c_2("u") val cmd: String = "", @kd.c_2("i") val icon: String = "") {
    override fun toString(): String {
        return "MenuItem(title=$title, cmd=$cmd, icon=$icon)"
    }
}
