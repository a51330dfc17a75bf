package com.talrono.judo3ds2.security

import com.nimbusds.jose.crypto.DirectEncrypter
import javax.crypto.SecretKey

/**
 * Encrypts the challenge messages to the ACS as a JWE with direct ("dir") key agreement: the
 * session key derived from the SDK's and the ACS's ephemeral keys is the content encryption key.
 */
class CReqTransactionEncrypter(secret: SecretKey) : DirectEncrypter(secret)
