/*
 * Gathers Wi-Fi device parameters once, while the object is built, and hands each one to the
 * inherited setParameter or setParameters, either as a string value or as an unavailability
 * reason. The init block first picks where the four connection parameters (MAC address, BSSID,
 * SSID, network ID) come from, based on API level. From Android Q on they are read from the active
 * network's transport info through ConnectivityManager; below Q they are read from WifiManager's
 * connection info. It then fills the Wi-Fi capability flags, all gated on the ACCESS_WIFI_STATE
 * grant. setConnectionInfoParameters is the shared step that turns a WifiInfo into the four
 * connection parameters.
 */
package com.talrono.judo3ds2.parameters.provider

import android.Manifest.permission
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build.VERSION_CODES
import com.talrono.judo3ds2.parameters.DeviceChecker
import com.talrono.judo3ds2.parameters.DeviceParameterType
import com.talrono.judo3ds2.parameters.DeviceParameterType.IS_5GHZ_BAND_SUPPORTED
import com.talrono.judo3ds2.parameters.DeviceParameterType.IS_DEVICE_TO_AP_RTT_SUPPORTED
import com.talrono.judo3ds2.parameters.DeviceParameterType.IS_ENHANCED_POWER_REPORTING_SUPPORTED
import com.talrono.judo3ds2.parameters.DeviceParameterType.IS_P2P_SUPPORTED
import com.talrono.judo3ds2.parameters.DeviceParameterType.IS_PREFERRED_NETWORK_OFFLOAD_SUPPORTED
import com.talrono.judo3ds2.parameters.DeviceParameterType.IS_SCAN_ALWAYS_AVAILABLE
import com.talrono.judo3ds2.parameters.DeviceParameterType.IS_TDLS_SUPPORTED
import com.talrono.judo3ds2.parameters.DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED
import com.talrono.judo3ds2.parameters.DeviceParameterUnavailabilityReason.PROMPTING_USER_FOR_PERMISSION_NEEDED
import com.talrono.judo3ds2.parameters.DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK

/**
 * Lint checks are suppressed because permission and API level are checked at runtime here, through
 * device.isPermissionGranted and comparisons against buildInfo.sdkVersion.
 */
