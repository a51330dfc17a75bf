/*
 * Holds the values sent in an ACS authentication request and checks them when it is built. The
 * init block checks four of the SDK fields with requireNotNullOrEmpty and runs the message version
 * through validateMessageVersion.
 */
package com.talrono.judo3ds2.transaction

import com.talrono.judo3ds2.exception.InvalidInputException
import com.talrono.judo3ds2.requireNotNullOrEmpty
import com.talrono.judo3ds2.validateMessageVersion

class AuthenticationRequestParameters @Throws(InvalidInputException::class) constructor(
    @get:JvmName("getSDKTransactionID")
    val sdkTransactionID: String?,
    val deviceData: String?,
    @get:JvmName("getSDKEphemeralPublicKey")
    val sdkEphemeralPublicKey: String?,
    @get:JvmName("getSDKAppID")
    val sdkAppID: String?,
    @get:JvmName("getSDKReferenceNumber")
    val sdkReferenceNumber: String?,
    messageVersion: String?
) {

    /**
     * The setter is private so that init can swap in the validated version while callers can still
     * only read it.
     */
    var messageVersion: String? = messageVersion
        private set

    init {
        // deviceData is the only String field that init does not check.
        requireNotNullOrEmpty(sdkTransactionID, "sdkTransactionID")
        requireNotNullOrEmpty(sdkEphemeralPublicKey, "sdkEphemeralPublicKey")
        requireNotNullOrEmpty(sdkAppID, "sdkAppID")
        requireNotNullOrEmpty(sdkReferenceNumber, "sdkReferenceNumber")

        // The result of validateMessageVersion replaces the constructor argument, so getters
        // return the checked value.
        this.messageVersion = validateMessageVersion(this.messageVersion)
    }
}
