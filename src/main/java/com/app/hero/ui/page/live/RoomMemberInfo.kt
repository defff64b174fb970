package com.app.hero.ui.page.live

import com.app.hero.model.ApiResponse
import com.app.hero.model.Labeled
import com.app.hero.model.UserInfo
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName as c_2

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
   @c_2("b")
     override val userName: String = "",
   @c_2("a")
     override val userAvatar: String = "",
   @c_2("c")
    val userGender: Int = 0,
   @c_2("d")
    val userLevel: Int = 1,
   @c_2("g")
   val _attention: Int = 0,//是否关注 0无关注其他有关注
   @c_2("fname")
    val family: String? = null,
   @c_2("h")
    val description: String = "",

   @c_2("headDressType")
    override val decorType: Int? = null,
   @c_2("headDress")
    override val decorData: String? = null,
    @c_2("ac") override val levelIcon: String = "",
    @c_2("ad") val _levelIconW: String = "0",
    @c_2("ae") val _levelIconH: String = "0",
   @c_2("j")
    val fansCount: Int = 0,//粉丝数
   @c_2("at")
    val attentionCount: Int = 0,//关注数
   @c_2("f")
    val province: String? = null,//省份
   @c_2("f1")
    val city: String? = null,//城市

   @c_2("cu")
    val allCarUrl: String? = null,
    val kgId: String = "",
   @c_2("ri")
    val intimacyLevel: Int = -1,//亲密度
   @c_2("cp")
    val coupling: List<Any> = emptyList(),//情侣
   @c_2("rl")
    val relations: List<IntimacyItemL> = emptyList(),//亲密人
   @c_2("cl")
    val car: List<Any> = emptyList(),//座驾
   @c_2("cr")
    val carPrefix: String? = null,//座驾前缀
   @c_2("af")//直播等级
    val userLiveLevel: Int = 1,
   @c_2("figureImgUrl")
    override val figureImgUrl: String? = null,
   @c_2("fi1")//    static
    override val staticImgUrl: String? = null,
   @c_2("fi2")//   dynamic
    override val dynamicImgUrl: String? = null,
   @c_2("fi3")
    val _dynamicImgType: String? = null,
   @c_2("fi4")
    val _showType: String? = null,

   @c_2("fs") override val figureShow: List<FigureShow>? = null,
   @c_2("fb") override val figureBackground: List<FigureBackground>? = null,
   @c_2("photo")
    val photos: List<String>? = null,
):ApiResponse() , UserInfo, Labeled, LiveInfoSource{

    // 字符串解析为整数，无法解析时为 null
    override val dynamicImgType: Int?
        get() = _dynamicImgType?.toIntOrNull()

    // 字符串解析为整数，无法解析时为 null
    override val showType: Int?
        get() = _showType?.toIntOrNull()

    // The server sends "g" as a number. Zero means not followed, and any other value, even a
    // negative one, counts as followed.
    val hasAttention: Boolean
        get() = _attention != 0

    // Built only on first read and then cached, so later reads return that same result. Since it
    // is declared in the body, not the constructor, it is left out of equals, hashCode and
    // toString, and a copy() builds its own value on first read.
    val figureShowInfo by lazy {
        buildFigureShowInfo()
    }
}
