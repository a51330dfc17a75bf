package com.talrono.judo3ds2.model

/**
 * The event used for presenting errors that occurred in the SDK during the challenge.
 *
 * @property errorCode The error code, or null when there is none.
 * @property errorMessage The error message.
 */
data class RuntimeErrorEvent(val errorCode: String?, val errorMessage: String)
