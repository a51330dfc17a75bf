/*
 * Runs a 3-D Secure challenge exchange with an ACS. On creation it checks the signed ACS content,
 * parses the ACS ephemeral key and posts the first encrypted CReq. Later submits, timeouts and
 * cancels each post another encrypted message to the same ACS URL. Every outcome passes through
 * emitEffect, which on the main dispatcher first notifies the ChallengeStatusReceiver and then
 * emits the event on challengeEffect. A CRes that is not yet complete is published on
 * navigationTarget so the screen can show the next step.
 */
package com.talrono.judo3ds2.ui.challenge

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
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
import com.talrono.judo3ds2.api.model.CReq
import com.talrono.judo3ds2.api.model.CRes
import com.talrono.judo3ds2.api.model.buildCReq
import com.talrono.judo3ds2.api.model.buildErrorMessage
import com.talrono.judo3ds2.exception.ACSTimeoutException
import com.talrono.judo3ds2.exception.AcsErrorMessageException
import com.talrono.judo3ds2.exception.ProtocolErrorException
import com.talrono.judo3ds2.model.CompletionEvent
import com.talrono.judo3ds2.model.CompletionIndicator
import com.talrono.judo3ds2.model.ProtocolErrorEvent
import com.talrono.judo3ds2.model.RuntimeErrorEvent
import com.talrono.judo3ds2.security.EncryptionService
import com.talrono.judo3ds2.transaction.challenge.ChallengeStatusReceiver
import com.talrono.judo3ds2.transaction.challenge.ErrorMessage
import com.talrono.judo3ds2.ui.challenge.model.ChallengeExtra
import java.net.SocketTimeoutException
import java.security.interfaces.ECPublicKey
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * All crypto and network work is launched on ioDispatcher, which defaults to Dispatchers.IO when
 * no dispatcher is passed in.
 */
