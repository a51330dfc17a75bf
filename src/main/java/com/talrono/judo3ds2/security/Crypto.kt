/*
 * Provides the key-agreement and nonce helpers for encrypted exchange. It generates an ephemeral
 * P-256 key pair and derives a 256-bit key from ECDH bound to a reference ID. It also produces
 * random UUID strings and 12-byte GCM IVs built from a direction marker and a counter. Everything
 * sits in a companion object behind a private constructor. The two lateinit keys throw if read
 * before assignment.
 */
package com.talrono.judo3ds2.security

import com.nimbusds.jose.crypto.bc.BouncyCastleProviderSingleton
import com.nimbusds.jose.crypto.impl.ConcatKDF
import com.nimbusds.jose.crypto.impl.ECDH
import com.nimbusds.jose.util.Base64URL
import com.talrono.judo3ds2.exception.SDKRuntimeException
import org.bouncycastle.jce.provider.BouncyCastleProvider
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.util.Arrays
import java.util.UUID
import javax.crypto.SecretKey

internal class Crypto private constructor() {
    companion object {
        lateinit var publicKey: PublicKey
        lateinit var privateKey: PrivateKey

        fun generateEphemeralKeyPair(): KeyPair {
            // ECDH requires the bouncy castle provider.
            val bcProvider = BouncyCastleProvider()

            val ecSpec = ECGenParameterSpec("P-256")
            val g = KeyPairGenerator.getInstance("ECDH", bcProvider)
            g.initialize(ecSpec, SecureRandom())
            return g.generateKeyPair()
        }

        fun generateECDHSecret(
            publicKey: ECPublicKey?,
            privateKey: ECPrivateKey?,
            referenceId: String,
        ): SecretKey {
            try {
                // Without the removal, addProvider would leave an already registered "BC" provider
                // in place instead of this singleton.
                Security.removeProvider("BC")
                Security.addProvider(BouncyCastleProviderSingleton.getInstance())

                val secret = ECDH.deriveSharedSecret(publicKey, privateKey, null)

                // The SHA-256 Concat KDF stretches the shared secret to 256 bits. Algorithm ID and
                // party U info are empty, party V info is the Base64URL of referenceId,
                // supplementary public info is the length 256, and there is no private info. A
                // different referenceId therefore gives a different key from the same shared
                // secret.
                return ConcatKDF("SHA-256").deriveKey(
                    secret,
                    SHA_256_KEY_LENGTH,
                    ConcatKDF.encodeStringData(null),
                    ConcatKDF.encodeDataWithLength(null as Base64URL?),
                    ConcatKDF.encodeDataWithLength(Base64URL.encode(referenceId)),
                    ConcatKDF.encodeIntData(SHA_256_KEY_LENGTH),
                    ConcatKDF.encodeNoData(),
                )
            } catch (exception: Exception) {
                // Null keys or an invalid point fail inside ECDH and end up here, wrapped with the
                // original exception.
                throw SDKRuntimeException("Failed to generate ECDH secret.", cause = exception)
            }
        }

        fun generateUUID(): String = UUID.randomUUID().toString()

        fun getGcmIvStoA(sdkCounterStoA: Byte): ByteArray {
            return getGcmIv(0, sdkCounterStoA)
        }

        fun getGcmIvAtoS(sdkCounterAtoS: Byte): ByteArray {
            return getGcmIv(-1, sdkCounterAtoS)
        }

        /**
         * For example, getGcmIvStoA(5) gives eleven 0x00 bytes then 0x05, and getGcmIvAtoS(5)
         * gives eleven 0xFF bytes then 0x05. Their first bytes differ, so the two directions
         * produce distinct IVs for equal counters.
         */
        private fun getGcmIv(
            pad: Byte,
            counter: Byte,
        ): ByteArray {
            val iv = ByteArray(GCM_IV_BYTE_ARRAY_SIZE)
            Arrays.fill(iv, pad)
            iv[iv.size - 1] = counter

            return iv
        }
    }
}

internal const val SHA_256_KEY_LENGTH = 256

internal const val GCM_IV_BYTE_ARRAY_SIZE = 12
