/*
 * Runs a 3-D Secure challenge exchange with an ACS and reports each outcome to a ChallengeView.
 * Construction checks the signed ACS content, parses the ACS ephemeral public key and posts a
 * first challenge request. After that, view actions become encrypted requests posted to the ACS
 * URL. Replies are validated and decrypted; a CRes for a next step goes to view.navigate, any other
 * outcome is mapped to a ChallengeEvent, and the private send overload hands that event to the
 * matching view callback. Every post reads jwsPayload and
 * acsPublicKey, which only the init block assigns, so that block has to succeed first.
 */
package com.talrono.judo3ds2.ui.challenge

import com.google.gson.reflect.TypeToken
import com.talrono.judo3ds2.ACS_ERROR_MESSAGE
import com.talrono.judo3ds2.CRES_DECRYPTION_FAILED
import com.talrono.judo3ds2.CRES_EMPTY
import com.talrono.judo3ds2.ENCRYPTION_OR_DECRYPTION_FAILED
import com.talrono.judo3ds2.api.ApiCallback
import com.talrono.judo3ds2.api.ApiService
import com.talrono.judo3ds2.api.JsonParser
import com.talrono.judo3ds2.api.toJson
import com.talrono.judo3ds2.api.model.AcsContent
import com.talrono.judo3ds2.api.model.AcsErrorMessage
import com.talrono.judo3ds2.api.model.buildErrorMessage
import com.talrono.judo3ds2.api.model.CReq
import com.talrono.judo3ds2.api.model.buildCReq
import com.talrono.judo3ds2.exception.ACSTimeoutException
import com.talrono.judo3ds2.exception.AcsErrorMessageException
import com.talrono.judo3ds2.exception.ProtocolErrorException
import com.talrono.judo3ds2.model.CompletionIndicator
import com.talrono.judo3ds2.security.EncryptionService
import com.talrono.judo3ds2.transaction.challenge.ErrorMessage
import com.talrono.judo3ds2.ui.challenge.model.ChallengeExtra
import java.net.SocketTimeoutException
import java.security.interfaces.ECPublicKey

