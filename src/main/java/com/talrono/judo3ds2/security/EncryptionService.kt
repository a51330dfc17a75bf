/*
 * Handles the cryptography of a 3-D Secure transaction: encrypting device data to the directory
 * server, verifying ACS-signed content, and protecting challenge messages with a shared secret.
 * encrypt creates an ephemeral key pair and leaves it in Crypto. encryptPayload then derives the
 * session secret from that private key and the ACS public key, stores it, and stamps the outgoing
 * counter. decryptCRes reads the stored secret and checks the incoming counter. So encrypt must
 * run before encryptPayload, which must run before decryptCRes. The secret and both counters are
 * per-instance state.
 */
package com.talrono.judo3ds2.security

import com.talrono.judo3ds2.EC_ENCRYPTION_FAILED
import com.talrono.judo3ds2.JWE_PARSING_FAILED
import com.talrono.judo3ds2.JWS_PARSING_FAILED
import com.talrono.judo3ds2.JWS_VALIDATION_FAILED
import com.talrono.judo3ds2.RSA_ENCRYPTION_FAILED
import com.talrono.judo3ds2.SDK_COUNTER_A_TO_S_ZERO
import com.talrono.judo3ds2.SDK_COUNTER_S_TO_A_ZERO
import com.talrono.judo3ds2.UNSUPPORTED_ALGORITHM
import com.talrono.judo3ds2.api.JsonParser
import com.talrono.judo3ds2.api.model.AcsContent
import com.talrono.judo3ds2.api.model.CRes
import com.talrono.judo3ds2.exception.CounterException
import com.talrono.judo3ds2.exception.SDKRuntimeException
import com.talrono.judo3ds2.ui.challenge.model.ChallengeExtra
import com.talrono.judo3ds2.SDK_REFERENCE_NUMBER
import com.talrono.judo3ds2.validateJSONBase64URLEncodedString
import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.JWSVerifier
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.DirectDecrypter
import com.nimbusds.jose.crypto.RSAEncrypter
import com.nimbusds.jose.crypto.bc.BouncyCastleProviderSingleton
import com.nimbusds.jose.crypto.factories.DefaultJWSVerifierFactory
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.ECKey
import com.nimbusds.jose.util.X509CertUtils
import com.nimbusds.jwt.EncryptedJWT
import com.nimbusds.jwt.JWTClaimsSet
import java.security.PublicKey
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.security.interfaces.RSAPublicKey
import java.text.ParseException
import java.util.Locale
import javax.crypto.SecretKey
import org.json.JSONObject

/**
 * Threed Secure Encryption Service class which is responsible for handling:
 * JWS signature verification of the ACS signed content
 * JWE encryption of the device data and of the challenge requests
 * JWE decryption of the challenge responses using the derived SDK secret
 */
class EncryptionService {

    /**
     * These are the message counters for each direction, both starting at 0. StoA is written into
     * each outgoing CReq, and AtoS must match the counter in each incoming CRes. As Bytes, they
     * return to zero after 256 increments, which is treated as an error.
     */
    private var sdkCounterStoA: Byte = 0
    private var sdkCounterAtoS: Byte = 0
    /**
     * encryptPayload sets this key and decryptCRes reads it; calling decryptCRes first fails
     * because the lateinit is still unset.
     */
    private lateinit var secret: SecretKey

    fun encrypt(
        deviceData: String,
        publicKey: PublicKey?,
        directoryServerId: String,
        keyID: String? = null
    ): String {
        // Picks the JWE scheme from the key's runtime type; a null key or any other key type
        // throws UNSUPPORTED_ALGORITHM. The directory server ID feeds only the EC key derivation.
        return when (publicKey) {
            is RSAPublicKey -> jweEncryptRSA(deviceData, publicKey, keyID)
            is ECPublicKey -> jweEncryptEC(deviceData, publicKey, keyID, directoryServerId)
            else -> throw SDKRuntimeException(UNSUPPORTED_ALGORITHM)
        }
    }

