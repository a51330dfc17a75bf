/*
 * Supplies stateless checks for protocol data and SDK configuration; each either returns normally,
 * often handing back the validated value, or throws. ValidationException carries a numeric code:
 * 201 for absent fields, 202 for an unrecognised critical extension, 203 for bad format, and
 * 301/302 for mismatched values and undecodable data. InvalidInputException reports bad caller
 * input. Version strings are split on dots into major.minor.patch and compared as KotlinVersion
 * objects.
 */
package com.talrono.judo3ds2

import android.graphics.Color
import com.google.common.io.BaseEncoding
import com.talrono.judo3ds2.api.model.RECOGNIZED_MESSAGE_EXTENSIONS
import com.talrono.judo3ds2.exception.IncorrectEncodingException
import com.talrono.judo3ds2.exception.InvalidInputException
import com.talrono.judo3ds2.exception.ValidationException
import java.util.UUID
import org.json.JSONObject

/**
 * Returns the receiver unchanged when it is non-null, so it can be chained; null throws
 * InvalidInputException naming the property.
 */
fun <T : Any> T?.requireNotNull(propertyName: String) =
    this ?: throw InvalidInputException("'$propertyName' is mandatory, but was not provided.")

/**
 * Accepts either the constant name or its toString() text; e.g. a constant FOO whose toString()
 * gives "foo" accepts both "FOO" and "foo".
 */
inline fun <reified T : Enum<T>> validateFormatByEnum(
    value: String?,
    propertyName: String,
) {
    // Runs first so value!! below cannot fail on null; null or empty gives code 201, not 203.
    validateNullOrEmpty(value, propertyName)
    try {
        enumValueOf<T>(value!!)
    } catch (e: Exception) {
        // Fall back to matching the enum's toString() value
        try {
            // first() throws NoSuchElementException when nothing matches, which the catch turns
            // into code 203.
            enumValues<T>().first { it.toString() == value }
        } catch (e: Exception) {
            throw ValidationException(
                "203",
                "$propertyName - is in invalid format",
                FORMAT_ERROR_DESCRIPTION,
            )
        }
    }
}

fun validateNullOrEmpty(
    value: String?,
    propertyName: String,
) {
    if (value.isNullOrEmpty()) {
        throw ValidationException(
            "201",
            "The field $propertyName shall be present",
        )
    }
}

fun <T> validateNullOrEmptyList(
    list: List<T>?,
    propertyName: String,
) {
    if (list.isNullOrEmpty()) {
        throw ValidationException(
            "201",
            "The field $propertyName shall be present",
        )
    }
}

/**
 * Plain string equality, so two nulls pass and null against any string fails; the code and
 * description fall back to 301 and a transaction-ID message.
 */
fun validateIsEqualTo(
    actual: String?,
    value: String?,
    propertyName: String,
    errorCode: String? = null,
    errorDescription: String? = null,
) {
    if (actual != value)
        throw ValidationException(
            errorCode ?: "301",
            "$propertyName received was invalid.",
            errorDescription ?: "Transaction ID received is not valid for the receiving component.",
        )
}

fun validateUUID(value: String?) {
    // Built once and thrown from both the parse-failure path and the mismatch path.
    val uuidInvalidError = ValidationException(
        "203",
        "Invalid UUID",
    )
    try {
        val cleanUuid = UUID.fromString(value).toString()
        // toString() prints lowercase, zero-padded groups, so only the canonical 36-character
        // lowercase form round-trips; e.g. uppercase hex fails. Null makes fromString throw, which
        // the catch also maps to 203.
        if (cleanUuid != value) {
            throw uuidInvalidError
        }
    } catch (e: Exception) {
        throw uuidInvalidError
    }
}

fun validateOptionalString(
    value: String?,
    propertyName: String,
) {
    // Null passes; only a present but empty string fails.
    if (value != null && value.isEmpty()) {
        throw ValidationException(
            "203",
            "The field $propertyName shall be present",
        )
    }
}

