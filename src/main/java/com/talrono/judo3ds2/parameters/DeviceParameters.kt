/*
 * Mutable holder for one gathering pass: collected values by key, string entries for unavailable
 * keys, and raised warnings.
 */
package com.talrono.judo3ds2.parameters

import com.google.gson.JsonElement
import com.talrono.judo3ds2.model.Warning

data class DeviceParameters(
    var available: MutableMap<String, JsonElement> = mutableMapOf(),
    var unavailable: MutableMap<String, String> = mutableMapOf(),
    var warnings: MutableList<Warning> = mutableListOf()
)
