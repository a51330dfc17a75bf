/*
 * Styles a Material button at construction from the customization held by ThreeDS2ServiceImpl,
 * choosing the button type from the view's id. Font, text color, text size, background color and
 * corner radius are applied in that order, and only when present. Any failure is logged, not
 * thrown.
 */
package com.talrono.judo3ds2.ui.challenge.components

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log

import com.google.android.material.button.MaterialButton
import com.talrono.judo3ds2.R
import com.talrono.judo3ds2.customization.UiCustomization.ButtonType
import com.talrono.judo3ds2.service.ThreeDS2ServiceImpl

import java.util.Locale

internal class JudoButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MaterialButton(context, attrs, defStyleAttr) {

    init {
        // The View constructor has already set the id from the XML attributes, so an inflated
        // button with one of these three ids matches. Any other id, including none, leaves the
        // button unstyled.
        val buttonType: ButtonType? = when (id) {
            R.id.submitAuthenticationButton -> ButtonType.SUBMIT
            R.id.resendInformationButton -> ButtonType.RESEND
            R.id.continueOobButton -> ButtonType.CONTINUE
            else -> null
        }
        buttonType?.let {
            try {
                val uiCustomization = ThreeDS2ServiceImpl.uiCustomization

                // If no customization is set, or there is none for this type, every step below is
                // skipped.
                val customization = uiCustomization?.getButtonCustomization(it)
                // The font name is looked up under the fonts/ asset folder, so brand.ttf becomes
                // fonts/brand.ttf. Locale.ROOT keeps the formatting independent of the device
                // locale.
                customization?.textFontName?.let {
                    setTypeface(
                        Typeface.createFromAsset(
                            context.applicationContext.assets,
                            String.format(Locale.ROOT, "fonts/%s", it)
                        )
                    )
                }
                customization?.textColor?.let { setTextColor(Color.parseColor(it)) }
                // TextView.setTextSize(float) reads the value as sp.
                customization?.textFontSize?.let { setTextSize(it.toFloat()) }
                customization?.backgroundColor?.let { setBackgroundColor(Color.parseColor(it)) }
                customization?.cornerRadius?.let { setCornerRadius(it) }
            } catch (error: Throwable) {
                // A bad color string or a missing font asset ends up here. Properties set before
                // the failure stay applied, and later ones are skipped.
                Log.e(
                    JudoButton::class.java.simpleName,
                    "Failed to style button with type=$buttonType.",
                    error
                )
            }
        }
    }
}
