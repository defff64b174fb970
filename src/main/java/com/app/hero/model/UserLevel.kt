/*
 * User levels by integer code, with -1 meaning Unknown.
 */
package com.app.hero.model

enum class UserLevel(val value: Int) {

    Unknown(-1),
    Normal(0),
    Honor(1),
    VIP(2)
}
