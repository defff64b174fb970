package com.app.hero.ui.page.live.utils

import com.app.hero.model.ExtendedSong
import com.google.gson.annotations.SerializedName
import kotlin.jvm.Transient

/**
 * Gson skips transient fields, so uid never comes from or goes to JSON.
 */
data class RoomUser(
    @Transient override val uid: Long = 0,
    @SerializedName("nickName") override val userName: String = "",
    @SerializedName("iconUrl") override val userAvatar: String = "",
    @SerializedName("userSex") override val userGender: Int = 0,
    @SerializedName("userLiveLv") override val userLevel: Int = 1,
    @SerializedName("platform") val platform: Int? = null,
    @SerializedName("version") val version: String? = null,
    @SerializedName(value = "headDress") override val decor: String? = null,
    @SerializedName(value = "headDressType") override val decorType: Int? = null,
    @SerializedName(value = "headDressUrl") override val decorData: String? = null,
    @SerializedName(value = "currUserCarImgUrl") override val carUrl: String? = null,
    @SerializedName(value = "currUserCarName") override val carName: String? = null,
    @SerializedName(value = "currUserCarId") override val carId: String? = null,
    @SerializedName(value = "currUserDrivingCarId") override val drivingCarId: String? = null,
    @SerializedName(value = "stageBgAnimId") override val stageBgAnimId: Int = 0,
    @SerializedName(value = "hostMicStageBgAnimId") override val hostMicStageBgAnimId: Int = 0
) : ExtendedSong {
    override val isEnabled: Boolean get() = super.isEnabled

    override fun getUserId(): String {
        return super.getUserId()
    }

    /**
     * Users match by user id alone, falling back to inherited equality; any ExtendedSong with the
     * same id counts as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        val another = (other as? ExtendedSong)?.getUserId()
        return getUserId() == another || super.equals(other)
    }

    /**
     * Hashes the id only, matching equals, so sets and map keys dedupe users by id.
     */
    override fun hashCode(): Int {
        return getUserId().hashCode()
    }
}
