package com.talrono.judo3ds2.customization

import android.os.Parcelable
import com.talrono.judo3ds2.exception.InvalidInputException
import com.talrono.judo3ds2.requireNotNullOrEmpty
import com.talrono.judo3ds2.validateHexColorCode
import com.talrono.judo3ds2.validatePositiveNumber
import kotlinx.parcelize.Parcelize

/**
 * Specifies customization values for label elements in challenge UI.
 *
 * * All the fields are optional.
 * * The methods used to get customization parameters return the values which are explicitly set,
 * or null if it's not set.
 * * Setters that validate their input throw an [InvalidInputException] for an invalid
 * customization value (for example an invalid hex color), and the value is not set.
 *
 * @property headingTextFontName ChallengeScreen heading Text Font
 * @property headingTextColor ChallengeScreen heading text color.
 * It should be in hex format (RGB with no alpha).
 * @property headingTextFontSize ChallengeScreen heading text Size.
 * @property textFontName SDK text Font Name, for example Helvetica
 * @property textColor Text Color in hex format (RGB with no alpha)
 * @property textFontSize SDK font size for text
 */
@Parcelize
class LabelCustomization(
    internal var headingTextFontName: String? = null,
    internal var headingTextColor: String? = null,
    internal var headingTextFontSize: Int? = null,
    internal var textFontName: String? = null,
    internal var textColor: String? = null,
    internal var textFontSize: Int? = null
) : Cloneable, Parcelable {

    /**
     * ChallengeScreen heading Text Font
     *
     * @param fontName The challenge screen's heading text font name.
     */
    fun setHeadingTextFontName(fontName: String?) {
        // Unlike the body text font name, the heading font name must be non-null and non-empty.
        this.headingTextFontName = requireNotNullOrEmpty(fontName, "fontName")
    }

    /**
     * ChallengeScreen heading text color.
     * When used it should be in hex format (RGB with no alpha).
     *
     * @param hexColorCode Heading text color in hex format with no alpha channel.
     */
    fun setHeadingTextColor(hexColorCode: String?) {
        // The validated value is what gets stored. If the check throws, the previous heading color
        // stays unchanged.
        this.headingTextColor = validateHexColorCode(hexColorCode)
    }

    /**
     * ChallengeScreen heading text Size.
     *
     * @param fontSize Challenge screen's heading text size.
     */
    fun setHeadingTextFontSize(fontSize: Int?) {
        // Zero and negative sizes are rejected, and the previous size is kept when the check
        // throws.
        this.headingTextFontSize = validatePositiveNumber(fontSize, "fontSize")
    }

    /**
     * SDK text Font Name, for example Helvetica
     *
     * @param fontName Text font name of the SDK's label elements.
     */
    @Throws(InvalidInputException::class)
    fun setTextFontName(fontName: String?) {
        // No check is made, so null or an empty name is stored as given.
        this.textFontName = fontName
    }

    /**
     * Text Color in hex format (RGB with no alpha)
     *
     * @param hexColorCode Hex color of the SDK's label elements text
     * in hexadecimal RGB with no alpha values correspondingly.
     */
    @Throws(InvalidInputException::class)
    fun setTextColor(hexColorCode: String?) {
        validateHexColorCode(hexColorCode)
        // The check's return value is not used. The argument itself is stored, but only once the
        // check passes.
        this.textColor = hexColorCode
    }

    /**
     * Sets the SDK font size for text
     *
     * @param fontSize Font size of SDK text.
     */
    @Throws(InvalidInputException::class)
    fun setTextFontSize(fontSize: Int?) {
        // Zero and negative sizes are rejected before the field is written.
        validatePositiveNumber(fontSize, "fontSize")
        this.textFontSize = fontSize
    }

    fun getTextFontName(): String? = textFontName

    fun getTextColor(): String? = textColor

    fun getTextFontSize(): Int? = textFontSize

    fun getHeadingTextFontName(): String? = headingTextFontName

    fun getHeadingTextColor(): String? = headingTextColor

    fun getHeadingTextFontSize(): Int? = headingTextFontSize

    /**
     * A shallow copy is enough because every field holds an immutable String or Int.
     */
    public override fun clone(): LabelCustomization = super.clone() as LabelCustomization
}
