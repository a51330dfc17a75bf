/*
 * A Material radio button whose label is styled from the label customization held statically by
 * ThreeDS2ServiceImpl, when one is present. All three constructors run the same steps after their
 * super call: they load a font from the app's assets under fonts/, then set the text color, then
 * set the text size. Each step runs only if its value is non-null. The first failure is logged and
 * stops the remaining steps, so the button keeps its default look for those.
 */
package com.talrono.judo3ds2.ui.challenge.components

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import com.google.android.material.radiobutton.MaterialRadioButton
import com.talrono.judo3ds2.service.ThreeDS2ServiceImpl
import java.util.Locale

class JudoRadioButton : MaterialRadioButton {
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        // Styling runs after super has applied XML attributes, so customization values override
        // any color, size or typeface set in layout files.
        try {
            val uiCustomization = ThreeDS2ServiceImpl.uiCustomization
            val labelCustomization = uiCustomization?.labelCustomization

            labelCustomization?.textFontName?.let {
                // A font name of "Custom.ttf" becomes "fonts/Custom.ttf". Locale.ROOT keeps the
                // formatting independent of the device locale. createFromAsset throws if the asset
                // is missing, which skips the color and size steps.
                typeface = Typeface.createFromAsset(context.applicationContext.assets, String.format(Locale.ROOT, "fonts/%s", it))
            }

            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException otherwise, which skips the size step.
            labelCustomization?.textColor?.let { setTextColor(Color.parseColor(it)) }
            // The single-float setTextSize treats the value as scaled pixels (sp).
            labelCustomization?.textFontSize?.let { setTextSize(it.toFloat()) }
        } catch (e: Throwable) {
            Log.e(JudoRadioButton::class.java.simpleName, "Failed to style the radio button.", e)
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
            Log.e(JudoRadioButton::class.java.simpleName, "Failed to style the radio button.", e)
        }
    }

    /**
     * This runs the same styling sequence as the other constructors.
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
            Log.e(JudoRadioButton::class.java.simpleName, "Failed to style the radio button.", e)
        }
    }
}
