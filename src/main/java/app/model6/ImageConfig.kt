/*
 * Serializable image settings; the secondary constructor turns null fields into defaults: an empty
 * dynamic URL, dynamic type 0 and show type 1.
 */
package app.model6

import java.io.Serializable

class ImageConfig(
    val imageUrl: String,
    val dynamicImgUrl: String,
    val dynamicImgType: Int,
    val showType: Int
) : Serializable {

    constructor(
        imageUrl: String,
        dynamicImgUrl: String?,
        dynamicImgType: Int?,
        showType: Int?
    ) : this(
        imageUrl,
        dynamicImgUrl ?: "",
        dynamicImgType ?: 0,
        showType ?: 1
    )
}
