/*
 * Keeps one SDK app ID for the installation: the first call generates a UUID through Crypto and
 * stores it in private shared preferences, and later calls return the stored value.
 */
package com.talrono.judo3ds2

import android.content.Context
import com.talrono.judo3ds2.security.Crypto

class SharedPreferenceHelper(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE)

    fun getOrGenerateNewSdkAppId(): String =
        preferences.let {
            // A null default marks an ID that was never stored; a stored empty string would be
            // returned as is.
            val existingValue: String? = it.getString(SDK_APP_ID_KEY, null)

            // apply() writes to disk asynchronously, but the in-memory preferences see the new ID
            // at once.
            return@let when {
                existingValue != null -> existingValue
                else -> Crypto.generateUUID().also { newId ->
                    preferences.edit().putString(SDK_APP_ID_KEY, newId).apply()
                }
            }
        }

    companion object {
        private const val PREFERENCE_FILE = "com.talrono.judo3ds2.preferences"
        private const val SDK_APP_ID_KEY = "sdk_app_id"

    }
}
