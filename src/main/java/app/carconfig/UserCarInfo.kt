/*
 * Holds a user's car details parsed from a response, mapping short JSON keys to fields and serving
 * as UserInfo.
 */
package app.carconfig

import com.app.hero.model.ApiResponse
import com.app.hero.model.UserInfo
import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin generates a no-arg constructor and Gson keeps these
 * defaults for keys missing from the JSON.
 */
data class UserCarInfo(
    /** 用户 ID。 */
    @SerializedName("id")
    override val userId: String = "0",

    /** 显示昵称。 */
    @SerializedName("n")
    override val userName: String = "",

    /** 等级图标。 */
    @SerializedName("i")
    val levelIcon: String = "",

    /** 等级图标的宽度。 */
    @SerializedName("iw")
    val levelIconW: Int = 0,

    /** 等级图标的高度。 */
    @SerializedName("ih")
    val levelIconH: Int = 0,

    @SerializedName("dc")
    val carUserNum: Int = 0,

    /** 当前坐骑的 ID。 */
    @SerializedName("cc")
    val currCarId: String = "0",

    @SerializedName("r")
    val prefix: String? = null,

    @SerializedName("dl")
    val list: List<Any> = emptyList(),
) : ApiResponse(), UserInfo {

    /** 坐骑信息不带头像，始终为空字符串。 */
    override val userAvatar: String
        get() = ""
}
