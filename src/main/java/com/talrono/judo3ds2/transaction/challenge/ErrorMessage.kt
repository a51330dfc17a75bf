package com.talrono.judo3ds2.transaction.challenge

import com.talrono.judo3ds2.api.model.AcsErrorMessage
import com.talrono.judo3ds2.exception.ProtocolErrorException

/**
 * The EMV error behind a protocol error.
 *
 * @property transactionID The ACS transaction ID of an Error message the ACS sent, or null when
 * the SDK found the error.
 */
data class ErrorMessage(
    val transactionID: String?,
    val errorCode: String,
    val errorDescription: String,
    val errorDetails: String?
) {
    constructor(exception: ProtocolErrorException) :
        this(null, exception.errorCode, exception.errorDescription, exception.errorDetail)

    constructor(acsErrorMessage: AcsErrorMessage) : this(
        acsErrorMessage.acsTransID,
        acsErrorMessage.errorCode,
        acsErrorMessage.errorDescription,
        acsErrorMessage.errorDetail
    )
}
