/*
 * Gson exclusion strategy that applies @Expose flags for one direction, chosen by the serialize
 * constructor argument.
 */
package com.app.hero.model

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.annotations.Expose

internal class ExposeStrategy(private val serialize: Boolean) : ExclusionStrategy {

    override fun shouldSkipField(f: FieldAttributes): Boolean {
        val expose = f.getAnnotation(Expose::class.java)
        // Unannotated fields are never skipped; e.g. @Expose(serialize = false) is skipped only
        // when serialize is true.
        return (expose != null) &&
                (serialize && !expose.serialize
                        || !serialize && !expose.deserialize)
    }

    override fun shouldSkipClass(clazz: Class<*>): Boolean {
        return false
    }
}
