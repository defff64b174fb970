package app.hero.decorate

import com.app.hero.model.ApiResponse
import com.google.gson.annotations.SerializedName

/**
a	object	头饰数据
c	string	等级图标
 */
data class UserDecorate(
    @SerializedName("a")
    val headDress: HeadDressDecor? = null,
    @SerializedName("b")
    val stageBgAnimId: Int? = null,
    @SerializedName("c")
    val levelIcon: String? = null,
) : ApiResponse()
