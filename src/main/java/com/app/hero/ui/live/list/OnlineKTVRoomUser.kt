/*
 * Holds a room member's avatar and name, parsed from keys a1 and a2; uid is fixed at 0.
 */
package com.app.hero.ui.live.list

import androidx.annotation.Keep
import com.app.hero.model.UidUser
import com.google.gson.annotations.SerializedName

@Keep
data class OnlineKTVRoomUser(
    @SerializedName("a1") override val userAvatar: String = "",
    @SerializedName("a2") override val userName: String = ""
) : UidUser {

    override val uid: Long
        get() = 0L
}
