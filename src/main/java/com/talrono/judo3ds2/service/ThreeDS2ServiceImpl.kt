/*
 * Implements the service as a lifecycle guarded by isSDKInitialized, where initialize must succeed
 * before createTransaction, getWarnings or getSDKVersion will run. Initialize checks its inputs,
 * makes sure an SDK app ID exists in shared preferences, gathers device data once and stores the
 * UI customization in a companion field. createTransaction validates the directory server ID and
 * message version, picks a public key provider and builds a TransactionImpl from the cached device
 * data. The provider is the override certificate when it is usable for encryption and the bundled
 * asset certificate otherwise. cleanup requires the same context used at initialize and clears the
 * flag, so initialize can run again.
 */
package com.talrono.judo3ds2.service

import android.content.Context
import com.talrono.judo3ds2.SharedPreferenceHelper
import com.talrono.judo3ds2.certificate.DirectoryServerCertificateProvider
import com.talrono.judo3ds2.customization.UiCustomization
import com.talrono.judo3ds2.exception.SDKAlreadyInitializedException
import com.talrono.judo3ds2.exception.SDKNotInitializedException
import com.talrono.judo3ds2.model.ConfigParameters
import com.talrono.judo3ds2.model.DeviceData
import com.talrono.judo3ds2.model.Warning
import com.talrono.judo3ds2.parameters.DeviceParametersGatheringService
import com.talrono.judo3ds2.parameters.DeviceParametersGatheringServiceImpl
import com.talrono.judo3ds2.requireNotNull
import com.talrono.judo3ds2.security.CertificatePublicKeyProvider
import com.talrono.judo3ds2.security.EncryptionService
import com.talrono.judo3ds2.security.OverrideCertificatePublicKeyProvider
import com.talrono.judo3ds2.security.PublicKeyProvider
import com.talrono.judo3ds2.transaction.Transaction
import com.talrono.judo3ds2.transaction.TransactionImpl
import com.talrono.judo3ds2.validateMessageVersion
import com.talrono.judo3ds2.validateTenByteString
import java.util.Locale

class ThreeDS2ServiceImpl : ThreeDS2Service {

    /**
     * It is internal and mutable so it can be swapped within the module; initialize, getWarnings,
     * cleanup and getSDKVersion all delegate to whichever instance is set.
     */
    internal var parametersGatheringService: DeviceParametersGatheringService = DeviceParametersGatheringServiceImpl()

    private var isSDKInitialized = false
    private lateinit var initializedContext: Context
    /**
     * Gathered once per initialize and shared by every transaction until the next initialize.
     */
    private lateinit var deviceData: DeviceData
    /**
     * When null, every transaction uses the bundled certificate; it may be set before or after
     * initialize and is read on each createTransaction.
     */
    private var certificateProvider: DirectoryServerCertificateProvider? = null

    override fun initialize(
        applicationContext: Context?,
        configParameters: ConfigParameters?,
        locale: Locale?,
        uiCustomization: UiCustomization?
    ) {
        // This check runs before argument validation, so a repeated call fails even with bad
        // arguments.
        if (isSDKInitialized) {
            throw SDKAlreadyInitializedException()
        }

        configParameters.requireNotNull("configParameters")

        initializedContext = applicationContext.requireNotNull("applicationContext")
        // Called only for its side effect; the returned ID is discarded.
        SharedPreferenceHelper(initializedContext).getOrGenerateNewSdkAppId()

        deviceData = parametersGatheringService.retrieveParameters(initializedContext)
        // The companion field is shared across all instances, overwritten on each initialize and
        // left in place by cleanup.
        Companion.uiCustomization = uiCustomization
        // The flag is set last, so if any earlier step throws, the service stays uninitialized and
        // initialize can be retried.
        isSDKInitialized = true
    }

    override fun setCertificateProvider(provider: DirectoryServerCertificateProvider?) {
        certificateProvider = provider
    }

    override fun createTransaction(directoryServerID: String?, messageVersion: String?): Transaction {
        if (!isSDKInitialized) {
            throw SDKNotInitializedException()
        }

        val myDirectoryServerID: String = directoryServerID.validateTenByteString("directoryServerID")
        val myMessageVersion: String = validateMessageVersion(messageVersion)

        // Resolved per transaction, so a provider set later affects only transactions created
        // afterwards.
        val publicKeyProvider = resolvePublicKeyProvider(myDirectoryServerID)

        // Each transaction gets its own EncryptionService and SharedPreferenceHelper, but they all
        // share deviceData.
        return TransactionImpl(
            deviceData = deviceData,
            messageVersion = myMessageVersion,
            directoryServerID = myDirectoryServerID,
            encryptionService = EncryptionService(),
            sharedPreferenceHelper = SharedPreferenceHelper(initializedContext),
            certificatePublicKeyProvider = publicKeyProvider
        )
    }

    internal fun resolvePublicKeyProvider(directoryServerID: String): PublicKeyProvider {
        // A null provider, a null certificate or an exception thrown by the provider all end up as
        // null here, which leads to the bundled fallback.
        val override = runCatching { certificateProvider?.certificate(directoryServerID) }.getOrNull()

        if (override != null) {
            val provider = OverrideCertificatePublicKeyProvider(override)
            // If the usability check throws, the certificate counts as unusable.
            val isUsable = runCatching { provider.isUsableForEncryption() }.getOrDefault(false)
            if (isUsable) {
                return provider
            }
        }

        // The fallback reads the certificate from the app's assets, keyed by the directory server
        // ID.
        return CertificatePublicKeyProvider(initializedContext.assets, directoryServerID)
    }

    override fun getWarnings(): List<Warning> {
        if (!isSDKInitialized) {
            throw SDKNotInitializedException()
        }

        return parametersGatheringService.getWarnings()
    }

    override fun cleanup(applicationContext: Context?) {
        val myApplicationContext: Context = applicationContext.requireNotNull("applicationContext")

        // A null context is rejected first. After that, a different Context object than the one
        // passed to initialize also fails, even while the service is initialized.
        if (!isSDKInitialized || myApplicationContext != initializedContext) {
            throw SDKNotInitializedException()
        }

        parametersGatheringService.cleanUp()

        // initializedContext and deviceData keep their old values until the next initialize
        // overwrites them.
        isSDKInitialized = false
    }

    override fun getSDKVersion(): String {
        if (!isSDKInitialized) {
            throw SDKNotInitializedException()
        }

        // The version string comes from the gathering service, not from this class.
        return parametersGatheringService.SDKVersion
    }

    companion object {
        var uiCustomization: UiCustomization? = null
    }

}
