/*
 * Runs one 3DS transaction: it builds the authentication request parameters, then starts the
 * challenge screen. The build step adds the SDK transaction id to the device data, encrypts that
 * JSON for the directory server, and adds the SDK's P-256 public key as a JWK string. The result
 * is cached. doChallenge starts ChallengeActivity with a receiver that marks the transaction
 * completed on any outcome. isCompleted, sdkTransactionId and storedParameters are shared by all
 * methods, and close resets them. After close, doChallenge throws, and a new build reaches the
 * null check on sdkTransactionId.
 */
package com.talrono.judo3ds2.transaction

import android.app.Activity
import android.content.Context
import com.google.gson.JsonPrimitive
import com.talrono.judo3ds2.SDK_REFERENCE_NUMBER
import com.talrono.judo3ds2.SharedPreferenceHelper
import com.talrono.judo3ds2.api.toJson
import com.talrono.judo3ds2.exception.SDKRuntimeException
import com.talrono.judo3ds2.model.CompletionEvent
import com.talrono.judo3ds2.model.DeviceData
import com.talrono.judo3ds2.model.ProtocolErrorEvent
import com.talrono.judo3ds2.model.RuntimeErrorEvent
import com.talrono.judo3ds2.parameters.DeviceParameterType
import com.talrono.judo3ds2.requireNotNull
import com.talrono.judo3ds2.security.Crypto
import com.talrono.judo3ds2.security.EncryptionService
import com.talrono.judo3ds2.security.PublicKeyProvider
import com.talrono.judo3ds2.transaction.challenge.ChallengeParameters
import com.talrono.judo3ds2.transaction.challenge.ChallengeStatusReceiver
import com.talrono.judo3ds2.ui.challenge.ChallengeActivity
import com.talrono.judo3ds2.ui.challenge.model.ChallengeExtra
import com.talrono.judo3ds2.ui.views.ProgressDialogFragment
import com.talrono.judo3ds2.validateChallengeTimeOut
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.ECKey
import java.security.PublicKey
import java.security.interfaces.ECPublicKey

/**
 * TransactionImpl is an object used once per 3DS transaction. It exposes methods to aid the
 * creation of an authentication request and progressing to the challenge as required.
 */