@SuppressLint("MissingPermission", "HardwareIds", "NewApi")
class WifiDeviceParametersProvider(
    context: Context,
    device: DeviceChecker,
    private val buildInfo: DeviceBuildInfo = DeviceBuildInfo()
) : RootDeviceParametersProvider() {

    init {
        // The safe cast yields null when no WifiManager is returned, and both later uses of
        // wifiManager turn null into NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED.
        val wifiManager =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        val isAccessWifiStateGranted =
            device.isPermissionGranted(permission.ACCESS_WIFI_STATE)
        val isAccessNetworkStateGranted =
            device.isPermissionGranted(permission.ACCESS_NETWORK_STATE)
        // These four parameters always share one reason when no WifiInfo can be read, so they are
        // kept as one list.
        val wifiMacAddressParameters = listOf(
            DeviceParameterType.WIFI_MAC_ADDRESS,
            DeviceParameterType.BSSID,
            DeviceParameterType.SSID,
            DeviceParameterType.NETWORK_ID
        )

        // From Q on, connection info is read through ConnectivityManager and needs
        // ACCESS_NETWORK_STATE. Below Q it is read through WifiManager and needs ACCESS_WIFI_STATE
        // instead.
        if (buildInfo.sdkVersion >= VERSION_CODES.Q) {
            val connectivityManager =
                context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (connectivityManager == null) {
                setParameters(
                    wifiMacAddressParameters,
                    NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED
                )
            } else if (isAccessNetworkStateGranted) {
                try {
                    // transportInfo is a WifiInfo only when the active network runs over Wi-Fi.
                    // Null capabilities or another transport such as cellular leave connectionInfo
                    // null, which leads to VALUE_RETURNED_IS_NULL_OR_BLANK below.
                    val connectionInfo =
                        (connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                            ?.transportInfo as? WifiInfo)
                    when {
                        connectionInfo == null -> {
                            setParameters(
                                wifiMacAddressParameters,
                                VALUE_RETURNED_IS_NULL_OR_BLANK
                            )
                        }
                        else -> {
                            setConnectionInfoParameters(connectionInfo)
                        }
                    }
                } catch (e: RuntimeException) {
                    setParameters(
                        wifiMacAddressParameters,
                        NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED
                    )
                }
            } else {
                setParameters(
                    wifiMacAddressParameters,
                    PROMPTING_USER_FOR_PERMISSION_NEEDED
                )
            }
        } else if (isAccessWifiStateGranted) {
            try {
                when {
                    wifiManager == null -> {
                        setParameters(
                            wifiMacAddressParameters,
                            NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED
                        )
                    }
                    else -> {
                        // Any exception thrown in this try, including the one from `!!` on a null
                        // connectionInfo, is caught below and recorded as
                        // PROMPTING_USER_FOR_PERMISSION_NEEDED.
                        setConnectionInfoParameters(wifiManager.connectionInfo!!)
                    }
                }
            } catch (e: Exception) {
                setParameters(
                    wifiMacAddressParameters,
                    PROMPTING_USER_FOR_PERMISSION_NEEDED
                )
            }
        } else {
            setParameters(
                wifiMacAddressParameters,
                PROMPTING_USER_FOR_PERMISSION_NEEDED
            )
        }

        // The capability flags depend only on ACCESS_WIFI_STATE, whatever the API level and
        // whatever happened to the connection parameters above.
        if (isAccessWifiStateGranted) {
            when {
                // The RTT system feature is only checked from P upward; on lower levels the flag
                // is recorded as not supported by the platform version.
                buildInfo.sdkVersion >= VERSION_CODES.P -> setParameter(
                    IS_DEVICE_TO_AP_RTT_SUPPORTED,
                    context.packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI_RTT)
                        .toString()
                )
                else -> setParameter(
                    IS_DEVICE_TO_AP_RTT_SUPPORTED,
                    reason = NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED
                )
            }

            when {
                wifiManager == null -> {
                    setParameters(
                        listOf(
                            IS_5GHZ_BAND_SUPPORTED,
                            IS_ENHANCED_POWER_REPORTING_SUPPORTED,
                            IS_P2P_SUPPORTED,
                            IS_PREFERRED_NETWORK_OFFLOAD_SUPPORTED,
                            IS_TDLS_SUPPORTED
                        ),
                        NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED
                    )
                }
                else -> {
                    // Each capability boolean is stored as its string form, "true" or "false".
                    setParameter(
                        IS_5GHZ_BAND_SUPPORTED,
                        wifiManager.is5GHzBandSupported.toString()
                    )
                    setParameter(
                        IS_ENHANCED_POWER_REPORTING_SUPPORTED,
                        wifiManager.isEnhancedPowerReportingSupported.toString()
                    )
                    setParameter(
                        IS_P2P_SUPPORTED,
                        wifiManager.isP2pSupported.toString()
                    )
                    setParameter(
                        IS_PREFERRED_NETWORK_OFFLOAD_SUPPORTED,
                        wifiManager.isPreferredNetworkOffloadSupported.toString()
                    )
                    setParameter(
                        IS_TDLS_SUPPORTED,
                        wifiManager.isTdlsSupported.toString()
                    )
                }
            }

            // In this branch IS_SCAN_ALWAYS_AVAILABLE is never read from wifiManager; it always
            // gets this reason.
            setParameter(
                IS_SCAN_ALWAYS_AVAILABLE,
                reason = NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED
            )
        } else {
            // Without ACCESS_WIFI_STATE every Wi-Fi parameter gets the permission reason in one
            // call. This includes the four connection parameters, which are passed again here even
            // if the first block already handled them, for example on Q with ACCESS_NETWORK_STATE
            // granted.
            setParameters(
                wifiMacAddressParameters +
                    listOf(
                        IS_5GHZ_BAND_SUPPORTED,
                        IS_DEVICE_TO_AP_RTT_SUPPORTED,
                        IS_ENHANCED_POWER_REPORTING_SUPPORTED,
                        IS_P2P_SUPPORTED,
                        IS_PREFERRED_NETWORK_OFFLOAD_SUPPORTED,
                        IS_SCAN_ALWAYS_AVAILABLE,
                        IS_TDLS_SUPPORTED
                    ),
                PROMPTING_USER_FOR_PERMISSION_NEEDED
            )
        }
    }

    /**
     * Called only with a non-null WifiInfo, from either API-level path, so both paths produce the
     * same four parameters.
     */
    private fun setConnectionInfoParameters(connectionInfo: WifiInfo) {
        setParameter(
            DeviceParameterType.WIFI_MAC_ADDRESS,
            connectionInfo.macAddress
        )

        // Only BSSID is null-checked here; when bssid is null, the `?:` branch records
        // VALUE_RETURNED_IS_NULL_OR_BLANK instead of a value.
        connectionInfo.bssid?.let {
            setParameter(
                DeviceParameterType.BSSID,
                it
            )
        } ?: setParameter(
            DeviceParameterType.BSSID,
            reason = VALUE_RETURNED_IS_NULL_OR_BLANK
        )

        setParameter(
            DeviceParameterType.SSID,
            connectionInfo.ssid
        )
        // networkId is an Int and is stored as its decimal string, so -1 becomes "-1".
        setParameter(
            DeviceParameterType.NETWORK_ID,
            connectionInfo.networkId.toString()
        )
    }
}
