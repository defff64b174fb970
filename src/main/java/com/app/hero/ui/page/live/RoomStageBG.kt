package com.app.hero.ui.page.live

import com.app.hero.model.VersionedSource
import common.AppConfig
import com.google.gson.annotations.SerializedName as c_2

data class RoomStageBG(
    @c_2("a")
    val id: Int = 0,
    @c_2("b")
    override val version: Int = 0,
    @c_2("c")
    override val url: String = "",
    @c_2("d")
    val type: Int = 0,

    @c_2("e")
    val _blurEdge: Int = 0,
    @c_2("f")
    val _largeSize: Int = 0,
    @c_2("g")
    val _stageBgType: Int? = 0,
    @c_2("h")
    val _stageBgTheme: Int? = 0,
) : VersionedSource {
    /**
     * Only exactly 1 counts as true; 0, 2 or any other value reads as false.
     */
    fun hasBlurEdge(): Boolean {
        return 1 == _blurEdge
    }

    fun hasLargeSize(): Boolean {
        return 1 == _largeSize
    }

    /**
     * A null theme or type reads as 0, matching the default.
     */
    fun getStageBgTheme(): Int {
        return _stageBgTheme ?: 0
    }

    fun getStageBgType(): Int {
        return _stageBgType ?: 0
    }

    override val key: String
        get() = AppConfig.keyFor(id)


}