class TransactionImpl(
    private val deviceData: DeviceData,
    private val messageVersion: String,
    private val directoryServerID: String,
    private val encryptionService: EncryptionService,
    private val sharedPreferenceHelper: SharedPreferenceHelper,
    private val certificatePublicKeyProvider: PublicKeyProvider
) : Transaction {

    /**
     * Whether this transaction is completed or not.
     * A completed transaction cannot be used.
     */
    private var isCompleted: Boolean = false

    /**
     * Filled on the first getAuthenticationRequestParameters call and returned by later calls
     * until close clears it.
     */
    private var storedParameters: AuthenticationRequestParameters? = null
    /**
     * Set by each build from certificatePublicKeyProvider and passed to the encryption call. close
     * clears it.
     */
    private var publicKey: PublicKey? = null

    /**
     * Made once per instance. The same id goes into the device data, the request parameters and
     * the ChallengeExtra.
     */
    private var sdkTransactionId: String? = Crypto.generateUUID()

    override fun getAuthenticationRequestParameters(): AuthenticationRequestParameters {
        // The elvis operator builds only while nothing is cached, so repeated calls return the
        // same instance.
        return storedParameters ?: buildAuthenticationRequestParameters().also {
            storedParameters = it
        }
    }

    private fun buildAuthenticationRequestParameters(): AuthenticationRequestParameters {
        val sdkAppId = sharedPreferenceHelper.getOrGenerateNewSdkAppId()
        publicKey = certificatePublicKeyProvider.publicKey

        // sdkTransactionId is null only after close.
        val mySdkTransactionId = sdkTransactionId.requireNotNull("sdkTransactionId")

        // Map plus returns a new map, so the DeviceData passed in is left unchanged. If DD already
        // holds the SDK_TRANS_ID code, that entry is replaced with this id.
        val deviceDataWithTransId = deviceData.copy(deviceData.DD.plus(DeviceParameterType.SDK_TRANS_ID.code to JsonPrimitive(mySdkTransactionId)))
        val deviceDataJson = toJson(deviceDataWithTransId)
        // The JSON is encrypted with the provider's public key and key id, together with the
        // directory server id.
        val encryptedDeviceData = encryptionService.encrypt(
            deviceDataJson, publicKey,
            directoryServerID, certificatePublicKeyProvider.keyID
        )

        // The constructor re-checks these values and validates messageVersion, so its
        // InvalidInputException can come out of this call.
        return AuthenticationRequestParameters(
            sdkTransactionID = mySdkTransactionId,
            deviceData = encryptedDeviceData,
            sdkEphemeralPublicKey = ECKey.Builder(Curve.P_256, Crypto.publicKey as ECPublicKey)
                .build()
                .toJSONString(),
            sdkAppID = sdkAppId,
            sdkReferenceNumber = SDK_REFERENCE_NUMBER,
            messageVersion = messageVersion
        )
    }

    override fun getProgressView(currentActivity: Activity): ProgressDialogFragment {
        // The activity is only null-checked. The dialog is created from directoryServerID alone.
        currentActivity.requireNotNull("currentActivity")
        return ProgressDialogFragment.newInstance(directoryServerID)
    }

    override fun doChallenge(
        context: Context,
        challengeParameters: ChallengeParameters,
        challengeStatusReceiver: ChallengeStatusReceiver,
        timeOut: Int
    ) {
        // Any challenge outcome or a call to close sets this flag, so a finished transaction
        // cannot start a second challenge.
        if (isCompleted)
            throw SDKRuntimeException("The transaction has already completed.")

        val myContext = context.requireNotNull("context")
        val myChallengeParameters = challengeParameters.requireNotNull("challengeParameters")
        // The server transaction id is only checked here. It still reaches the activity inside
        // challengeParameters.
        challengeParameters.threeDSServerTransactionID.requireNotNull("threeDSServerTransactionID")
        val myChallengeStatusReceiver = challengeStatusReceiver.requireNotNull("challengeStatusReceiver")
        val mySdkTransactionId = sdkTransactionId.requireNotNull("sdkTransactionId")
        val myTimeOut = validateChallengeTimeOut(timeOut)

        // Forwards every outcome and marks this transaction as completed
        val receiver = object : ChallengeStatusReceiver {
            override fun completed(completionEvent: CompletionEvent) {
                myChallengeStatusReceiver.completed(completionEvent)
                // The caller's receiver is notified before the flag is set. Every other callback
                // below follows the same order.
                isCompleted = true
            }

            override fun cancelled() {
                myChallengeStatusReceiver.cancelled()
                isCompleted = true
            }

            override fun timedout() {
                myChallengeStatusReceiver.timedout()
                isCompleted = true
            }

            override fun protocolError(protocolErrorEvent: ProtocolErrorEvent) {
                myChallengeStatusReceiver.protocolError(protocolErrorEvent)
                isCompleted = true
            }

            override fun runtimeError(runtimeErrorEvent: RuntimeErrorEvent) {
                myChallengeStatusReceiver.runtimeError(runtimeErrorEvent)
                isCompleted = true
            }
        }

        // A version given in the challenge parameters takes precedence over the one this
        // transaction was created with.
        val version = challengeParameters.messageVersion ?: messageVersion

        ChallengeActivity.start(
            myContext,
            receiver,
            ChallengeExtra(
                challengeParameters = myChallengeParameters,
                messageVersion = version,
                sdkTransactionId = mySdkTransactionId,
                timeOut = myTimeOut,
                directoryServerID = directoryServerID
            )
        )
    }

    override fun close() {
        // Clearing sdkTransactionId and the cache means a later getAuthenticationRequestParameters
        // rebuilds and reaches the null check on the id.
        isCompleted = true

        publicKey = null
        sdkTransactionId = null
        storedParameters = null
    }
}
