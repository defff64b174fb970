/*
 * Holds a room stage background parsed by Gson from one-letter JSON keys, exposed as a
 * VersionedSource. Getters turn the raw integer flags into booleans and non-null ints, and the
 * cache key depends only on id.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.VersionedSource
import app.crypto.AppConfig
import com.google.gson.annotations.SerializedName

data class RoomStageBG(
    @SerializedName("a")
    val id: Int = 0,
    @SerializedName("b")
    override val version: Int = 0,
    @SerializedName("c")
    override val url: String = "",
    @SerializedName("d")
    val type: Int = 0,

    @SerializedName("e")
    val _blurEdge: Int = 0,
    @SerializedName("f")
    val _largeSize: Int = 0,
    @SerializedName("g")
    val _stageBgType: Int? = 0,
    @SerializedName("h")
    val _stageBgTheme: Int? = 0,
) : VersionedSource {
    /**
     * Only 1 counts as true, so a flag of 0 or 2 gives false.
     */
    fun hasBlurEdge(): Boolean {
        return 1 == _blurEdge
    }

    fun hasLargeSize(): Boolean {
        return 1 == _largeSize
    }

    /**
     * An explicit JSON null can override the default, so null is read as 0.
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

/**
 * One cache key per stage background id, such as "Key_Room_Stage_BG#7".
 */
private fun AppConfig.keyFor(id: Int): String =
    "Key_Room_Stage_BG#$id"
