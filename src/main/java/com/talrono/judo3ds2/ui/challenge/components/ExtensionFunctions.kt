/*
 * Each extension covers the whole string, from 0 to length, with one new span; calling the same
 * extension twice adds a second span instead of replacing the first.
 */
package com.talrono.judo3ds2.ui.challenge.components

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan

/**
 * Color.parseColor throws IllegalArgumentException for a string it cannot parse, and nothing here
 * catches it.
 */
internal fun SpannableString.setTextColor(color: String) {
    setSpan(
        ForegroundColorSpan(Color.parseColor(color)),
        0,
        length,
        Spanned.SPAN_INCLUSIVE_INCLUSIVE
    )
}

internal fun SpannableString.setTypeface(context: Context, typeface: String) {
    setSpan(
        TypefaceSpan(context, typeface),
        0,
        length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
}

/**
 * The true flag makes size a dp value, so 16 gives 16 dp on any screen density.
 */
internal fun SpannableString.setTextSize(size: Int) {
    setSpan(
        AbsoluteSizeSpan(size, true),
        0,
        length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
}
