/*
 * Maps a room member's JSON fields onto the ExtendedSong interface, so room users can be handled
 * like other ExtendedSong items. Gson fills the annotated properties, and the getters below
 * re-expose them under the interface's generic names. Equality and hashing both go through userId.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.ExtendedSong
import com.google.gson.annotations.SerializedName
import kotlin.jvm.Transient

data class RoomUser(
    @Transient override val uid: Long = 0,
    @SerializedName("nickName") override val userName: String = "",
    @SerializedName("iconUrl") override val userAvatar: String = "",
    @SerializedName("userSex") val userGender: Int = 0,
    @SerializedName("userLiveLv") val userLevel: Int = 1,
    @SerializedName("platform") val platform: Int? = null,
    @SerializedName("version") val version: String? = null,
    @SerializedName(value = "headDress") val decor: String? = null,
    @SerializedName(value = "headDressType") override val decorType: Int? = null,
    @SerializedName(value = "headDressUrl") override val decorData: String? = null,
    @SerializedName(value = "currUserCarImgUrl") val carUrl: String? = null,
    @SerializedName(value = "currUserCarName") val carName: String? = null,
    @SerializedName(value = "currUserCarId") val carId: String? = null,
    @SerializedName(value = "currUserDrivingCarId") val drivingCarId: String? = null,
    @SerializedName(value = "stageBgAnimId") val stageBgAnimId: Int = 0,
    @SerializedName(value = "hostMicStageBgAnimId") val hostMicStageBgAnimId: Int = 0
) : ExtendedSong {
    // The generic names of ExtendedSong read these fields (the order in which
    // LiveRoomUserRepository's toRoomUser hands them over).
    override val rank: Int get() = userGender
    override val level2: Int get() = userLevel
    override val name3: String? get() = decor
    override val subtitle: String? get() = carUrl
    override val hint: String? get() = carName
    override val label: String? get() = carId
    override val title3: String? get() = drivingCarId
    override val firstCount: Int get() = stageBgAnimId
    override val secondCount: Int get() = hostMicStageBgAnimId

    override val isEnabled: Boolean get() = ExtendedSong.ExtendedSongDefaults.isDefaultHidden(this)

    override val userId: String
        get() = super.userId

    /**
     * Any ExtendedSong with the same userId counts as equal, not only another RoomUser. Otherwise
     * the check falls back to super.equals, which is object identity.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        val another = (other as? ExtendedSong)?.userId
        return userId == another || super.equals(other)
    }

    /**
     * Hashing only userId keeps objects that equals treats as the same in one bucket.
     */
    override fun hashCode(): Int {
        return userId.hashCode()
    }
}
