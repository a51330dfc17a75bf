/*
 * Styles an edit text from the text box customization. One rectangular GradientDrawable collects
 * the corner radius and the border stroke and becomes the background. The font, text color and
 * text size are applied after that, and any failure is logged.
 */
package com.talrono.judo3ds2.ui.challenge.components

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Log

import androidx.appcompat.widget.AppCompatEditText

import com.talrono.judo3ds2.service.ThreeDS2ServiceImpl

import java.util.Locale

internal class JudoEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatEditText(context, attrs, defStyleAttr) {

    init {
        try {
            val uiCustomization = ThreeDS2ServiceImpl.uiCustomization
            val customization = uiCustomization?.textBoxCustomization
            // Both optional steps below share this drawable. With both a radius and a width, the
            // result is one rounded, stroked border. With neither, the view keeps its original
            // background.
            val border = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
            }
            customization?.cornerRadius?.let { cornerRadius ->
                border.run {
                    // The radius is converted to a float and used in pixels.
                    setCornerRadius(cornerRadius.toFloat())
                    background = this
                }
            }
            customization?.borderWidth?.let { borderWidth ->
                val color = customization.borderColor?.let(Color::parseColor) ?: Color.BLACK
                border.run {
                    setStroke(borderWidth, color)
                    background = this
                }
            }
            // The font is loaded from fonts/<name> in the application assets, formatted with
            // Locale.ROOT.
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
            // Steps before the failure stay applied, so the view can end up with a border but no
            // custom font.
            Log.e(JudoEditText::class.java.simpleName, "Failed to style the edit text.", error)
        }
    }
}
