/*
 * Resolves the configured directory-server ID to a bundled asset and turns that asset into a
 * public key. Each read of publicKey or keyID runs the ID check and the enum lookup again, and
 * nothing is cached between reads. Files ending in .crt, .cer or .pem are parsed as X.509
 * certificates. Any other file is read as Base64 text of an X.509-encoded key for the entry's
 * algorithm. Lookup and parse failures surface as SDKRuntimeException.
 */
package com.talrono.judo3ds2.security

import android.content.res.AssetManager
import android.util.Base64
import com.talrono.judo3ds2.validateTenByteString
import com.talrono.judo3ds2.exception.SDKRuntimeException
import java.security.KeyFactory
import java.security.PublicKey
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.spec.X509EncodedKeySpec
import java.util.Scanner

internal class CertificatePublicKeyProvider(
    private val assetManager: AssetManager,
    private val directoryServerId: String,
) : PublicKeyProvider {

    override val publicKey: PublicKey
        get() {
            // fileName and algorithm come from the same entry. For example, TEST_EC's
            // "ds-test-ec.txt" is read as Base64 key text for an "EC" key, while VISA's
            // "ds-visa.crt" is parsed as a certificate.
            val certificateName = directoryServer.fileName
            val alg = directoryServer.algorithm
            return if (directoryServer.isCertificate) {
                readCertificateFromAssets(certificateName).publicKey
            } else {
                readPublicKeyFromAssets(certificateName, alg.name)
            }
        }

    override val keyID: String?
        get() = directoryServer.keyID

    private val directoryServer: DirectoryServer
        get() {
            directoryServerId.validateTenByteString("directoryServerId")

            // lookupById returns null when no entry lists this ID, which becomes the exception
            // below.
            return DirectoryServer.lookupById(directoryServerId)
                ?: throw SDKRuntimeException(
                    "Either the ID provided was not found or no certificate name for that ID has been set.",
                )
        }

    private fun readPublicKeyFromAssets(certificateName: String, algorithm: String): PublicKey {
        try {
            val inputStream = assetManager.open(certificateName)
            // "\\A" matches only the start of input, so next() returns the whole stream as one
            // token. An empty asset makes next() throw, and that is reported below as an invalid
            // format.
            val publicKeyAsString = Scanner(inputStream).useDelimiter("\\A").next()
            val publicKeyBytes = publicKeyAsString.toByteArray()

            val decodedKey = Base64.decode(publicKeyBytes, Base64.DEFAULT)
            val keyFactory = KeyFactory.getInstance(algorithm)

            return keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (exception: Throwable) {
            throw SDKRuntimeException(
                "The key provided has an invalid format and could not be parsed.",
                cause = exception.cause,
            )
        }
    }

    private fun readCertificateFromAssets(certificateName: String): Certificate {
        try {
            val cf = CertificateFactory.getInstance("X.509")
            return cf.generateCertificate(assetManager.open(certificateName))
        } catch (exception: Throwable) {
            throw SDKRuntimeException(
                "The certificate provided has an invalid format and could not be parsed.",
                cause = exception.cause,
            )
        }
    }
}
