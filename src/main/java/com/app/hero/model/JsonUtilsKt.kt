/*
 * Builds one shared Gson on first use, with exclusion strategies, an enum adapter factory and a
 * NamedItem deserializer, and wraps it in extension functions for reading and writing JSON. The
 * readers assert a non-null result, so a JSON null throws; toJsonSafely logs the failure and
 * returns null instead.
 */
@file:JvmName("JsonUtilsKt")

package com.app.hero.model

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import java.io.Reader
import logging.AppLogger
import org.json.JSONObject

val GSON: Gson by lazy {
    GsonBuilder()
        .addSerializationExclusionStrategy(ExposeStrategy(true))
        .addDeserializationExclusionStrategy(ExposeStrategy(false))
        .registerTypeAdapterFactory(EnumAdapterFactory())
        .registerTypeAdapter(NamedItem::class.java, CarDeserializer())
        .create()
}

/**
 * Reparses the element's JSON text; an array or primitive is not an object, so JSONObject throws
 * and null is returned.
 */
fun JsonElement.toJsonObjectOrNull(): JSONObject? {
    return try {
        JSONObject(toString())
    } catch (e: Exception) {
        AppLogger.d(e, "runOrNull ".plus("runOrNull"))
        null
    }
}

fun <T> Reader.fromJsonReader(clazz: Class<T>): T {
    return GSON.fromJson(this, clazz)!!
}

fun <T> String.fromJsonString(clazz: Class<T>): T {
    return GSON.fromJson(this, clazz)!!
}

fun <T : Any> T.toJsonString(): String {
    return GSON.toJson(this)
}

fun <T : Any> T.toJsonSafely(): String? {
    return runCatching {
        toJsonString()
    }.onFailure {
        AppLogger.d(it, "toJsonSafely")
    }.getOrNull()
}

fun <T : Any> T.toJsonTree(): JsonElement {
    return GSON.toJsonTree(this)
}
