/*
 * Builds the FlexboxLayout parameters for a challenge select option from the view's current
 * orientation, so one call gives both the width rule and any margin.
 */
package com.talrono.judo3ds2.ui.challenge.components

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup

import com.google.android.flexbox.FlexboxLayout
import com.talrono.judo3ds2.R

internal fun View.challengeSelectLayoutParams(): FlexboxLayout.LayoutParams {
    // The orientation is read on every call, so parameters built earlier keep the values of the
    // orientation they were built in.
    val isLandscapeMode = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val width = if (isLandscapeMode) {
        ViewGroup.LayoutParams.WRAP_CONTENT
    } else {
        ViewGroup.LayoutParams.MATCH_PARENT
    }

    return FlexboxLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
        if (isLandscapeMode) {
            // Only landscape options get this end margin, taken from the space_32 dimension as
            // whole pixels.
            marginEnd = resources.getDimensionPixelSize(R.dimen.space_32)
        }
    }
}
