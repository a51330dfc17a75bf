/*
 * Models the EMV Error message and builds one for the current challenge by joining an error's
 * fields with the challenge's IDs and message version; errorComponent and messageType keep their
 * defaults unless set.
 */
package com.talrono.judo3ds2.api.model

import com.talrono.judo3ds2.exception.AcsErrorMessageException
import com.talrono.judo3ds2.ui.challenge.model.ChallengeExtra

/**
 * The EMV Error message, sent by the SDK to the ACS or received from it.
 */
data class AcsErrorMessage(
    val errorCode: String,
    val errorDescription: String,
    val errorDetail: String?,
    val messageVersion: String,
    val sdkTransID: String,
    val threeDSServerTransID: String?,
    val acsTransID: String?,
    val errorComponent: String = "C",
    val messageType: String = "Erro"
)

/**
 * The code, description and detail come from the exception, while the message version, SDK
 * transaction ID and the server and ACS transaction IDs come from the challenge.
 */
fun buildErrorMessage(
    challengeExtra: ChallengeExtra,
    acsErrorException: AcsErrorMessageException
) =
    AcsErrorMessage(
        acsErrorException.errorCode,
        acsErrorException.errorDescription,
        acsErrorException.errorDetail,
        challengeExtra.messageVersion,
        challengeExtra.sdkTransactionId,
        challengeExtra.challengeParameters.threeDSServerTransactionID,
        challengeExtra.challengeParameters.acsTransactionID
    )