fun JSONObject.validateOptionalStringJsonNull(
    propertyName: String,
) {
    // Separates an explicit JSON null from an absent key: an absent key passes, while a null value
    // throws 203.
    if (has(propertyName) && isNull(propertyName)) {
        throw ValidationException(
            "203",
            "The optional field $propertyName shall not be null when present",
            FORMAT_ERROR_DESCRIPTION,
        )
    }
}

fun validateStringWithoutNumbers(
    value: String?,
    propertyName: String,
) {
    // Rejects a string with a digit anywhere; null and empty pass.
    if (value != null && value.matches(".*\\d.*".toRegex())) {
        throw ValidationException(
            "203",
            "$propertyName - is in invalid format",
            FORMAT_ERROR_DESCRIPTION,
        )
    }
}

fun validateStringLength(
    value: String?,
    length: Int,
    propertyName: String,
) {
    // Length counts UTF-16 chars, not bytes; null passes, and a length equal to the limit passes.
    if (value != null && value.length > length) {
        throw ValidationException(
            "203",
            "The field $propertyName length should be less or equal than $length",
        )
    }
}

fun validateMessageExtensionCriticality(
    name: String?,
    isCritical: Boolean?,
) {
    // Fails only when the name is not recognised and the flag is exactly true; null criticality
    // counts as not critical.
    if (!RECOGNIZED_MESSAGE_EXTENSIONS.contains(name) && isCritical == true) {
        throw ValidationException(
            "202",
            "Message extension not recognized",
        )
    }
}

fun <T> validateListSize(
    list: List<T>?,
    maxSize: Int,
    propertyName: String,
) {
    // Null passes, and a size equal to maxSize passes.
    if (list != null && list.size > maxSize) {
        throw ValidationException(
            "203",
            "The field $propertyName size should be less or equal than $maxSize",
        )
    }
}

fun requireNotNullOrEmpty(
    value: String?,
    propertyName: String,
): String {
    // Unlike requireNotNull, this also rejects an empty string, and it smart-casts the result to a
    // non-null String.
    if (value.isNullOrEmpty()) {
        throw InvalidInputException("'$propertyName' is mandatory, but was not provided.")
    } else {
        return value
    }
}

fun String?.validateTenByteString(
    propertyName: String,
): String {
    val myDirectoryServerId = requireNotNullOrEmpty(this, propertyName)
    // toByteArray() uses UTF-8, so bytes are counted: ten ASCII letters pass, but nine ASCII
    // letters plus one two-byte character (11 bytes) fail.
    val byteLength = myDirectoryServerId.toByteArray().size

    if (byteLength != DIRECTORY_SERVER_ID_REQUIRED_BYTE_LENGTH) {
        throw InvalidInputException("$propertyName=$this is not a valid $DIRECTORY_SERVER_ID_REQUIRED_BYTE_LENGTH-byte string.")
    }
    return myDirectoryServerId
}

/**
 * Extension function to String to get a boolean if a String is a least version.
 *
 * @param major Major version number
 * @param minor Minor version number
 *
 * @return Boolean true if String is at least the version major.minor
 */
fun String.isAtLeast(
    major: Int,
    minor: Int,
): Boolean =
    KotlinVersion(getMajor(this), getMinor(this), getPatch(this)).isAtLeast(major, minor)

/**
 * Returns message version or defaults to max sdk version
 *
 * @param messageVersion protocol version
 *
 * @return message version if valid, default is sdk max version
 */
fun validateMessageVersion(messageVersion: String?): String {
    // Built from MAX_SUPPORTED_MESSAGE_VERSION, which needs three dot-separated numbers or every
    // non-null call throws.
    val maxSdkVersion =
        KotlinVersion(
            getMajor(MAX_SUPPORTED_MESSAGE_VERSION),
            getMinor(MAX_SUPPORTED_MESSAGE_VERSION),
            getPatch(MAX_SUPPORTED_MESSAGE_VERSION),
        )
    // Null yields the maximum version; an accepted version is returned unchanged.
    return messageVersion?.let {
        // Throws when the requested version is above the maximum: "2.1.0" passes against 2.2.0,
        // while "2.3.0" throws. A version with fewer than three parts hits the format error first.
        if (!maxSdkVersion.isAtLeast(
                getMajor(it),
                getMinor(it),
                getPatch(it),
            )
        ) {
            throw InvalidInputException("The $it protocol version is unsupported.")
        }
        it
    }
        ?: MAX_SUPPORTED_MESSAGE_VERSION
}

