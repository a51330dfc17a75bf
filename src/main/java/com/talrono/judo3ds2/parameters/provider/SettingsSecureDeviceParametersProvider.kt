/*
 * Collects a fixed set of device settings once, when the object is built, and records each under a
 * parameter type through setParameter inherited from RootDeviceParametersProvider. Most values are
 * raw strings read from Settings.Secure. Install permission and location state come from
 * PackageManager and LocationManager instead. Every key always gets exactly one setParameter call:
 * either its value, or null together with a reason. The class has no methods of its own, so all
 * results exist as soon as construction returns.
 */
package com.talrono.judo3ds2.parameters.provider

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import com.talrono.judo3ds2.parameters.DeviceChecker
import com.talrono.judo3ds2.parameters.DeviceParameterType.*
import com.talrono.judo3ds2.parameters.DeviceParameterUnavailabilityReason.*

@SuppressLint("HardwareIds")
internal class SettingsSecureDeviceParametersProvider(context: Context, device: DeviceChecker) : RootDeviceParametersProvider() {
    // The permission flag is computed first because the install-packages branch further down reads
    // it. Each later block is independent of the others.
    init {
        // The SDK check short-circuits, so the permission is only queried on API 23 and above;
        // below that the flag is simply false.
        val isRequestInstallPermissionGranted =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && device.isPermissionGranted(Manifest.permission.REQUEST_INSTALL_PACKAGES)

        val accessibilityDisplayInversionEnabled = Settings.Secure.getString(context.contentResolver, "accessibility_display_inversion_enabled")
        // Only null is tested, so an empty string is stored as an ordinary value.
        if (accessibilityDisplayInversionEnabled != null) {
            setParameter(ACCESSIBILITY_DISPLAY_INVERSION_ENABLED, accessibilityDisplayInversionEnabled)
        } else {
            setParameter(ACCESSIBILITY_DISPLAY_INVERSION_ENABLED, null, VALUE_RETURNED_IS_NULL_OR_BLANK)
        }

        val accessibilityEnabled = Settings.Secure.getString(context.contentResolver, "accessibility_enabled")
        if (accessibilityEnabled != null) {
            setParameter(ACCESSIBILITY_ENABLED, accessibilityEnabled)
        } else {
            // For a null result, some keys report VALUE_RETURNED_IS_NULL_OR_BLANK and others
            // NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED. The reason is fixed per key, not
            // derived from the platform.
            setParameter(ACCESSIBILITY_ENABLED, null, NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED)
        }

        // Always reported unavailable without any lookup, on every API level.
        setParameter(ACCESSIBILITY_SPEAK_PASSWORD, null, NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED)

        val allowedGeolocationOrigins = Settings.Secure.getString(context.contentResolver, "allowed_geolocation_origins")
        if (allowedGeolocationOrigins != null) {
            setParameter(ALLOWED_GEOLOCATION_ORIGINS, allowedGeolocationOrigins)
        } else {
            setParameter(ALLOWED_GEOLOCATION_ORIGINS, null, NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED)
        }

        // This read of the device identifier is what the class-level HardwareIds lint suppression
        // covers.
        val androidId = Settings.Secure.getString(context.contentResolver, "android_id")
        if (androidId != null) {
            setParameter(ANDROID_ID, androidId)
        } else {
            setParameter(ANDROID_ID, null, NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED)
        }

        val defaultInputMethod = Settings.Secure.getString(context.contentResolver, "default_input_method")
        if (defaultInputMethod != null) {
            setParameter(DEFAULT_INPUT_METHOD, defaultInputMethod)
        } else {
            setParameter(DEFAULT_INPUT_METHOD, null, NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED)
        }

        val enabledAccessibilityServices = Settings.Secure.getString(context.contentResolver, "enabled_accessibility_services")
        if (enabledAccessibilityServices != null) {
            setParameter(ENABLED_ACCESSIBILITY_SERVICES, enabledAccessibilityServices)
        } else {
            setParameter(ENABLED_ACCESSIBILITY_SERVICES, null, VALUE_RETURNED_IS_NULL_OR_BLANK)
        }

        // The read is only attempted up to API 33 (TIRAMISU). On API 34 and above, the key is
        // reported unsupported without a lookup.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            val enabledInputMethods = Settings.Secure.getString(context.contentResolver, "enabled_input_methods")
            if (enabledInputMethods != null) {
                setParameter(ENABLED_INPUT_METHODS, enabledInputMethods)
            } else {
                setParameter(ENABLED_INPUT_METHODS, null, NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED)
            }
        } else {
            setParameter(ENABLED_INPUT_METHODS, null, NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED)
        }

