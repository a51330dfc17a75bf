/*
 * Collects telephony and SIM facts about the device and records each one, or the reason it is
 * missing, through the setParameter and setParameters calls of RootDeviceParametersProvider. All
 * the work runs in the constructor: the init block first reads the permission flags and the
 * TelephonyManager once, then hands them to one private getter per parameter. Each getter checks
 * the platform version, whether a manager is present and which permissions are held, and only then
 * reads the Android API. The result is a string value, or null plus an unavailability reason that
 * separates "not supported on this platform" from "prompting user for permission needed" and
 * "value returned is null or blank".
 */
package com.talrono.judo3ds2.parameters.provider

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telecom.TelecomManager
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import com.talrono.judo3ds2.parameters.DeviceChecker
import com.talrono.judo3ds2.parameters.DeviceParameterType
import com.talrono.judo3ds2.parameters.DeviceParameterUnavailabilityReason

/**
 * Constructing this class is what gathers the data; nothing is read later. The SDK level comes
 * from buildInfo rather than Build.VERSION.SDK_INT, so a test can pass a DeviceBuildInfo with any
 * level; the default instance is used otherwise. Lint cannot see the version guards written
 * against buildInfo.sdkVersion, nor the permission checks that go through
 * device.isPermissionGranted, so NewApi and MissingPermission are suppressed for the whole class.
 * The device checker is only used inside init and is not kept as a property.
 */