fun validateHexColorCode(hexColorCode: String?): String? {
    return try {
        hexColorCode?.let {
            // Called only for its exception: the parsed int is discarded and the original string
            // is returned, while null returns null.
            Color.parseColor(hexColorCode)
            hexColorCode
        }
    } catch (exception: IllegalArgumentException) {
        throw InvalidInputException(
            "‘hexColorCode’ should be provided in Hex Format (e.g. #999999).",
            exception,
        )
    }
}

fun validatePositiveNumber(
    number: Int?,
    propertyName: String,
): Int? {
    return number?.let {
        // Zero is rejected here; the non-negative variant below accepts it.
        if (it <= 0) {
            throw InvalidInputException("$propertyName should be a positive value.")
        } else {
            it
        }
    }
}

fun validateNonNegativeNumber(
    number: Int?,
    propertyName: String,
): Int? {
    return number?.let {
        if (it < 0) {
            throw InvalidInputException("$propertyName should be a non-negative value.")
        } else {
            it
        }
    }
}

fun validateChallengeTimeOut(timeOut: Int): Int {
    // The boundary value itself, 5 minutes, is accepted.
    if (timeOut < MINIMUM_TIME_OUT_IN_MINUTES) {
        throw InvalidInputException("Invalid time out value. Minimum time out should be $MINIMUM_TIME_OUT_IN_MINUTES minutes.")
    }
    return timeOut
}

fun validateACSHTML(
    value: String,
    propertyName: String,
) {
    // Uses the padded encoding, which accepts trailing '=' padding; the default unpadded form
    // rejects it.
    if (!isValidBase64URLEncodedString(value, false)) {
        throw ValidationException(
            "203",
            "$propertyName - is in invalid format",
            FORMAT_ERROR_DESCRIPTION,
        )
    }
}

private fun isValidBase64URLEncodedString(
    value: String,
    omitPadding: Boolean = true
): Boolean {
    val base64UrlEncoding = BaseEncoding.base64Url()
    return if (omitPadding) {
        base64UrlEncoding.omitPadding().canDecode(value)
    } else {
        base64UrlEncoding.canDecode(value)
    }
}

fun validateJSONBase64URLEncodedString(
    value: String,
    propertyName: String,
) {
    if (!isValidBase64URLEncodedString(value)) {
        // Fails with code 302 as an IncorrectEncodingException rather than a 203 format error.
        throw IncorrectEncodingException(
            "302",
            "Property $propertyName could not be decrypted by the receiving system due to technical or other reason",
            "Unable to decrypt message",
        )
    }
}

private fun getMajor(messageVersion: String): Int = getNumberFromMessageVersionAtPosition(messageVersion, 0)

private fun getMinor(messageVersion: String): Int = getNumberFromMessageVersionAtPosition(messageVersion, 1)

private fun getPatch(messageVersion: String): Int = getNumberFromMessageVersionAtPosition(messageVersion, 2)

private fun getNumberFromMessageVersionAtPosition(
    messageVersion: String,
    position: Int,
): Int {
    try {
        return messageVersion.split(".")[position].toInt()
    } catch (e: Exception) {
        throw InvalidInputException("The $messageVersion protocol version is wrongly formatted.")
    }
}

const val FORMAT_ERROR_DESCRIPTION: String =
    "Data element not in the required format or value is invalid as defined in Table A.1"

/**
 * Checked against the UTF-8 byte count in validateTenByteString.
 */
const val DIRECTORY_SERVER_ID_REQUIRED_BYTE_LENGTH: Int = 10

const val MINIMUM_TIME_OUT_IN_MINUTES: Int = 5

const val MAX_SUPPORTED_MESSAGE_VERSION: String = "2.2.0"
