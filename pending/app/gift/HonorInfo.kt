package app.gift

import com.app.hero.model.ApiResponse
import kd.c_2

/**
 * Counts default to -1, so an absent count differs from zero.
 */
data class HonorInfo(
    @c_2("a1")
    val honorCount: Int = -1,
    @c_2("a2")
    val honorDiamond: Int = -1,
    @c_2("b")
    val progress: List<Any> = emptyList()
) : ApiResponse()
