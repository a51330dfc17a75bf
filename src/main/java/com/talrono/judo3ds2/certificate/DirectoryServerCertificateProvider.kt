package com.talrono.judo3ds2.certificate

/**
 * You can optionally specify a certificate provider, if you would like to provide
 * encryption options for a directory server
 */
interface DirectoryServerCertificateProvider {

    /**
     * Returns certificate for provided [directoryServerId] or null if not found
     */
    fun certificate(directoryServerId: String): DsCertificateMaterial?
}
