/*
 * Keeps one DeviceParameters object that subclasses fill through setParameter and setWarning, and
 * hands that same object out from retrieveParameters. Each entry goes either to the available
 * section, keyed by parameter code with a JSON value, or to the unavailable section with a reason
 * code.
 */
package com.talrono.judo3ds2.parameters.provider

import com.google.gson.JsonArray
import com.google.gson.JsonPrimitive
import com.talrono.judo3ds2.model.Warning
import com.talrono.judo3ds2.parameters.DeviceParameterType
import com.talrono.judo3ds2.parameters.DeviceParameterUnavailabilityReason
import com.talrono.judo3ds2.parameters.DeviceParameters
import com.talrono.judo3ds2.parameters.DeviceParametersProvider

open class RootDeviceParametersProvider : DeviceParametersProvider {

    private val parameters: DeviceParameters = DeviceParameters()

    /**
     * Returns the live instance, so later setParameter calls still show up in a result already
     * handed out.
     */
    override fun retrieveParameters(): DeviceParameters {
        return parameters
    }

    fun setParameter(
        parameter: DeviceParameterType,
        value: String? = null,
        reason: DeviceParameterUnavailabilityReason? = null
    ) {
        // A given reason wins even if a value is passed; a null or blank value without a reason,
        // e.g. "  ", falls back to VALUE_RETURNED_IS_NULL_OR_BLANK.
        if (value.isNullOrBlank() || reason != null) {
            parameters.unavailable.put(parameter.code, reason?.code
                ?: DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK.code
            )
        } else {
            parameters.available.put(parameter.code, JsonPrimitive(value))
        }
    }

    fun setParameter(
        parameter: DeviceParameterType,
        values: List<String>,
        reason: DeviceParameterUnavailabilityReason? = null
    ) {
        // An empty list or any reason marks the parameter unavailable; otherwise the strings
        // become a JsonArray in list order.
        if (values.isEmpty() || reason != null) {
            parameters.unavailable.put(parameter.code, reason?.code
                ?: DeviceParameterUnavailabilityReason.VALUE_RETURNED_IS_NULL_OR_BLANK.code
            )
        } else {
            val jsonArray = JsonArray()
            values.forEach { jsonArray.add(it) }
            parameters.available.put(parameter.code, jsonArray)
        }
    }

    fun setWarning(warning: Warning) {
        parameters.warnings.add(warning)
    }
}

/**
 * Maps a settings flag value to "true" when it is "1", otherwise to "false".
 */
fun String.toSettingsBoolean(): String = (this == "1").toString()

fun RootDeviceParametersProvider.setParameters(
    parameters: List<DeviceParameterType>,
    reason: DeviceParameterUnavailabilityReason,
) {
    // No value is passed, so every listed parameter is marked unavailable with the given reason.
    parameters.forEach { setParameter(it, reason = reason) }
}
