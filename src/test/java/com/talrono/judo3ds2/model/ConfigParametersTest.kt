/*
 * Checks that ConfigParameters keeps one value per group and name. A null group and an empty group
 * reach the same ungrouped value, and removeParam returns the value it drops. An empty name, a
 * null value or a null name is refused with InvalidInputException.
 */
package com.talrono.judo3ds2.model

import com.talrono.judo3ds2.exception.InvalidInputException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class ConfigParametersTest {

    @Test
    fun keepsGroupedAndUngroupedValuesApart() {
        val parameters = ConfigParameters()
        parameters.addParam(null, "name", "plain")
        parameters.addParam("group", "name", "grouped")

        assertEquals("plain", parameters.getParamValue("", "name"))
        assertEquals("grouped", parameters.getParamValue("group", "name"))
        // A group with no such entry gives null and does not fall back to the ungrouped value of
        // the same name.
        assertNull(parameters.getParamValue("other", "name"))

        assertEquals("grouped", parameters.removeParam("group", "name"))
        assertNull(parameters.getParamValue("group", "name"))
        assertEquals("plain", parameters.removeParam(null, "name"))
        assertNull(parameters.getParamValue(null, "name"))

        assertThrows(InvalidInputException::class.java) { parameters.addParam(null, "", "value") }
        assertThrows(InvalidInputException::class.java) { parameters.addParam(null, "name", null) }
        assertThrows(InvalidInputException::class.java) { parameters.getParamValue("group", null) }
    }
}
