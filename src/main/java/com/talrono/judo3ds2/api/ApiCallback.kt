package com.talrono.judo3ds2.api

/**
 * The outcome of a post to the ACS.
 */
sealed class ApiCallback {
    /**
     * The ACS answered with a success status; body is null when the answer was empty.
     */
    data class OnResponse(val body: String?) : ApiCallback()

    data class OnFailure(val exception: Exception) : ApiCallback()
}
