/*
 * Snapshots android.os.Build values at construction, and any default can be overridden by passing
 * an argument.
 */
package com.talrono.judo3ds2.parameters.provider

import android.os.Build

/**
 * Null Build strings become empty via orEmpty, so every String field is non-null.
 */
data class DeviceBuildInfo(
    val sdkVersion: Int = Build.VERSION.SDK_INT,
    val tags: String = Build.TAGS.orEmpty(),
    val brand: String = Build.BRAND.orEmpty(),
    val fingerprint: String = Build.FINGERPRINT.orEmpty(),
    val hardware: String = Build.HARDWARE.orEmpty(),
    val model: String = Build.MODEL.orEmpty(),
    val manufacturer: String = Build.MANUFACTURER.orEmpty(),
    val product: String = Build.PRODUCT.orEmpty(),
    val device: String = Build.DEVICE.orEmpty(),
)
