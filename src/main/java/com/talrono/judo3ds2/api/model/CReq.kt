package com.talrono.judo3ds2.api.model

/**
 * Only the first seven fields are required; the builder leaves the rest null when they do not
 * apply.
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
