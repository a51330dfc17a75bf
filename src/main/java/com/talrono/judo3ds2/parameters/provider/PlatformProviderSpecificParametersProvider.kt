/*
 * Gathers device facts once, when the object is built, and records each one in the inherited
 * parameter store as either a value or an unavailability reason. The init block runs straight
 * through: platform, model, OS release, locale, time zone, screen size, app id, input types, fixed
 * or unavailable entries, languages and originating id. Version branches read
 * buildInfo.sdkVersion, so an injected DeviceBuildInfo decides which platform APIs are called.
 */
package com.talrono.judo3ds2.parameters.provider

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager

import androidx.core.os.LocaleListCompat

import com.talrono.judo3ds2.SharedPreferenceHelper
import com.talrono.judo3ds2.api.toJson
import com.talrono.judo3ds2.parameters.DeviceParameterType.*
import com.talrono.judo3ds2.parameters.DeviceParameterUnavailabilityReason.*

import java.util.TimeZone

/**
 * Lint version checks are suppressed because the API gates compare buildInfo.sdkVersion rather
 * than Build.VERSION.SDK_INT directly.
 */
@SuppressLint("NewApi")
class PlatformProviderSpecificParametersProvider(
    context: Context,
    sharedPreferenceHelper: SharedPreferenceHelper,
    private val buildInfo: DeviceBuildInfo = DeviceBuildInfo()
) : RootDeviceParametersProvider() {
    init {
        setParameter(PROVIDER_PLATFORM, "Android")
        setParameter(PROVIDER_DEVICE_MODEL, Build.MODEL)
        setParameter(PROVIDER_OS_NAME, Build.VERSION.RELEASE)
        // Configuration.locales exists only from Android N, so older versions report the locale as
        // unsupported; only the first locale is sent.
        if (buildInfo.sdkVersion >= Build.VERSION_CODES.N) {
            setParameter(PROVIDER_LOCALE, context.resources.configuration.locales[0].toLanguageTag())
        } else {
            setParameter(PROVIDER_LOCALE,
                reason = NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED
            )
        }
        setParameter(PROVIDER_TIMEZONE, TimeZone.getDefault().displayName)

        // A safe cast yields null when the service is missing or of another type, and the
        // resolution is then reported as unsupported.
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager

        if (windowManager != null) {
            // From Android R the current window bounds give the size, e.g. a 1080 by 2400 window
            // yields "1080x2400"; an UnsupportedOperationException is reported as unsupported.
            if (buildInfo.sdkVersion >= Build.VERSION_CODES.R) {
                try {
                    val metrics = windowManager.currentWindowMetrics
                    val width = metrics.bounds.width()
                    val height = metrics.bounds.height()
                    setParameter(PROVIDER_SCREEN_RESOLUTION,"${width}x$height")
                } catch (e: UnsupportedOperationException) {
                    setParameter(
                        PROVIDER_SCREEN_RESOLUTION,
                        reason = NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED
                    )
                }
            } else {
                val display = windowManager.defaultDisplay
                val metrics = DisplayMetrics()
                @Suppress("DEPRECATION")
                display.getMetrics(metrics)
                @Suppress("DEPRECATION")
                setParameter(PROVIDER_SCREEN_RESOLUTION, "${metrics.widthPixels}x${metrics.heightPixels}")
            }
        } else {
            setParameter(PROVIDER_SCREEN_RESOLUTION,
                reason = NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED
            )
        }

        val sdkAppId = sharedPreferenceHelper.getOrGenerateNewSdkAppId()
        setParameter(PROVIDER_DEVICE_ID, sdkAppId)

        val inputMethodsList = mutableListOf<String>()
        val inputMethods =
            if (buildInfo.sdkVersion <= Build.VERSION_CODES.TIRAMISU) {
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_INPUT_METHODS) ?: ""
            } else {
                ""
            }

        // Exactly one of "02" (no hardware keys) or "01" is always added first.
        if (context.resources.configuration.keyboard == Configuration.KEYBOARD_NOKEYS) {
            inputMethodsList.add("02")
        } else {
            inputMethodsList.add("01")
        }
        // Matching is a plain substring test, so a keyless device with an enabled method whose id
        // contains "voice" gives ["02", "04"].
        if (inputMethods.contains("voice")) {
            inputMethodsList.add("04")
        }
        if (inputMethods.contains("gesture")) {
            inputMethodsList.add("05")
        }

        if (inputMethodsList.isNotEmpty()) {
            setParameter(parameter = PROVIDER_INPUT_TYPE, toJson(inputMethodsList))
        } else {
            setParameter(
                parameter = PROVIDER_INPUT_TYPE,
                reason = VALUE_RETURNED_IS_NULL_OR_BLANK
            )
        }

        // Output type, user id and device type are always reported unavailable with the
        // null-or-blank reason.
        setParameter(
            PROVIDER_OUTPUT_TYPE,
            reason = VALUE_RETURNED_IS_NULL_OR_BLANK
        )

        setParameter(PROVIDER_LOGO_PREFERENCE_COLOUR,
            "01"
        )

        // The default locales come as one comma-separated tag string, so "en-GB,fr-FR" becomes
        // ["en-GB", "fr-FR"].
        setParameter(PROVIDER_LANGUAGES, toJson(LocaleListCompat.getDefault().toLanguageTags().split(",")))

        setParameter(
            PROVIDER_USER_ID,
            reason = VALUE_RETURNED_IS_NULL_OR_BLANK
        )

        setParameter(
            PROVIDER_DEVICE_TYPE,
            reason = VALUE_RETURNED_IS_NULL_OR_BLANK
        )

        setParameter(PROVIDER_ORIGINATING_DEVICE_ID, sharedPreferenceHelper.getOrGenerateNewSdkAppId())
    }
}
