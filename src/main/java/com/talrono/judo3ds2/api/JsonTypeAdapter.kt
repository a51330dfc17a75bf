package com.talrono.judo3ds2.api

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier

/**
 * Gson builds the SDK's Kotlin classes without running their constructors, so a field that the
 * JSON leaves out stays null even where Kotlin declares it non-null (a text CRes carries no
 * acsHTML, and only the final CRes carries transStatus). Such a null fails far from the parser,
 * or when the CRes is read back from a Parcel. For the SDK's own classes this factory runs the
 * primary constructor on what Gson read, as Kotlin would: each non-null String that the JSON left
 * out becomes "", which the validation then reports as a missing field. Writing is left to Gson.
 */
class JsonTypeAdapter : TypeAdapterFactory {

    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val rawType = type.rawType
        if (!rawType.name.startsWith(SDK_PACKAGE) || rawType.isEnum || rawType.isInterface) return null

        val fields = rawType.declaredFields.filterNot { Modifier.isStatic(it.modifiers) }
        // The primary constructor of a Kotlin class takes its properties in declaration order.
        val constructor = rawType.declaredConstructors.firstOrNull {
            !it.isSynthetic && it.parameterTypes.toList() == fields.map(Field::getType)
        } ?: return null
        constructor.isAccessible = true
        fields.forEach { it.isAccessible = true }

        val delegate = gson.getDelegateAdapter(this, type)
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T) = delegate.write(out, value)

            override fun read(reader: JsonReader): T? = delegate.read(reader)?.also { fillMissingStrings(it, constructor, fields) }
        }
    }

    private fun fillMissingStrings(value: Any, constructor: Constructor<*>, fields: List<Field>) {
        repeat(fields.size) {
            val nullParameter = try {
                constructor.newInstance(*fields.map { it.get(value) }.toTypedArray())
                return
            } catch (exception: InvocationTargetException) {
                // Kotlin names the non-null parameter that got null: "..., parameter acsHTML".
                (exception.cause as? NullPointerException)?.message?.substringAfterLast("parameter ", "")
            }
            val field = fields.find { it.name == nullParameter && it.type == String::class.java } ?: return
            field.set(value, "")
        }
    }

    private companion object {
        const val SDK_PACKAGE = "com.talrono.judo3ds2."
    }
}
