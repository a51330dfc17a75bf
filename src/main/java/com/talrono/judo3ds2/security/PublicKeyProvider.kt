/*
 * Supplies the encryption public key and a key identifier that may be null.
 */
package com.talrono.judo3ds2.security

import java.security.PublicKey

interface PublicKeyProvider {
    val publicKey: PublicKey

    val keyID: String?
}
