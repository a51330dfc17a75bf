package com.talrono.judo3ds2

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable

/**
 * Helper method to return the T on different versions of Android for bundles.
 */
inline fun <reified T : Parcelable> Bundle.parcelable(key: String): T? = when {
    // The typed overload only exists from API 33. Older releases use the untyped call with a safe
    // cast, so a value of the wrong type yields null instead of throwing.
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getParcelable(key, T::class.java)
    else -> @Suppress("DEPRECATION") getParcelable(key) as? T
}

/**
 * Helper method to return the T on different versions of Android for intents.
 */
inline fun <reified T : Parcelable> Intent.parcelable(key: String): T? = when {
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getParcelableExtra(key, T::class.java)
    else -> @Suppress("DEPRECATION") getParcelableExtra(key) as? T
}
