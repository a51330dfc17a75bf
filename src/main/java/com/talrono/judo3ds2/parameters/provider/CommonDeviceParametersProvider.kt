/*
 * Fills a set of device, locale, network, location and app parameters through setParameter calls
 * inherited from RootDeviceParametersProvider. Each parameter gets either a value, which may be
 * null, or an unavailability reason when the platform is too old or a permission is missing.
 * Permission checks go through DeviceChecker, the SDK app ID through SharedPreferenceHelper, and
 * the model and SDK level through the injectable DeviceBuildInfo. Values are captured when the
 * object is built, so location and date-time describe that moment.
 */
package com.talrono.judo3ds2.parameters.provider

import android.Manifest.permission
import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import com.talrono.judo3ds2.SharedPreferenceHelper
import com.talrono.judo3ds2.parameters.DeviceChecker
import com.talrono.judo3ds2.parameters.DeviceParameterType.*
import com.talrono.judo3ds2.parameters.DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED
import com.talrono.judo3ds2.parameters.DeviceParameterUnavailabilityReason.PROMPTING_USER_FOR_PERMISSION_NEEDED
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

const val JUDO_3DS_SDK_VERSION: String = "2.0.1"

/**
 * Gathers the common parameters C001 to C017 once, while the object is built. C018, the SDK
 * transaction ID, is added by each transaction.
 */
@SuppressLint("MissingPermission", "HardwareIds", "NewApi")
class CommonDeviceParametersProvider(
    context: Context,
    sharedPreferenceHelper: SharedPreferenceHelper,
    device: DeviceChecker,
    private val buildInfo: DeviceBuildInfo = DeviceBuildInfo(),
) : RootDeviceParametersProvider() {

    init {
        setParameter(PLATFORM, "Android")
        setParameter(DEVICE_MODEL, buildInfo.model)
        setParameter(OS_NAME, "Android")
        setParameter(OS_VERSION, Build.VERSION.RELEASE)
        setParameter(LOCALE, Locale.getDefault().toLanguageTag())
        setParameter(TIMEZONE, TimeZone.getDefault().id)

        val metrics = context.resources.displayMetrics
        // Width comes first, in pixels of the current display metrics: for example, 1080 by 2400
        // gives "1080x2400".
        setParameter(SCREEN_RESOLUTION, "${metrics.widthPixels}x${metrics.heightPixels}")

        // The user-visible device name exists from N MR1 on.
        if (buildInfo.sdkVersion >= Build.VERSION_CODES.N_MR1) {
            // Settings.Global returns null when no name is stored, and that null is recorded as
            // the value.
            setParameter(DEVICE_NAME, Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME))
        } else {
            setParameter(DEVICE_NAME, reason = NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED)
        }

        // The Wi-Fi address, as dotted IPv4; 0 means not connected, recorded as null or blank.
        if (device.isPermissionGranted(permission.ACCESS_WIFI_STATE)) {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            val address = wifiManager?.connectionInfo?.ipAddress ?: 0
            setParameter(
                IP_ADDRESS,
                if (address == 0) null else (0..3).joinToString(".") { (address shr (it * 8) and 0xFF).toString() }
            )
        } else {
            setParameter(IP_ADDRESS, reason = PROMPTING_USER_FOR_PERMISSION_NEEDED)
        }

        // Either location permission is enough to read a location.
        if (device.isPermissionGranted(permission.ACCESS_FINE_LOCATION) ||
            device.isPermissionGranted(permission.ACCESS_COARSE_LOCATION)
        ) {
            val location = lastKnownLocation(context)
            // When no enabled provider has a fix, both coordinates are stored as null.
            setParameter(LATITUDE, location?.latitude?.toString())
            setParameter(LONGITUDE, location?.longitude?.toString())
        } else {
            // Without either permission, latitude and longitude share one reason.
            setParameters(listOf(LATITUDE, LONGITUDE), PROMPTING_USER_FOR_PERMISSION_NEEDED)
        }

        setParameter(APPLICATION_PACKAGE_NAME, context.packageName)
        // The SDK app ID comes from SharedPreferenceHelper rather than being created here.
        setParameter(SDK_APP_ID, sharedPreferenceHelper.getOrGenerateNewSdkAppId())
        setParameter(SDK_VERSION, JUDO_3DS_SDK_VERSION)
        setParameter(SDK_REFERENCE_NUMBER, com.talrono.judo3ds2.SDK_REFERENCE_NUMBER)
        // EMV's date and time format, in UTC.
        setParameter(
            DATE_TIME,
            SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
        )
    }

    /**
     * Asks each enabled provider for its cached fix, drops providers that have none, and keeps the
     * fix with the latest time. It returns null when there is no LocationManager or no fix.
     */
    private fun lastKnownLocation(context: Context): Location? {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return locationManager.getProviders(true)
            .mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
    }
}
