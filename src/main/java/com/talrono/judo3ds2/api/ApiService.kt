/*
 * Sends one encrypted CReq to the ACS by HTTP POST and hands the outcome to the callback before
 * postChallenge returns, on the caller's thread. Opening the connection, writing, a status outside
 * 2xx and reading all land in the one catch, so every failure becomes OnFailure. The callback is
 * outside the try, so it runs once and an exception it throws reaches the caller.
 */
package com.talrono.judo3ds2.api

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * The connect and read timeouts are in milliseconds: at most 10 s to connect and 10 s between
 * reads.
 */
private const val CONNECT_TIMEOUT_MILLIS = 10_000
private const val READ_TIMEOUT_MILLIS = 10_000

/**
 * Posts the encrypted challenge messages to the ACS. Blocking: it runs on the caller's thread.
 */
class ApiService {

    fun postChallenge(encryptedCReq: ByteArray, acsUrl: String, callback: (ApiCallback) -> Unit) {
        val result = try {
            val connection = URL(acsUrl).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.connectTimeout = CONNECT_TIMEOUT_MILLIS
                connection.readTimeout = READ_TIMEOUT_MILLIS
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/jose; charset=UTF-8")
                connection.outputStream.use { it.write(encryptedCReq) }

                val status = connection.responseCode
                // A non-2xx status is turned into an IOException so it takes the OnFailure path; a
                // 204 with no body passes and gives OnResponse(null).
                if (status !in 200..299) {
                    throw IOException("The ACS answered with HTTP status $status.")
                }
                val body = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
                ApiCallback.OnResponse(body.ifEmpty { null })
            } finally {
                // Runs on success and on failure, before the callback is called.
                connection.disconnect()
            }
        } catch (exception: Exception) {
            ApiCallback.OnFailure(exception)
        }
        callback(result)
    }
}
