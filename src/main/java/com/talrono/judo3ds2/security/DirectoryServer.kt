package com.talrono.judo3ds2.security

import com.talrono.judo3ds2.certificate.Algorithm

/**
 * Maps one or more ten-character IDs to an asset file and key algorithm. The keyID is null for
 * test entries.
 */
@Suppress("MagicNumber")
internal enum class DirectoryServer(
    val ids: Set<String>,
    val fileName: String,
    val algorithm: Algorithm,
    val keyID: String? = null,
) {
    TEST_RSA(setOf("F000000000", "F055545342"), "ds-test-rsa.txt", Algorithm.RSA),
    TEST_EC(setOf("F000000001", "F155545342"), "ds-test-ec.txt", Algorithm.EC),
    FABRICK_TEST_RSA(setOf("F121535344"), "ds-fabrick-test-rsa.pem", Algorithm.RSA),
    VISA(
        setOf("A000000003"),
        "ds-visa.crt",
        Algorithm.RSA,
        "51d752bf-1347-4467-a525-1e8e7c6ef034",
    ),
    MASTERCARD(
        setOf("A000000004"),
        "ds-mastercard.crt",
        Algorithm.RSA,
        "0a15f97c9e4d5c1e02d234f65a05c44a38e8bc49",
    ),
    AMEX(
        setOf("A000000025"),
        "ds-amex.crt",
        Algorithm.RSA,
        "65e56482-h634-2512-6cg3-kn75c9b6e79h",
    ),
    ;

    /**
     * .crt, .cer and .pem files are parsed as X.509 certificates, and other files as raw base64
     * keys.
     */
    val isCertificate: Boolean = listOf(".crt", ".cer", ".pem").any { fileName.endsWith(it) }

    companion object {
        /**
         * Returns the first entry whose set holds the exact, case-sensitive ID, or null if none
         * does.
         */
        fun lookupById(id: String) = entries.find { it.ids.contains(id) }
    }
}
