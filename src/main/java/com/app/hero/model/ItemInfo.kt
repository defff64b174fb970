package com.app.hero.model

import app.model6.ImageConfig

interface ItemInfo {
    val count: Int?
    val description: String?
    val flagged: Boolean?
    val kind2: Int
    val name2: String?
    fun toPayInfo(): ImageConfig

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
