package com.talrono.judo3ds2.customization

import android.os.Parcelable
import com.talrono.judo3ds2.exception.InvalidInputException
import com.talrono.judo3ds2.requireNotNull
import com.talrono.judo3ds2.requireNotNullOrEmpty
import kotlinx.parcelize.Parcelize
import java.util.LinkedHashMap
import java.util.Locale

/**
 * Enables 3DS SDKs to create their initial Challenge screen at runtime by allowing an app developer
 * to pass to a 3DS SDK information on how to configure their initial Challenge screen.
 *
 * @param buttonCustomizations A map of button types and associated [ButtonCustomization] values to
 * be applied to them
 */
@Parcelize
class UiCustomization(
    private var buttonCustomizations: MutableMap<String, ButtonCustomization>? = null
) : Parcelable {

    /**
     * Enables 3DS SDKs to create their initial Challenge screen at runtime by allowing an app developer
     * to pass to a 3DS SDK information on how to customize the Toolbar item.
     *
     * @param toolbarCustomization a [ToolbarCustomization] object
     * @throws InvalidInputException if the value is invalid or null
     */
    @set:Throws(InvalidInputException::class)
    var toolbarCustomization: ToolbarCustomization? = null
        set(value) {
            /**
             * Null is rejected, so once set this can't be reset to null. A clone is stored, so
             * later edits to the caller's object don't reach this one.
             */
            field = value.requireNotNull("toolbarCustomization").clone()
        }

    /**
     * Enables 3DS SDKs to create their initial Challenge screen at runtime by allowing an app developer
     * to pass to a 3DS SDK information on how to customize the Label item.
     *
     * @param labelCustomization a [LabelCustomization] object
     * @throws InvalidInputException if the value is invalid or null
     */
    @set:Throws(InvalidInputException::class)
    var labelCustomization: LabelCustomization? = null
        set(value) {
            field = value.requireNotNull("labelCustomization").clone()
        }

    /**
     * Enables 3DS SDKs to create their initial Challenge screen at runtime by allowing an app developer
     * to pass to a 3DS SDK information on how to customize the Textbox item.
     *
     * @param textBoxCustomization a [TextBoxCustomization] object
     * @throws InvalidInputException if the value is invalid or null
     */
    @set:Throws(InvalidInputException::class)
    var textBoxCustomization: TextBoxCustomization? = null
        set(value) {
            field = value.requireNotNull("textBoxCustomization").clone()
        }

    /**
     * Specifies the button type and associated [ButtonCustomization] value to be applied to the
     * button type.
     *
     * @param buttonCustomization an [ButtonCustomization] object representing the button
     * customization
     * @param buttonType the specified button type represented in the [ButtonType] enum
     * @throws InvalidInputException if values are invalid or null
     */
    @Throws(InvalidInputException::class)
    fun setButtonCustomization(
        buttonCustomization: ButtonCustomization?,
        buttonType: ButtonType?
    ) {
        // Both arguments are checked before the map is created, so a rejected call leaves the map
        // untouched.
        val myButtonCustomization = buttonCustomization.requireNotNull("buttonCustomization")
        val myButtonType = buttonType.requireNotNull("buttonType")
        if (buttonCustomizations == null) {
            // LinkedHashMap keeps entries in insertion order.
            buttonCustomizations = LinkedHashMap()
        }
        // Keyed by the enum name, so both overloads share entries. A later call for the same type
        // replaces the earlier one.
        buttonCustomizations?.put(myButtonType.name, myButtonCustomization.clone())
    }

    /**
     * Specifies the button type and associated [ButtonCustomization] value to be applied to the
     * button type.
     *
     * A name matching a [ButtonType] (in any case) is stored under that enum name; any other name
     * is stored as given.
     *
     * @param buttonCustomization an [ButtonCustomization] object representing the button
     * customization
     * @param buttonType the name of the button type
     * @throws InvalidInputException if values are invalid or null
     */
    @Throws(InvalidInputException::class)
    fun setButtonCustomization(
        buttonCustomization: ButtonCustomization?,
        buttonType: String?
    ) {
        val myButtonCustomization = buttonCustomization.requireNotNull("buttonCustomization")
        val myButtonType = requireNotNullOrEmpty(buttonType, "buttonType")
        if (buttonCustomizations == null) {
            buttonCustomizations = LinkedHashMap()
        }

        try {
            // Locale.ROOT keeps case mapping locale-independent. Under a Turkish default locale
            // "submit" would become "SUBMİT" and miss SUBMIT. Any case of a known name, e.g.
            // "Submit", is stored under "SUBMIT", the same key the enum overload uses.
            val existingButtonType = ButtonType.valueOf(myButtonType.uppercase(Locale.ROOT)).name
            buttonCustomizations?.put(existingButtonType, myButtonCustomization.clone())
        } catch (e: Exception) {
            // valueOf throws for names outside ButtonType, so a name such as "custom" is stored
            // under "custom" unchanged.
            buttonCustomizations?.put(myButtonType, myButtonCustomization.clone())
        }
    }

    /**
     * Retrieve the specified button customization for the specified button type.
     *
     * @param buttonType the specified button type represented in the [ButtonType] enum
     * @return an [ButtonCustomization] value or null
     * @throws InvalidInputException if the value is invalid or null
     */
    @Throws(InvalidInputException::class)
    fun getButtonCustomization(buttonType: ButtonType?): ButtonCustomization? {
        val myButtonType = buttonType.requireNotNull("buttonType")
        // Null when nothing was set for this type, including before any button customization
        // exists.
        return buttonCustomizations?.get(myButtonType.name)
    }

    /**
     * Retrieve the specified button customization for the specified button type.
     *
     * @param buttonType the name of the button type, matched as given
     * @return an [ButtonCustomization] value or null
     * @throws InvalidInputException if the value is invalid or null
     */
    @Throws(InvalidInputException::class)
    fun getButtonCustomization(buttonType: String?): ButtonCustomization? {
        // Looked up exactly as given, with no case folding. After setButtonCustomization(c,
        // "submit") the entry sits under "SUBMIT", so "submit" finds nothing here while "SUBMIT"
        // or ButtonType.SUBMIT does.
        val myButtonType = requireNotNullOrEmpty(buttonType, "buttonType")
        return buttonCustomizations?.get(myButtonType)
    }

    /**
     * Specifies the button types that can be customized
     */
    enum class ButtonType {
        /**
         * Submit button type.
         */
        SUBMIT,

        /**
         * Continue button type.
         */
        CONTINUE,

        /**
         * Next button type.
         */
        NEXT,

        /**
         * Cancel button type.
         */
        CANCEL,

        /**
         * Resend button type.
         */
        RESEND
    }
}
