// Stand-in for the 3DS Server and the issuer's ACS, which can't be had here: a small HTTP server on
// 127.0.0.1 that takes the app's authentication request parameters and then runs the EMV CReq/CRes
// exchange for the challenge kind the caller chose, encrypting for real. Not part of the library.
package standin

import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JOSEObjectType
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.DirectDecrypter
import com.nimbusds.jose.crypto.DirectEncrypter
import com.nimbusds.jose.crypto.RSASSASigner
import com.nimbusds.jose.crypto.impl.ECDH
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.ECKey
import com.nimbusds.jose.util.Base64
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyPairGenerator
import java.security.interfaces.ECPrivateKey
import java.security.spec.ECGenParameterSpec
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.SecretKey
import kotlin.random.Random

/**
 * POST /authenticate takes the authentication request parameters as JSON (sdkTransID, sdkAppID,
 * sdkReferenceNumber, sdkEphemPubKey, deviceData, messageVersion), the DS ID (dsId), the challenge
 * kind (acsUiType 01 to 05) and an optional error scenario ("errorMessage" or "invalidCRes"). It
 * answers with the ChallengeParameters fields, and with the one-time code (otp) for the tester.
 * POST /challenge/{acsTransID} takes the SDK's encrypted CReqs and Error messages.
 *
 * The port comes from the system property standin.port (0, the default, takes any free port).
 */
class ThreeDSServerStandIn(port: Int = System.getProperty("standin.port", "0").toInt()) : Closeable {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val transactions = ConcurrentHashMap<String, Transaction>()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    /** Every CReq the ACS decrypted, in order, for the tester to look at. */
    val receivedCReqs: MutableList<JSONObject> = java.util.Collections.synchronizedList(mutableListOf())

