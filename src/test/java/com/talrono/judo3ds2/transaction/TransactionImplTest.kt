/*
 * Checks the transactions of an initialized ThreeDS2ServiceImpl. Covers how createTransaction
 * validates the DS ID and message version, how the deviceData JWE is encrypted for the DS key, and
 * when a DirectoryServerCertificateProvider's key replaces the bundled one. Also checks the
 * progress view's logo and what a closed transaction refuses. Encryption is judged from the JWE
 * header alone: RSA keys give RSA-OAEP-256 and EC keys give ECDH-ES.
 */
package com.talrono.judo3ds2.transaction

import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.ECKey
import com.talrono.judo3ds2.R
import com.talrono.judo3ds2.RecordingReceiver
import com.talrono.judo3ds2.TEST_EC_DIRECTORY_SERVER_ID
import com.talrono.judo3ds2.TEST_RSA_DIRECTORY_SERVER_ID
import com.talrono.judo3ds2.VISA_CERT_KEY_ID
import com.talrono.judo3ds2.VISA_DIRECTORY_SERVER_ID
import com.talrono.judo3ds2.awaitUntil
import com.talrono.judo3ds2.certificate.Algorithm
import com.talrono.judo3ds2.certificate.DirectoryServerCertificateProvider
import com.talrono.judo3ds2.certificate.DsCertificateMaterial
import com.talrono.judo3ds2.exception.InvalidInputException
import com.talrono.judo3ds2.exception.SDKRuntimeException
import com.talrono.judo3ds2.initializedService
import com.talrono.judo3ds2.security.Crypto
import com.talrono.judo3ds2.transaction.challenge.ChallengeParameters
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.security.KeyPairGenerator

@RunWith(RobolectricTestRunner::class)
class TransactionImplTest {

    /**
     * Only the unencrypted protected header is parsed, so the algorithm and key ID can be checked
     * without any DS private key.
     */
    private fun headerOf(parameters: AuthenticationRequestParameters) = JWEObject.parse(parameters.deviceData).header

    @Test
    fun createTransactionChecksTheDirectoryServerIdAndVersion() {
        val service = initializedService()
        // A null message version gives 2.2.0, and a supported version passed in is kept as given.
        assertEquals("2.2.0", service.createTransaction(TEST_RSA_DIRECTORY_SERVER_ID, null).getAuthenticationRequestParameters().messageVersion)
        assertEquals("2.1.0", service.createTransaction(TEST_RSA_DIRECTORY_SERVER_ID, "2.1.0").getAuthenticationRequestParameters().messageVersion)

        // Each ID differs from a valid ten-character one: it has nine characters, or eleven, or
        // ten ending in a non-ASCII letter.
        listOf("F00000000", "F0000000000", "F00000000é").forEach { id ->
            assertThrows(id, InvalidInputException::class.java) { service.createTransaction(id, null) }
        }
        // Versions above 2.2.0 are refused, and so are strings without three numeric parts.
        listOf("2.3.0", "3.0.0", "2.2", "2.x.0").forEach { version ->
            assertThrows(version, InvalidInputException::class.java) { service.createTransaction(TEST_RSA_DIRECTORY_SERVER_ID, version) }
        }
    }

    @Test
    fun authenticationRequestParametersMatchTheDirectoryServerKey() {
        val service = initializedService()
        val rsa = service.createTransaction(TEST_RSA_DIRECTORY_SERVER_ID).getAuthenticationRequestParameters()
        assertEquals(JWEAlgorithm.RSA_OAEP_256, headerOf(rsa).algorithm)

        val transaction = service.createTransaction(TEST_EC_DIRECTORY_SERVER_ID)
        val ec = transaction.getAuthenticationRequestParameters()
        assertEquals(JWEAlgorithm.ECDH_ES, headerOf(ec).algorithm)
        // A second call returns the same object, so the ephemeral key and the encrypted device
        // data are made once per transaction.
        assertSame(ec, transaction.getAuthenticationRequestParameters())

        // the key the SDK keeps for the challenge, as a P-256 JWK
        val ephemeralKey = ECKey.parse(ec.sdkEphemeralPublicKey)
        assertEquals(Curve.P_256, ephemeralKey.curve)
        assertEquals(Crypto.publicKey, ephemeralKey.toECPublicKey())
        assertEquals(rsa.sdkAppID, ec.sdkAppID)
        assertEquals("3DS_LOA_SDK_ALPL_020200_01280", ec.sdkReferenceNumber)

        // F999999999 is well formed, so it fails with SDKRuntimeException rather than with the
        // InvalidInputException the malformed IDs above give.
        assertThrows(SDKRuntimeException::class.java) {
            service.createTransaction("F999999999").getAuthenticationRequestParameters()
        }
    }

