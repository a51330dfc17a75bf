// The host app's part, in the fewest steps, run under Robolectric against the 3DS Server stand-in
// (stubs/threeds-server). Run it with the command in the README; it prints each step.
package example

import android.content.pm.FeatureInfo
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.talrono.judo3ds2.R
import com.talrono.judo3ds2.model.CompletionEvent
import com.talrono.judo3ds2.model.ConfigParameters
import com.talrono.judo3ds2.model.ProtocolErrorEvent
import com.talrono.judo3ds2.model.RuntimeErrorEvent
import com.talrono.judo3ds2.service.ThreeDS2ServiceImpl
import com.talrono.judo3ds2.transaction.challenge.ChallengeParameters
import com.talrono.judo3ds2.transaction.challenge.ChallengeStatusReceiver
import com.talrono.judo3ds2.ui.challenge.ChallengeActivity
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ThreeDSServerStandIn
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HostExample {

    /**
     * Null until one of the receiver's methods sets it; waitFor polls it after the submit.
     */
    private var outcome: String? = null

    @Test
    fun payWithATextChallenge() {
        val app = RuntimeEnvironment.getApplication()
        // Adds one system feature to Robolectric's package manager before the SDK is initialized,
        // as initializedService in the tests also does.
        shadowOf(app.packageManager).addSystemAvailableFeature(FeatureInfo().apply { name = PackageManager.FEATURE_WIFI })
        // Stays open until the outcome is known, and is closed just before the final check.
        val server = ThreeDSServerStandIn()
        val directoryServerId = "F000000001"

        val sdk = ThreeDS2ServiceImpl()
        // Initializes once with default config, UK locale and no UI customization; initializing
        // again would throw SDKAlreadyInitializedException.
        sdk.initialize(app, ConfigParameters(), Locale.UK, null)
        println("1. initialized SDK ${sdk.getSDKVersion()}, warnings ${sdk.getWarnings().map { it.id }}")

        val transaction = sdk.createTransaction(directoryServerId, "2.2.0")
        val request = transaction.getAuthenticationRequestParameters()
        println("2. authentication request parameters for SDK transaction ${request.sdkTransactionID}")

        val answer = JSONObject(post("${server.baseUrl}/authenticate", JSONObject()
            .put("sdkTransID", request.sdkTransactionID).put("sdkAppID", request.sdkAppID)
            .put("sdkReferenceNumber", request.sdkReferenceNumber).put("sdkEphemPubKey", request.sdkEphemeralPublicKey)
            .put("deviceData", request.deviceData).put("messageVersion", request.messageVersion)
            .put("dsId", directoryServerId).put("acsUiType", "01")))
        println("3. the 3DS Server asks for a challenge: ACS transaction ${answer.getString("acsTransID")}")

        // The theme is set before setup() so that the activity creates its views with the SDK
        // theme.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.JudoThreeDSTheme) }.setup().get()
        // The progress view is shown through the host's fragment manager with the tag "progress".
        transaction.getProgressView(host).show(host.supportFragmentManager, "progress")
        println("4. progress view shown")

        val challengeParameters = ChallengeParameters(
            threeDSServerTransactionID = answer.getString("threeDSServerTransID"),
            acsTransactionID = answer.getString("acsTransID"),
            acsRefNumber = answer.getString("acsRefNumber"),
            acsSignedContent = answer.getString("acsSignedContent"),
        )
        // The last argument is the timeout given to doChallenge. The receiver's callbacks only
        // record an outcome string, and exactly one of them is called, on the main thread.
        transaction.doChallenge(host, challengeParameters, object : ChallengeStatusReceiver {
            override fun completed(completionEvent: CompletionEvent) { outcome = "completed, transStatus ${completionEvent.transactionStatus}" }
            override fun cancelled() { outcome = "cancelled" }
            override fun timedout() { outcome = "timed out" }
            override fun protocolError(protocolErrorEvent: ProtocolErrorEvent) { outcome = "protocol error $protocolErrorEvent" }
            override fun runtimeError(runtimeErrorEvent: RuntimeErrorEvent) { outcome = "runtime error $runtimeErrorEvent" }
        }, 5)
        println("5. doChallenge started the challenge screen")

        // Android would start the activity; under Robolectric the example starts it and plays the user.
        val challenge = Robolectric.buildActivity(ChallengeActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The input field exists only once the first CRes has been fetched off the main thread and
        // shown, so the test polls for it.
        waitFor { challenge.findViewById<EditText>(R.id.challengeInput) != null }
        challenge.findViewById<EditText>(R.id.challengeInput).setText(answer.getString("otp"))
        // Clicking submit sends the typed code to the ACS in the next CReq.
        challenge.findViewById<android.view.View>(R.id.submitAuthenticationButton).performClick()
        println("6. the user typed the one-time code ${answer.getString("otp")} and tapped submit")

        // The final CRes arrives asynchronously; idling the main looper lets the receiver's
        // callback run.
        waitFor { outcome != null }
        println("7. the receiver heard: $outcome")
        server.close()
        // Passes only if the challenge completed with transStatus Y.
        check(outcome == "completed, transStatus Y")
    }

    /**
     * Sets no timeout or content type; for a non-2xx status, reading inputStream throws
     * IOException and fails the test.
     */
    private fun post(url: String, body: JSONObject): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    /**
     * Polls about every 10 ms for up to 10 s and idles the main looper each round so that tasks
     * posted from IO threads run. On timeout it returns without failing, and the later steps
     * report the failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
