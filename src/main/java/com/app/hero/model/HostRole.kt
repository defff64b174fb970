/*
 * Two host roles, each carrying the integer code stored in value.
 */
package com.app.hero.model

enum class HostRole(val value: Int) {

    Normal(0),
    Compere(1);
}
