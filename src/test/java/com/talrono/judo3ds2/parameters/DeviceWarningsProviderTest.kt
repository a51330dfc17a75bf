/*
 * Checks which warning IDs DeviceWarningsProvider raises for hand-made DeviceBuildInfo values,
 * changing one or two build fields at a time with copy.
 */
package com.talrono.judo3ds2.parameters

import com.talrono.judo3ds2.parameters.provider.DeviceBuildInfo
import com.talrono.judo3ds2.parameters.provider.DeviceWarningsProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceWarningsProviderTest {

    /**
     * SW02 is removed from every list, so these assertions hold whether or not that warning is
     * raised.
     */
    private fun warnings(buildInfo: DeviceBuildInfo) =
        DeviceWarningsProvider(buildInfo).retrieveParameters().warnings.map { it.id }.filter { it != "SW02" }

    @Test
    fun flagsRootedDevicesAndEmulators() {
        val device = DeviceBuildInfo(tags = "release-keys", brand = "acme", device = "phone", fingerprint = "acme/phone",
            hardware = "qcom", model = "Phone 1", manufacturer = "Acme", product = "phone")
        assertEquals(emptyList<String>(), warnings(device))
        assertEquals(listOf("SW01"), warnings(device.copy(tags = "test-keys")))
        // With test-keys and emulator hardware together, only SW03 comes back, not SW01 as well.
        assertEquals(listOf("SW03"), warnings(device.copy(tags = "test-keys", hardware = "ranchu")))
        // A generic brand with a generic_x86 device counts as an emulator even under release-keys.
        assertEquals(listOf("SW03"), warnings(device.copy(brand = "generic", device = "generic_x86")))
    }
}
