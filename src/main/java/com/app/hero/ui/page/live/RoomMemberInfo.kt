/*
 * Holds one live-room member's profile, which Gson fills from JSON whose keys are short codes
 * mapped through @SerializedName. The class implements UserInfo, Labeled and LiveInfoSource, so it
 * serves as the user, label and live-info data in one. Some wire values arrive as strings and are
 * converted by getters in the class body. The figure-show data is built once, on first use, from
 * the constructor properties.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.ApiResponse
import com.app.hero.model.Labeled
import com.app.hero.model.UserInfo
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * 房间成员信息
 * */
data class RoomMemberInfo(
    //私有属性： 对字段在 序列化/反序列化 时，是否赋值&解析
    @Expose(deserialize = false, serialize = false)
     override var userId: String = "0",

    /**
     * a : 头像
     * b : 用户名
     * c : 用户性别
     * d : 等级
     * f1 : 城市
     * f : 省份
     * */
   @SerializedName("b")
     override val userName: String = "",
   @SerializedName("a")
     override val userAvatar: String = "",
   @SerializedName("c")
    val userGender: Int = 0,
   @SerializedName("d")
    val userLevel: Int = 1,
   @SerializedName("g")
   val _attention: Int = 0,//是否关注 0无关注其他有关注
   @SerializedName("fname")
    val family: String? = null,
   @SerializedName("h")
    val description: String = "",

   @SerializedName("headDressType")
    override val decorType: Int? = null,
   @SerializedName("headDress")
    override val decorData: String? = null,
    @SerializedName("ac") override val levelIcon: String = "",
    @SerializedName("ad") val _levelIconW: String = "0",
    @SerializedName("ae") val _levelIconH: String = "0",
   @SerializedName("j")
    val fansCount: Int = 0,//粉丝数
   @SerializedName("at")
    val attentionCount: Int = 0,//关注数
   @SerializedName("f")
    val province: String? = null,//省份
   @SerializedName("f1")
    val city: String? = null,//城市

   @SerializedName("cu")
    val allCarUrl: String? = null,
    val kgId: String = "",
   @SerializedName("ri")
    val intimacyLevel: Int = -1,//亲密度
   @SerializedName("cp")
    val coupling: List<Any> = emptyList(),//情侣
   @SerializedName("rl")
    val relations: List<IntimacyItemL> = emptyList(),//亲密人
   @SerializedName("cl")
    val car: List<Any> = emptyList(),//座驾
   @SerializedName("cr")
    val carPrefix: String? = null,//座驾前缀
   @SerializedName("af")//直播等级
    val userLiveLevel: Int = 1,
   @SerializedName("figureImgUrl")
    override val figureImgUrl: String? = null,
   @SerializedName("fi1")//    static
    override val staticImgUrl: String? = null,
   @SerializedName("fi2")//   dynamic
    override val dynamicImgUrl: String? = null,
   @SerializedName("fi3")
    val _dynamicImgType: String? = null,
   @SerializedName("fi4")
    val _showType: String? = null,

   @SerializedName("fs") override val figureShow: List<FigureShow>? = null,
   @SerializedName("fb") override val figureBackground: List<FigureBackground>? = null,
   @SerializedName("photo")
    val photos: List<String>? = null,
):ApiResponse() , UserInfo, Labeled, LiveInfoSource{

    // 字符串解析为整数，无法解析时为 null
    override val dynamicImgType: Int?
        get() = _dynamicImgType?.toIntOrNull()

    // 字符串解析为整数，无法解析时为 null
    override val showType: Int?
        get() = _showType?.toIntOrNull()

    // Tests for any non-zero value rather than equality with 1, so a code such as 2 still reads as
    // true.
    val hasAttention: Boolean
        get() = _attention != 0

    // Kotlin's default lazy computes the value once, on the first read, and is synchronized, so
    // concurrent readers share that one result. Because it is declared in the class body rather
    // than the constructor, it takes no part in equals, hashCode or toString. A copy() gets its
    // own lazy, which is built again from the copied properties.
    val figureShowInfo by lazy {
        buildFigureShowInfo()
    }
}
