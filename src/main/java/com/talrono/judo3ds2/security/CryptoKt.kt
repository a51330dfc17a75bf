@file:JvmName("CryptoKt")

package com.talrono.judo3ds2.security

/**
 * This is in bits: 256 bits is a 32-byte key.
 */
internal const val SHA_256_KEY_LENGTH = 256

/**
 * 12 bytes is the 96-bit GCM IV length.
 */
internal const val GCM_ID_BYTE_ARRAY_SIZE = 12
