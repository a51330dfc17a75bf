package com.talrono.judo3ds2.customization

import android.os.Parcelable
import com.talrono.judo3ds2.exception.InvalidInputException
import com.talrono.judo3ds2.validateHexColorCode
import com.talrono.judo3ds2.validateNonNegativeNumber
import com.talrono.judo3ds2.validatePositiveNumber
import kotlinx.parcelize.Parcelize

/**
 * Button styling for the challenge UI. Every field stays null until its setter accepts a value,
 * and the class is Parcelable so it can travel inside a Bundle.
 */
@Parcelize
class ButtonCustomization(
    internal var backgroundColor: String? = null,
    internal var cornerRadius: Int? = null,
    internal var textFontName: String? = null,
    internal var textColor: String? = null,
    internal var textFontSize: Int? = null
) : Cloneable, Parcelable {

    /**
     * Sets background color of the SDK's buttons.
     *
     * @param hexColorCode Hex color of the button background in following format: #rrggbb
     */
    @Throws(InvalidInputException::class)
    fun setBackgroundColor(hexColorCode: String?) {
        // The field changes only after the hex check passes. An invalid code throws and leaves the
        // old value.
        this.backgroundColor = validateHexColorCode(hexColorCode)
    }

    /**
     * Sets radius to apply to corners of SDK's buttons.
     *
     * @param cornerRadius Corner radius for the SDK's buttons
     */
    @Throws(InvalidInputException::class)
    fun setCornerRadius(cornerRadius: Int?) {
        // Zero is accepted, so square corners are allowed. Font sizes are stricter and must be
        // positive.
        this.cornerRadius = validateNonNegativeNumber(cornerRadius, "cornerRadius")
    }

    /**
     * Sets font name used for text in buttons, for example "Helvetica"
     *
     * @param fontName Font name of the SDK's buttons text
     */
    @Throws(InvalidInputException::class)
    fun setTextFontName(fontName: String?) {
        // No check is made, so null or an empty name is stored as given.
        this.textFontName = fontName
    }

    /**
     * Sets text color of the SDK's button in hex format, for example: #333333
     *
     * @param hexColorCode Hex color of the button's text in RGB format without alpha channel.
     */
    @Throws(InvalidInputException::class)
    fun setTextColor(hexColorCode: String?) {
        validateHexColorCode(hexColorCode)
        this.textColor = hexColorCode
    }

    /**
     * Sets the size of the SDK's button's text font
     *
     * @param fontSize Font size of the button's text
     */
    @Throws(InvalidInputException::class)
    fun setTextFontSize(fontSize: Int?) {
        validatePositiveNumber(fontSize, "fontSize")
        this.textFontSize = fontSize
    }

    fun getTextFontName(): String? = textFontName

    fun getTextColor(): String? = textColor

    fun getTextFontSize(): Int? = textFontSize

    fun getBackgroundColor(): String? = backgroundColor

    fun getCornerRadius(): Int? = cornerRadius

    /**
     * A shallow copy is enough because every field holds an immutable String or Int.
     */
    public override fun clone(): ButtonCustomization = super.clone() as ButtonCustomization
}
