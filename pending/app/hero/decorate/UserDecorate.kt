package app.hero.decorate

import com.app.hero.model.ApiResponse
import kd.c_2

/**
a	object	头饰数据
c	string	等级图标
 */
data class UserDecorate(
    @c_2("a")
    val headDress: HeadDressDecor? = null,
    @c_2("b")
    val stageBgAnimId: Int? = null,
    @c_2("c")
    val levelIcon: String? = null,
) : ApiResponse()
