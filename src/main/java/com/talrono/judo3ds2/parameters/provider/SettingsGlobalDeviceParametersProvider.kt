/*
 * Reads a fixed set of Android Settings.Global values once, inside the constructor, and records
 * each one through the inherited setParameter, either as a value or as an unavailability reason.
 * Every entry follows the same path. It calls Settings.Global.getString on the context's content
 * resolver, applies an optional conversion, then calls setParameter. The conversion is
 * toSettingsBoolean for several keys, a number normalisation for the transition animation scale,
 * or none for the raw string. Nothing is read after construction, so the recorded parameters
 * reflect the settings as they were when the provider was built. The DATA_ROAMING read depends on
 * buildInfo.sdkVersion, and the Wi-Fi notification entry is never read at all.
 */
package com.talrono.judo3ds2.parameters.provider

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.talrono.judo3ds2.parameters.DeviceParameterType
import com.talrono.judo3ds2.parameters.DeviceParameterUnavailabilityReason
import java.math.BigDecimal

/**
 * The sources for these global settings are:
 *  - [ADB_ENABLED](https://developer.android.com/reference/android/provider/Settings.Global#ADB_ENABLED)
 *  - [AIRPLANE_MODE_RADIOS](https://developer.android.com/reference/android/provider/Settings.Global#AIRPLANE_MODE_RADIOS)
 *  - [ALWAYS_FINISH_ACTIVITIES](https://developer.android.com/reference/android/provider/Settings.Global#ALWAYS_FINISH_ACTIVITIES)
 *  - [ANIMATOR_DURATION_SCALE](https://developer.android.com/reference/android/provider/Settings.Global#ANIMATOR_DURATION_SCALE)
 *  - [AUTO_TIME](https://developer.android.com/reference/android/provider/Settings.Global#AUTO_TIME)
 *  - [AUTO_TIME_ZONE](https://developer.android.com/reference/android/provider/Settings.Global#AUTO_TIME_ZONE)
 *  - [DATA_ROAMING](https://developer.android.com/reference/android/provider/Settings.Global#DATA_ROAMING)
 *  - [DEVELOPMENT_SETTINGS_ENABLED](https://developer.android.com/reference/android/provider/Settings.Global#DEVELOPMENT_SETTINGS_ENABLED)
 *  - [DEVICE_PROVISIONED](https://developer.android.com/reference/android/provider/Settings.Global#DEVICE_PROVISIONED)
 *  - [HTTP_PROXY](https://developer.android.com/reference/android/provider/Settings.Global#HTTP_PROXY)
 *  - [NETWORK_PREFERENCE](https://developer.android.com/reference/android/provider/Settings.Global#NETWORK_PREFERENCE)
 *  - [STAY_ON_WHILE_PLUGGED_IN](https://developer.android.com/reference/android/provider/Settings.Global#STAY_ON_WHILE_PLUGGED_IN)
 *  - [TRANSITION_ANIMATION_SCALE](https://developer.android.com/reference/android/provider/Settings.Global#TRANSITION_ANIMATION_SCALE)
 *  - [USB_MASS_STORAGE_ENABLED](https://developer.android.com/reference/android/provider/Settings.Global#USB_MASS_STORAGE_ENABLED)
 *  - [USE_GOOGLE_MAIL](https://developer.android.com/reference/android/provider/Settings.Global#USE_GOOGLE_MAIL)
 *  - [WAIT_FOR_DEBUGGER](https://developer.android.com/reference/android/provider/Settings.Global#WAIT_FOR_DEBUGGER)
 *  - [WIFI_NETWORKS_AVAILABLE_NOTIFICATION_ON](https://developer.android.com/reference/android/provider/Settings.Global#WIFI_NETWORKS_AVAILABLE_NOTIFICATION_ON)
 */