    init {
        server.createContext("/authenticate") { exchange -> answer(exchange) { authenticate(JSONObject(it)).toString() } }
        server.createContext("/challenge/") { exchange ->
            val transaction = transactions[exchange.requestURI.path.substringAfterLast('/')]
            answer(exchange) { body -> transaction?.challenge(body) ?: throw IllegalArgumentException("unknown ACS transaction") }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    /**
     * A real 3DS Server sends an AReq through the DS to the ACS and can get a frictionless result.
     * This method instead answers every valid request with challenge parameters at once.
     */
    fun authenticate(request: JSONObject): JSONObject {
        val deviceData = JSONObject(
            DirectoryServerStandIn.decryptDeviceData(request.getString("dsId"), request.getString("deviceData"))
        )
        require(deviceData.getJSONObject("DD").getString("C018") == request.getString("sdkTransID")) {
            "The device data belongs to another SDK transaction."
        }
        val transaction = Transaction(request)
        transactions[transaction.acsTransID] = transaction
        return JSONObject()
            .put("threeDSServerTransID", transaction.threeDSServerTransID)
            .put("acsTransID", transaction.acsTransID)
            .put("acsRefNumber", "STANDIN_ACS_REF")
            .put("acsSignedContent", transaction.signedContent())
            .put("otp", transaction.otp)
    }

    private fun answer(exchange: HttpExchange, handler: (String) -> String) {
        val (status, body) = try {
            200 to handler(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        } catch (exception: Exception) {
            400 to (exception.message ?: "bad request")
        }
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    private inner class Transaction(private val request: JSONObject) {
        val threeDSServerTransID = UUID.randomUUID().toString()
        val acsTransID = UUID.randomUUID().toString()
        val otp = String.format(Locale.ROOT, "%06d", Random.nextInt(1_000_000))

        private val uiType = request.getString("acsUiType")
        private val scenario = request.optString("scenario")
        private val ephemeralKeys = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        private val sdkKey = ECKey.parse(request.getString("sdkEphemPubKey"))
        // EMV: ECDH of the ACS's ephemeral key and the SDK's, Concat KDF with the SDK reference number
        private val sessionKey: SecretKey = DirectoryServerStandIn.emvKey(
            ECDH.deriveSharedSecret(sdkKey.toECPublicKey(), ephemeralKeys.private as ECPrivateKey, null),
            request.getString("sdkReferenceNumber")
        )
        private var sdkCounterStoA = 0
        private var acsCounterAtoS = 0

        /** A JWS (PS256) with the stand-in's self-signed certificate in x5c. */
        fun signedContent(): String {
            val acsKey = ECKey.Builder(Curve.P_256, ephemeralKeys.public as java.security.interfaces.ECPublicKey).build()
            val payload = JSONObject()
                .put("acsEphemPubKey", JSONObject(acsKey.toJSONString()))
                .put("sdkEphemPubKey", JSONObject(sdkKey.toJSONString()))
                .put("acsURL", "$baseUrl/challenge/$acsTransID")
            val header = JWSHeader.Builder(JWSAlgorithm.PS256)
                .type(JOSEObjectType.JOSE)
                .x509CertChain(listOf(Base64.encode(DirectoryServerStandIn.pemBody(File(KEY_FOLDER, "acs-signing.crt")))))
                .build()
            return JWSObject(header, Payload(payload.toString())).apply {
                sign(RSASSASigner(DirectoryServerStandIn.privateKey("acs-signing")))
            }.serialize()
        }

        @Synchronized
        fun challenge(body: String): String {
            val jwe = JWEObject.parse(body)
            jwe.decrypt(DirectDecrypter(sessionKey))
            val message = JSONObject(jwe.payload.toString())
            if (message.optString("messageType") == "Erro") return ""

            receivedCReqs.add(message)
            val expectedCounter = String.format(Locale.ROOT, "%03d", sdkCounterStoA++)
            require(message.optString("sdkCounterStoA") == expectedCounter) { "sdkCounterStoA is not $expectedCounter" }

            return when {
                message.has("challengeCancel") -> encrypt(cRes("Y").put("transStatus", "N"))
                scenario == "errorMessage" -> errorMessage()
                scenario == "invalidCRes" -> encrypt(cRes("N"))
                message.optString("challengeNoEntry") == "Y" && !message.has("oobContinue") -> encrypt(challengeScreen(null))
                // The result goes back to the SDK only; in EMV 3-D Secure the ACS also reports it
                // to the 3DS Server in an RReq, and nothing here does that.
                isRightAnswer(message) -> encrypt(cRes("Y").put("transStatus", "Y"))
                else -> encrypt(challengeScreen("That was not right. Please try again."))
            }
        }

        private fun isRightAnswer(message: JSONObject): Boolean = when (uiType) {
            "01" -> message.optString("challengeDataEntry") == otp
            "02" -> message.optString("challengeDataEntry") == "2"
            "03" -> message.optString("challengeDataEntry").split(",").toSet() == setOf("1", "3")
            "04" -> message.optBoolean("oobContinue")
            else -> message.optString("challengeHTMLDataEntry").split("&")
                .map { URLDecoder.decode(it, "UTF-8") }.contains("otp=$otp")
        }

        private fun cRes(completion: String) = JSONObject()
            .put("messageType", "CRes")
            .put("messageVersion", request.getString("messageVersion"))
            .put("threeDSServerTransID", threeDSServerTransID)
            .put("acsTransID", acsTransID)
            .put("sdkTransID", request.getString("sdkTransID"))
            .put("acsCounterAtoS", String.format(Locale.ROOT, "%03d", acsCounterAtoS++))
            .put("challengeCompletionInd", completion)

        /** The screen of the chosen kind, with the fields that EMV requires for it. */
        private fun challengeScreen(notice: String?): JSONObject {
            val cRes = cRes("N")
                .put("acsUiType", uiType)
                .put("challengeInfoHeader", "Confirm your payment")
                .put("challengeInfoText", notice ?: INFO_TEXTS.getValue(uiType))
                .put("challengeInfoTextIndicator", if (notice == null) "N" else "Y")
                .put("whyInfoLabel", "Why this check?")
                .put("whyInfoText", "Your bank checks that it is really you.")
                .put("expandInfoLabel", "Need help?")
                .put("expandInfoText", "Call the number on the back of your card.")
                .put("whitelistingInfoText", "Trust this merchant from now on")
            when (uiType) {
                "01", "02", "03" -> cRes
                    .put("challengeInfoLabel", if (uiType == "01") "Code" else "Choose")
                    .put("submitAuthenticationLabel", "Submit")
                    .put("resendInformationLabel", "Send a new code")
                "04" -> cRes.put("oobContinueLabel", "Continue")
                "05" -> cRes.put("acsHTML", java.util.Base64.getUrlEncoder().encodeToString(html().toByteArray()))
            }
            if (uiType == "02" || uiType == "03") {
                cRes.put("challengeSelectInfo", JSONArray(CHOICES.map { (key, text) -> JSONObject().put(key, text) }))
            }
            return cRes
        }

        private fun html() = "<html><body><form method=\"get\" action=\"$baseUrl/form\">" +
            "<input name=\"otp\"/><input type=\"submit\" value=\"Submit\"/></form></body></html>"

        /** A plain EMV Error message from the ACS. */
        private fun errorMessage() = JSONObject()
            .put("messageType", "Erro")
            .put("messageVersion", request.getString("messageVersion"))
            .put("errorComponent", "A")
            .put("errorCode", "203")
            .put("errorDescription", "The stand-in ACS refuses this challenge")
            .put("errorDetail", "challengeDataEntry")
            .put("threeDSServerTransID", threeDSServerTransID)
            .put("acsTransID", acsTransID)
            .put("sdkTransID", request.getString("sdkTransID"))
            .toString()

        private fun encrypt(cRes: JSONObject): String = JWEObject(
            JWEHeader.Builder(JWEAlgorithm.DIR, EncryptionMethod.A128CBC_HS256).keyID(acsTransID).build(),
            Payload(cRes.toString())
        ).apply { encrypt(DirectEncrypter(sessionKey)) }.serialize()
    }

    private companion object {
        val KEY_FOLDER = File(System.getProperty("standin.keys", "stubs/keys"))
        val INFO_TEXTS = mapOf(
            "01" to "Enter the code we sent to your phone.",
            "02" to "Where should we send your code?",
            "03" to "Which of these are yours?",
            "04" to "Approve the payment in your banking app, then tap Continue.",
            "05" to "Enter the code we sent to your phone.",
        )
        val CHOICES = listOf("1" to "Mobile ending 12", "2" to "Email to j***@mail.test", "3" to "Card ending 34")
    }
}
