package com.talrono.judo3ds2.exception

/**
 * Thrown when the SDK is used before initialize, after cleanup, or with another context.
 */
class SDKNotInitializedException : RuntimeException("The SDK is not initialized.")