class SettingsGlobalDeviceParametersProvider(
    context: Context,
    private val buildInfo: DeviceBuildInfo = DeviceBuildInfo()
) : RootDeviceParametersProvider() {

    /**
     * Most entries use the shape getString(...)?.let { setParameter(value) } ?:
     * setParameter(reason). A null from getString skips the let block and records
     * VALUE_RETURNED_IS_NULL_OR_BLANK, but an empty or blank string is still passed on as a value.
     * For TRANSITION_ANIMATION_SCALE, a non-numeric string also becomes null through toFloatOrNull
     * and gets the same reason. The parsed float goes through Float.toString before BigDecimal, so
     * its short decimal form is kept. For example, "1.0" becomes "1" and "0.50" becomes "0.5".
     * "10.0" becomes "10" because toPlainString avoids the 1E+1 form that stripTrailingZeros
     * produces.
     */
    init {
        // ADB_ENABLED
        Settings.Global.getString(context.contentResolver, Settings.Global.ADB_ENABLED)?.let { adbEnabled ->
            setParameter(
                parameter = DeviceParameterType.ADB_ENABLED,
                value = adbEnabled.toSettingsBoolean()
            )
        } ?: setParameter(
            parameter = DeviceParameterType.ADB_ENABLED,
            reason = DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
        )

        // AIRPLANE_MODE_RADIOS
        Settings.Global.getString(context.contentResolver, Settings.Global.AIRPLANE_MODE_RADIOS)
            ?.let { airplaneModeRadios ->
                setParameter(
                    parameter = DeviceParameterType.AIRPLANE_MODE_RADIOS,
                    value = airplaneModeRadios
                )
            } ?: setParameter(
            parameter = DeviceParameterType.AIRPLANE_MODE_RADIOS,
            reason = DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
        )

        // ALWAYS_FINISH_ACTIVITIES
        Settings.Global.getString(context.contentResolver, Settings.Global.ALWAYS_FINISH_ACTIVITIES)
            ?.let { alwaysFinishActivities ->
                setParameter(
                    parameter = DeviceParameterType.ALWAYS_FINISH_ACTIVITIES,
                    value = alwaysFinishActivities
                )
            } ?: setParameter(
            parameter = DeviceParameterType.ALWAYS_FINISH_ACTIVITIES,
            reason = DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
        )

        // ANIMATOR_DURATION_SCALE
        Settings.Global.getString(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE)
            ?.let { animatorDurationScale ->
                setParameter(
                    parameter = DeviceParameterType.ANIMATOR_DURATION_SCALE,
                    value = animatorDurationScale
                )
            } ?: setParameter(
            parameter = DeviceParameterType.ANIMATOR_DURATION_SCALE,
            reason = DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
        )

        // AUTO_TIME
        Settings.Global.getString(context.contentResolver, Settings.Global.AUTO_TIME)?.let { autoTime ->
            setParameter(
                parameter = DeviceParameterType.AUTO_TIME,
                value = autoTime.toSettingsBoolean()
            )
        } ?: setParameter(
            parameter = DeviceParameterType.AUTO_TIME,
            reason = DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
        )

        // AUTO_TIME_ZONE
        Settings.Global.getString(context.contentResolver, Settings.Global.AUTO_TIME_ZONE)
            ?.let { autoTimeZone ->
                setParameter(
                    parameter = DeviceParameterType.AUTO_TIME_ZONE,
                    value = autoTimeZone.toSettingsBoolean()
                )
            } ?: setParameter(
            parameter = DeviceParameterType.AUTO_TIME_ZONE,
            reason = DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
        )

        // DATA_ROAMING
        val dataRoaming = if (buildInfo.sdkVersion < Build.VERSION_CODES.TIRAMISU) {
            // The setting is only queried below Build.VERSION_CODES.TIRAMISU. Because sdkVersion
            // comes from the injected buildInfo rather than Build.VERSION directly, a caller can
            // supply a DeviceBuildInfo with another sdkVersion and choose this branch regardless
            // of the running device.
            Settings.Global.getString(
                context.contentResolver, Settings.Global.DATA_ROAMING
            )
        } else {
            // On TIRAMISU and newer, nothing is read. This null flows into the blank check below,
            // so the parameter is recorded with VALUE_RETURNED_IS_NULL_OR_BLANK, not with a
            // platform-version reason.
            null
        }
        // Unlike the other entries, this one tests isNullOrBlank instead of relying on a null
        // check alone. An empty or whitespace-only string is therefore reported as unavailable
        // rather than converted.
        if (dataRoaming.isNullOrBlank()) {
            // This branch is reached in three cases: the version gate produced null, getString
            // returned null, or the stored string was blank.
            setParameter(
                parameter = DeviceParameterType.DATA_ROAMING,
                reason = DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
            )
        } else {
            // isNullOrBlank carries a Kotlin contract, so once it returns false the compiler
            // smart-casts dataRoaming to a non-null String. That is what lets toSettingsBoolean be
            // called here without a null check.
            setParameter(
                parameter = DeviceParameterType.DATA_ROAMING,
                value = dataRoaming.toSettingsBoolean()
            )
        }

        // DEVELOPMENT_SETTINGS_ENABLED
        Settings.Global.getString(
            context.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED
        )?.let { developmentSettingsEnabled ->
            setParameter(
                parameter = DeviceParameterType.DEVELOPMENT_SETTINGS_ENABLED,
                value = developmentSettingsEnabled.toSettingsBoolean()
            )
        } ?: setParameter(
            parameter = DeviceParameterType.DEVELOPMENT_SETTINGS_ENABLED,
            reason = DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
        )

        // DEVICE_PROVISIONED
        Settings.Global.getString(
            context.contentResolver, Settings.Global.DEVICE_PROVISIONED
        )?.let { deviceProvisioned ->
            setParameter(
                parameter = DeviceParameterType.DEVICE_PROVISIONED,
                value = deviceProvisioned.toSettingsBoolean()
            )
        } ?: setParameter(
            parameter = DeviceParameterType.DEVICE_PROVISIONED,
            reason = DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
        )

        // HTTP_PROXY
        Settings.Global.getString(
            context.contentResolver, Settings.Global.HTTP_PROXY
        )?.let { httpProxy ->
            setParameter(
                parameter = DeviceParameterType.HTTP_PROXY,
                value = httpProxy
            )
        } ?: setParameter(
            parameter = DeviceParameterType.HTTP_PROXY,
            reason = DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
        )

        // NETWORK_PREFERENCE
        Settings.Global.getString(
            context.contentResolver, Settings.Global.NETWORK_PREFERENCE
        )?.let { networkPreference ->
            setParameter(
                parameter = DeviceParameterType.NETWORK_PREFERENCE,
                value = networkPreference
            )
        } ?: setParameter(
            parameter = DeviceParameterType.NETWORK_PREFERENCE,
            reason = DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
        )

        // STAY_ON_WHILE_PLUGGED_IN
        Settings.Global.getString(
            context.contentResolver, Settings.Global.STAY_ON_WHILE_PLUGGED_IN
        )?.let { stayOnWhilePluggedIn ->
            setParameter(
                parameter = DeviceParameterType.STAY_ON_WHILE_PLUGGED_IN,
                value = stayOnWhilePluggedIn
            )
        } ?: setParameter(
            parameter = DeviceParameterType.STAY_ON_WHILE_PLUGGED_IN,
            reason = DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
        )

        // TRANSITION_ANIMATION_SCALE
        Settings.Global.getString(
            context.contentResolver, Settings.Global.TRANSITION_ANIMATION_SCALE
        )?.toFloatOrNull()?.let { transitionAnimationScale ->
            setParameter(
                parameter = DeviceParameterType.TRANSITION_ANIMATION_SCALE,
                value = BigDecimal(transitionAnimationScale.toString()).stripTrailingZeros()
                    .toPlainString()
            )
        } ?: setParameter(
            parameter = DeviceParameterType.TRANSITION_ANIMATION_SCALE,
            reason = DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
        )

        // USB_MASS_STORAGE_ENABLED
        Settings.Global.getString(
            context.contentResolver, Settings.Global.USB_MASS_STORAGE_ENABLED
        )?.let { usbMassStorageEnabled ->
            setParameter(
                parameter = DeviceParameterType.USB_MASS_STORAGE_ENABLED,
                value = usbMassStorageEnabled.toSettingsBoolean()
            )
        } ?: setParameter(
            parameter = DeviceParameterType.USB_MASS_STORAGE_ENABLED,
            reason = DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
        )

        // USE_GOOGLE_MAIL
        Settings.Global.getString(
            context.contentResolver, Settings.Global.USE_GOOGLE_MAIL
        )?.let { useGoogleMail ->
            setParameter(
                parameter = DeviceParameterType.USE_GOOGLE_MAIL,
                value = useGoogleMail
            )
        } ?: setParameter(
            parameter = DeviceParameterType.USE_GOOGLE_MAIL,
            reason = DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
        )

        // WAIT_FOR_DEBUGGER
        Settings.Global.getString(
            context.contentResolver, Settings.Global.WAIT_FOR_DEBUGGER
        )?.let { waitForDebugger ->
            setParameter(
                parameter = DeviceParameterType.WAIT_FOR_DEBUGGER,
                value = waitForDebugger.toSettingsBoolean()
            )
        } ?: setParameter(
            parameter = DeviceParameterType.WAIT_FOR_DEBUGGER,
            reason = DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
        )

        // No setting is read for this key. It is recorded as
        // NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED on every device and SDK version, and it
        // is the last parameter set during construction.
        setParameter(
            parameter = DeviceParameterType.WIFI_NETWORKS_AVAILABLE_NOTIFICATION_ON,
            reason = DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED
        )
    }
}
