package com.talrono.judo3ds2.parameters

/**
 * Why a device parameter is not available: the EMV device parameter not available (DPNA) codes.
 */
enum class DeviceParameterUnavailabilityReason(val code: String) {
    NOT_SUPPORTED_BY_PLATFORM_VERSION_OR_DEPRECATED("RE02"),
    PROMPTING_USER_FOR_PERMISSION_NEEDED("RE03"),
    VALUE_RETURNED_IS_NULL_OR_BLANK("RE04")
}
