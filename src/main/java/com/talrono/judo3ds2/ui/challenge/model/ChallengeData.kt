package com.talrono.judo3ds2.ui.challenge.model

/**
 * What the user entered on a challenge screen, sent to the ACS in the next CReq.
 */
data class ChallengeData(
    val challengeDataEntry: String?,
    val whitelistingDataEntry: String?,
    val isHtmlChallenge: Boolean,
    val oobContinue: Boolean?
)
