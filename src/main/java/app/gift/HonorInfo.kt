/*
 * Honor counts and an untyped progress list read from keys a1, a2 and b, with counts defaulting to
 * -1.
 */
package app.gift

import com.app.hero.model.ApiResponse
import com.google.gson.annotations.SerializedName

data class HonorInfo(
    @SerializedName("a1")
    val honorCount: Int = -1,
    @SerializedName("a2")
    val honorDiamond: Int = -1,
    @SerializedName("b")
    val progress: List<Any> = emptyList()
) : ApiResponse()
