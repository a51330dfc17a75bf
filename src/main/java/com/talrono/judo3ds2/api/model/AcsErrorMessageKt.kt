package com.talrono.judo3ds2.api.model

import com.talrono.judo3ds2.exception.AcsErrorMessageException
import com.talrono.judo3ds2.ui.challenge.model.ChallengeExtra

/**
 * Error fields come from the exception; version and transaction IDs come from the challenge extra,
 * so the error refers to the current transaction.
 */
fun buildErrorMessage(
    challengeExtra: ChallengeExtra,
    acsErrorError: AcsErrorMessageException
) =
    AcsErrorMessage(
        acsErrorError.errorCode,
        acsErrorError.errorDescription,
        acsErrorError.errorDetail,
        challengeExtra.messageVersion,
        challengeExtra.sdkTransactionId,
        challengeExtra.challengeParameters.threeDSServerTransactionID,
        challengeExtra.challengeParameters.acsTransactionID
    )
