/*
 * Wraps one shared Gson instance, built with JsonTypeAdapter registered, that converts JSON text
 * or Gson trees to Kotlin objects and back; the top-level toJson forwards to it.
 */
package com.talrono.judo3ds2.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

object JsonParser {
    var gson: Gson = GsonBuilder().registerTypeAdapterFactory(JsonTypeAdapter()).create()

    /**
     * The anonymous TypeToken subclass keeps T's generic arguments at runtime, so nested types
     * deserialize fully.
     */
    inline fun <reified T : Any> fromJson(json: String): T =
        gson.fromJson<T>(json, object : TypeToken<T>() {}.type)

    inline fun <reified T : Any> fromJson(jsonElement: JsonElement): T =
        gson.fromJson<T>(jsonElement, object : TypeToken<T>() {}.type)

    fun toJson(any: Any): String = gson.toJson(any)

    fun toJson(jsonElement: JsonElement): String = gson.toJson(jsonElement)
}

fun toJson(any: Any): String = JsonParser.toJson(any)
