/*
 * Supplies the DeviceParameters that the SDK collects from the device.
 */
package com.talrono.judo3ds2.parameters

interface DeviceParametersProvider {
    fun retrieveParameters(): DeviceParameters
}
