/*
 * Applies the label customization to a Material text view while it is built, choosing heading or
 * text values by its view id. The values come from the static ThreeDS2ServiceImpl.uiCustomization,
 * so they must be set before the view is inflated. Any failure is logged and the view keeps
 * whatever it had got so far.
 */
package com.talrono.judo3ds2.ui.challenge.components

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log

import com.google.android.material.textview.MaterialTextView
import com.talrono.judo3ds2.R
import com.talrono.judo3ds2.service.ThreeDS2ServiceImpl

import java.util.Locale

/**
 * Text view styled from the label customization: the challenge header takes the heading values,
 * every other label the text values.
 */
class JudoTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MaterialTextView(context, attrs, defStyleAttr) {

    /**
     * With no customization, or a null value, the styling from the theme and layout stays as it
     * is.
     */
    init {
        try {
            val customization = ThreeDS2ServiceImpl.uiCustomization?.labelCustomization
            // The View constructor has already read the id from the layout attributes, so this
            // works for inflated views; one built in code has no id yet and gets the text values.
            val isHeading = id == R.id.challengeInfoHeaderTextView

            val fontName = if (isHeading) customization?.headingTextFontName else customization?.textFontName
            val textColor = if (isHeading) customization?.headingTextColor else customization?.textColor
            val fontSize = if (isHeading) customization?.headingTextFontSize else customization?.textFontSize

            // A name such as "Brand.ttf" is looked up as "fonts/Brand.ttf" in the app's assets,
            // and a missing file throws into the catch.
            fontName?.let {
                setTypeface(
                    Typeface.createFromAsset(
                        context.applicationContext.assets,
                        String.format(Locale.ROOT, "fonts/%s", it)
                    )
                )
            }
            // parseColor accepts "#RRGGBB", "#AARRGGBB" or a colour name, and throws
            // IllegalArgumentException for anything else; the typeface set above stays applied.
            textColor?.let { setTextColor(Color.parseColor(it)) }
            // The size is in sp.
            fontSize?.let { setTextSize(it.toFloat()) }
        } catch (error: Throwable) {
            // Catches Throwable, so a bad customization leaves the screen usable with default
            // styling.
            Log.e(JudoTextView::class.java.simpleName, "Failed to style the text view.", error)
        }
    }
}
