/*
 * Declares the callbacks a challenge screen receives: show the next step from a response, report
 * completion with a status, or report errors, timeout or cancellation.
 */
package com.talrono.judo3ds2.ui.challenge

import com.talrono.judo3ds2.api.model.CRes
import com.talrono.judo3ds2.transaction.challenge.ErrorMessage
import com.talrono.judo3ds2.ui.challenge.model.ChallengeExtra

internal interface ChallengeView {

    fun navigate(cRes: CRes, challengeExtra: ChallengeExtra)

    fun challengeCompleted(sdkTransId: String, transStatus: String)

    fun protocolError(sdkTransactionId: String, errorMessage: ErrorMessage)

    /**
     * Callers may omit errorCode; it then defaults to null.
     */
    fun runtimeError(message: String, errorCode: String? = null)

    fun timedOut()

    fun cancelled()
}