    fun jwsValidateSignature(jws: String?): AcsContent {
        val jwsParts: List<String> = jws?.split(".") ?: emptyList()
        // A compact JWS has exactly three parts: header, payload and signature. A null input
        // becomes an empty list and fails this check too.
        if (jwsParts.size != 3) {
            throw RuntimeException(JWS_PARSING_FAILED)
        }

        // All three parts must pass the Base64URL JSON check before parsing is attempted.
        jwsParts.forEach { validateJSONBase64URLEncodedString(it, "acsSignedContent") }

        // Parse the JWS and verify its signature
        val jwsObject = try {
            JWSObject.parse(jws)
        } catch (e: ParseException) {
            throw RuntimeException(JWS_PARSING_FAILED)
        }

        try {
            // The signature is checked against the public key of the first certificate in the x5c chain
            DefaultJWSVerifierFactory().apply {
                jcaContext.provider = BouncyCastleProviderSingleton.getInstance()

                // Drops any JWK carried in the header, so the verifier is built only from the key
                // in the x5c certificate.
                val jwsHeader: JWSHeader = JWSHeader.Builder(jwsObject.header).jwk(null).build()
                // An absent or empty x5c chain makes this line throw, and the catch below turns
                // that into JWS_VALIDATION_FAILED.
                val firstCertAsBase64 = jwsHeader.x509CertChain.first().decode()
                val publicKey: PublicKey = X509CertUtils.parseWithException(firstCertAsBase64).publicKey
                val jwsVerifier: JWSVerifier = createJWSVerifier(jwsHeader, publicKey)

                val isValid = jwsObject.verify(jwsVerifier)
                if (!isValid) {
                    throw RuntimeException(JWS_VALIDATION_FAILED)
                }
            }
        } catch (e: Exception) {
            // Every failure in this block, including the failed-verify throw above, surfaces with
            // the same JWS_VALIDATION_FAILED message.
            throw RuntimeException(JWS_VALIDATION_FAILED)
        }

        // The verified payload JSON is read into AcsContent.
        return JsonParser.fromJson(jwsObject.payload.toString())
    }

    fun encryptPayload(payload: String, publicKey: ECPublicKey): ByteArray {
        return try {
            // Derive the ECDH secret
            val privateKey = Crypto.privateKey as ECPrivateKey
            // Relies on the ephemeral private key that encrypt left in Crypto. The secret is
            // re-derived and overwritten on each call, using the SDK reference number as extra
            // input, and decryptCRes later uses the stored value.
            secret = Crypto.generateECDHSecret(publicKey, privateKey, SDK_REFERENCE_NUMBER)

            // getString throws if acsTransID is absent, and the catch below reports that as a CReq
            // encryption failure.
            val jsonPayload = JSONObject(payload)
            // The ACS transaction ID is used as the key ID
            val headers = JWEHeader.Builder(JWEAlgorithm.DIR, EncryptionMethod.A128CBC_HS256)
                .keyID(jsonPayload.getString("acsTransID"))
                .build()

            // Set the SDK -> ACS counter (SDKCounterStoA) in the payload
            jsonPayload.put("sdkCounterStoA", String.format(Locale.ROOT, "%03d", sdkCounterStoA))

            // Create a JWE object and encrypt it
            val jweObject = JWEObject(headers, Payload(jsonPayload.toString()))
            jweObject.encrypt(CReqTransactionEncrypter(secret))

            val encryptedPayload = jweObject.serialize()
            // The counter is zero-padded to three digits, so 0 becomes "000" and 12 becomes "012".
            // It advances only after serialization succeeds. A wrap back to zero throws, which the
            // catch wraps as a CReq encryption failure, with the counter left at zero.
            sdkCounterStoA++
            if (sdkCounterStoA == 0.toByte()) {
                throw RuntimeException(SDK_COUNTER_S_TO_A_ZERO)
            }

            encryptedPayload.toByteArray()
        } catch (exception: Exception) {
            throw SDKRuntimeException(message = "CReq encryption failed", cause = exception)
        }
    }

    fun validateCRes(message: String) {
        val parts = message.split(".")
        // A compact JWE has five dot-separated parts: header, encrypted key, IV, ciphertext and
        // tag.
        if (parts.size != 5) {
            throw RuntimeException(JWE_PARSING_FAILED)
        }

        parts.forEach { validateJSONBase64URLEncodedString(it, "cRes") }
    }

