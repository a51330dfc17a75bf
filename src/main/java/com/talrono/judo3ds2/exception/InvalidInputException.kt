package com.talrono.judo3ds2.exception

/**
 * Thrown when a parameter given to the SDK is missing or not valid.
 */
class InvalidInputException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
