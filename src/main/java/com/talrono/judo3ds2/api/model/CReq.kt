/*
 * Defines the challenge request message and builds it from a ChallengeExtra plus optional entry
 * data and flags, which decide which entry fields get filled.
 */
package com.talrono.judo3ds2.api.model

import com.talrono.judo3ds2.YES_INDICATOR
import com.talrono.judo3ds2.ui.challenge.model.ChallengeExtra

/**
 * All fields are nullable Strings except oobContinue; the last five default to null so callers set
 * only what applies.
 */
data class CReq(
    val threeDSServerTransID: String?,
    val acsTransID: String?,
    val messageType: String?,
    val messageVersion: String?,
    val sdkTransID: String?,
    val challengeDataEntry: String?,
    val threeDSRequestorAppURL: String?,
    val whitelistingDataEntry: String? = null,
    val challengeHTMLDataEntry: String? = null,
    val challengeNoEntry: String? = null,
    val challengeCancel: String? = null,
    val oobContinue: Boolean? = null
)

/**
 * Data goes to challengeHTMLDataEntry when isHtmlChallenge is true, otherwise to
 * challengeDataEntry only if non-empty; challengeNoEntry is YES_INDICATOR when data is null or
 * empty and challengeCancel is null, and any non-null challengeCancel, even false, sends "01".
 * Example: data "1234", not HTML, no cancel gives challengeDataEntry "1234" and null
 * challengeNoEntry.
 */
fun buildCReq(
    challengeExtra: ChallengeExtra,
    challengeDataEntry: String? = null,
    whitelistingDataEntry: String? = null,
    challengeCancel: Boolean? = null,
    isHtmlChallenge: Boolean = false,
    oobContinue: Boolean? = null
): CReq = CReq(
    threeDSServerTransID = challengeExtra.challengeParameters.threeDSServerTransactionID,
    acsTransID = challengeExtra.challengeParameters.acsTransactionID,
    messageType = "CReq",
    messageVersion = challengeExtra.messageVersion,
    sdkTransID = challengeExtra.sdkTransactionId,
    challengeDataEntry = if (challengeDataEntry.isNullOrEmpty().not() && isHtmlChallenge.not()) challengeDataEntry else null,
    threeDSRequestorAppURL = challengeExtra.challengeParameters.acsThreeDSRequestorAppURL,
    whitelistingDataEntry = whitelistingDataEntry,
    challengeHTMLDataEntry = if (isHtmlChallenge) challengeDataEntry else null,
    challengeNoEntry = if (challengeDataEntry.isNullOrEmpty() && challengeCancel == null) YES_INDICATOR else null,
    challengeCancel = if (challengeCancel != null) "01" else null,
    oobContinue = oobContinue
)
