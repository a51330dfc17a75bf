/*
 * Checks CRes validation, the fields of built CReqs, and the acsCounterAtoS check in decryptCRes.
 * CRes JSON is parsed with JsonParser and validated against one shared ChallengeExtra, so
 * validate's error code can be compared case by case. The counter test sets the static
 * Crypto.privateKey and derives the ACS side's session key, so an encrypted CRes can be built the
 * way an ACS would build it.
 */
package com.talrono.judo3ds2.api.model

import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.DirectEncrypter
import com.nimbusds.jose.crypto.impl.ECDH
import com.talrono.judo3ds2.SDK_REFERENCE_NUMBER
import com.talrono.judo3ds2.api.JsonParser
import com.talrono.judo3ds2.exception.AcsErrorMessageException
import com.talrono.judo3ds2.exception.CounterException
import com.talrono.judo3ds2.exception.ProtocolErrorException
import com.talrono.judo3ds2.security.Crypto
import com.talrono.judo3ds2.security.EncryptionService
import com.talrono.judo3ds2.transaction.challenge.ChallengeParameters
import com.talrono.judo3ds2.ui.challenge.model.ChallengeExtra
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.DirectoryServerStandIn
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey

/**
 * Robolectric provides the Android classes, such as org.json, on the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class CResTest {

    /**
     * The transaction IDs and message version that every CRes below must echo in order to pass
     * validation.
     */
    private val extra = ChallengeExtra(
        ChallengeParameters("8a880dc0-d2d2-4067-bcb1-b08d1690b26e", "9b95b6ea-5d2b-4b8b-8b1c-6c0d1d2b7d11"),
        "2.2.0", "4f2a5c3d-1b6e-4c8a-9d7f-0e1a2b3c4d5e", 5, "F000000001"
    )

    /**
     * Builds a new valid, non-final text CRes on each call, so the mutation in one case does not
     * carry over into the next.
     */
    private fun textCRes() = JSONObject()
        .put("threeDSServerTransID", extra.challengeParameters.threeDSServerTransactionID)
        .put("acsTransID", extra.challengeParameters.acsTransactionID)
        .put("sdkTransID", extra.sdkTransactionId)
        .put("messageType", "CRes")
        .put("messageVersion", "2.2.0")
        .put("acsCounterAtoS", "000")
        .put("challengeCompletionInd", "N")
        .put("acsUiType", "01")
        .put("challengeInfoHeader", "Header")
        .put("challengeInfoLabel", "Code")
        .put("challengeInfoText", "Enter the code")
        .put("submitAuthenticationLabel", "Submit")

    /**
     * Returns null when validation passes, otherwise the EMV error code of the
     * AcsErrorMessageException; any other exception type fails the test.
     */
    private fun errorCode(json: JSONObject): String? = try {
        JsonParser.fromJson<CRes>(json.toString()).validate(extra)
        null
    } catch (exception: AcsErrorMessageException) {
        exception.errorCode
    }

    @Test
    fun validationReportsEachBrokenRule() {
        assertNull(errorCode(textCRes()))
        // A final CRes is valid once it carries transStatus.
        assertNull(errorCode(textCRes().put("challengeCompletionInd", "Y").put("transStatus", "Y")))

        // Each pair gives the expected error code and one mutation of a valid CRes: missing fields
        // give 201, bad values 203, a foreign acsTransID 301, and a CReq message type 101.
        val broken = listOf<Pair<String, (JSONObject) -> Unit>>(
            "201" to { it.remove("challengeCompletionInd") },
            "203" to { it.put("challengeCompletionInd", "X") },
            "201" to { it.put("challengeCompletionInd", "Y") }, // final CRes without transStatus
            "203" to { it.put("acsUiType", "07") },
            "203" to { it.put("whitelistingInfoText", "Trust 4 ever") },
            "201" to { it.remove("submitAuthenticationLabel") },
            "301" to { it.put("acsTransID", "0b95b6ea-5d2b-4b8b-8b1c-6c0d1d2b7d11") },
            "203" to { it.put("messageVersion", "2.1.0") },
            "101" to { it.put("messageType", "CReq") },
        )
        // The case index in the message shows which mutation gave the wrong code.
        broken.forEachIndexed { index, (code, change) -> assertEquals("case $index", code, errorCode(textCRes().also(change))) }

        // an OOB screen needs challengeInfoText from 2.2.0 on
        val oob = textCRes().put("acsUiType", "04").put("oobContinueLabel", "Continue").apply { remove("challengeInfoText") }
        // From version 2.2.0 on, an OOB screen without challengeInfoText counts as a missing
        // field.
        assertEquals("201", errorCode(oob))
        // The error is a ProtocolErrorException, the type that the receiver hears as a protocol
        // error.
        assertThrows(ProtocolErrorException::class.java) { JsonParser.fromJson<CRes>(oob.toString()).validate(extra) }
    }

    @Test
    fun challengeRequestsCarryCancelNoEntryAndHtmlEntries() {
        // A CReq with no entry sets challengeNoEntry to "Y" and sends no cancel; a cancel is sent
        // as "01".
        val first = buildCReq(extra)
        assertEquals("Y" to null, first.challengeNoEntry to first.challengeCancel)
        assertEquals("01", buildCReq(extra, challengeCancel = true).challengeCancel)
        // An HTML entry goes into challengeHTMLDataEntry instead of challengeDataEntry, and it
        // clears challengeNoEntry.
        val html = buildCReq(extra, challengeDataEntry = "otp=1", isHtmlChallenge = true)
        assertEquals(null to "otp=1", html.challengeDataEntry to html.challengeHTMLDataEntry)
        assertNull(html.challengeNoEntry)
    }

    @Test
    fun responsesMustCountUpFromZero() {
        val sdkKeys = Crypto.generateEphemeralKeyPair()
        // Static state: decryption uses this SDK private key, so it must be set before the service
        // is used.
        Crypto.privateKey = sdkKeys.private
        val acsKeys = Crypto.generateEphemeralKeyPair()
        val service = EncryptionService()
        // Runs before decryptCRes, toward the ACS public key from which the session key below is
        // derived.
        service.encryptPayload(JSONObject().put("acsTransID", "id").toString(), acsKeys.public as ECPublicKey)

        // ECDH of the SDK public key with the ACS private key gives the same secret as the SDK
        // private key with the ACS public key. emvKey derives the session key from that secret and
        // the SDK reference number.
        val sessionKey = DirectoryServerStandIn.emvKey(
            ECDH.deriveSharedSecret(sdkKeys.public as ECPublicKey, acsKeys.private as ECPrivateKey, null), SDK_REFERENCE_NUMBER
        )
        // Builds a direct-key JWE (A128CBC_HS256) holding a text CRes with the given counter, as
        // the ACS sends it.
        fun encrypted(counter: String) = JWEObject(
            JWEHeader(JWEAlgorithm.DIR, EncryptionMethod.A128CBC_HS256),
            Payload(textCRes().put("acsCounterAtoS", counter).toString())
        ).apply { encrypt(DirectEncrypter(sessionKey)) }.serialize()

        assertEquals("000", service.decryptCRes(encrypted("000"), extra).acsCounterAtoS)
        // The same "000" a second time is rejected, so decryptCRes keeps the expected counter
        // between calls.
        assertThrows(CounterException::class.java) { service.decryptCRes(encrypted("000"), extra) }
    }
}
