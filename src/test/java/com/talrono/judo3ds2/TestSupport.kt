package com.talrono.judo3ds2

import android.content.pm.FeatureInfo
import android.content.pm.PackageManager
import android.os.Looper
import com.talrono.judo3ds2.customization.UiCustomization
import com.talrono.judo3ds2.model.CompletionEvent
import com.talrono.judo3ds2.model.ConfigParameters
import com.talrono.judo3ds2.model.ProtocolErrorEvent
import com.talrono.judo3ds2.model.RuntimeErrorEvent
import com.talrono.judo3ds2.service.ThreeDS2ServiceImpl
import com.talrono.judo3ds2.transaction.challenge.ChallengeParameters
import com.talrono.judo3ds2.transaction.challenge.ChallengeStatusReceiver
import com.talrono.judo3ds2.ui.challenge.ChallengeActivity
import com.talrono.judo3ds2.ui.challenge.base.BaseChallengeFragment
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.ThreeDSServerStandIn
import java.util.Locale

/** A service initialized on the test application, as an app would do it. */
fun initializedService(uiCustomization: UiCustomization? = null): ThreeDS2ServiceImpl {
    val app = RuntimeEnvironment.getApplication()
    // Robolectric answers null where a device lists its system features
    shadowOf(app.packageManager).addSystemAvailableFeature(FeatureInfo().apply { name = PackageManager.FEATURE_WIFI })
    return ThreeDS2ServiceImpl().apply { initialize(app, ConfigParameters(), Locale.UK, uiCustomization) }
}

/** Records what the app's receiver hears. */
class RecordingReceiver : ChallengeStatusReceiver {
    val heard = mutableListOf<Any>()

    override fun completed(completionEvent: CompletionEvent) { heard += completionEvent }
    override fun cancelled() { heard += "cancelled" }
    override fun timedout() { heard += "timedout" }
    override fun protocolError(protocolErrorEvent: ProtocolErrorEvent) { heard += protocolErrorEvent }
    override fun runtimeError(runtimeErrorEvent: RuntimeErrorEvent) { heard += runtimeErrorEvent }
}

/** Idles the main looper until the condition holds, while the IO threads and the stand-in work. */
fun awaitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out waiting" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/**
 * One challenge as an app runs it: a transaction on the EC test DS, the authentication request
 * sent to the stand-in, doChallenge, and the ChallengeActivity it starts.
 */
class Challenge(
    acsUiType: String,
    scenario: String = "",
    uiCustomization: UiCustomization? = null,
    val standIn: ThreeDSServerStandIn = ThreeDSServerStandIn(),
) {
    val transaction = initializedService(uiCustomization).createTransaction(TEST_EC_DIRECTORY_SERVER_ID)
    val receiver = RecordingReceiver()
    val answer: JSONObject
    val challengeParameters: ChallengeParameters

    init {
        val parameters = transaction.getAuthenticationRequestParameters()
        answer = standIn.authenticate(
            JSONObject()
                .put("sdkTransID", parameters.sdkTransactionID)
                .put("sdkAppID", parameters.sdkAppID)
                .put("sdkReferenceNumber", parameters.sdkReferenceNumber)
                .put("sdkEphemPubKey", parameters.sdkEphemeralPublicKey)
                .put("deviceData", parameters.deviceData)
                .put("messageVersion", parameters.messageVersion)
                .put("dsId", TEST_EC_DIRECTORY_SERVER_ID)
                .put("acsUiType", acsUiType)
                .put("scenario", scenario)
        )
        challengeParameters = ChallengeParameters(
            threeDSServerTransactionID = answer.getString("threeDSServerTransID"),
            acsTransactionID = answer.getString("acsTransID"),
            acsRefNumber = answer.getString("acsRefNumber"),
            acsSignedContent = answer.getString("acsSignedContent"),
        )
    }

    /** doChallenge, then the activity it asked Android to start. */
    fun start(timeOut: Int = 5): ActivityController<ChallengeActivity> {
        val app = RuntimeEnvironment.getApplication()
        transaction.doChallenge(app, challengeParameters, receiver, timeOut)
        return Robolectric.buildActivity(ChallengeActivity::class.java, shadowOf(app).nextStartedActivity).setup()
    }

    /** Starts the challenge and waits for its first screen. */
    fun firstScreen(): ChallengeActivity = start().get().also { activity -> awaitUntil { screen(activity) != null } }

    fun screen(activity: ChallengeActivity): BaseChallengeFragment? =
        activity.supportFragmentManager.findFragmentById(R.id.rootContainer) as? BaseChallengeFragment

    fun awaitEnd(): Any {
        awaitUntil { receiver.heard.isNotEmpty() }
        standIn.close()
        return receiver.heard.single()
    }
}
