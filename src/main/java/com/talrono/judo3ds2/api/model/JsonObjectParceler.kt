/*
 * Lets Parcelize store a nullable Gson JsonObject as its JSON string.
 */
package com.talrono.judo3ds2.api.model

import android.os.Parcel

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import kotlinx.parcelize.Parceler

object JsonObjectParceler: Parceler<JsonObject?> {
    /**
     * A null string reads back as null; non-null text must parse to an object or asJsonObject
     * throws.
     */
    override fun create(parcel: Parcel): JsonObject? {
        return parcel.readString()?.let {
            JsonParser.parseString(it).asJsonObject
        }
    }

    override fun JsonObject?.write(parcel: Parcel, flags: Int) {
        parcel.writeString(this?.toString())
    }
}
