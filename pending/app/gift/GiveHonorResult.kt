package app.gift

import com.app.hero.model.ApiResponse
import kd.c_2

data class GiveHonorResult(
    @c_2("b")
    val diamondCount: Long? = null,
    @c_2("c")
    val honorCount: Int? = null,
    @c_2("a")
    override val message: String = "",
) : ApiResponse() {
    /**
     * Always reports invalid; counts stay null when the response omits them.
     */
    override val isValid: Boolean
        get() = false
}
