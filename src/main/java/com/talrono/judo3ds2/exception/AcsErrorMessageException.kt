package com.talrono.judo3ds2.exception

/**
 * An error that the SDK reports to the ACS in an EMV Error message, with its fields.
 */
open class AcsErrorMessageException(
    val errorCode: String,
    val errorDescription: String,
    val errorDetail: String? = null
) : Exception(errorDescription)

/**
 * The ACS sent a message that breaks the protocol. The app's receiver hears it as a protocol error.
 */
open class ProtocolErrorException(
    val messageType: String?,
    val messageVersion: String?,
    errorCode: String,
    errorDescription: String,
    errorDetail: String? = null
) : AcsErrorMessageException(errorCode, errorDescription, errorDetail)

/**
 * A CRes field is missing or not valid. EMV treats such a CRes as a protocol error.
 */
class ValidationException(
    errorCode: String,
    errorDescription: String,
    errorDetail: String? = null
) : ProtocolErrorException(CRES_MESSAGE_TYPE, null, errorCode, errorDescription, errorDetail)

/**
 * The CRes could not be decoded or decrypted (EMV error 302).
 */
class IncorrectEncodingException(
    errorCode: String,
    errorDescription: String,
    errorDetail: String? = null
) : ProtocolErrorException(CRES_MESSAGE_TYPE, null, errorCode, errorDescription, errorDetail)

/**
 * The acsCounterAtoS of a CRes is not the one the SDK expects (EMV error 302).
 */
class CounterException(customMessage: String) : ProtocolErrorException(
    CRES_MESSAGE_TYPE, null, "302",
    "Data could not be decrypted by the receiving system due to technical or other reason.", customMessage
)

/**
 * The ACS did not answer in time (EMV error 402, transaction timed out). A runtime error for the app.
 */
class ACSTimeoutException : AcsErrorMessageException("402", "Transaction timed out.", "Timeout expiry reached for the transaction.")

private const val CRES_MESSAGE_TYPE = "CRes"
