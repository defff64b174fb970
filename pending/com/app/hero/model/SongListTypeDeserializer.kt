package com.app.hero.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class SongListTypeDeserializer : JsonDeserializer<SongListTypeWrapper> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): SongListTypeWrapper {
        val jsonObject = json.asJsonObject
        // Unmapped numbers still reach the wrapper as typeInt, so callers can tell them apart from
        // the default type.
        val typeInt = jsonObject.getAsJsonPrimitive("type_int").getAsInt()
        val listType = when (typeInt) {
            1 -> ListType.ListTypeFirst
            2 -> ListType.ListTypeThird
            3 -> ListType.ListTypeFourth
            // Only 11, 12 and 13 read the nested "type" object, as Recommend, ArtistSong or Search
            // lists.
            11, 12, 13 -> {
                val type = if (typeInt == 11) ListType.RecommendListType::class.java
                else if (typeInt == 12)
                    ListType.ArtistSongListType::class.java
                else ListType.SearchListType::class.java
                context.deserialize<ListType>(jsonObject.get("type"), type)
            }

            else -> ListType.HOLDER.defaultType()
        }
        return SongListTypeWrapper(listType, typeInt)
    }
}
