/*
 * Holds optional text styling: font name, color and size, where the color and size setters run a
 * validation call before storing the value.
 */
package com.talrono.judo3ds2.customization

import com.talrono.judo3ds2.exception.InvalidInputException
import com.talrono.judo3ds2.validateHexColorCode
import com.talrono.judo3ds2.validatePositiveNumber

open class Customization {
    // The name of the font
    @set:Throws(InvalidInputException::class)
    var textFontName: String? = null

    // The text color represented as a hex color code
    @set:Throws(InvalidInputException::class)
    var textColor: String? = null
        set(hexColorCode) {
            // The check runs before assignment, so if it throws, textColor keeps its previous
            // value.
            validateHexColorCode(hexColorCode)
            field = hexColorCode
        }

    // The font size in `Integer` format
    @set:Throws(InvalidInputException::class)
    var textFontSize: Int? = null
        set(fontSize) {
            // Same order as textColor: if this check throws, the stored size stays unchanged.
            validatePositiveNumber(fontSize, "fontSize")
            field = fontSize
        }
}
