package app.hero.decorate

import app.hero.decorate.RoomDecorateRepository.RoomDecorateBgWithId
import com.app.hero.model.ApiResponse
import com.google.gson.annotations.SerializedName

/**c	data	房间装扮背景数组	Object[]
 */
data class RoomDecorateBgList(
    @SerializedName("a")
    val prefix: String? = null,
    @SerializedName("c")
    val list: List<RoomDecorateBgWithId> = emptyList(),
): ApiResponse()
