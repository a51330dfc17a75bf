package com.talrono.judo3ds2.ui.challenge.components

import android.content.Context
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import java.util.Locale

/**
 * Sets the font of the spanned text. The font name is resolved under the assets/fonts/ folder,
 * like the Judo* views do; a missing file throws.
 */
internal class TypefaceSpan(context: Context, fontName: String) : MetricAffectingSpan() {

    private val typeface: Typeface = Typeface.createFromAsset(
        context.applicationContext.assets,
        String.format(Locale.ROOT, "fonts/%s", fontName)
    )

    override fun updateMeasureState(textPaint: TextPaint) {
        textPaint.typeface = typeface
    }

    override fun updateDrawState(textPaint: TextPaint) {
        textPaint.typeface = typeface
    }
}
