package com.app.hero.model

/**
 * A headdress decoration: its data and its type, what implementers override. The other members
 * default to them.
 */
interface Labeled {
    val decorData: String?
    val decorType: Int?

    /** decorData under the name the helper reads. */
    val text: String? get() = decorData
    val name3: String? get() = decorData
    val status: Int? get() = decorType

    object LabeledHelper {
        @JvmStatic
        fun resolveText(labeled: Labeled): String? {
            val status: Int? = labeled.status
            // The text is hidden only when status is exactly 1. A null status or any other value
            // returns the text.
            if (status == null || status != 1) {
                return labeled.text
            }
            return null
        }
    }
}
