/*
 * Declares the SDK service contract: a caller initializes it once with a context, configuration,
 * locale and UI customization, then creates transactions for a directory server and reads warnings
 * and the SDK version, and finally calls cleanup.
 */
package com.talrono.judo3ds2.service

import android.content.Context
import com.talrono.judo3ds2.certificate.DirectoryServerCertificateProvider
import com.talrono.judo3ds2.customization.UiCustomization
import com.talrono.judo3ds2.exception.InvalidInputException
import com.talrono.judo3ds2.exception.SDKAlreadyInitializedException
import com.talrono.judo3ds2.exception.SDKNotInitializedException
import com.talrono.judo3ds2.exception.SDKRuntimeException
import com.talrono.judo3ds2.model.ConfigParameters
import com.talrono.judo3ds2.model.Warning
import com.talrono.judo3ds2.transaction.Transaction
import java.util.Locale

interface ThreeDS2Service {

    /**
     * A second call without cleanup is expected to fail with SDKAlreadyInitializedException.
     */
    @Throws(InvalidInputException::class, SDKAlreadyInitializedException::class, SDKRuntimeException::class)
    fun initialize(
        applicationContext: Context?,
        configParameters: ConfigParameters?,
        locale: Locale?,
        uiCustomization: UiCustomization?
    )

    /**
     * Sets a provider whose certificate, when usable for encryption, overrides the
     * bundled Directory Server certificate.
     */
    fun setCertificateProvider(provider: DirectoryServerCertificateProvider?)

    /**
     * messageVersion may be omitted, in which case null is passed on and the implementation
     * chooses the version.
     */
    @Throws(InvalidInputException::class, SDKNotInitializedException::class, SDKRuntimeException::class)
    fun createTransaction(directoryServerID: String?, messageVersion: String? = null): Transaction

    @Throws(SDKNotInitializedException::class)
    fun getWarnings(): List<Warning>

    /**
     * Ends the initialized state; it fails if the service was never initialized.
     */
    @Throws(SDKNotInitializedException::class, InvalidInputException::class)
    fun cleanup(applicationContext: Context?)

    @Throws(SDKNotInitializedException::class, SDKRuntimeException::class)
    fun getSDKVersion(): String

}
