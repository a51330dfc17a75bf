/*
 * Holds the shared string constants: error texts for CRes, encryption, JWS/JWE and ACS failures,
 * the Y/N indicator values, the SDK reference number, and the directory server IDs and certificate
 * key IDs stored under their names.
 */
package com.talrono.judo3ds2

const val CRES_DECRYPTION_FAILED: String = "CRes decryption failed"
const val CRES_EMPTY: String = "CRes is empty"

/**
 * Single-letter flag values; code that compares against them matches only the exact uppercase
 * letter.
 */
const val YES_INDICATOR: String = "Y"
const val NO_INDICATOR: String = "N"

const val ENCRYPTION_OR_DECRYPTION_FAILED: String = "Encryption/Decryption failed"
const val RSA_ENCRYPTION_FAILED: String = "RSA encryption failed"
const val EC_ENCRYPTION_FAILED: String = "EC encryption failed"

const val ACS_ERROR_MESSAGE: String = "ACS communication failed"
const val SDK_COUNTER_A_TO_S_ZERO: String = "SDKCounterAtoS zero"
const val SDK_COUNTER_S_TO_A_ZERO: String = "SDKCounterStoA zero"

const val JWS_VALIDATION_FAILED: String = "JWS validation failed."
const val UNSUPPORTED_ALGORITHM: String = "Unsupported algorithm"
const val JWS_PARSING_FAILED: String = "JWS parsing failed"
const val JWE_PARSING_FAILED: String = "JWE parsing failed"

const val SDK_REFERENCE_NUMBER: String = "3DS_LOA_SDK_ALPL_020200_01280"

/**
 * Every directory server ID below is ten ASCII characters, so each passes the ten-byte check in
 * validateTenByteString.
 */
const val TEST_RSA_DIRECTORY_SERVER_ID: String = "F000000000"
const val TEST_EC_DIRECTORY_SERVER_ID: String = "F000000001"

const val UL_TEST_RSA_DIRECTORY_SERVER_ID: String = "F055545342"
const val UL_TEST_EC_DIRECTORY_SERVER_ID: String = "F155545342"

const val FABRICK_TEST_RSA_DIRECTORY_SERVER_ID: String = "F121535344"

const val VISA_DIRECTORY_SERVER_ID: String = "A000000003"
const val MASTERCARD_DIRECTORY_SERVER_ID: String = "A000000004"
const val AMEX_DIRECTORY_SERVER_ID: String = "A000000025"

/**
 * The key IDs have differing formats and are kept verbatim as opaque strings; nothing in these
 * files parses them.
 */
const val VISA_CERT_KEY_ID: String = "51d752bf-1347-4467-a525-1e8e7c6ef034"
const val MASTERCARD_CERT_KEY_ID: String = "0a15f97c9e4d5c1e02d234f65a05c44a38e8bc49"
const val AMEX_CERT_KEY_ID: String = "65e56482-h634-2512-6cg3-kn75c9b6e79h"