class ChallengeViewModel(
    private val challengeExtra: ChallengeExtra,
    val challengeStatusReceiver: ChallengeStatusReceiver,
    private val apiService: ApiService,
    private val encryptionService: EncryptionService,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel() {

    /**
     * Both lateinit fields are assigned only by the init coroutine. Reading either before that
     * throws UninitializedPropertyAccessException, which is why send checks initialized first.
     */
    private lateinit var jwsPayload: AcsContent
    private lateinit var acsPublicKey: ECPublicKey

    /**
     * Written on an IO thread and read by send on the caller's thread, so it is volatile. It
     * becomes true only after both lateinit fields are set.
     */
    @Volatile
    private var initialized: Boolean = false
    /**
     * Holds at most one pending timer, because startTimer cancels any earlier one before launching
     * a new one.
     */
    private var timerJob: Job? = null

    /**
     * Stays null until the first non-complete CRes is decrypted; isInitialChallenge depends on
     * this.
     */
    private val _navigationTarget = MutableStateFlow<CRes?>(null)
    val navigationTarget: StateFlow<CRes?> get() = _navigationTarget

    /**
     * With replay 0, a collector that subscribes late misses earlier events. The one-slot buffer
     * with DROP_OLDEST means emit never suspends: a slow collector sees only the newest pending
     * event.
     */
    private val _challengeEffect = MutableSharedFlow<ChallengeEvent>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val challengeEffect: SharedFlow<ChallengeEvent> get() = _challengeEffect

    /**
     * Runs once per ViewModel. If signature validation or key parsing throws, a RuntimeError is
     * emitted and initialized stays false, so every later send call is ignored.
     */
    init {
        viewModelScope.launch(ioDispatcher) {
            try {
                jwsPayload = encryptionService.jwsValidateSignature(
                    challengeExtra.challengeParameters.acsSignedContent
                )
                acsPublicKey = encryptionService.parseKey(jwsPayload.acsEphemPubKey)
                // Set before postChallenge, so actions sent while the first request is in flight
                // are already accepted.
                initialized = true
                // The first CReq is built from challengeExtra alone, with no user entry.
                postChallenge(buildCReq(challengeExtra))
            } catch (e: Exception) {
                emitEffect(
                    ChallengeEvent.RuntimeError(e.message ?: ENCRYPTION_OR_DECRYPTION_FAILED)
                )
            }
        }
    }

    /**
     * True until the first incomplete CRes has been published as a navigation target.
     */
    fun isInitialChallenge(): Boolean = _navigationTarget.value == null

    /**
     * Each action launches its own coroutine, so concurrent actions are not serialized against
     * each other.
     */
    fun send(action: ChallengeAction) {
        if (!initialized) return
        when (action) {
            is ChallengeAction.Submit -> viewModelScope.launch(ioDispatcher) {
                val cReq = buildCReq(
                    challengeExtra = challengeExtra,
                    challengeDataEntry = action.submitChallengeData.challengeDataEntry,
                    whitelistingDataEntry = action.submitChallengeData.whitelistingDataEntry,
                    isHtmlChallenge = action.submitChallengeData.isHtmlChallenge,
                    oobContinue = action.submitChallengeData.oobContinue,
                )
                postChallenge(cReq)
            }
            ChallengeAction.Timeout -> viewModelScope.launch(ioDispatcher) {
                submitSDKTimeout()
            }
            ChallengeAction.Cancel -> viewModelScope.launch(ioDispatcher) {
                submitCancel()
            }
        }
    }

    /**
     * Reports straight to the receiver on the caller's thread and emits nothing on
     * challengeEffect. A null exception message falls back to "Challenge failed.".
     */
    fun notifySubmitError(exception: Exception) {
        challengeStatusReceiver.runtimeError(
            RuntimeErrorEvent(null, exception.message ?: "Challenge failed.")
        )
    }

    /**
     * viewModelScope runs on the main dispatcher, so the delay does not block. The timer is
     * cancelled automatically when the ViewModel is cleared.
     */
    fun startTimer(timeoutMs: Long) {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            delay(timeoutMs)
            send(ChallengeAction.Timeout)
        }
    }

    fun cancelTimer() {
        // Clearing the reference makes a later cancelTimer call a no-op.
        timerJob?.cancel()
        timerJob = null
    }

    /**
     * Serializes the CReq to JSON, encrypts it with the ACS key and suspends until ApiService
     * invokes its callback.
     */
    private suspend fun postChallenge(cReq: CReq) {
        val encryptedCReq = encryptionService.encryptPayload(
            payload = toJson(cReq), publicKey = acsPublicKey,
        )
        val result = suspendCancellableCoroutine<ApiCallback> { cont ->
            apiService.postChallenge(
                encryptedCReq = encryptedCReq,
                acsUrl = jwsPayload.acsURL,
            ) { callback -> cont.resume(callback) }
        }
        when (result) {
            is ApiCallback.OnResponse -> handleOnResponse(result)
            is ApiCallback.OnFailure -> {
                // Only a socket timeout is reported back to the ACS as an error message. Any other
                // failure becomes a local RuntimeError that uses the exception message, or
                // ACS_ERROR_MESSAGE if there is none.
                if (result.exception is SocketTimeoutException) {
                    submitError(ACSTimeoutException())
                } else {
                    emitEffect(
                        ChallengeEvent.RuntimeError(result.exception.message ?: ACS_ERROR_MESSAGE)
                    )
                }
            }
        }
    }

    /**
     * The ACS reply is awaited but discarded. TimedOut is emitted whether the post succeeds or
     * fails.
     */
    private suspend fun submitSDKTimeout() {
        val errorMessage = buildErrorMessage(challengeExtra, ACSTimeoutException())
        val encryptedErrorMessage = encryptionService.encryptPayload(
            payload = toJson(errorMessage),
            publicKey = acsPublicKey,
        )
        suspendCancellableCoroutine<ApiCallback> { cont ->
            apiService.postChallenge(
                encryptedCReq = encryptedErrorMessage,
                acsUrl = jwsPayload.acsURL,
            ) { callback -> cont.resume(callback) }
        }
        emitEffect(ChallengeEvent.TimedOut)
    }

    /**
     * Sends a CReq flagged challengeCancel. Any response body counts as success and emits
     * Cancelled; a failure emits RuntimeError.
     */
    private suspend fun submitCancel() {
        val cReq = buildCReq(
            challengeExtra = challengeExtra,
            challengeCancel = true
        )
        val encryptedCReq = encryptionService.encryptPayload(
            payload = toJson(cReq),
            publicKey = acsPublicKey,
        )
        val result = suspendCancellableCoroutine<ApiCallback> { cont ->
            apiService.postChallenge(
                encryptedCReq = encryptedCReq,
                acsUrl = jwsPayload.acsURL,
            ) { callback -> cont.resume(callback) }
        }
        when (result) {
            is ApiCallback.OnResponse -> emitEffect(ChallengeEvent.Cancelled)
            is ApiCallback.OnFailure ->
                emitEffect(
                    ChallengeEvent.RuntimeError(result.exception.message ?: ACS_ERROR_MESSAGE)
                )
        }
    }

    private suspend fun submitError(acsError: AcsErrorMessageException) {
        val errorMessage = buildErrorMessage(challengeExtra, acsError)
        val encryptedErrorMessage = encryptionService.encryptPayload(
            payload = toJson(errorMessage),
            publicKey = acsPublicKey,
        )
        // The event is chosen before posting. A ProtocolErrorException carries the SDK transaction
        // id; any other ACS error becomes a RuntimeError with its description and code.
        val event = when (acsError) {
            is ProtocolErrorException ->
                ChallengeEvent.ProtocolError(challengeExtra.sdkTransactionId, ErrorMessage(acsError))
            else ->
                ChallengeEvent.RuntimeError(acsError.errorDescription, acsError.errorCode)
        }
        // The ACS reply to an error message is not inspected; the event is reported regardless.
        suspendCancellableCoroutine<Unit> { cont ->
            apiService.postChallenge(
                encryptedCReq = encryptedErrorMessage,
                acsUrl = jwsPayload.acsURL,
            ) { _ -> cont.resume(Unit) }
        }
        emitEffect(event)
    }

    private suspend fun handleOnResponse(response: ApiCallback.OnResponse) {
        // A null body ends the exchange with CRES_EMPTY and skips validation.
        val cRes = response.body ?: run {
            emitEffect(ChallengeEvent.RuntimeError(CRES_EMPTY))
            return
        }
        // Validation happens before decryption. Any exception from either step, or from the
        // completion check, goes to handleAcsException with the raw CRes string.
        try {
            encryptionService.validateCRes(cRes)
            val decryptedCRes = encryptionService.decryptCRes(cRes, challengeExtra)
            // A completion indicator equal to COMPLETE ends the challenge. Every other value keeps
            // it open and moves the UI on.
            if (decryptedCRes.challengeCompletionInd == CompletionIndicator.COMPLETE.value) {
                emitEffect(ChallengeEvent.Succeeded(decryptedCRes.sdkTransID, decryptedCRes.transStatus))
            } else {
                // StateFlow compares values with equals, so publishing a CRes equal to the current
                // one does not notify collectors again.
                withContext(Dispatchers.Main) {
                    _navigationTarget.value = decryptedCRes
                }
            }
        } catch (e: Exception) {
            handleAcsException(cRes, e)
        }
    }

    /**
     * An AcsErrorMessageException is reported back to the ACS. Any other failure tries to read the
     * raw CRes as a plain AcsErrorMessage: if it parses, a ProtocolError is emitted with the ACS's
     * sdkTransID, and otherwise CRES_DECRYPTION_FAILED is emitted.
     */
    private suspend fun handleAcsException(cRes: String, e: Exception) {
        if (e is AcsErrorMessageException) {
            submitError(e)
            return
        }
        try {
            val acsErrorMessage: AcsErrorMessage = JsonParser.gson.fromJson(
                cRes,
                object : TypeToken<AcsErrorMessage>() {}.type
            )
            emitEffect(ChallengeEvent.ProtocolError(acsErrorMessage.sdkTransID, ErrorMessage(acsErrorMessage)))
        } catch (e: Exception) {
            emitEffect(ChallengeEvent.RuntimeError(CRES_DECRYPTION_FAILED))
        }
    }

    /**
     * The receiver callback always runs before the flow emission, and both run on the main
     * dispatcher. Because of the DROP_OLDEST buffer, emit here does not suspend.
     */
    private suspend fun emitEffect(event: ChallengeEvent) {
        withContext(Dispatchers.Main) {
            when (event) {
                is ChallengeEvent.Succeeded ->
                    challengeStatusReceiver.completed(CompletionEvent(event.sdkTransId, event.transStatus))
                is ChallengeEvent.Cancelled -> challengeStatusReceiver.cancelled()
                is ChallengeEvent.TimedOut -> challengeStatusReceiver.timedout()
                is ChallengeEvent.RuntimeError ->
                    challengeStatusReceiver.runtimeError(RuntimeErrorEvent(event.errorCode, event.message))
                is ChallengeEvent.ProtocolError ->
                    challengeStatusReceiver.protocolError(ProtocolErrorEvent(event.sdkTransactionId, event.errorMessage))
            }
            _challengeEffect.emit(event)
        }
    }

    /**
     * The receiver is nullable here but required by create. A new ApiService and EncryptionService
     * are built per factory unless others are passed in.
     */
    class Factory(
        private val challengeExtra: ChallengeExtra,
        private val receiver: ChallengeStatusReceiver?,
        private val apiService: ApiService = ApiService(),
        private val encryptionService: EncryptionService = EncryptionService(),
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // With no receiver, create throws IllegalStateException instead of building the
            // ViewModel.
            val statusReceiver = checkNotNull(receiver) { "No ChallengeStatusReceiver registered" }
            return ChallengeViewModel(
                challengeExtra = challengeExtra,
                challengeStatusReceiver = statusReceiver,
                apiService = apiService,
                encryptionService = encryptionService,
            ) as T
        }
    }
}
