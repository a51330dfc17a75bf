package com.talrono.judo3ds2.parameters.provider

import com.talrono.judo3ds2.parameters.DeviceParameterType
import com.talrono.judo3ds2.parameters.DeviceParameterUnavailabilityReason

/**
 * Groups the calls to [RootDeviceParametersProvider.setParameter]
 * for parameters that have the same unavailability reason.
 *
 * To be used by subclasses only in case they want to return the same reason of unavailability
 * for a group of parameters.
 */
fun RootDeviceParametersProvider.setParameters(
    parameters: List<DeviceParameterType>,
    reason: DeviceParameterUnavailabilityReason
) {
    // Every parameter in the list is recorded with the same reason, in list order. An empty list
    // records nothing, and duplicates are each passed on.
    for (parameter in parameters) {
        setParameter(
            parameter = parameter,
            reason = reason
        )
    }
}

/**
 * Maps a settings flag value to "true" when it is "1", otherwise to "false".
 */
fun String.toSettingsBoolean(): String = (this == "1").toString()
