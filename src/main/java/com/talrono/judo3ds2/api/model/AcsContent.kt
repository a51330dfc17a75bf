package com.talrono.judo3ds2.api.model

/**
 * The payload of the ACS signed content.
 *
 * @property acsEphemPubKey The ACS ephemeral public key, as a JWK.
 * @property acsURL Where the challenge messages are posted.
 */
data class AcsContent(
    val acsEphemPubKey: Map<String, Any>,
    val acsURL: String
)
