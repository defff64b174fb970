/*
 * NamedItem read from the JSON fields "c" and "aurl", whose name is its id; equality and hash use
 * both values.
 */
package com.app.hero.model

import com.google.gson.annotations.SerializedName

class SVGACar(
    @SerializedName("c")
    private val id: String = "0",
    @SerializedName("aurl")
    val data: String = ""
) : NamedItem {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        when (other) {
            is SVGACar -> {
                return id == other.id && data == other.data
            }

            else -> return false
        }
    }

    override fun hashCode(): Int {
        // Combines id hash times 31 plus data hash, matching equals on both values.
        return id.hashCode() * 31 + data.hashCode()
    }

    override fun toString(): String {
        return "SVGACar(id=$id, data=$data)"
    }

    override val name: String get() {
        return id
    }
}
