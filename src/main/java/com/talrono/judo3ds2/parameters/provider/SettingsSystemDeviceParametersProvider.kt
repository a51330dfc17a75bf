/*
 * Reads a fixed set of Android system settings once, while the object is being built, and records
 * each one as a device parameter through setParameter, which is inherited from
 * RootDeviceParametersProvider. Every setting follows the same pattern: query Settings.System
 * through the context's ContentResolver, store a non-null string as the value, or store null with
 * VALUE_RETURNED_IS_NULL_OR_BLANK. Three settings depend on the SDK level from DeviceBuildInfo. At
 * or above their cutoff they are not read and are stored with
 * NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED. The two sound settings have any query part
 * removed before they are stored.
 */
package com.talrono.judo3ds2.parameters.provider

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.talrono.judo3ds2.parameters.DeviceParameterType
import com.talrono.judo3ds2.parameters.DeviceParameterUnavailabilityReason

/**
 * The context is used only inside init and is not kept as a property. buildInfo is kept, and its
 * default can be replaced with a DeviceBuildInfo that reports a chosen sdkVersion, so each side of
 * the version checks can be reached without a device at that level.
 */
internal class SettingsSystemDeviceParametersProvider(
    context: Context,
    private val buildInfo: DeviceBuildInfo = DeviceBuildInfo()
) : RootDeviceParametersProvider() {

    /**
     * All reads happen here, exactly once per instance. A setting changed after construction shows
     * up only in a newly built provider. The order of the blocks affects only the order of the
     * setParameter calls, so adding a setting means adding one more block of the same shape.
     */
    init {
        // Inside this block, `this` is the ContentResolver, which is why every getString call
        // passes `this` as its first argument.
        with(context.contentResolver) {
            // Settings.System.getString returns null when the key has no stored value, and only
            // that case reaches the elvis branch. An empty or blank string is not null, so it is
            // passed on as an ordinary value.
            Settings.System.getString(this, Settings.System.ACCELEROMETER_ROTATION)
                ?.let { setParameter(DeviceParameterType.ACCELEROMETER_ROTATION, it) }
                ?: setParameter(
                    DeviceParameterType.ACCELEROMETER_ROTATION,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
                )

            Settings.System.getString(this, Settings.System.BLUETOOTH_DISCOVERABILITY)
                ?.let { setParameter(DeviceParameterType.BLUETOOTH_DISCOVERABILITY, it) }
                ?: setParameter(
                    DeviceParameterType.BLUETOOTH_DISCOVERABILITY,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
                )

            Settings.System.getString(this, Settings.System.BLUETOOTH_DISCOVERABILITY_TIMEOUT)
                ?.let { setParameter(DeviceParameterType.BLUETOOTH_DISCOVERABILITY_TIMEOUT, it) }
                ?: setParameter(
                    DeviceParameterType.BLUETOOTH_DISCOVERABILITY_TIMEOUT,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
                )

            // The version is compared to Build.VERSION_CODES.S (31). With sdkVersion 30 the
            // setting is read. With 31 or higher it is not queried at all, and the parameter is
            // still recorded, with a null value and the platform-version reason, so the entry
            // exists on every SDK level.
            if (buildInfo.sdkVersion < Build.VERSION_CODES.S) {
                Settings.System.getString(this, Settings.System.DATE_FORMAT)
                    ?.let { setParameter(DeviceParameterType.DATE_FORMAT, it) }
                    ?: setParameter(
                        DeviceParameterType.DATE_FORMAT,
                        null,
                        DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
                    )
            } else {
                // The parameter is recorded even when it is skipped, so readers of this provider
                // always find the parameter, with either a value or a reason.
                setParameter(
                    DeviceParameterType.DATE_FORMAT,
                    null,
                    DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED
                )
            }

            Settings.System.getString(this, Settings.System.DTMF_TONE_TYPE_WHEN_DIALING)
                ?.let { setParameter(DeviceParameterType.DTMF_TONE_TYPE_WHEN_DIALING, it) }
                ?: setParameter(
                    DeviceParameterType.DTMF_TONE_TYPE_WHEN_DIALING,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
                )

            Settings.System.getString(this, Settings.System.DTMF_TONE_WHEN_DIALING)
                ?.let { setParameter(DeviceParameterType.DTMF_TONE_WHEN_DIALING, it) }
                ?: setParameter(
                    DeviceParameterType.DTMF_TONE_WHEN_DIALING,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
                )

            // The key is passed as a literal string, not as a Settings.System constant. The query
            // has the same form, and a missing key gives null and the null-or-blank reason.
            Settings.System.getString(this, "end_button_behavior")
                ?.let { setParameter(DeviceParameterType.END_BUTTON_BEHAVIOUR, it) }
                ?: setParameter(
                    DeviceParameterType.END_BUTTON_BEHAVIOUR,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
                )

            Settings.System.getString(this, Settings.System.FONT_SCALE)
                ?.let { setParameter(DeviceParameterType.FONT_SCALE, it) }
                ?: setParameter(
                    DeviceParameterType.FONT_SCALE,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
                )

            // The cutoff is TIRAMISU (33). For example, sdkVersion 32 reads the setting, while 33
            // stores null with the platform-version reason without calling getString.
            if (buildInfo.sdkVersion < Build.VERSION_CODES.TIRAMISU) {
                Settings.System.getString(this, Settings.System.HAPTIC_FEEDBACK_ENABLED)
                    ?.let { setParameter(DeviceParameterType.HAPTIC_FEEDBACK_ENABLED, it) }
                    ?: setParameter(
                        DeviceParameterType.HAPTIC_FEEDBACK_ENABLED,
                        null,
                        DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
                    )
            } else {
                setParameter(
                    DeviceParameterType.HAPTIC_FEEDBACK_ENABLED,
                    null,
                    DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED
                )
            }

            Settings.System.getString(this, Settings.System.MODE_RINGER_STREAMS_AFFECTED)
                ?.let { setParameter(DeviceParameterType.MODE_RINGER_STREAMS_AFFECTED, it) }
                ?: setParameter(
                    DeviceParameterType.MODE_RINGER_STREAMS_AFFECTED,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
                )

            Settings.System.getString(this, Settings.System.NOTIFICATION_SOUND)
                ?.let { setParameter(DeviceParameterType.NOTIFICATION_SOUND, it.substringBefore("?")) }
                ?: setParameter(
                    DeviceParameterType.NOTIFICATION_SOUND,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
                )

            Settings.System.getString(this, Settings.System.MUTE_STREAMS_AFFECTED)
                ?.let { setParameter(DeviceParameterType.MUTE_STREAMS_AFFECTED, it) }
                ?: setParameter(
                    DeviceParameterType.MUTE_STREAMS_AFFECTED,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
                )

            // The ringtone URI is trimmed the same way as the notification sound, so anything
            // after the first question mark is dropped and a value with no question mark is kept
            // as is.
            Settings.System.getString(this, Settings.System.RINGTONE)
                ?.let { setParameter(DeviceParameterType.RINGTONE, it.substringBefore("?")) }
                ?: setParameter(
                    DeviceParameterType.RINGTONE,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
                )

            // The raw settings string is stored as is, with no parsing into a number. Any
            // conversion or range check is left to whatever reads the parameter later.
            Settings.System.getString(this, Settings.System.SCREEN_BRIGHTNESS)
                ?.let { setParameter(DeviceParameterType.SCREEN_BRIGHTNESS, it) }
                ?: setParameter(
                    DeviceParameterType.SCREEN_BRIGHTNESS,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
                )

            Settings.System.getString(this, Settings.System.SCREEN_BRIGHTNESS_MODE)
                ?.let { setParameter(DeviceParameterType.SCREEN_BRIGHTNESS_MODE, it) }
                ?: setParameter(
                    DeviceParameterType.SCREEN_BRIGHTNESS_MODE,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
                )

            Settings.System.getString(this, Settings.System.SCREEN_OFF_TIMEOUT)
                ?.let { setParameter(DeviceParameterType.SCREEN_OFF_TIMEOUT, it) }
                ?: setParameter(
                    DeviceParameterType.SCREEN_OFF_TIMEOUT,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
                )

            Settings.System.getString(this, Settings.System.SOUND_EFFECTS_ENABLED)
                ?.let { setParameter(DeviceParameterType.SOUND_EFFECTS_ENABLED, it) }
                ?: setParameter(
                    DeviceParameterType.SOUND_EFFECTS_ENABLED,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
                )

            Settings.System.getString(this, Settings.System.TEXT_AUTO_CAPS)
                ?.let { setParameter(DeviceParameterType.TEXT_AUTO_CAPS, it) }
                ?: setParameter(
                    DeviceParameterType.TEXT_AUTO_CAPS,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
                )

            Settings.System.getString(this, Settings.System.TEXT_AUTO_PUNCTUATE)
                ?.let { setParameter(DeviceParameterType.TEXT_AUTO_PUNCTUATE, it) }
                ?: setParameter(
                    DeviceParameterType.TEXT_AUTO_PUNCTUATE,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
                )

            Settings.System.getString(this, Settings.System.TEXT_AUTO_REPLACE)
                ?.let { setParameter(DeviceParameterType.TEXT_AUTO_REPLACE, it) }
                ?: setParameter(
                    DeviceParameterType.TEXT_AUTO_REPLACE,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
                )

            Settings.System.getString(this, Settings.System.TEXT_SHOW_PASSWORD)
                ?.let { setParameter(DeviceParameterType.TEXT_SHOW_PASSWORD, it) }
                ?: setParameter(
                    DeviceParameterType.TEXT_SHOW_PASSWORD,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
                )

            Settings.System.getString(this, Settings.System.TIME_12_24)
                ?.let { setParameter(DeviceParameterType.TIME_12_24, it) }
                ?: setParameter(
                    DeviceParameterType.TIME_12_24,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
                )

            Settings.System.getString(this, Settings.System.USER_ROTATION)
                ?.let { setParameter(DeviceParameterType.USER_ROTATION, it) }
                ?: setParameter(
                    DeviceParameterType.USER_ROTATION,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
                )

            Settings.System.getString(this, Settings.System.VIBRATE_ON)
                ?.let { setParameter(DeviceParameterType.VIBRATE_ON, it) }
                ?: setParameter(
                    DeviceParameterType.VIBRATE_ON,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
                )

            // This uses the same TIRAMISU (33) cutoff as the haptic feedback check. Below it the
            // setting is read, and at 33 or above it is recorded as not supported without a query.
            if (buildInfo.sdkVersion < Build.VERSION_CODES.TIRAMISU) {
                // This is the only read that adds takeIf(String::isNotBlank). An empty or
                // whitespace-only result becomes null here, so it gets the null-or-blank reason
                // instead of being stored as a value. For example, " " is recorded as unavailable,
                // while "1" is stored.
                Settings.System.getString(this, Settings.System.VIBRATE_WHEN_RINGING)
                    ?.takeIf(String::isNotBlank)
                    ?.let { setParameter(DeviceParameterType.VIBRATE_WHEN_RINGING, it) }
                    ?: setParameter(
                        DeviceParameterType.VIBRATE_WHEN_RINGING,
                        null,
                        DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK
                    )
            } else {
                // This is the last parameter set in init. After construction, every parameter
                // listed in this class has been passed to setParameter exactly once.
                setParameter(
                    DeviceParameterType.VIBRATE_WHEN_RINGING,
                    null,
                    DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED
                )
            }
        }
    }
}
