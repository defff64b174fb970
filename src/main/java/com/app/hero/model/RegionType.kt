/*
 * Region codes 0 to 2; fromValue returns ChineseMainland for any unknown code, such as 5.
 */
package com.app.hero.model

enum class RegionType(val value: Int) {
    ChineseMainland(0),
    Overseas(1),
    None(2);

    companion object {
        fun fromValue(value: Int): RegionType {
            entries.forEach { it ->
                if (it.value == value) {
                    return it
                }
            }
            return ChineseMainland
        }
    }
}
