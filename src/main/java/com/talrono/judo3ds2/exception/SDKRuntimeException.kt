package com.talrono.judo3ds2.exception

/**
 * Thrown when the SDK hits an internal error.
 */
class SDKRuntimeException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
