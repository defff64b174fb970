/*
 * Gson model pairing a ListType with an integer code, compared by value.
 */
package com.app.hero.model

import com.google.gson.annotations.SerializedName

class SongListTypeWrapper(
    @SerializedName("type")
    private val type: ListType,
    @SerializedName("type_int")
    private val typeInt: Int,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SongListTypeWrapper) return false
        // This relies on ListType equality: the object kinds match as singletons, while two
        // separate RecommendListType instances never match.
        if (type != other.type) return false
        if (typeInt != other.typeInt) return false
        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        // The hash mixes the same two fields that equals compares.
        result = 31 * result + typeInt
        return result
    }

    override fun toString(): String {
        return "SongListTypeWrapper(type=$type, typeInt=$typeInt)"
    }
}
