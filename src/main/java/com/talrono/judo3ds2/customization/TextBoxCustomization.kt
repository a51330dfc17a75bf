package com.talrono.judo3ds2.customization

import android.os.Parcelable
import com.talrono.judo3ds2.exception.InvalidInputException
import com.talrono.judo3ds2.validateHexColorCode
import com.talrono.judo3ds2.validateNonNegativeNumber
import com.talrono.judo3ds2.validatePositiveNumber
import kotlinx.parcelize.Parcelize

/**
 * Communicates the settings applied to the text box
 */
@Parcelize
class TextBoxCustomization() : Cloneable, Parcelable {

    /**
     * Specifies the width of the text box's border (in pixels).
     *
     * @param borderWidth a non-negative Integer value representing the width (in pixels) or null
     */
    @set:Throws(InvalidInputException::class)
    var borderWidth: Int? = null
        set(value) {
            /**
             * Assigned only when validation passes. On InvalidInputException the previous width
             * stays.
             */
            field = validateNonNegativeNumber(value, "borderWidth")
        }

    /**
     * Specifies the border color for the text box using hex value.
     *
     * @param borderColor a String value representing the HTML hex color code (e.g. '#' + '008000')
     * or null
     */
    @set:Throws(InvalidInputException::class)
    var borderColor: String? = null
        set(value) {
            field = validateHexColorCode(value)
        }

    /**
     * Specifies the corner radius for the border of the text box.
     *
     * @param cornerRadius a non-negative Integer value representing the radius (in pixels) or null
     */
    @set:Throws(InvalidInputException::class)
    var cornerRadius: Int? = null
        set(value) {
            field = validateNonNegativeNumber(value, "cornerRadius")
        }

    /**
     * Specifies the font name used in a text box string.
     *
     * @param textFontName a String value representing the font name or null
     */
    @set:Throws(InvalidInputException::class)
    var textFontName: String? = null

    /**
     * Specifies the font color used in a text box string.
     *
     * @param textColor a String value representing the HTML hex color code (e.g. '#' + '008000') or null
     * @throws InvalidInputException if the value is invalid
     */
    @set:Throws(InvalidInputException::class)
    var textColor: String? = null
        set(value) {
            // Validation runs first, so an invalid color throws and leaves the old value. The
            // stored value is the one passed in, not the validator's result.
            validateHexColorCode(value)
            field = value
        }

    /**
     * Specifies the font size used in a text box string.
     *
     * @param textFontSize a Integer value representing a positive size or null
     */
    @set:Throws(InvalidInputException::class)
    var textFontSize: Int? = null
        set(value) {
            // Errors for this property report the name "fontSize".
            validatePositiveNumber(value, "fontSize")
            field = value
        }

    /**
     * Returns a copy of this [TextBoxCustomization] instance.
     */
    public override fun clone(): TextBoxCustomization {
        // Object.clone copies fields one by one. Every field is an immutable Int? or String?, so
        // the copy shares no mutable state with the original.
        return super.clone() as TextBoxCustomization
    }

}
