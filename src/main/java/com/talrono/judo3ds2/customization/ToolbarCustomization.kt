package com.talrono.judo3ds2.customization

import android.os.Parcelable
import com.talrono.judo3ds2.exception.InvalidInputException
import com.talrono.judo3ds2.requireNotNullOrEmpty
import com.talrono.judo3ds2.validateHexColorCode
import com.talrono.judo3ds2.validatePositiveNumber
import kotlinx.parcelize.Parcelize

/**
 * Enables 3DS SDKs to create their initial Challenge screen at runtime by allowing an app developer
 * to pass to a 3DS SDK information on how to customize the Toolbar item.
 */
@Parcelize
class ToolbarCustomization() : Cloneable, Parcelable {

    /**
     * Specifies the background color used in a toolbar using hex value.
     *
     * @param backgroundColor a String value representing the HTML hex color code (e.g. '#' + '008000') or null
     */
    @set:Throws(InvalidInputException::class)
    var backgroundColor: String? = null
        set(value) {
            /**
             * The validator's return value is what gets stored.
             */
            field = validateHexColorCode(value)
        }

    /**
     * Specifies the string to display in the 3DS Requestor app UI toolbar as a header.
     *
     * @param headerText a String value representing the header text to be displayed
     * @throws InvalidInputException if the value is invalid
     */
    @set:Throws(InvalidInputException::class)
    var headerText: String? = null
        set(value) {
            // Null and empty text are both rejected, so once set the header can't be cleared back
            // to null through this setter.
            field = requireNotNullOrEmpty(value, "headerText")
        }

    /**
     * Specifies text content (i.e., label) for the 3DS Requestor app UI toolbar button.
     *
     * @param buttonText a String value representing the button text to be displayed
     * @throws InvalidInputException if the value is invalid
     */
    @set:Throws(InvalidInputException::class)
    var buttonText: String? = null
        set(value) {
            // Same rule as headerText: a null or empty label throws InvalidInputException.
            field = requireNotNullOrEmpty(value, "buttonText")
        }

    /**
     * Specifies the font name used in a toolbar string.
     *
     * @param textFontName a String value representing the font name
     */
    @set:Throws(InvalidInputException::class)
    var textFontName: String? = null

    /**
     * Specifies the font color used in a toolbar string.
     *
     * @param textColor a String value representing the HTML hex color code (e.g. '#' + '008000') or null
     * @throws InvalidInputException if the value is invalid
     */
    @set:Throws(InvalidInputException::class)
    var textColor: String? = null
        set(value) {
            // Throws before assignment, so an invalid color leaves the previous value in place.
            validateHexColorCode(value)
            field = value
        }

    /**
     * Specifies the font size used in a toolbar string.
     *
     * @param textFontSize a Integer value representing a positive size or null
     */
    @set:Throws(InvalidInputException::class)
    var textFontSize: Int? = null
        set(value) {
            validatePositiveNumber(value, "fontSize")
            field = value
        }

    /**
     * Returns a copy of this [ToolbarCustomization] instance.
     */
    public override fun clone(): ToolbarCustomization {
        // This is a field-by-field copy. All fields are immutable String? or Int?, so changing the
        // copy never affects the original. UiCustomization stores such copies rather than the
        // caller's object.
        return super.clone() as ToolbarCustomization
    }

}
