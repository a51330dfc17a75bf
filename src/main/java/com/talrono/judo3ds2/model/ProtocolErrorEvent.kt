package com.talrono.judo3ds2.model

import com.talrono.judo3ds2.transaction.challenge.ErrorMessage

/**
 * The event used for presenting the errors that occurred when communicating with the directory, or
 * with the ACS.
 *
 * @property sdkTransactionID The EMV®️ 3-D Secure SDK’s transaction ID for each individual authentication.
 * @property errorMessage Error message.
 */
data class ProtocolErrorEvent(val sdkTransactionID: String, val errorMessage: ErrorMessage)
