package com.talrono.judo3ds2.api.model

import android.os.Parcelable
import com.google.gson.JsonObject
import com.talrono.judo3ds2.validateMessageExtensionCriticality
import com.talrono.judo3ds2.validateStringLength
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler

/**
 * Parcelable message extension, with its data held as a Gson [JsonObject]
 *
 * @property name Name of the MessageExtension
 * @property id Identification of the MessageExtension
 * @property criticalityIndicator a flag indicating if the MessageExtension is critical or not
 * @property data MessageExtension data
 */
@Parcelize
data class MessageExtension(
    val name: String?,
    val id: String?,
    val criticalityIndicator: Boolean?,
    @TypeParceler<JsonObject?, JsonObjectParceler> val data: JsonObject?
) : Parcelable {

    /**
     * Validates input. Throws [InvalidInputException] for invalid values.
     */
    fun validate() {
        // The length checks run before the criticality check, so an overlong field is rejected
        // before the name and flag are compared.
        validateStringLength(name, NAME_MAX_LENGTH, "name")
        validateStringLength(id, ID_MAX_LENGTH, "id")
        // A null flag is measured as the text "null". The longest possible text, "false", is
        // exactly 5 characters.
        validateStringLength(
            criticalityIndicator.toString(),
            CRITICALITY_INDICATOR_MAX_LENGTH,
            "criticalityIndicator"
        )
        // A null object is measured as "null". Otherwise the limit applies to Gson's JSON text of
        // the object, not to its field count.
        validateStringLength(data.toString(), DATA_MAX_LENGTH, "data")
        validateMessageExtensionCriticality(name, criticalityIndicator)
    }
}

const val NAME_MAX_LENGTH = 64

const val ID_MAX_LENGTH = 64

/**
 * Five characters is the length of "false", the longest text a Boolean flag can produce.
 */
const val CRITICALITY_INDICATOR_MAX_LENGTH = 5

const val DATA_MAX_LENGTH = 8070

/**
 * Message extension names recognized by the SDK
 */
val RECOGNIZED_MESSAGE_EXTENSIONS = listOf("EXT1", "EXT2")
