package com.talrono.judo3ds2.certificate

/**
 * Digital certificate encryption parameters
 *
 * @property publicKeyPem DS public key (in PEM format)
 * @property keyId DS key id
 * @property algorithm encryption algorithm
 * @property rootCertificatesPem DS root certificates (in PEM format)
 */
data class DsCertificateMaterial(
    val publicKeyPem: String,
    val keyId: String,
    val algorithm: Algorithm,
    val rootCertificatesPem: List<String> = emptyList(),
)
