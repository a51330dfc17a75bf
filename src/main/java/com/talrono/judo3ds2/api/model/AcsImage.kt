/*
 * Holds three nullable image strings; kotlinx.parcelize generates its Parcelable code.
 */
package com.talrono.judo3ds2.api.model

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class AcsImage(
    val high: String?,
    val extraHigh: String?,
    val medium: String?
) : Parcelable
