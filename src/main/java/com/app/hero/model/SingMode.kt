/*
 * Singing modes, each keyed by the integer stored in value.
 */
package com.app.hero.model

enum class SingMode(val value: Int) {
    Normal(0),      //普唱
    Chorus(1);      //合唱

}