        val inputMethodSelectorVisibility = Settings.Secure.getString(context.contentResolver, "input_method_selector_visibility")
        if (inputMethodSelectorVisibility != null) {
            setParameter(INPUT_METHOD_SELECTOR_VISIBILITY, inputMethodSelectorVisibility)
        } else {
            setParameter(INPUT_METHOD_SELECTOR_VISIBILITY, null, VALUE_RETURNED_IS_NULL_OR_BLANK)
        }

        // Reported from canRequestPackageInstalls(), only when the install-packages permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isRequestInstallPermissionGranted) {
                // The boolean result is stored as the string "true" or "false".
                val canInstallPackages = context.applicationContext.packageManager.canRequestPackageInstalls().toString()
                setParameter(INSTALL_NON_MARKET_APPS, canInstallPackages)
            } else {
                // A missing permission is reported with the same reason as a platform older than
                // API 26, so the two cases cannot be told apart downstream.
                setParameter(INSTALL_NON_MARKET_APPS, null, NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED)
            }
        } else {
            setParameter(INSTALL_NON_MARKET_APPS, null, NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED)
        }

        // The manager is fetched on every API level, even though only API 28 and above uses it.
        val manager = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Stores whether location is enabled as "true" or "false", not a numeric mode value.
            setParameter(LOCATION_MODE, manager.isLocationEnabled.toString())
        } else {
            setParameter(LOCATION_MODE, null, NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED)
        }

        val skipFirstUseHints = Settings.Secure.getString(context.contentResolver, "skip_first_use_hints")
        if (skipFirstUseHints != null) {
            setParameter(SKIP_FIRST_USE_HINTS, skipFirstUseHints)
        } else {
            setParameter(SKIP_FIRST_USE_HINTS, null, NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED)
        }

        // Like the speak-password key, this one is hard-coded as unavailable.
        setParameter(SYS_PROP_SETTING_VERSION, null, NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED)

        // The four text-to-speech keys that follow all report VALUE_RETURNED_IS_NULL_OR_BLANK when
        // the setting is absent.
        val ttsDefaultPitch = Settings.Secure.getString(context.contentResolver, "tts_default_pitch")
        if (ttsDefaultPitch != null) {
            setParameter(TTS_DEFAULT_PITCH, ttsDefaultPitch)
        } else {
            setParameter(TTS_DEFAULT_PITCH, null, VALUE_RETURNED_IS_NULL_OR_BLANK)
        }

        val ttsDefaultRate = Settings.Secure.getString(context.contentResolver, "tts_default_rate")
        if (ttsDefaultRate != null) {
            setParameter(TTS_DEFAULT_RATE, ttsDefaultRate)
        } else {
            setParameter(TTS_DEFAULT_RATE, null, VALUE_RETURNED_IS_NULL_OR_BLANK)
        }

        val ttsDefaultSynth = Settings.Secure.getString(context.contentResolver, "tts_default_synth")
        if (ttsDefaultSynth != null) {
            setParameter(TTS_DEFAULT_SYNTH, ttsDefaultSynth)
        } else {
            setParameter(TTS_DEFAULT_SYNTH, null, VALUE_RETURNED_IS_NULL_OR_BLANK)
        }

        // This is the last setting recorded. No other work happens after the constructor.
        val ttsEnabledPlugins = Settings.Secure.getString(context.contentResolver, "tts_enabled_plugins")
        if (ttsEnabledPlugins != null) {
            setParameter(TTS_ENABLED_PLUGINS, ttsEnabledPlugins)
        } else {
            setParameter(TTS_ENABLED_PLUGINS, null, VALUE_RETURNED_IS_NULL_OR_BLANK)
        }
    }
}
