/*
 * Exercises the lifecycle of ThreeDS2ServiceImpl under Robolectric: initialize, getSDKVersion,
 * getWarnings, createTransaction and cleanup. Device data is checked by creating a transaction for
 * the EC test DS and decrypting its deviceData JWE with DirectoryServerStandIn, so the assertions
 * see what a DS would read. Calls before initialize or after cleanup must throw
 * SDKNotInitializedException, and a second initialize throws SDKAlreadyInitializedException.
 */
package com.talrono.judo3ds2.service

import android.Manifest
import android.content.ContextWrapper
import com.talrono.judo3ds2.SharedPreferenceHelper
import com.talrono.judo3ds2.TEST_EC_DIRECTORY_SERVER_ID
import com.talrono.judo3ds2.exception.InvalidInputException
import com.talrono.judo3ds2.exception.SDKAlreadyInitializedException
import com.talrono.judo3ds2.exception.SDKNotInitializedException
import com.talrono.judo3ds2.initializedService
import com.talrono.judo3ds2.model.ConfigParameters
import com.talrono.judo3ds2.parameters.provider.DeviceBuildInfo
import com.talrono.judo3ds2.parameters.provider.PlatformProviderSpecificParametersProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.DirectoryServerStandIn
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ThreeDS2ServiceImplTest {

    private val app = RuntimeEnvironment.getApplication()

    /** The device data the DS gets for a new transaction of this service. */
    private fun ThreeDS2ServiceImpl.deviceData(): JSONObject {
        // Both the transaction and the decryption use TEST_EC_DIRECTORY_SERVER_ID, so
        // decryptDeviceData picks the private key that matches the DS key the SDK encrypted for.
        val parameters = createTransaction(TEST_EC_DIRECTORY_SERVER_ID).getAuthenticationRequestParameters()
        return JSONObject(DirectoryServerStandIn.decryptDeviceData(TEST_EC_DIRECTORY_SERVER_ID, parameters.deviceData!!))
    }

    @Test
    fun initializeGathersEveryProviderAndRefusesMistakes() {
        val service = initializedService()
        val deviceData = service.deviceData()
        // DD holds the values the providers read, while DPNA maps each value they could not read
        // to a reason code, and the checks below rely on both.
        val dd = deviceData.getJSONObject("DD")

        assertEquals("1.4", deviceData.getString("DV"))
        assertEquals("Android", dd.getString("C001"))
        assertEquals(app.packageName, dd.getString("C013"))
        assertEquals("2.0.1", dd.getString("C015"))
        assertEquals("3DS_LOA_SDK_ALPL_020200_01280", dd.getString("C016"))
        // build, settings and package manager providers
        listOf("A042", "A077", "A087", "A124").forEach { assertEquals(it, true, dd.has(it)) }
        // telephony, Wi-Fi, Bluetooth and location need permissions Robolectric does not grant
        val dpna = deviceData.getJSONObject("DPNA")
        listOf("A002", "A028", "A039", "C011").forEach { assertEquals(it, "RE03", dpna.getString(it)) }
        // The SW array sent to the DS must hold the same warning IDs, in the same order, as
        // getWarnings returns.
        assertEquals(service.getWarnings().map { it.id }, List(deviceData.getJSONArray("SW").length()) {
            deviceData.getJSONArray("SW").getString(it)
        })

        assertThrows(SDKAlreadyInitializedException::class.java) {
            service.initialize(app, ConfigParameters(), Locale.UK, null)
        }
        assertThrows(InvalidInputException::class.java) { ThreeDS2ServiceImpl().initialize(app, null, null, null) }
        assertThrows(InvalidInputException::class.java) { ThreeDS2ServiceImpl().initialize(null, ConfigParameters(), null, null) }
    }

    @Test
    fun grantedPermissionsLetTheProvidersRead() {
        // With these two permissions granted before the service is built, C011 changes from RE03
        // to RE04, and A039 must no longer be RE03.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT)
        val deviceData = initializedService().deviceData()
        // no fix yet: null rather than a missing permission
        assertEquals("RE04", deviceData.getJSONObject("DPNA").getString("C011"))
        // optString gives an empty string when A039 is not in DPNA at all, so this passes both
        // when the value was read and when it was left out with another code.
        assertEquals(false, deviceData.getJSONObject("DPNA").optString("A039") == "RE03")
    }

    @Test
    fun fallbackProviderReadsADeviceWithNoInputMethodsSetting() {
        // API 33 reads Settings.Secure.ENABLED_INPUT_METHODS, which is unset here
        val provider = PlatformProviderSpecificParametersProvider(app, SharedPreferenceHelper(app), DeviceBuildInfo(sdkVersion = 33))
        assertEquals(true, provider.retrieveParameters().available.containsKey("D023"))
    }

    @Test
    fun versionAndWarningsNeedAnInitializedService() {
        val service = ThreeDS2ServiceImpl()
        assertThrows(SDKNotInitializedException::class.java) { service.getSDKVersion() }
        assertThrows(SDKNotInitializedException::class.java) { service.getWarnings() }
        assertThrows(SDKNotInitializedException::class.java) { service.createTransaction(TEST_EC_DIRECTORY_SERVER_ID) }

        assertEquals("2.2.0", initializedService().getSDKVersion())
    }

    @Test
    fun cleanupTakesTheInitializingContextOnly() {
        val service = initializedService()
        // A ContextWrapper around the same application is not accepted, and that failed call
        // leaves the service initialized, as the cleanup below shows.
        assertThrows(SDKNotInitializedException::class.java) { service.cleanup(ContextWrapper(app)) }

        service.cleanup(app)
        assertThrows(SDKNotInitializedException::class.java) { service.getSDKVersion() }
        // A second cleanup throws too, so each cleanup needs a matching earlier initialize.
        assertThrows(SDKNotInitializedException::class.java) { service.cleanup(app) }

        // After cleanup the same instance can be initialized again and reports its version as
        // before.
        service.initialize(app, ConfigParameters(), Locale.UK, null)
        assertEquals("2.2.0", service.getSDKVersion())
    }
}
