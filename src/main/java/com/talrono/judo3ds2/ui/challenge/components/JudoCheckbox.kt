/*
 * Styles a Material checkbox's text from the label customization held by ThreeDS2ServiceImpl,
 * applying font, color and size in that order when each is present. There is no init block, so
 * each of the three constructors runs its own copy of the same styling code after its superclass
 * call. A change to the styling must be made in all three. Failures are logged and never thrown.
 */
package com.talrono.judo3ds2.ui.challenge.components

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log

import com.google.android.material.checkbox.MaterialCheckBox
import com.talrono.judo3ds2.service.ThreeDS2ServiceImpl

import java.util.Locale

internal class JudoCheckbox : MaterialCheckBox {
    /**
     * This is used when a caller passes an explicit default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        try {
            val uiCustomization = ThreeDS2ServiceImpl.uiCustomization
            // A null customization or a null field skips that step and leaves the platform styling
            // in place.
            val customization = uiCustomization?.labelCustomization
            // The font is loaded from fonts/<name> in the application assets. For example,
            // brand.ttf resolves to fonts/brand.ttf.
            customization?.textFontName?.let {
                setTypeface(
                    Typeface.createFromAsset(
                        context.applicationContext.assets,
                        String.format(Locale.ROOT, "fonts/%s", it)
                    )
                )
            }
            // If the color fails to parse, a font already set stays applied and the size step is
            // skipped.
            customization?.textColor?.let { setTextColor(Color.parseColor(it)) }
            // The value is read as sp.
            customization?.textFontSize?.let { setTextSize(it.toFloat()) }
        } catch (error: Throwable) {
            // A missing font asset or an unparsable color is logged here instead of breaking
            // construction.
            Log.e(JudoCheckbox::class.java.simpleName, "Failed to style checkbox.", error)
        }
    }

    /**
     * LayoutInflater calls this constructor for XML inflation. It passes no style attribute, so
     * MaterialCheckBox uses its own default style.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        try {
            val uiCustomization = ThreeDS2ServiceImpl.uiCustomization
            val customization = uiCustomization?.labelCustomization
            customization?.textFontName?.let {
                setTypeface(
                    Typeface.createFromAsset(
                        context.applicationContext.assets,
                        String.format(Locale.ROOT, "fonts/%s", it)
                    )
                )
            }
            customization?.textColor?.let { setTextColor(Color.parseColor(it)) }
            customization?.textFontSize?.let { setTextSize(it.toFloat()) }
        } catch (error: Throwable) {
            Log.e(JudoCheckbox::class.java.simpleName, "Failed to style checkbox.", error)
        }
    }

    /**
     * This is used for views created in code. The assets come from this context's
     * applicationContext.
     */
    constructor(context: Context) : super(context) {
        try {
            val uiCustomization = ThreeDS2ServiceImpl.uiCustomization
            val customization = uiCustomization?.labelCustomization
            customization?.textFontName?.let {
                setTypeface(
                    Typeface.createFromAsset(
                        context.applicationContext.assets,
                        String.format(Locale.ROOT, "fonts/%s", it)
                    )
                )
            }
            customization?.textColor?.let { setTextColor(Color.parseColor(it)) }
            customization?.textFontSize?.let { setTextSize(it.toFloat()) }
        } catch (error: Throwable) {
            Log.e(JudoCheckbox::class.java.simpleName, "Failed to style checkbox.", error)
        }
    }
}
