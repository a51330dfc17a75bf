package com.talrono.judo3ds2.security

import com.nimbusds.jose.JWECryptoParts
import com.nimbusds.jose.JWEEncrypter
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.crypto.ECDHEncrypter
import com.nimbusds.jose.crypto.impl.ContentCryptoProvider
import com.nimbusds.jose.crypto.impl.ECDHCryptoProvider
import com.nimbusds.jose.jwk.Curve
import java.security.interfaces.ECPublicKey
import javax.crypto.SecretKey

/**
 * Encrypts the device data for an EC Directory Server key as an ECDH-ES JWE. The content key is
 * the secret that Crypto.generateECDHSecret already derived from the SDK's ephemeral key and the
 * DS key (Concat KDF with the DS ID), so no key is derived here. The DS key must be on a curve
 * that ECDH-ES supports.
 */
class TransactionEncrypter(
    private val cseSecret: SecretKey,
    publicKey: ECPublicKey
) : ECDHCryptoProvider(Curve.forECParameterSpec(publicKey.params), null), JWEEncrypter {

    override fun supportedEllipticCurves(): Set<Curve> = ECDHEncrypter.SUPPORTED_ELLIPTIC_CURVES

    override fun encrypt(header: JWEHeader, clearText: ByteArray, aad: ByteArray): JWECryptoParts =
        ContentCryptoProvider.encrypt(header, clearText, aad, cseSecret, null, jcaContext)
}
