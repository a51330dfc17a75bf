/*
 * Contract for building a DeviceData snapshot from a Context, exposing the warnings found and a
 * cleanup hook between runs.
 */
package com.talrono.judo3ds2.parameters

import android.content.Context

import com.talrono.judo3ds2.model.DeviceData
import com.talrono.judo3ds2.model.Warning

interface DeviceParametersGatheringService {
    fun retrieveParameters(context: Context): DeviceData
    fun getWarnings(): List<Warning>
    fun cleanUp()
    /**
     * Returns the parameter gathering SDK version information.
     */
    val SDKVersion: String
}
