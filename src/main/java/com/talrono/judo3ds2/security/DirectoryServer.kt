/*
 * Maps directory-server IDs to a bundled key asset, its key algorithm and an optional key ID, all
 * read by CertificatePublicKeyProvider. An entry may answer to several IDs. Its file extension
 * decides whether the asset is parsed as a certificate or as raw key text.
 */
package com.talrono.judo3ds2.security

import com.talrono.judo3ds2.AMEX_CERT_KEY_ID
import com.talrono.judo3ds2.AMEX_DIRECTORY_SERVER_ID
import com.talrono.judo3ds2.FABRICK_TEST_RSA_DIRECTORY_SERVER_ID
import com.talrono.judo3ds2.MASTERCARD_CERT_KEY_ID
import com.talrono.judo3ds2.MASTERCARD_DIRECTORY_SERVER_ID
import com.talrono.judo3ds2.TEST_EC_DIRECTORY_SERVER_ID
import com.talrono.judo3ds2.TEST_RSA_DIRECTORY_SERVER_ID
import com.talrono.judo3ds2.UL_TEST_EC_DIRECTORY_SERVER_ID
import com.talrono.judo3ds2.UL_TEST_RSA_DIRECTORY_SERVER_ID
import com.talrono.judo3ds2.VISA_CERT_KEY_ID
import com.talrono.judo3ds2.VISA_DIRECTORY_SERVER_ID
import com.talrono.judo3ds2.certificate.Algorithm

@Suppress("MagicNumber")
internal enum class DirectoryServer(
    val ids: Set<String>,
    val fileName: String,
    val algorithm: Algorithm,
    val keyID: String? = null,
) {
    /**
     * The test entries pass no keyID, so keyID reports null for them.
     */
    TEST_RSA(setOf(TEST_RSA_DIRECTORY_SERVER_ID, UL_TEST_RSA_DIRECTORY_SERVER_ID), "ds-test-rsa.txt", Algorithm.RSA),
    TEST_EC(setOf(TEST_EC_DIRECTORY_SERVER_ID, UL_TEST_EC_DIRECTORY_SERVER_ID), "ds-test-ec.txt", Algorithm.EC),
    FABRICK_TEST_RSA(setOf(FABRICK_TEST_RSA_DIRECTORY_SERVER_ID), "ds-fabrick-test-rsa.pem", Algorithm.RSA),
    VISA(
        setOf(VISA_DIRECTORY_SERVER_ID),
        "ds-visa.crt",
        Algorithm.RSA,
        VISA_CERT_KEY_ID,
    ),
    MASTERCARD(
        setOf(MASTERCARD_DIRECTORY_SERVER_ID),
        "ds-mastercard.crt",
        Algorithm.RSA,
        MASTERCARD_CERT_KEY_ID,
    ),
    AMEX(
        setOf(AMEX_DIRECTORY_SERVER_ID),
        "ds-amex.crt",
        Algorithm.RSA,
        AMEX_CERT_KEY_ID,
    ),
    ;

    /**
     * The suffix check is case-sensitive. ".pem" counts, so FABRICK_TEST_RSA is parsed as a
     * certificate, while the ".txt" test files are read as Base64 key text.
     */
    val isCertificate: Boolean = listOf(".crt", ".cer", ".pem").any { fileName.endsWith(it) }

    companion object {
        /**
         * Entries are searched in declaration order, so an ID listed twice resolves to the earlier
         * entry. An unknown ID yields null.
         */
        fun lookupById(id: String) = entries.find { it.ids.contains(id) }
    }
}