    @Test
    fun aUsableCallerCertificateReplacesTheBundledOne() {
        // Only the file's first line is cut off, and the rest, PEM armour included, becomes the
        // certificate text.
        val certificatePem = File("stubs/keys/acs-signing.crt").readText().substringAfter("\n")
        val weakRsa = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair().public
        val weakPem = java.util.Base64.getEncoder().encodeToString(weakRsa.encoded)
        val p256 = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair().public
        val p256Pem = java.util.Base64.getEncoder().encodeToString(p256.encoded)

        // keyFor uses a new service each time and installs a provider that returns the material
        // for any DS ID, or throws IllegalStateException when it is null. It returns the
        // deviceData header for the scheme DS.
        fun keyFor(material: DsCertificateMaterial?) = initializedService().run {
            setCertificateProvider(object : DirectoryServerCertificateProvider {
                override fun certificate(directoryServerId: String) = material ?: throw IllegalStateException()
            })
            headerOf(createTransaction(VISA_DIRECTORY_SERVER_ID).getAuthenticationRequestParameters())
        }

        // A bare EC public key is accepted and switches the JWE to ECDH-ES under the caller's key
        // ID.
        val ec = keyFor(DsCertificateMaterial(p256Pem, "caller-ec", Algorithm.EC))
        assertEquals(JWEAlgorithm.ECDH_ES to "caller-ec", ec.algorithm to ec.keyID)
        // For RSA, a full certificate is accepted, and its key ID is taken from the material.
        assertEquals("caller-rsa", keyFor(DsCertificateMaterial(certificatePem, "caller-rsa", Algorithm.RSA)).keyID)

        // too short, of another algorithm, unreadable, or a provider that throws: the bundled key
        listOf(
            DsCertificateMaterial(weakPem, "weak", Algorithm.RSA),
            DsCertificateMaterial(p256Pem, "mismatch", Algorithm.RSA),
            DsCertificateMaterial("not a key", "broken", Algorithm.EC),
            null,
        ).forEach { material ->
            val bundled = keyFor(material)
            // Each rejected case, a throwing provider included, falls back quietly:
            // createTransaction still succeeds with the bundled RSA key and key ID.
            assertEquals(JWEAlgorithm.RSA_OAEP_256 to VISA_CERT_KEY_ID, bundled.algorithm to bundled.keyID)
        }
    }

    @Test
    fun progressViewShowsTheSchemeLogo() {
        // the host app's own activity, with an AppCompat theme as apps have
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup runs onCreate, because AppCompat views need an AppCompat
        // theme when the activity inflates them.
        controller.get().setTheme(R.style.JudoThreeDSTheme)
        val activity = controller.setup().get()

        fun logo(directoryServerId: String): ImageView {
            val progressView = initializedService().createTransaction(directoryServerId).getProgressView(activity)
            progressView.show(activity.supportFragmentManager, "progress")
            // Showing a DialogFragment commits asynchronously, so the test waits for the dialog
            // before it looks up the logo.
            awaitUntil { progressView.dialog?.isShowing == true }
            // The dialog is dismissed after the lookup, so each call leaves no dialog open for the
            // next one.
            return progressView.dialog!!.findViewById<ImageView>(R.id.progressLogo).also { progressView.dismiss() }
        }

        val visa = logo(VISA_DIRECTORY_SERVER_ID)
        assertEquals(View.VISIBLE, visa.visibility)
        assertNotNull(visa.drawable)
        // For the EC test DS no logo is shown, and the view is hidden rather than left empty.
        assertEquals(View.GONE, logo(TEST_EC_DIRECTORY_SERVER_ID).visibility)
    }

    @Test
    fun aClosedTransactionRefusesFurtherWork() {
        val transaction = initializedService().createTransaction(TEST_EC_DIRECTORY_SERVER_ID)
        // The parameters are fetched once before close, so the later refusal comes from the closed
        // state rather than from never having asked.
        transaction.getAuthenticationRequestParameters()
        transaction.close()

        assertThrows(InvalidInputException::class.java) { transaction.getAuthenticationRequestParameters() }
        assertThrows(SDKRuntimeException::class.java) {
            transaction.doChallenge(RuntimeEnvironment.getApplication(), ChallengeParameters("id"), RecordingReceiver(), 5)
        }
    }
}