internal class ChallengePresenter(
    private val view: ChallengeView,
    private val apiService: ApiService,
    private val encryptionService: EncryptionService,
    private val challengeExtra: ChallengeExtra
) {

    /**
     * Decoded payload of the signed ACS content; supplies the ACS URL and the key text for
     * acsPublicKey.
     */
    private lateinit var jwsPayload: AcsContent
    /**
     * Key used to encrypt every request sent to the ACS.
     */
    private lateinit var acsPublicKey: ECPublicKey

    /**
     * Any exception from signature validation, key parsing or the first post becomes a
     * RuntimeError for the view.
     */
    init {
        try {
            this.jwsPayload =
                encryptionService.jwsValidateSignature(challengeExtra.challengeParameters.acsSignedContent)

            this.acsPublicKey = encryptionService.parseKey(jwsPayload.acsEphemPubKey)
            postChallenge(buildCReq(challengeExtra))
        } catch (e: Exception) {
            // The fixed text is used only when the caught exception has no message.
            val message = e.message ?: ENCRYPTION_OR_DECRYPTION_FAILED
            send(ChallengeEvent.RuntimeError(message))
        }
    }

    /**
     * Public entry for view actions. The Submit case copies the user's entries and the HTML and
     * OOB flags into a new CReq before posting it.
     */
    fun send(action: ChallengeAction) {
        when (action) {
            is ChallengeAction.Submit -> {
                val cReq = buildCReq(
                    challengeExtra,
                    action.submitChallengeData.challengeDataEntry,
                    action.submitChallengeData.whitelistingDataEntry,
                    isHtmlChallenge = action.submitChallengeData.isHtmlChallenge,
                    oobContinue = action.submitChallengeData.oobContinue
                )
                postChallenge(cReq)
            }
            is ChallengeAction.Timeout -> {
                submitSDKTimeout()
            }
            is ChallengeAction.Cancel -> {
                submitCancel()
            }
        }
    }

    /**
     * Overload resolution picks this method for ChallengeEvent arguments and the public one for
     * ChallengeAction. Each event maps to exactly one view callback.
     */
    private fun send(event: ChallengeEvent) {
        when (event) {
            is ChallengeEvent.RuntimeError ->
                view.runtimeError(event.message)
            is ChallengeEvent.ProtocolError ->
                view.protocolError(event.sdkTransactionId, event.errorMessage)
            is ChallengeEvent.Succeeded ->
                view.challengeCompleted(event.sdkTransId, event.transStatus)
            is ChallengeEvent.Cancelled ->
                view.cancelled()
            is ChallengeEvent.TimedOut ->
                view.timedOut()
        }
    }

    private fun postChallenge(cReq: CReq) {
        // The CReq is serialised to JSON and then encrypted for the ACS.
        val encryptedCReq = encryptionService.encryptPayload(toJson(cReq), acsPublicKey)

        apiService.postChallenge(encryptedCReq, jwsPayload.acsURL) {
            when (it) {
                is ApiCallback.OnResponse -> handleOnResponse(it)
                is ApiCallback.OnFailure -> {
                    // A socket timeout is turned into an ACS timeout error and reported to the ACS
                    // through submitError. Any other failure reaches only the view.
                    if (it.exception is SocketTimeoutException) submitError(ACSTimeoutException()) else
                        send(ChallengeEvent.RuntimeError(it.exception.message ?: ACS_ERROR_MESSAGE))
                }
            }
        }
    }

    private fun submitSDKTimeout() {
        // The error message is built from an ACSTimeoutException. The view hears timedOut only
        // after the ACS answers; a failed post gives a RuntimeError.
        val errorMessage = buildErrorMessage(challengeExtra, ACSTimeoutException())
        val encryptedErrorMessage = encryptionService.encryptPayload(toJson(errorMessage), acsPublicKey)

        apiService.postChallenge(encryptedErrorMessage, jwsPayload.acsURL) {
            when (it) {
                is ApiCallback.OnResponse -> send(ChallengeEvent.TimedOut)
                is ApiCallback.OnFailure -> send(ChallengeEvent.RuntimeError(it.exception.message ?: ACS_ERROR_MESSAGE))
            }
        }
    }

    private fun submitCancel() {
        // The cancel flag marks this CReq as a cancellation. The view is told cancelled only once
        // a response arrives.
        val cReq = buildCReq(challengeExtra, challengeCancel = true)
        val encryptedCReq = encryptionService.encryptPayload(toJson(cReq), acsPublicKey)

        apiService.postChallenge(encryptedCReq, jwsPayload.acsURL) {
            when (it) {
                is ApiCallback.OnResponse -> send(ChallengeEvent.Cancelled)
                is ApiCallback.OnFailure -> send(ChallengeEvent.RuntimeError(it.exception.message ?: ACS_ERROR_MESSAGE))
            }
        }
    }

    private fun submitError(acsError: AcsErrorMessageException) {
        val errorMessage = buildErrorMessage(challengeExtra, acsError)
        val encryptedErrorMessage = encryptionService.encryptPayload(toJson(errorMessage), acsPublicKey)
        // The event is chosen before posting. The callback below ignores the post result, so the
        // view gets this event whether or not the ACS is reached.
        val challengeEvent = if (acsError is ProtocolErrorException) {
            ChallengeEvent.ProtocolError(
                challengeExtra.sdkTransactionId,
                ErrorMessage(acsError)
            )
        } else {
            // Non-protocol ACS errors pass along both the description and the error code.
            ChallengeEvent.RuntimeError(acsError.errorDescription, acsError.errorCode)
        }

        apiService.postChallenge(encryptedErrorMessage, jwsPayload.acsURL) {
            send(challengeEvent)
        }
    }

    private fun handleOnResponse(response: ApiCallback.OnResponse) {
        // A null body never reaches validation and is reported as "CRes is empty".
        response.body?.let { cRes ->
            try {
                // The CRes is validated before decryption, so a rejected CRes is never decrypted
                // and goes straight to handleAcsException.
                encryptionService.validateCRes(cRes)

                val decryptedCRes = encryptionService.decryptCRes(cRes, challengeExtra)

                // Only a completion indicator equal to COMPLETE ends the challenge; any other
                // value sends the decrypted CRes to the view to show the next step.
                if (decryptedCRes.challengeCompletionInd == CompletionIndicator.COMPLETE.value) {
                    send(ChallengeEvent.Succeeded(decryptedCRes.sdkTransID, decryptedCRes.transStatus))
                } else {
                    view.navigate(decryptedCRes, challengeExtra)
                }
            } catch (e: Exception) {
                handleAcsException(cRes, e)
            }
        } ?: send(ChallengeEvent.RuntimeError(CRES_EMPTY))
    }

    private fun handleAcsException(cRes: String, e: Exception) {
        // Errors that already have ACS error details are sent back to the ACS. Other failures are
        // treated as a possible plain error reply from the ACS.
        if (e is AcsErrorMessageException) {
            submitError(e)
        } else {
            try {
                // The raw body is read as unencrypted AcsErrorMessage JSON. If that parsing
                // throws, the view receives a generic decryption failure.
                val acsErrorMessage = JsonParser.gson.fromJson<AcsErrorMessage>(
                    cRes,
                    object : TypeToken<AcsErrorMessage>() {}.type
                )

                send(
                    ChallengeEvent.ProtocolError(
                        acsErrorMessage.sdkTransID,
                        ErrorMessage(acsErrorMessage)
                    )
                )
            } catch (ex: Exception) {
                send(ChallengeEvent.RuntimeError(CRES_DECRYPTION_FAILED))
            }
        }
    }
}
