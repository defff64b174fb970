/*
 * Honor-giving response from keys a, b and c, holding a message and nullable new diamond and honor
 * counts.
 */
package app.gift

import com.app.hero.model.ApiResponse
import com.google.gson.annotations.SerializedName

data class GiveHonorResult(
    @SerializedName("b")
    val diamondCount: Long? = null,
    @SerializedName("c")
    val honorCount: Int? = null,
    @SerializedName("a")
    override val message: String = "",
) : ApiResponse() {
    /**
     * Always false, independent of the fields.
     */
    override val isValid: Boolean
        get() = false
}
