package com.app.hero.model

import app.model6.ImageConfig

interface ItemInfo {
    val count: Int?
    val description: String?
    val flagged: Boolean?
    /** The figure show's kind: 2 when flagged, else 1. */
    val kind2: Int get() = ItemInfoUtils.getKindCode(this)
    val name2: String?
    /** The figure show of this item, or null when it has no image (name2). */
    fun toPayInfo(): ImageConfig? = ItemInfoUtils.toPayInfoOrNull(this)

    object ItemInfoUtils {
        /**
         * Returns null when name2 is null or empty, for example name2 = "" gives null.
         */
        fun toPayInfoOrNull(x: ItemInfo): ImageConfig? {
            val n2 = x.name2
            if (n2.isNullOrEmpty()) {
                return null
            }
            return ImageConfig(
                n2,
                x.description,
                x.count,
                x.kind2
            )
        }

        fun getKindCode(x: ItemInfo): Int {
            // Returns 2 only when flagged is true. Both null and false give 1.
            return if (x.flagged == true) 2 else 1
        }
    }
}
