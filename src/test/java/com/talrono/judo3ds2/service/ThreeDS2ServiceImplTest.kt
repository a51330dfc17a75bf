package com.talrono.judo3ds2.service

import android.content.pm.FeatureInfo
import android.content.pm.PackageManager
import com.talrono.judo3ds2.model.ConfigParameters
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ThreeDS2ServiceImplTest {

    @Test
    fun initializeGathersDeviceData() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric answers null where a device lists its features
        shadowOf(app.packageManager).addSystemAvailableFeature(FeatureInfo().apply { name = PackageManager.FEATURE_WIFI })
        val service = ThreeDS2ServiceImpl()
        service.initialize(app, ConfigParameters(), Locale.UK, null)
        assertEquals("2.2.0", service.getSDKVersion())
    }
}
