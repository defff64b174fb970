/*
 * Contract for anything exposing a single Long timestamp.
 */
package com.app.hero.model

interface TimestampProvider {

    val timestamp: Long
}
