/*
 * Records build identifiers from android.os.Build, the radio version, the device serial, the first
 * 32-bit and 64-bit ABIs and OS version fields, all during construction through setParameter from
 * RootDeviceParametersProvider. Values that are missing or blocked are stored as null with an
 * unavailability reason. Only the serial is gated by checks: READ_PHONE_STATE is checked through
 * the passed DeviceChecker and carrier privileges through TelephonyManager. The SDK level comes
 * from DeviceBuildInfo rather than from Build.
 */
package com.talrono.judo3ds2.parameters.provider

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.talrono.judo3ds2.parameters.DeviceChecker
import com.talrono.judo3ds2.parameters.DeviceParameterType.*
import com.talrono.judo3ds2.parameters.DeviceParameterUnavailabilityReason
import com.talrono.judo3ds2.parameters.DeviceParameterUnavailabilityReason.*

@SuppressLint("MissingPermission", "NewApi")
class PhoneBuildDeviceParametersProvider(
    context: Context,
    device: DeviceChecker,
    private val buildInfo: DeviceBuildInfo = DeviceBuildInfo(),
) : RootDeviceParametersProvider() {

    init {
        // These Build constants are stored as they are, with no null or blank check, unlike the
        // radio version below.
        setParameter(BOARD, Build.BOARD)
        setParameter(BOOTLOADER, Build.BOOTLOADER)
        setParameter(BRAND, Build.BRAND)
        setParameter(DEVICE, Build.DEVICE)
        setParameter(DISPLAY, Build.DISPLAY)
        setParameter(FINGERPRINT, Build.FINGERPRINT)
        setParameter(HARDWARE, Build.HARDWARE)
        setParameter(PHONE_BUILD_ID, Build.ID)
        setParameter(MANUFACTURER, Build.MANUFACTURER)
        setParameter(PRODUCT, Build.PRODUCT)

        // getRadioVersion can return null, and that case is recorded with a reason instead of an
        // empty value.
        Build.getRadioVersion()?.let {
            setParameter(RADIO, it)
        } ?: setParameter(
            RADIO,
            null,
            VALUE_RETURNED_IS_NULL_OR_BLANK
        )

        /*
        Returns DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED
        when no TelephonyManager is available.
        Returns DeviceParameterUnavailabilityReason.PROMPTING_USER_FOR_PERMISSION_NEEDED
        on devices running lesser version than Build.VERSION_CODES.O, or
        if device is not granted android.permission.READ_PHONE_STATE or carrier privileges.
         */

        try {
            val telephonyManager = context.applicationContext.getSystemService(
                Context.TELEPHONY_SERVICE
            ) as? TelephonyManager

            if (telephonyManager == null) {
                setParameter(
                    SERIAL,
                    null,
                    DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED
                )
            } else {
                val hasCarrierPrivileges = telephonyManager.hasCarrierPrivileges()
                val hasReadPhoneStatePermission = device.isPermissionGranted(Manifest.permission.READ_PHONE_STATE)

                when {
                    // Build.getSerial needs API 26. With sdkVersion 25 the serial is reported as
                    // needing a permission prompt even when the permission is granted.
                    buildInfo.sdkVersion >= Build.VERSION_CODES.O && (hasCarrierPrivileges ||
                        hasReadPhoneStatePermission) -> setParameter(SERIAL, Build.getSerial())
                    else -> setParameter(
                        SERIAL,
                        null,
                        PROMPTING_USER_FOR_PERMISSION_NEEDED
                    )
                }
            }
        } catch (e: Exception) {
            // Any exception, such as a SecurityException from getSerial or hasCarrierPrivileges,
            // is recorded as null or blank, not as a permission problem.
            setParameter(
                SERIAL,
                null,
                VALUE_RETURNED_IS_NULL_OR_BLANK
            )
        }

        // Only the first entry of each list is kept, which is the most preferred ABI for that word
        // size. An empty list, as on a device without 32-bit support, is recorded with a reason.
        val supported32BitAbis = Build.SUPPORTED_32_BIT_ABIS
        val supported64BitAbis = Build.SUPPORTED_64_BIT_ABIS

        if (supported32BitAbis.isNotEmpty()) {
            setParameter(SUPPORTED_32_BIT_ABIS, supported32BitAbis[0])
        } else {
            setParameter(
                SUPPORTED_32_BIT_ABIS,
                null,
                VALUE_RETURNED_IS_NULL_OR_BLANK
            )
        }

        if (supported64BitAbis.isNotEmpty()) {
            setParameter(SUPPORTED_64_BIT_ABIS, supported64BitAbis[0])
        } else {
            setParameter(
                SUPPORTED_64_BIT_ABIS,
                null,
                VALUE_RETURNED_IS_NULL_OR_BLANK
            )
        }

        setParameter(TAGS, Build.TAGS)
        // Build.TIME is the build timestamp in milliseconds since the epoch, stored as its decimal
        // string.
        setParameter(TIME, Build.TIME.toString())
        setParameter(TYPE, Build.TYPE)
        setParameter(USER, Build.USER)
        setParameter(CODENAME, Build.VERSION.CODENAME)
        setParameter(INCREMENTAL, Build.VERSION.INCREMENTAL)
        setParameter(PREVIEW_SDK_INT, Build.VERSION.PREVIEW_SDK_INT.toString())
        // Taken from buildInfo rather than Build.VERSION.SDK_INT, so it matches the level used for
        // the serial check above.
        setParameter(SDK_INT, buildInfo.sdkVersion.toString())
        setParameter(SECURITY_PATCH, Build.VERSION.SECURITY_PATCH)
    }
}
