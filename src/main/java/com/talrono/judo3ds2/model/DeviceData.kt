package com.talrono.judo3ds2.model

import com.google.gson.JsonElement

/**
 * Represents the device data of the SDK.
 *
 * @property DD The device data.
 * @property DPNA The device parameter not available (DPNA) data.
 * @property SW The issued warnings.
 * @property DV The device data version.
 */
data class DeviceData(
        val DD: Map<String, JsonElement>,
        val DPNA: Map<String, String>?,
        val SW: List<String>?,
        val DV: String = "1.4"
)
