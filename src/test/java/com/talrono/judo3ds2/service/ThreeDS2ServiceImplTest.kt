package com.talrono.judo3ds2.service

import com.talrono.judo3ds2.TEST_EC_DIRECTORY_SERVER_ID
import com.talrono.judo3ds2.TEST_RSA_DIRECTORY_SERVER_ID
import com.talrono.judo3ds2.initializedService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.DirectoryServerStandIn

@RunWith(RobolectricTestRunner::class)
class ThreeDS2ServiceImplTest {

    @Test
    fun authenticationRequestParametersCarryDeviceDataForTheDirectoryServer() {
        val service = initializedService()
        for (dsId in listOf(TEST_RSA_DIRECTORY_SERVER_ID, TEST_EC_DIRECTORY_SERVER_ID)) {
            val parameters = service.createTransaction(dsId).getAuthenticationRequestParameters()
            val deviceData = JSONObject(DirectoryServerStandIn.decryptDeviceData(dsId, parameters.deviceData!!))
            assertEquals(parameters.sdkTransactionID, deviceData.getJSONObject("DD").getString("C018"))
        }
    }
}
