/*
 * Ways a challenge can end: success with transaction ID and status, runtime error with an optional
 * code, protocol error with its message, cancellation, or timeout.
 */
package com.talrono.judo3ds2.ui.challenge

import com.talrono.judo3ds2.transaction.challenge.ErrorMessage

sealed class ChallengeEvent {
    data class Succeeded(
        val sdkTransId: String,
        val transStatus: String
    ) : ChallengeEvent()

    data class RuntimeError(
        val message: String,
        val errorCode: String? = null
    ) : ChallengeEvent()

    data class ProtocolError(
        val sdkTransactionId: String,
        val errorMessage: ErrorMessage
    ) : ChallengeEvent()

    object Cancelled : ChallengeEvent()

    object TimedOut : ChallengeEvent()
}
