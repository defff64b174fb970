/*
 * Gson-mapped headdress label. Each field reads key a1 or a2, and also accepts the alternate key a
 * or b.
 */
package app.hero.decorate

import com.app.hero.model.Labeled
import com.google.gson.annotations.SerializedName

data class HeadDressDecor(
    @SerializedName(value = "a1", alternate = ["a"])
    override val decorType: Int? = null,
    @SerializedName(value = "a2", alternate = ["b"])
    override val decorData: String? = null,
): Labeled
