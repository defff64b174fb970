package app.hero.decorate

import com.app.hero.model.Labeled
import kd.c_2

/**
 * Null fields here let DecorateViewState fall back to the decoration's headdress.
 */
data class HeadDressDecor(
    @c_2(value = "a1", alternate = ["a"])
    override val decorType: Int? = null,
    @c_2(value = "a2", alternate = ["b"])
    override val decorData: String? = null,
): Labeled
