/*
 * Builds a PublicKeyProvider from caller-supplied material instead of bundled assets. The key is
 * parsed on first read of publicKey, from a PEM certificate, another PEM block or bare Base64.
 * isUsableForEncryption then checks the key against the declared algorithm. Any parse failure
 * becomes SDKRuntimeException.
 */
package com.talrono.judo3ds2.security

import com.talrono.judo3ds2.certificate.Algorithm
import com.talrono.judo3ds2.certificate.DsCertificateMaterial
import com.talrono.judo3ds2.exception.SDKRuntimeException
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.util.X509CertUtils
import java.io.StringReader
import java.security.KeyFactory
import java.security.PublicKey
import java.security.interfaces.ECPublicKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import org.bouncycastle.util.encoders.Base64
import org.bouncycastle.util.io.pem.PemReader

// Smallest RSA modulus accepted for encryption.
private const val MIN_RSA_KEY_BITS = 2048

/**
 * [PublicKeyProvider] backed by caller-supplied [DsCertificateMaterial], bypassing the
 * file-based lookup used for bundled directory-server keys.
 */
internal class OverrideCertificatePublicKeyProvider(
    private val material: DsCertificateMaterial,
) : PublicKeyProvider {
    override val keyID: String = material.keyId

    /**
     * Once parsing succeeds, the key is kept. If parsing throws, the next access runs the parse
     * again.
     */
    override val publicKey: PublicKey by lazy {
        parsePublicKey(material.publicKeyPem, material.algorithm)
    }

    /**
     * Reading publicKey can throw SDKRuntimeException for unparseable material instead of
     * returning false. For example, a 4096-bit RSA key declared RSA passes, the same key declared
     * EC fails, and an EC key on P-384 fails.
     */
    fun isUsableForEncryption(): Boolean {
        val publicKey = publicKey
        return when (publicKey) {
            is ECPublicKey ->
                material.algorithm == Algorithm.EC &&
                    Curve.forECParameterSpec(publicKey.params) == Curve.P_256

            is RSAPublicKey ->
                material.algorithm == Algorithm.RSA &&
                    publicKey.modulus.bitLength() >= MIN_RSA_KEY_BITS

            else ->
                false
        }
    }

    private fun parsePublicKey(
        pem: String,
        algorithm: Algorithm,
    ): PublicKey =
        try {
            val trimmed = pem.trim()
            // Only the certificate header goes to X.509 parsing, so "-----BEGIN PUBLIC KEY-----"
            // text takes the raw-key path.
            if (trimmed.startsWith("-----BEGIN CERTIFICATE-----")) {
                parseCertificate(trimmed)
            } else {
                parseRawPublicKey(trimmed, algorithm)
            }
        } catch (throwable: Throwable) {
            throw SDKRuntimeException(
                "The certificate material provided has an invalid format and could not be parsed.",
                cause = throwable.cause,
            )
        }

    private fun parseCertificate(pem: String): PublicKey = X509CertUtils.parseWithException(pem).publicKey

    private fun parseRawPublicKey(
        pem: String,
        algorithm: Algorithm,
    ): PublicKey {
        val derBytes =
            if (pem.contains("-----BEGIN")) {
                // Only the first PEM object is read. Its header and footer are dropped and its
                // body is decoded to DER.
                PemReader(StringReader(pem)).use { reader -> reader.readPemObject().content }
            } else {
                Base64.decode(pem)
            }
        // A key whose encoding does not match the declared algorithm makes generatePublic throw,
        // which is wrapped above.
        val keyFactory = KeyFactory.getInstance(algorithm.name)
        return keyFactory.generatePublic(X509EncodedKeySpec(derBytes))
    }
}
