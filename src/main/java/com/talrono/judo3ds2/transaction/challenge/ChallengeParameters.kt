/*
 * Holds nullable, mutable challenge identifiers and signed content that can be passed between
 * Android components as a Parcelable.
 */
package com.talrono.judo3ds2.transaction.challenge

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the parcel code from primary-constructor properties only, so any field to be
 * carried must stay in the constructor.
 */
@Parcelize
data class ChallengeParameters(
    var threeDSServerTransactionID: String? = null,
    var acsTransactionID: String? = null,
    var acsRefNumber: String? = null,
    var acsSignedContent: String? = null,
    var acsThreeDSRequestorAppURL: String? = null,
    var messageVersion: String? = null
) : Parcelable
