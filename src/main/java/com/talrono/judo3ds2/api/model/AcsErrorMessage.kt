package com.talrono.judo3ds2.api.model

/**
 * The EMV Error message, sent by the SDK to the ACS or received from it.
 */
data class AcsErrorMessage(
    val errorCode: String,
    val errorDescription: String,
    val errorDetail: String?,
    val messageVersion: String,
    val sdkTransID: String,
    val threeDSServerTransID: String?,
    val acsTransID: String?,
    val errorComponent: String = "C",
    val messageType: String = "Erro"
)
