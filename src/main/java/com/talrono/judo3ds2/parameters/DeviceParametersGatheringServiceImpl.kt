/*
 * Runs a fixed list of providers against a Context and merges their available values, unavailable
 * entries and warnings into one shared DeviceParameters, which is then packed into DeviceData. A
 * platform-specific provider is tried only if the main list leaves that holder with no entries at
 * all. The holder persists across calls, so results accumulate until cleanUp replaces it, and
 * getWarnings reads the same holder.
 */
package com.talrono.judo3ds2.parameters

import android.content.Context

import com.talrono.judo3ds2.SharedPreferenceHelper
import com.talrono.judo3ds2.model.DeviceData
import com.talrono.judo3ds2.model.Warning
import com.talrono.judo3ds2.parameters.provider.BluetoothDeviceParametersProvider
import com.talrono.judo3ds2.parameters.provider.CommonDeviceParametersProvider
import com.talrono.judo3ds2.parameters.provider.DeviceWarningsProvider
import com.talrono.judo3ds2.parameters.provider.PackageManagerDeviceParametersProvider
import com.talrono.judo3ds2.parameters.provider.PhoneBuildDeviceParametersProvider
import com.talrono.judo3ds2.parameters.provider.PlatformProviderSpecificParametersProvider
import com.talrono.judo3ds2.parameters.provider.RootDeviceParametersProvider
import com.talrono.judo3ds2.parameters.provider.SettingsGlobalDeviceParametersProvider
import com.talrono.judo3ds2.parameters.provider.SettingsSecureDeviceParametersProvider
import com.talrono.judo3ds2.parameters.provider.SettingsSystemDeviceParametersProvider
import com.talrono.judo3ds2.parameters.provider.TelephonyDeviceParametersProvider
import com.talrono.judo3ds2.parameters.provider.WifiDeviceParametersProvider

/**
 * The device parameter gathering utility.
 */
class DeviceParametersGatheringServiceImpl : DeviceParametersGatheringService {

    /**
     * Replaced only by cleanUp, so a second retrieveParameters call merges into the previous
     * results.
     */
    private var parameters: DeviceParameters = DeviceParameters()

    /**
     * Retrieves set of data describing a state of device at moment when this method was called
     *
     * @param context application's or activity's context
     */
    override fun retrieveParameters(context: Context): DeviceData {
        val deviceChecker = DeviceChecker(context)
        // Order matters: a later provider overwrites an earlier value for the same key.
        val providers = listOf(
            CommonDeviceParametersProvider(context, SharedPreferenceHelper(context), deviceChecker),
            TelephonyDeviceParametersProvider(context, deviceChecker),
            WifiDeviceParametersProvider(context, deviceChecker),
            BluetoothDeviceParametersProvider(context, deviceChecker),
            PhoneBuildDeviceParametersProvider(context, deviceChecker),
            SettingsSecureDeviceParametersProvider(context, deviceChecker),
            SettingsGlobalDeviceParametersProvider(context),
            SettingsSystemDeviceParametersProvider(context),
            PackageManagerDeviceParametersProvider(context),
            DeviceWarningsProvider(),
        )
        gatherParameters(providers)

        // The check sees accumulated state, so a previous call's entries also prevent the
        // fallback.
        if (parameters.available.isEmpty() && parameters.unavailable.isEmpty()) {
            gatherParameters(listOf(PlatformProviderSpecificParametersProvider(context, SharedPreferenceHelper(context))))
        }

        // An empty unavailable map or warning list becomes null, and warnings are reduced to their
        // ids, e.g. two warnings give a list of two ids.
        return DeviceData(
            parameters.available,
            parameters.unavailable.ifEmpty { null },
            parameters.warnings.ifEmpty { null }?.map { w -> w.id }
        )
    }

    /**
     * Returns the holder's own list; cleanUp swaps in a new holder, so a list returned earlier
     * keeps its old entries.
     */
    override fun getWarnings(): List<Warning> = parameters.warnings

    override fun cleanUp() {
        parameters = DeviceParameters()
    }

    override val SDKVersion: String
        get() = "2.2.0"

    private fun gatherParameters(providers: List<RootDeviceParametersProvider>) {
        providers.forEach { provider ->
            provider.retrieveParameters().apply {
                // A value evicts any unavailable entry for its key; e.g. key A unavailable from
                // one provider, then available from a later one, ends available.
                available.forEach {
                    parameters.available[it.key] = it.value
                    parameters.unavailable.remove(it.key)
                }
                // An unavailable entry is recorded only while the key has no value, so available
                // always wins.
                unavailable.forEach {
                    if (!parameters.available.containsKey(it.key)) {
                        parameters.unavailable[it.key] = it.value
                    }
                }
                // Warnings are appended without removing duplicates.
                parameters.warnings.addAll(warnings)
            }
        }
    }
}
