// Stand-in for the Directory Server (DS) side of 3-D Secure: it decrypts the device data that the
// SDK encrypted for a DS key, with the test DS private keys in stubs/keys/. Not part of the library.
package standin

import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.crypto.RSADecrypter
import com.nimbusds.jose.crypto.impl.ConcatKDF
import com.nimbusds.jose.crypto.impl.ContentCryptoProvider
import com.nimbusds.jose.crypto.impl.ECDH
import com.nimbusds.jose.jca.JWEJCAContext
import java.io.File
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import javax.crypto.SecretKey

object DirectoryServerStandIn {

    /** The DS IDs whose private keys lie in stubs/keys/, by key file name. */
    private val keyFiles = mapOf(
        "F000000000" to "ds-test-rsa", "F055545342" to "ds-test-rsa",
        "F000000001" to "ds-test-ec", "F155545342" to "ds-test-ec",
        "F121535344" to "ds-fabrick-test-rsa",
        "A000000003" to "ds-visa", "A000000004" to "ds-mastercard", "A000000025" to "ds-amex",
    )

    /**
     * Returns the device data JSON of the deviceData JWE that the SDK made for this DS ID.
     * RSA-OAEP-256 is plain JWE; for ECDH-ES the EMV key is Concat KDF (SHA-256) over the ECDH
     * secret of the DS key and the SDK's ephemeral key (epk), with the DS ID as PartyVInfo.
     */
    fun decryptDeviceData(directoryServerId: String, deviceData: String): String {
        val jwe = JWEObject.parse(deviceData)
        val privateKey = privateKey(keyFiles.getValue(directoryServerId))
        if (jwe.header.algorithm == JWEAlgorithm.RSA_OAEP_256) {
            jwe.decrypt(RSADecrypter(privateKey))
            return jwe.payload.toString()
        }
        val epk = jwe.header.ephemeralPublicKey.toECKey().toECPublicKey()
        val key = emvKey(ECDH.deriveSharedSecret(epk, privateKey, null), directoryServerId)
        val clear = ContentCryptoProvider.decrypt(
            jwe.header, null, jwe.iv, jwe.cipherText, jwe.authTag, key, JWEJCAContext()
        )
        return clear.toString(Charsets.UTF_8)
    }

    /** EMV's Concat KDF: no algorithm ID or PartyUInfo, partyVInfo as PartyVInfo, 256 bits. */
    fun emvKey(sharedSecret: SecretKey, partyVInfo: String): SecretKey =
        ConcatKDF("SHA-256").deriveKey(
            sharedSecret, 256,
            ConcatKDF.encodeDataWithLength(ByteArray(0)),
            ConcatKDF.encodeDataWithLength(ByteArray(0)),
            ConcatKDF.encodeDataWithLength(partyVInfo.toByteArray()),
            ConcatKDF.encodeIntData(256),
            ConcatKDF.encodeNoData(),
        )

    /** A PKCS#8 PEM private key from stubs/keys/. */
    fun privateKey(name: String): PrivateKey {
        val der = pemBody(File(KEY_FOLDER, "$name.key"))
        val algorithm = if (name.endsWith("-ec")) "EC" else "RSA"
        return KeyFactory.getInstance(algorithm).generatePrivate(PKCS8EncodedKeySpec(der))
    }

    /** The DER bytes between a PEM file's BEGIN and END lines; lines before BEGIN are notes. */
    fun pemBody(file: File): ByteArray {
        val lines = file.readLines().dropWhile { !it.startsWith("-----BEGIN") }
        return Base64.getMimeDecoder().decode(lines.drop(1).takeWhile { !it.startsWith("-----END") }.joinToString(""))
    }

    private val KEY_FOLDER = File(System.getProperty("standin.keys", "stubs/keys"))
}
