/*
 * Maps a Gson-parsed gift tab onto the TabItem interface.
 */
package com.app.hero.ui.page.live.gift

import androidx.annotation.Keep
import app.gift.TabItem
import com.google.gson.annotations.SerializedName

@Keep
data class RemoteGiftCategory(
    @SerializedName("e1") override val title: String = "",
    @SerializedName("e2") private val _ids: String = "",
    @SerializedName("e3") override val index: Int = 0,
) : TabItem {
    /**
     * Pieces that aren't integers are dropped, so "3|x|7" yields [3, 7] and an empty string yields
     * an empty list.
     */
    override val ids: List<Int>
        get() = _ids.split('|').mapNotNull { it.toIntOrNull() }

}
