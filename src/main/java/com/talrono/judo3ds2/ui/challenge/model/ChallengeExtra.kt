/*
 * Carries the challenge parameters, message version, SDK transaction ID, timeout and directory
 * server ID together as one parcelable value.
 */
package com.talrono.judo3ds2.ui.challenge.model

import android.os.Parcelable
import com.talrono.judo3ds2.transaction.challenge.ChallengeParameters
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the parcel code, so every property type, including ChallengeParameters, must
 * be one it can write.
 */
@Parcelize
data class ChallengeExtra(
    val challengeParameters: ChallengeParameters,
    val messageVersion: String,
    val sdkTransactionId: String,
    val timeOut: Int,
    val directoryServerID: String
) : Parcelable
