/*
 * A Material switch whose label takes its font, color and size from the label customization stored
 * statically in ThreeDS2ServiceImpl, when one exists. All three constructors call their super
 * constructor first and then apply those values in a fixed order: typeface from assets, then text
 * color, then text size. A null customization or a null field simply skips that step. Any thrown
 * error is logged under the class name and aborts only the steps after it.
 */
package com.talrono.judo3ds2.ui.challenge.components

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import com.google.android.material.switchmaterial.SwitchMaterial
import com.talrono.judo3ds2.service.ThreeDS2ServiceImpl
import java.util.Locale

class JudoSwitch : SwitchMaterial {
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        // Styling runs after super has read XML attributes, so these values take precedence over
        // layout-defined text styling.
        try {
            val uiCustomization = ThreeDS2ServiceImpl.uiCustomization
            val labelCustomization = uiCustomization?.labelCustomization

            labelCustomization?.textFontName?.let {
                // The asset path is "fonts/" plus the configured name, formatted with Locale.ROOT.
                // A name with no matching asset throws and skips the color and size steps.
                typeface = Typeface.createFromAsset(context.applicationContext.assets, String.format(Locale.ROOT, "fonts/%s", it))
            }
            // The color string must parse with Color.parseColor. An invalid value throws
            // IllegalArgumentException, so the size step is never reached.
            labelCustomization?.textColor?.let { setTextColor(Color.parseColor(it)) }
            // The value is converted to float and applied in sp units.
            labelCustomization?.textFontSize?.let { setTextSize(it.toFloat()) }
        } catch (e: Throwable) {
            Log.e(JudoSwitch::class.java.simpleName, "Failed to style switch.", e)
        }
    }

    constructor(context: Context) : super(context) {
        try {
            val uiCustomization = ThreeDS2ServiceImpl.uiCustomization
            val labelCustomization = uiCustomization?.labelCustomization

            labelCustomization?.textFontName?.let {
                typeface = Typeface.createFromAsset(context.applicationContext.assets, String.format(Locale.ROOT, "fonts/%s", it))
            }
            labelCustomization?.textColor?.let { setTextColor(Color.parseColor(it)) }
            labelCustomization?.textFontSize?.let { setTextSize(it.toFloat()) }
        } catch (e: Throwable) {
            Log.e(JudoSwitch::class.java.simpleName, "Failed to style switch.", e)
        }
    }

    /**
     * This repeats the same styling as the two constructors above.
     */
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        try {
            val uiCustomization = ThreeDS2ServiceImpl.uiCustomization
            val labelCustomization = uiCustomization?.labelCustomization

            labelCustomization?.textFontName?.let {
                typeface = Typeface.createFromAsset(context.applicationContext.assets, String.format(Locale.ROOT, "fonts/%s", it))
            }
            labelCustomization?.textColor?.let { setTextColor(Color.parseColor(it)) }
            labelCustomization?.textFontSize?.let { setTextSize(it.toFloat()) }
        } catch (e: Throwable) {
            Log.e(JudoSwitch::class.java.simpleName, "Failed to style switch.", e)
        }
    }
}
