package app.hero.decorate

import com.app.hero.model.ApiResponse
import kd.c_2

/**c	data	房间装扮背景数组	Object[]
 */
data class RoomDecorateBgList(
    @c_2("a")
    val prefix: String? = null,
    @c_2("c")
    val list: List<RoomDecorateBgWithId> = emptyList(),
): ApiResponse()