@SuppressLint("MissingPermission", "HardwareIds", "NewApi")
internal class TelephonyDeviceParametersProvider(
    val context: Context,
    device: DeviceChecker,
    private val buildInfo: DeviceBuildInfo = DeviceBuildInfo(),
) : RootDeviceParametersProvider() {
    /**
     * The flags and the manager are computed once here and passed into each getter as arguments,
     * so the getters never query permissions themselves. The order of the calls below is only the
     * order in which parameters are recorded. No getter reads a value that another getter set.
     */
    init {
        // The safe cast gives null when the service is missing or of another type, and each getter
        // below has its own branch for a null manager instead of failing.
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // SEND_SMS is only consulted by the pre-Tiramisu line-1 number path.
        val smsPermission =
            device.isPermissionGranted(Manifest.permission.SEND_SMS)
        // READ_PHONE_STATE is the main gate for most identity and SIM getters; carrier privileges
        // are accepted as an alternative in most of them.
        val phoneStatePermission =
            device.isPermissionGranted(Manifest.permission.READ_PHONE_STATE)
        // The && short-circuits, so below API 33 the permission is never asked for and the flag is
        // simply false. On API 30 to 32 this makes network type depend on READ_PHONE_STATE alone.
        val basicPhoneStatePermission =
            (buildInfo.sdkVersion >= Build.VERSION_CODES.TIRAMISU) &&
            device.isPermissionGranted(Manifest.permission.READ_BASIC_PHONE_STATE)
        // Defaulting to true below API 26 keeps getLine1Number's older-platform check from failing
        // on a permission that cannot be granted there. On API 25, for example, the check reduces
        // to READ_PHONE_STATE and SEND_SMS.
        val phoneNumbersPermission =
            if (buildInfo.sdkVersion >= Build.VERSION_CODES.O) {
                device.isPermissionGranted(Manifest.permission.READ_PHONE_NUMBERS)
            } else { // READ_PHONE_NUMBERS permission is introduced in Android API 26, prior to that READ_PHONE_STATE permission is used
                true
            }

        // With no manager this is false rather than null, so the getters can combine it with the
        // permission flags using plain boolean logic.
        val hasCarrierPrivileges = telephonyManager?.hasCarrierPrivileges() ?: false

        // Coarse location is used only by the non-terrestrial network check at the end.
        val coarseLocationPermission = device.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)

        // These identity getters each receive the possibly null manager and record a "not
        // supported" reason themselves when it is absent.
        getDeviceId(phoneStatePermission, hasCarrierPrivileges, telephonyManager)
        getSubscriberId(phoneStatePermission, hasCarrierPrivileges, telephonyManager)
        getDeviceSoftwareInformation(phoneStatePermission, hasCarrierPrivileges, telephonyManager)
        getGroupIdLevel1(phoneStatePermission, hasCarrierPrivileges, telephonyManager)
        // Line-1 number is the only getter that needs the phone-numbers and SMS flags.
        getLine1Number(phoneStatePermission, phoneNumbersPermission, smsPermission, hasCarrierPrivileges, telephonyManager)
        getMmsUAProfUrl(phoneStatePermission, hasCarrierPrivileges, telephonyManager)
        getMmsUserAgent(phoneStatePermission, hasCarrierPrivileges, telephonyManager)

        // When there is no manager, the eight plain network and SIM fields are marked unavailable
        // in one setParameters call with a shared reason, instead of one call per field.
        if (telephonyManager == null) {
            setParameters(
                listOf(
                    DeviceParameterType.NETWORK_COUNTRY_ISO,
                    DeviceParameterType.NETWORK_OPERATOR,
                    DeviceParameterType.NETWORK_OPERATOR_NAME,
                    DeviceParameterType.PHONE_TYPE,
                    DeviceParameterType.SIM_COUNTRY_ISO,
                    DeviceParameterType.SIM_STATE,
                    DeviceParameterType.HAS_ICC_NUMBER,
                    DeviceParameterType.IS_NETWORK_ROAMING,
                ),
                DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
            )
        } else {
            // The fields in this branch are read without any permission check and passed on as
            // returned. An empty string from the platform, for example an empty country ISO when
            // there is no network, is recorded as a value, not as unavailable.
            setParameter(
                DeviceParameterType.NETWORK_COUNTRY_ISO,
                telephonyManager.networkCountryIso,
            )
            setParameter(
                DeviceParameterType.NETWORK_OPERATOR,
                telephonyManager.networkOperator,
            )
            setParameter(
                DeviceParameterType.NETWORK_OPERATOR_NAME,
                telephonyManager.networkOperatorName,
            )
            // The phone type constant is stored as its decimal text, so consumers see a number
            // such as "1", not a name.
            setParameter(
                DeviceParameterType.PHONE_TYPE,
                telephonyManager.phoneType.toString(),
            )
            setParameter(
                DeviceParameterType.SIM_COUNTRY_ISO,
                telephonyManager.simCountryIso,
            )
            // The SIM state is stored the same way, as the integer code in text form.
            setParameter(
                DeviceParameterType.SIM_STATE,
                telephonyManager.simState.toString(),
            )
            // The boolean result is stored as the text "true" or "false"; the same convention is
            // used for the other boolean fields below.
            setParameter(
                DeviceParameterType.HAS_ICC_NUMBER,
                telephonyManager.hasIccCard().toString(),
            )
            setParameter(
                DeviceParameterType.IS_NETWORK_ROAMING,
                telephonyManager.isNetworkRoaming.toString(),
            )
        }

        // This second group mixes getters that need permissions with ones that only need a manager
        // or a minimum SDK level; each decides its own reason.
        getNetworkType(phoneStatePermission, basicPhoneStatePermission, hasCarrierPrivileges, telephonyManager)
        getPremiumForPurchase(basicPhoneStatePermission, telephonyManager)
        getPhoneCount(telephonyManager)
        getSimOperator(telephonyManager)
        getSimOperatorName(telephonyManager)
        getSimCarrierId(telephonyManager)
        getSimCarrierIdName(telephonyManager)
        getManufacturerCode(telephonyManager)
        getSimSpecificCarrierId(telephonyManager)
        getSimSpecificCarrierIdName(telephonyManager)
        getMultiSimSupported(phoneStatePermission, hasCarrierPrivileges, telephonyManager)
        // Only the context is passed here, because the subscription id is read from a static
        // SubscriptionManager call and does not need the TelephonyManager.
        getSubscriptionId(context)
        getSimSerialNumber(phoneStatePermission, hasCarrierPrivileges, telephonyManager)
        getVoiceMailAlphaTag(phoneStatePermission, hasCarrierPrivileges, telephonyManager)
        getVoiceMailNumber(phoneStatePermission, hasCarrierPrivileges, telephonyManager)
        isHearingAidCompatibilitySupported(telephonyManager)
        isSmsCapable(telephonyManager)
        // TTY support is read from the TelecomManager, so only the context and the phone-state
        // flag are passed.
        isTtySupported(phoneStatePermission, context)
        isVoiceCapable(telephonyManager)
        isWorldPhone(phoneStatePermission, telephonyManager)

        // This one also needs coarse location, so it is gathered separately from the
        // phone-state-only getters.
        getNonTerrestrialNetwork(phoneStatePermission, hasCarrierPrivileges, coarseLocationPermission, telephonyManager)
    }

    /**
     * The checks run in this order: no manager, then no READ_PHONE_STATE and no carrier
     * privileges, then the SDK level. So on API 24 with no permission, the reason given is
     * null-or-blank, not "not supported". Only API 26 and above, which have the meid and imei
     * getters, can produce a value.
     */
    private fun getDeviceId(hasPhoneStatePermission: Boolean, hasCarrierPrivileges: Boolean, telephonyManager: TelephonyManager?) {
        if (telephonyManager == null) {
            setParameter(
                DeviceParameterType.DEVICE_ID,
                null,
                DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
            )
        } else if (!hasPhoneStatePermission && !hasCarrierPrivileges) {
            setParameter(
                DeviceParameterType.DEVICE_ID,
                null,
                DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK,
            )
        } else if (buildInfo.sdkVersion >= Build.VERSION_CODES.O) {
            // Reading meid or imei can throw SecurityException even after the flags passed, so
            // both reads sit inside this try.
            try {
                // CDMA phones report an MEID and other phone types an IMEI, so the phone type
                // chooses which identifier is recorded under DEVICE_ID.
                if (telephonyManager.phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                    val meid = telephonyManager.meid
                    if (meid != null) {
                        // A non-null MEID is stored unchanged; an empty string would pass this
                        // check, because only null is tested.
                        setParameter(DeviceParameterType.DEVICE_ID, meid)
                    } else {
                        setParameter(
                            DeviceParameterType.DEVICE_ID,
                            null,
                            DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK,
                        )
                    }
                } else {
                    // Any phone type other than CDMA, including GSM or none, goes down the IMEI
                    // path.
                    val imei = telephonyManager.imei
                    if (imei != null) {
                        setParameter(DeviceParameterType.DEVICE_ID, imei)
                    } else {
                        setParameter(
                            DeviceParameterType.DEVICE_ID,
                            null,
                            DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK,
                        )
                    }
                }
            } catch (securityException: SecurityException) {
                // Here a SecurityException is recorded with the same reason as a null identifier,
                // not with the permission-prompt reason.
                setParameter(
                    DeviceParameterType.DEVICE_ID,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK,
                )
            }
        } else {
            // Below API 26 the identifier is reported as not supported, even when permissions are
            // held.
            setParameter(
                DeviceParameterType.DEVICE_ID,
                null,
                DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
            )
        }
    }

    /**
     * Reads the subscriber ID behind a manager check and a permission check. Unlike getDeviceId,
     * missing permissions here give the permission-prompt reason.
     */
    private fun getSubscriberId(phoneStatePermission: Boolean, hasCarrierPrivileges: Boolean, telephonyManager: TelephonyManager?) {
        if (telephonyManager == null) {
            setParameter(
                DeviceParameterType.SUBSCRIBER_ID,
                null,
                DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
            )
        } else if (!phoneStatePermission && !hasCarrierPrivileges) {
            setParameter(
                DeviceParameterType.SUBSCRIBER_ID,
                null,
                DeviceParameterUnavailabilityReason.PROMPTING_USER_FOR_PERMISSION_NEEDED,
            )
        } else { // requires phoneStatePermission or hasCarrierPrivileges to be set to true
            // The read is still guarded because the platform can refuse it with SecurityException
            // even when one of the two flags is true.
            try {
                val subscriberId = telephonyManager.subscriberId
                if (subscriberId != null) {
                    setParameter(DeviceParameterType.SUBSCRIBER_ID, subscriberId)
                } else {
                    // Only null counts as missing here; a blank string would be stored as the
                    // value.
                    setParameter(
                        DeviceParameterType.SUBSCRIBER_ID,
                        null,
                        DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK,
                    )
                }
            } catch (securityException: SecurityException) {
                // A SecurityException during the read is recorded as null-or-blank rather than as
                // a permission prompt.
                setParameter(
                    DeviceParameterType.SUBSCRIBER_ID,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK,
                )
            }
        }
    }

    /**
     * Reads the device software version after the usual manager and permission checks. This path
     * has no try block around the platform call, unlike most of the other permission-gated
     * getters.
     */
    private fun getDeviceSoftwareInformation(phoneStatePermission: Boolean, hasCarrierPrivileges: Boolean, telephonyManager: TelephonyManager?) {
        if (telephonyManager == null) {
            setParameter(
                DeviceParameterType.IMEI,
                null,
                DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
            )
        } else if (!phoneStatePermission && !hasCarrierPrivileges) {
            setParameter(
                DeviceParameterType.IMEI,
                null,
                DeviceParameterUnavailabilityReason.PROMPTING_USER_FOR_PERMISSION_NEEDED,
            )
        } else {
            // A null result gives null-or-blank; any non-null string is stored unchanged.
            val deviceSoftwareVersion = telephonyManager.deviceSoftwareVersion
            if (deviceSoftwareVersion != null) {
                setParameter(DeviceParameterType.IMEI, deviceSoftwareVersion)
            } else {
                setParameter(
                    DeviceParameterType.IMEI,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK,
                )
            }
        }
    }

    /**
     * Reads group identifier level 1 using the same three-way pattern: no manager gives "not
     * supported", missing permissions give a prompt, and a null value gives null-or-blank.
     */
    private fun getGroupIdLevel1(phoneStatePermission: Boolean, hasCarrierPrivileges: Boolean, telephonyManager: TelephonyManager?) {
        if (telephonyManager == null) {
            setParameter(
                DeviceParameterType.GROUP_IDENTIFIER_LEVEL_1,
                null,
                DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
            )
        } else if (!phoneStatePermission && !hasCarrierPrivileges) {
            setParameter(
                DeviceParameterType.GROUP_IDENTIFIER_LEVEL_1,
                null,
                DeviceParameterUnavailabilityReason.PROMPTING_USER_FOR_PERMISSION_NEEDED,
            )
        } else {
            // No exception handling surrounds this read, so only the flag checks stand before the
            // platform call.
            val groupIdLevel1 = telephonyManager.groupIdLevel1
            if (groupIdLevel1 != null) {
                setParameter(DeviceParameterType.GROUP_IDENTIFIER_LEVEL_1, groupIdLevel1)
            } else {
                setParameter(
                    DeviceParameterType.GROUP_IDENTIFIER_LEVEL_1,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK,
                )
            }
        }
    }

    /**
     * From API 33 the number comes from SubscriptionManager and needs the phone-numbers permission
     * or carrier privileges. Earlier versions read telephonyManager.line1Number and need
     * READ_PHONE_STATE, READ_PHONE_NUMBERS and SEND_SMS together, or carrier privileges. The
     * TelephonyManager argument is ignored on the Tiramisu path.
     */
    private fun getLine1Number(hasPhoneStatePermission: Boolean, hasPhoneNumbersPermission: Boolean, hasSMSSendPermission: Boolean, hasCarrierPrivileges: Boolean, telephonyManager: TelephonyManager?) {
        // SDK version is Tiramisu and above
        if (buildInfo.sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            // On this path READ_PHONE_STATE and SEND_SMS play no part; carrier privileges alone
            // are also enough.
            val hasPermissions = hasPhoneNumbersPermission || hasCarrierPrivileges
            // The subscription service is looked up on each call through the context and
            // safe-cast, so a missing service leads to the "not supported" branch.
            val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as? SubscriptionManager
            if (subscriptionManager == null) {
                setParameter(
                    DeviceParameterType.LINE_1_NUMBER,
                    null,
                    DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
                )
            } else {
                if (hasPermissions) {
                    try {
                        // The number for the default subscription is stored exactly as returned;
                        // there is no blank check on this path, unlike the older path.
                        val line1Number = subscriptionManager.getPhoneNumber(SubscriptionManager.DEFAULT_SUBSCRIPTION_ID)
                        setParameter(DeviceParameterType.LINE_1_NUMBER, line1Number)
                    } catch (ex: SecurityException) {
                        // SecurityException must be caught before the general Exception clause,
                        // since otherwise the broader catch would take it and the
                        // permission-prompt reason would never be recorded.
                        setParameter(
                            DeviceParameterType.LINE_1_NUMBER,
                            null,
                            DeviceParameterUnavailabilityReason.PROMPTING_USER_FOR_PERMISSION_NEEDED,
                        )
                    } catch (ex: Exception) {
                        // Any other failure of getPhoneNumber is reported as not supported.
                        setParameter(
                            DeviceParameterType.LINE_1_NUMBER,
                            null,
                            DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
                        )
                    }
                } else {
                    setParameter(
                        DeviceParameterType.LINE_1_NUMBER,
                        null,
                        DeviceParameterUnavailabilityReason.PROMPTING_USER_FOR_PERMISSION_NEEDED,
                    )
                }
            }
        } else {
            // Before API 33 a missing manager makes the number unavailable, whatever the
            // permissions.
            if (telephonyManager == null) {
                setParameter(
                    DeviceParameterType.LINE_1_NUMBER,
                    null,
                    DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
                )
            } else {
                // Example: phone state true, phone numbers true, SMS false and no carrier
                // privileges gives false, so the permission-prompt branch is taken. Any one of the
                // three permissions missing is enough to fail unless carrier privileges are held.
                val hasPermissions = ((hasPhoneStatePermission && hasPhoneNumbersPermission && hasSMSSendPermission) || hasCarrierPrivileges)
                if (hasPermissions) {
                    val line1Number = telephonyManager.line1Number
                    // Both null and whitespace-only numbers are treated as missing here, so a
                    // blank number is never stored on this path.
                    if (line1Number.isNullOrBlank()) {
                        setParameter(
                            DeviceParameterType.LINE_1_NUMBER,
                            null,
                            DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK,
                        )
                    } else {
                        setParameter(DeviceParameterType.LINE_1_NUMBER, line1Number)
                    }
                } else {
                    setParameter(
                        DeviceParameterType.LINE_1_NUMBER,
                        null,
                        DeviceParameterUnavailabilityReason.PROMPTING_USER_FOR_PERMISSION_NEEDED,
                    )
                }
            }
        }
    }

    /**
     * Reads the MMS user agent profile URL behind a manager check and a permission check; a
     * SecurityException during the read is recorded as null-or-blank.
     */
    private fun getMmsUAProfUrl(hasPhoneStatePermission: Boolean, hasCarrierPrivileges: Boolean, telephonyManager: TelephonyManager?) {
        if (telephonyManager == null) {
            setParameter(
                DeviceParameterType.MMS_UA_PROF_URL,
                null,
                DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
            )
        } else if (!hasPhoneStatePermission && !hasCarrierPrivileges) {
            setParameter(
                DeviceParameterType.MMS_UA_PROF_URL,
                null,
                DeviceParameterUnavailabilityReason.PROMPTING_USER_FOR_PERMISSION_NEEDED,
            )
        } else {
            try {
                // A null URL is recorded as missing; an empty string would be stored.
                val mmsUAProfUrl = telephonyManager.mmsUAProfUrl
                if (mmsUAProfUrl != null) {
                    setParameter(DeviceParameterType.MMS_UA_PROF_URL, mmsUAProfUrl)
                } else {
                    setParameter(
                        DeviceParameterType.MMS_UA_PROF_URL,
                        null,
                        DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK,
                    )
                }
            } catch (securityException: SecurityException) {
                setParameter(
                    DeviceParameterType.MMS_UA_PROF_URL,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK,
                )
            }
        }
    }

    /**
     * Same structure as the profile URL getter, applied to the MMS user agent string.
     */
    private fun getMmsUserAgent(hasPhoneStatePermission: Boolean, hasCarrierPrivileges: Boolean, telephonyManager: TelephonyManager?) {
        if (telephonyManager == null) {
            setParameter(
                DeviceParameterType.MMS_USER_AGENT,
                null,
                DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
            )
        } else if (!hasPhoneStatePermission && !hasCarrierPrivileges) {
            setParameter(
                DeviceParameterType.MMS_USER_AGENT,
                null,
                DeviceParameterUnavailabilityReason.PROMPTING_USER_FOR_PERMISSION_NEEDED,
            )
        } else {
            try {
                // Only null is treated as missing, so an empty agent string passes through as a
                // value.
                val mmsUserAgent = telephonyManager.mmsUserAgent
                if (mmsUserAgent != null) {
                    setParameter(DeviceParameterType.MMS_USER_AGENT, mmsUserAgent)
                } else {
                    setParameter(
                        DeviceParameterType.MMS_USER_AGENT,
                        null,
                        DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK,
                    )
                }
            } catch (securityException: SecurityException) {
                setParameter(
                    DeviceParameterType.MMS_USER_AGENT,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK,
                )
            }
        }
    }

    /**
     * From API 30 the data network type is used and READ_PHONE_STATE or READ_BASIC_PHONE_STATE is
     * required; carrier privileges are not counted there. Below API 30, networkType is read and
     * carrier privileges do count. Both results are the platform's integer network type, stored as
     * text.
     */
    private fun getNetworkType(hasPhoneStatePermission: Boolean, hasBasicPhoneStatePermission: Boolean, hasCarrierPrivileges: Boolean, telephonyManager: TelephonyManager?) {
        if (telephonyManager == null) {
            setParameter(
                DeviceParameterType.NETWORK_TYPE,
                null,
                DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
            )
        } else {
            // The version check comes before the permission check, so the two API ranges have
            // different sets of accepted permissions.
            if (buildInfo.sdkVersion >= Build.VERSION_CODES.R) {
                // SDK version is R (Android 11) or above
                if (!hasPhoneStatePermission && !hasBasicPhoneStatePermission) {
                    setParameter(
                        DeviceParameterType.NETWORK_TYPE,
                        null,
                        DeviceParameterUnavailabilityReason.PROMPTING_USER_FOR_PERMISSION_NEEDED,
                    )
                } else {
                    // Even with permission, a device without the telephony data feature is
                    // reported as not supported instead of being asked for its data network type.
                    if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_DATA)) {
                        val dataNetworkType = telephonyManager.dataNetworkType
                        setParameter(DeviceParameterType.NETWORK_TYPE, dataNetworkType.toString())
                    } else {
                        setParameter(
                            DeviceParameterType.NETWORK_TYPE,
                            null,
                            DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
                        )
                    }
                }
            } else if (!hasPhoneStatePermission && !hasCarrierPrivileges) {
                // Below API 30, lacking both READ_PHONE_STATE and carrier privileges gives the
                // permission-prompt reason.
                setParameter(
                    DeviceParameterType.NETWORK_TYPE,
                    null,
                    DeviceParameterUnavailabilityReason.PROMPTING_USER_FOR_PERMISSION_NEEDED,
                )
            } else {
                try {
                    // The deprecated getter is used only on versions below API 30, and its integer
                    // result is stored as text.
                    val networkType = telephonyManager.networkType.toString()
                    setParameter(DeviceParameterType.NETWORK_TYPE, networkType)
                } catch (securityException: SecurityException) {
                    // A SecurityException from the older getter is recorded as a permission
                    // prompt.
                    setParameter(
                        DeviceParameterType.NETWORK_TYPE,
                        null,
                        DeviceParameterUnavailabilityReason.PROMPTING_USER_FOR_PERMISSION_NEEDED,
                    )
                }
            }
        }
    }

    /**
     * Requires API 34 or above and a manager; otherwise the result is "not supported". Only
     * READ_BASIC_PHONE_STATE is accepted here, and that flag is false below API 33.
     */
    private fun getPremiumForPurchase(hasBasicPhoneStatePermission: Boolean, telephonyManager: TelephonyManager?) {
        if (
            (buildInfo.sdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) &&
            telephonyManager != null
        ) {
            // SDK version is UPSIDE_DOWN_CAKE or above
            if (hasBasicPhoneStatePermission) {
                try {
                    // The capability argument is a fixed integer passed straight through, and the
                    // boolean answer is stored as "true" or "false".
                    val isPremiumForPurchase: Boolean = telephonyManager.isPremiumCapabilityAvailableForPurchase(34)
                    setParameter(DeviceParameterType.PREMIUM_FOR_PURCHASE, isPremiumForPurchase.toString())
                } catch (securityException: SecurityException) {
                    // SecurityException is listed before the general Exception clause so that it
                    // maps to the permission prompt; any other exception maps to "not supported".
                    setParameter(
                        DeviceParameterType.PREMIUM_FOR_PURCHASE,
                        null,
                        DeviceParameterUnavailabilityReason.PROMPTING_USER_FOR_PERMISSION_NEEDED,
                    )
                } catch (exception: java.lang.Exception) {
                    setParameter(
                        DeviceParameterType.PREMIUM_FOR_PURCHASE,
                        null,
                        DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
                    )
                }
            } else {
                setParameter(
                    DeviceParameterType.PREMIUM_FOR_PURCHASE,
                    null,
                    DeviceParameterUnavailabilityReason.PROMPTING_USER_FOR_PERMISSION_NEEDED,
                )
            }
        } else {
            setParameter(
                DeviceParameterType.PREMIUM_FOR_PURCHASE,
                null,
                DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
            )
        }
    }

    /**
     * Records how many modems or phones the device reports, using the newer count on API 30 and
     * above and the deprecated count below it. No permission is needed.
     */
    private fun getPhoneCount(telephonyManager: TelephonyManager?) {
        if (telephonyManager == null) {
            setParameter(
                DeviceParameterType.PHONE_COUNT,
                null,
                DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
            )
        } else {
            // On a single-SIM device either branch would typically give "1"; the count is stored
            // as decimal text.
            if (buildInfo.sdkVersion >= Build.VERSION_CODES.R) {
                // SDK version is R (Android 11) or above
                setParameter(DeviceParameterType.PHONE_COUNT, telephonyManager.activeModemCount.toString())
            } else {
                // SDK below R (Android 11)
                @Suppress("DEPRECATION")
                setParameter(DeviceParameterType.PHONE_COUNT, telephonyManager.phoneCount.toString())
            }
        }
    }

    /**
     * The operator code is only read when the SIM state is ready. Any other state, such as absent
     * or locked, is recorded as null-or-blank rather than by reading a possibly empty value.
     */
    private fun getSimOperator(telephonyManager: TelephonyManager?) {
        if (telephonyManager == null) {
            setParameter(
                DeviceParameterType.SIM_OPERATOR,
                null,
                DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
            )
        } else {
            if (telephonyManager.simState == TelephonyManager.SIM_STATE_READY) {
                // The value is passed unchanged and is not checked for blank here.
                setParameter(DeviceParameterType.SIM_OPERATOR, telephonyManager.simOperator)
            } else {
                setParameter(
                    DeviceParameterType.SIM_OPERATOR,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK,
                )
            }
        }
    }

    /**
     * Same ready-state gate as the operator code, applied to the operator name.
     */
    private fun getSimOperatorName(telephonyManager: TelephonyManager?) {
        if (telephonyManager == null) {
            setParameter(
                DeviceParameterType.SIM_OPERATOR_NAME,
                null,
                DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
            )
        } else {
            if (telephonyManager.simState == TelephonyManager.SIM_STATE_READY) {
                setParameter(DeviceParameterType.SIM_OPERATOR_NAME, telephonyManager.simOperatorName)
            } else {
                setParameter(
                    DeviceParameterType.SIM_OPERATOR_NAME,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK,
                )
            }
        }
    }

    /**
     * Needs API 28 or above, a manager and the telephony subscription feature; if any of these is
     * missing, the result is "not supported". An UnsupportedOperationException thrown by the
     * platform is mapped to that same reason.
     */
    private fun getSimCarrierId(telephonyManager: TelephonyManager?) {
        if (
            (buildInfo.sdkVersion >= Build.VERSION_CODES.P) && telephonyManager != null &&
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_SUBSCRIPTION)
        ) {
            try {
                // The carrier id integer is stored as text with no check of its value, so a
                // negative "unknown" id would still be recorded as a value.
                setParameter(DeviceParameterType.SIM_CARRIER_ID, telephonyManager.simCarrierId.toString())
            } catch (exception: java.lang.UnsupportedOperationException) {
                setParameter(
                    DeviceParameterType.SIM_CARRIER_ID,
                    null,
                    DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
                )
            }
        } else {
            setParameter(
                DeviceParameterType.SIM_CARRIER_ID,
                null,
                DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
            )
        }
    }

    /**
     * Uses the same gate as the carrier id. The name is a CharSequence, so it is checked for blank
     * and then converted with toString before it is stored.
     */
    private fun getSimCarrierIdName(telephonyManager: TelephonyManager?) {
        if (
            (buildInfo.sdkVersion >= Build.VERSION_CODES.P) && telephonyManager != null &&
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_SUBSCRIPTION)
        ) {
            try {
                val simCarrierIdName = telephonyManager.simCarrierIdName
                if (simCarrierIdName.isNullOrBlank()) {
                    setParameter(
                        DeviceParameterType.SIM_CARRIER_ID_NAME,
                        null,
                        DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK,
                    )
                } else {
                    setParameter(DeviceParameterType.SIM_CARRIER_ID_NAME, simCarrierIdName.toString())
                }
            } catch (exception: java.lang.UnsupportedOperationException) {
                setParameter(
                    DeviceParameterType.SIM_CARRIER_ID_NAME,
                    null,
                    DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
                )
            }
        } else {
            setParameter(
                DeviceParameterType.SIM_CARRIER_ID_NAME,
                null,
                DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
            )
        }
    }

    /**
     * Needs API 29 or above and a manager, with no feature check and no permission check. A blank
     * code is treated as missing, and an UnsupportedOperationException gives "not supported".
     */
    private fun getManufacturerCode(telephonyManager: TelephonyManager?) {
        if ((buildInfo.sdkVersion >= Build.VERSION_CODES.Q) && telephonyManager != null) {
            try {
                val manufacturerCode = telephonyManager.manufacturerCode
                if (manufacturerCode.isNullOrBlank()) {
                    setParameter(
                        DeviceParameterType.MANUFACTURER_CODE,
                        null,
                        DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK,
                    )
                } else {
                    setParameter(DeviceParameterType.MANUFACTURER_CODE, manufacturerCode)
                }
            } catch (exception: java.lang.UnsupportedOperationException) {
                setParameter(
                    DeviceParameterType.MANUFACTURER_CODE,
                    null,
                    DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
                )
            }
        } else {
            setParameter(
                DeviceParameterType.MANUFACTURER_CODE,
                null,
                DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
            )
        }
    }

    /**
     * Needs API 29 or above, a manager and the subscription feature. The specific carrier id
     * integer is stored as text unchecked, like the plain carrier id.
     */
    private fun getSimSpecificCarrierId(telephonyManager: TelephonyManager?) {
        if (
            (buildInfo.sdkVersion >= Build.VERSION_CODES.Q) && telephonyManager != null &&
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_SUBSCRIPTION)
        ) {
            try {
                val simSpecificCarrierId = telephonyManager.simSpecificCarrierId
                setParameter(DeviceParameterType.SIM_SPECIFIC_CARRIER_ID, simSpecificCarrierId.toString())
            } catch (exception: java.lang.UnsupportedOperationException) {
                setParameter(
                    DeviceParameterType.SIM_SPECIFIC_CARRIER_ID,
                    null,
                    DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
                )
            }
        } else {
            setParameter(
                DeviceParameterType.SIM_SPECIFIC_CARRIER_ID,
                null,
                DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
            )
        }
    }

    /**
     * Same gate as the specific carrier id. A blank or null name is recorded as missing; otherwise
     * the CharSequence is converted to a String.
     */
    private fun getSimSpecificCarrierIdName(telephonyManager: TelephonyManager?) {
        if (
            (buildInfo.sdkVersion >= Build.VERSION_CODES.Q) && telephonyManager != null &&
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_SUBSCRIPTION)
        ) {
            try {
                val simSpecificCarrierIdName = telephonyManager.simSpecificCarrierIdName
                if (simSpecificCarrierIdName.isNullOrBlank()) {
                    setParameter(
                        DeviceParameterType.SIM_SPECIFIC_CARRIER_ID_NAME,
                        null,
                        DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK,
                    )
                } else {
                    setParameter(DeviceParameterType.SIM_SPECIFIC_CARRIER_ID_NAME, simSpecificCarrierIdName.toString())
                }
            } catch (exception: java.lang.UnsupportedOperationException) {
                setParameter(
                    DeviceParameterType.SIM_SPECIFIC_CARRIER_ID_NAME,
                    null,
                    DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
                )
            }
        } else {
            setParameter(
                DeviceParameterType.SIM_SPECIFIC_CARRIER_ID_NAME,
                null,
                DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
            )
        }
    }

    /**
     * Needs API 29 or above and a manager, plus READ_PHONE_STATE or carrier privileges. Any
     * exception from the platform call, including SecurityException, is recorded as "not
     * supported" rather than as a permission prompt.
     */
    private fun getMultiSimSupported(hasPhoneStatePermission: Boolean, hasCarrierPrivileges: Boolean, telephonyManager: TelephonyManager?) {
        if (
            (buildInfo.sdkVersion >= Build.VERSION_CODES.Q) &&
            telephonyManager != null
        ) {
            if (hasPhoneStatePermission || hasCarrierPrivileges) {
                try {
                    setParameter(DeviceParameterType.MULTI_SIM_SUPPORTED, telephonyManager.isMultiSimSupported().toString())
                } catch (exception: java.lang.Exception) {
                    setParameter(
                        DeviceParameterType.MULTI_SIM_SUPPORTED,
                        null,
                        DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
                    )
                }
            } else {
                setParameter(
                    DeviceParameterType.MULTI_SIM_SUPPORTED,
                    null,
                    DeviceParameterUnavailabilityReason.PROMPTING_USER_FOR_PERMISSION_NEEDED,
                )
            }
        } else {
            setParameter(
                DeviceParameterType.MULTI_SIM_SUPPORTED,
                null,
                DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
            )
        }
    }

    /**
     * Needs API 30 or above and the subscription feature. The id is read from a static
     * SubscriptionManager method, so this works without a TelephonyManager. The integer is stored
     * as text without checking it for an invalid id.
     */
    private fun getSubscriptionId(context: Context) {
        if (buildInfo.sdkVersion >= Build.VERSION_CODES.R && context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_SUBSCRIPTION)) {
            val defaultSubscriptionId = SubscriptionManager.getDefaultSubscriptionId()
            setParameter(DeviceParameterType.SUBSCRIPTION_ID, defaultSubscriptionId.toString())
        } else {
            setParameter(
                DeviceParameterType.SUBSCRIPTION_ID,
                null,
                DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
            )
        }
    }

    /**
     * Reads the SIM serial after the usual manager and permission checks. A null value and a
     * SecurityException both give null-or-blank; an empty string would be stored.
     */
    private fun getSimSerialNumber(hasPhoneStatePermission: Boolean, hasCarrierPrivileges: Boolean, telephonyManager: TelephonyManager?) {
        if (telephonyManager == null) {
            setParameter(
                DeviceParameterType.SIM_SERIAL_NUMBER,
                null,
                DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
            )
        } else if (!hasPhoneStatePermission && !hasCarrierPrivileges) {
            setParameter(
                DeviceParameterType.SIM_SERIAL_NUMBER,
                null,
                DeviceParameterUnavailabilityReason.PROMPTING_USER_FOR_PERMISSION_NEEDED,
            )
        } else {
            try {
                val simSerialNumber = telephonyManager.simSerialNumber
                if (simSerialNumber == null) {
                    setParameter(
                        DeviceParameterType.SIM_SERIAL_NUMBER,
                        null,
                        DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK,
                    )
                } else {
                    setParameter(DeviceParameterType.SIM_SERIAL_NUMBER, simSerialNumber)
                }
            } catch (ex: SecurityException) {
                setParameter(
                    DeviceParameterType.SIM_SERIAL_NUMBER,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK,
                )
            }
        }
    }

    /**
     * The alpha tag is passed on as returned, null included, so a null tag goes through the
     * two-argument setParameter without an explicit reason. A SecurityException gives the
     * permission prompt.
     */
    private fun getVoiceMailAlphaTag(hasPhoneStatePermission: Boolean, hasCarrierPrivileges: Boolean, telephonyManager: TelephonyManager?) {
        if (telephonyManager == null) {
            setParameter(
                DeviceParameterType.VOICE_MAIL_ALPHA_TAG,
                null,
                DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
            )
        } else if (!hasPhoneStatePermission && !hasCarrierPrivileges) {
            setParameter(
                DeviceParameterType.VOICE_MAIL_ALPHA_TAG,
                null,
                DeviceParameterUnavailabilityReason.PROMPTING_USER_FOR_PERMISSION_NEEDED,
            )
        } else {
            try {
                val voiceMailAlphaTag = telephonyManager.voiceMailAlphaTag
                setParameter(DeviceParameterType.VOICE_MAIL_ALPHA_TAG, voiceMailAlphaTag)
            } catch (securityException: SecurityException) {
                setParameter(
                    DeviceParameterType.VOICE_MAIL_ALPHA_TAG,
                    null,
                    DeviceParameterUnavailabilityReason.PROMPTING_USER_FOR_PERMISSION_NEEDED,
                )
            }
        }
    }

    /**
     * Same gate as the alpha tag, but here a null number is mapped to null-or-blank. The read is
     * not wrapped in a try block.
     */
    private fun getVoiceMailNumber(hasPhoneStatePermission: Boolean, hasCarrierPrivileges: Boolean, telephonyManager: TelephonyManager?) {
        if (telephonyManager == null) {
            setParameter(
                DeviceParameterType.VOICE_MAIL_NUMBER,
                null,
                DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
            )
        } else if (!hasPhoneStatePermission && !hasCarrierPrivileges) {
            setParameter(
                DeviceParameterType.VOICE_MAIL_NUMBER,
                null,
                DeviceParameterUnavailabilityReason.PROMPTING_USER_FOR_PERMISSION_NEEDED,
            )
        } else {
            val voiceMailNumber = telephonyManager.voiceMailNumber
            if (voiceMailNumber == null) {
                setParameter(
                    DeviceParameterType.VOICE_MAIL_NUMBER,
                    null,
                    DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK,
                )
            } else {
                setParameter(DeviceParameterType.VOICE_MAIL_NUMBER, voiceMailNumber)
            }
        }
    }

    /**
     * Needs only a manager; the boolean is stored as "true" or "false" with no permission or
     * version check.
     */
    private fun isHearingAidCompatibilitySupported(telephonyManager: TelephonyManager?) {
        if (telephonyManager == null) {
            setParameter(
                DeviceParameterType.IS_HEARING_AID_COMPATIBILITY_SUPPORTED,
                null,
                DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
            )
        } else {
            val isHearingAidCompatibilitySupported = telephonyManager.isHearingAidCompatibilitySupported
            setParameter(
                DeviceParameterType.IS_HEARING_AID_COMPATIBILITY_SUPPORTED,
                isHearingAidCompatibilitySupported.toString(),
            )
        }
    }

    /**
     * Needs only a manager; the SMS capability flag is stored as text.
     */
    private fun isSmsCapable(telephonyManager: TelephonyManager?) {
        if (telephonyManager == null) {
            setParameter(
                DeviceParameterType.IS_SMS_CAPABLE,
                null,
                DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
            )
        } else {
            val isSmsCapable = telephonyManager.isSmsCapable
            setParameter(DeviceParameterType.IS_SMS_CAPABLE, isSmsCapable.toString())
        }
    }

    /**
     * Only READ_PHONE_STATE is checked here; carrier privileges are not considered, and the
     * permission check comes before the version check. So a device below API 28 without the
     * permission gets the prompt reason, not "not supported".
     */
    private fun isTtySupported(hasPhoneStatePermission: Boolean, context: Context) {
        if (hasPhoneStatePermission) {
            if (buildInfo.sdkVersion >= Build.VERSION_CODES.P) {
                // The TelecomManager is fetched here from the context passed in, not through the
                // TelephonyManager, and its TTY flag is stored as text.
                val telecomManager = context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
                setParameter(DeviceParameterType.IS_TTY_MODE_SUPPORTED, telecomManager.isTtySupported.toString())
            } else {
                setParameter(
                    DeviceParameterType.IS_TTY_MODE_SUPPORTED,
                    null,
                    DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
                )
            }
        } else {
            setParameter(
                DeviceParameterType.IS_TTY_MODE_SUPPORTED,
                null,
                DeviceParameterUnavailabilityReason.PROMPTING_USER_FOR_PERMISSION_NEEDED,
            )
        }
    }

    /**
     * Needs only a manager; the voice capability flag is stored as "true" or "false".
     */
    private fun isVoiceCapable(telephonyManager: TelephonyManager?) {
        if (telephonyManager == null) {
            setParameter(
                DeviceParameterType.IS_VOICE_CAPABLE,
                null,
                DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
            )
        } else {
            val isVoiceCapable = telephonyManager.isVoiceCapable
            setParameter(DeviceParameterType.IS_VOICE_CAPABLE, isVoiceCapable.toString())
        }
    }

    /**
     * Needs API 35 or above and a manager. It also needs READ_PHONE_STATE or carrier privileges,
     * together with coarse location. For example, carrier privileges without coarse location gives
     * the permission-prompt reason.
     */
    private fun getNonTerrestrialNetwork(
        hasPhoneStatePermission: Boolean,
        hasCarrierPrivileges: Boolean,
        hasCoarseLocationPermission: Boolean,
        telephonyManager: TelephonyManager?,
    ) {
        if (
            (buildInfo.sdkVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM) &&
            telephonyManager != null
        ) {
            if ((hasPhoneStatePermission || hasCarrierPrivileges) && hasCoarseLocationPermission) {
                try {
                    // A null service state is treated as "not supported" rather than as a null
                    // value.
                    val serviceState = telephonyManager.serviceState
                    if (serviceState == null) {
                        setParameter(
                            DeviceParameterType.NON_TERRESTRIAL_NETWORK,
                            null,
                            DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
                        )
                    } else {
                        // Each registration entry is checked for its non-terrestrial flag.
                        val networkRegistrationInfoList = serviceState.networkRegistrationInfoList
                        // any returns true as soon as one entry is non-terrestrial; an empty
                        // registration list gives false, which is stored as a value, not as
                        // unavailable.
                        val nonTerrestrialNetworkAvailable = networkRegistrationInfoList.any { it.isNonTerrestrialNetwork }
                        setParameter(DeviceParameterType.NON_TERRESTRIAL_NETWORK, nonTerrestrialNetworkAvailable.toString())
                    }
                } catch (exception: java.lang.UnsupportedOperationException) {
                    // Only UnsupportedOperationException is caught here; it is recorded as "not
                    // supported".
                    setParameter(
                        DeviceParameterType.NON_TERRESTRIAL_NETWORK,
                        null,
                        DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
                    )
                }
            } else {
                setParameter(
                    DeviceParameterType.NON_TERRESTRIAL_NETWORK,
                    null,
                    DeviceParameterUnavailabilityReason.PROMPTING_USER_FOR_PERMISSION_NEEDED,
                )
            }
        } else {
            setParameter(
                DeviceParameterType.NON_TERRESTRIAL_NETWORK,
                null,
                DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
            )
        }
    }

    /**
     * Needs a manager and READ_PHONE_STATE; carrier privileges are not accepted here. The boolean
     * result is stored as "true" or "false".
     */
    private fun isWorldPhone(hasPhoneStatePermission: Boolean, telephonyManager: TelephonyManager?) {
        if (telephonyManager == null) {
            setParameter(
                DeviceParameterType.IS_WORLD_PHONE,
                null,
                DeviceParameterUnavailabilityReason.NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED,
            )
        } else {
            if (hasPhoneStatePermission) {
                val isWorldPhone = telephonyManager.isWorldPhone
                setParameter(DeviceParameterType.IS_WORLD_PHONE, isWorldPhone.toString())
            } else {
                setParameter(
                    DeviceParameterType.IS_WORLD_PHONE,
                    null,
                    DeviceParameterUnavailabilityReason.PROMPTING_USER_FOR_PERMISSION_NEEDED,
                )
            }
        }
    }
}
