package com.talrono.judo3ds2.model

/**
 * Represents a 3DS SDK warning.
 *
 * @property id The warning id.
 * @property message The warning message.
 * @property severity The warning severity.
 */
data class Warning(
        val id: String,
        val message: String,
        val severity: Severity
)
