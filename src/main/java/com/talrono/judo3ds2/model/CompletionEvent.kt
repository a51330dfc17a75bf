package com.talrono.judo3ds2.model

/**
 * Holds the SDK transaction ID together with the transaction status.
 */
class CompletionEvent(var sdkTransactionID: String, var transactionStatus: String)
