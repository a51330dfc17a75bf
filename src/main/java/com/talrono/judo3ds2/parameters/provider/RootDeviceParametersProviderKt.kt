package com.talrono.judo3ds2.parameters.provider

import com.talrono.judo3ds2.parameters.DeviceParameterType
import com.talrono.judo3ds2.parameters.DeviceParameterUnavailabilityReason

/**
 * Gives every listed type the same unavailability reason, in list order; an empty list sets
 * nothing.
 */
fun RootDeviceParametersProvider.setParameters(
    parameters: List<DeviceParameterType>,
    reason: DeviceParameterUnavailabilityReason,
) {
    parameters.forEach { setParameter(it, reason = reason) }
}