    fun decryptCRes(message: String, challengeExtra: ChallengeExtra): CRes {
        val encoded = secret.encoded

        // Get the data from the JWE object
        val jweObject: JWEObject = JWEObject.parse(message)
        // With a 32-byte secret, A128GCM takes bytes 16 to 31 as its key, while every other method
        // gets the whole secret.
        val jweMethod = jweObject.header.encryptionMethod
        // For A128GCM only the right-most 16 octets of the secret are used as the key
        val key = if (jweMethod == EncryptionMethod.A128GCM) encoded.copyOfRange(encoded.size - 16, encoded.size) else encoded

        // We decrypt it using shared secret
        jweObject.decrypt(DirectDecrypter(key))

        // Extract the data from the payload
        val challengeResponse: CRes = JsonParser.fromJson(jweObject.payload.toString())
        // Content checks against the challenge extra run before the counter check.
        challengeResponse.validate(challengeExtra)

        val acsCounterAtoS = challengeResponse.acsCounterAtoS.toByte()
        // The received counter must equal the number of CRes messages already accepted, so the
        // third must carry 2. A mismatch reports both values, for example "counters (2/3)".
        if (sdkCounterAtoS != acsCounterAtoS) {
            throw CounterException(
                customMessage = "counters ($sdkCounterAtoS/$acsCounterAtoS)"
            )
        }

        // Only a response that passes every check advances the counter, and a wrap to zero throws.
        if (++sdkCounterAtoS == 0.toByte()) {
            throw RuntimeException(SDK_COUNTER_A_TO_S_ZERO)
        }

        return challengeResponse
    }

    private fun jweEncryptRSA(
        deviceData: String,
        publicKey: RSAPublicKey,
        keyID: String?
    ): String {
        try {
            // Even on the RSA path, a fresh ephemeral pair is generated and kept in Crypto, where
            // encryptPayload later reads the private half.
            val sdkEphemeralKeyPair = Crypto.generateEphemeralKeyPair()
            Crypto.privateKey = sdkEphemeralKeyPair.private
            Crypto.publicKey = sdkEphemeralKeyPair.public

            // deviceData must parse as a JSON claims object; otherwise the catch reports
            // RSA_ENCRYPTION_FAILED.
            val claimsSet = JWTClaimsSet.parse(deviceData)

            val jwe = JWEHeader.Builder(
                JWEAlgorithm.RSA_OAEP_256,
                EncryptionMethod.A128CBC_HS256
            )
                .keyID(keyID)
                .build()

            val encryptedJWT = EncryptedJWT(jwe, claimsSet)
            // RSA-OAEP-256 wraps the content key under the directory server's RSA public key.
            encryptedJWT.encrypt(RSAEncrypter(publicKey))
            return encryptedJWT.serialize()
        } catch (e: Exception) {
            throw SDKRuntimeException(message = RSA_ENCRYPTION_FAILED, cause = e)
        }
    }

    private fun jweEncryptEC(
        deviceData: String,
        publicKey: ECPublicKey,
        keyID: String?,
        dsId: String
    ): String {
        try {
            val sdkEphemeralKeyPair = Crypto.generateEphemeralKeyPair()
            Crypto.privateKey = sdkEphemeralKeyPair.private
            Crypto.publicKey = sdkEphemeralKeyPair.public

            val claimsSet = JWTClaimsSet.parse(deviceData)

            val privateKey = Crypto.privateKey as ECPrivateKey
            // The directory server ID is the extra derivation input here, whereas CReq keys use
            // the SDK reference number.
            val cseSecret = Crypto.generateECDHSecret(publicKey, privateKey, dsId)

            // The SDK ephemeral public key is sent in the header as a P-256 JWK
            val ecKey = ECKey.Builder(Curve.P_256, Crypto.publicKey as ECPublicKey).build()
            // The SDK's ephemeral public key is serialized to JSON and reparsed before it goes
            // into the header.
            val jwe = JWEHeader.Builder(
                JWEAlgorithm.ECDH_ES, EncryptionMethod.A128CBC_HS256
            )
                .ephemeralPublicKey(ECKey.parse(ecKey.toJSONString()))
                .keyID(keyID)
                .build()

            val encryptedJWT = EncryptedJWT(jwe, claimsSet)
            // Encryption is keyed by the derived secret; TransactionEncrypter also receives the
            // server's public key.
            val jweEncrypter = TransactionEncrypter(cseSecret, publicKey)
            encryptedJWT.encrypt(jweEncrypter)
            return encryptedJWT.serialize()
        } catch (e: Exception) {
            throw SDKRuntimeException(message = EC_ENCRYPTION_FAILED, cause = e)
        }
    }

    /**
     * Reads a JWK given as a field map, such as kty, crv, x and y, into an ECPublicKey; input that
     * is not an EC key fails inside ECKey.parse.
     */
    fun parseKey(publicKey: Map<String, Any>): ECPublicKey = ECKey.parse(publicKey).toECPublicKey()
}
