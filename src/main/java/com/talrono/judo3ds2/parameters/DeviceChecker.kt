/*
 * Answers yes/no device questions through a held Context: runtime permission grants and system
 * features.
 */
package com.talrono.judo3ds2.parameters

import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

class DeviceChecker(private val context: Context) {
    /**
     * Any result other than PERMISSION_GRANTED yields false.
     */
    fun isPermissionGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(
            context,
            permission
        ) == PackageManager.PERMISSION_GRANTED

    fun hasFeature(feature: String): Boolean =
        context.packageManager.hasSystemFeature(feature)
}
