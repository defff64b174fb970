/*
 * Lets Gson choose the concrete NamedItem subtype from the string field "x", then hands the whole
 * object back to the context to parse as that subtype.
 */
package com.app.hero.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

internal class CarDeserializer : JsonDeserializer<NamedItem> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): NamedItem {
        val jsonObject = json.asJsonObject
        // A missing "x" makes get return null, and asString then throws; a numeric 3 still reads
        // as the string "3".
        val dataType = jsonObject.get("x").asString
        val car: NamedItem = if (dataType == "3")
            context.deserialize<SVGACar>(json, SVGACar::class.java)
        else if (dataType == "2")
            context.deserialize<FirCar>(json, FirCar::class.java)
        else
            context.deserialize<ParticleCar>(json, ParticleCar::class.java)
        return car
    }
}
