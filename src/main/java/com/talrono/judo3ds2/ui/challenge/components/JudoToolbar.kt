/*
 * Toolbar for the challenge screen that styles its title, background and status bar once at
 * construction and re-centres the title on every layout pass. Styling reads the toolbar
 * customization held by ThreeDS2ServiceImpl, and any exception it throws is logged, so a bad value
 * leaves the defaults in place. After the superclass lays out the children, the other visible
 * children limit how far the title may extend, and the title is placed centred within those
 * limits.
 */
package com.talrono.judo3ds2.ui.challenge.components

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.appbar.MaterialToolbar
import com.talrono.judo3ds2.R
import com.talrono.judo3ds2.databinding.JudoToolbarBinding
import com.talrono.judo3ds2.service.ThreeDS2ServiceImpl
import kotlin.math.max

internal class JudoToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MaterialToolbar(context, attrs, defStyleAttr) {

    private val binding: JudoToolbarBinding =
        JudoToolbarBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        try {
            styleToolbar()
        } catch (throwable: Throwable) {
            Log.e(JudoToolbar::class.java.simpleName, "Failed to style toolbar.", throwable)
        }
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        super.onLayout(changed, left, top, right, bottom)
        // Runs after the superclass layout so the child positions used for the limits are final,
        // and the title position from the superclass is then overridden.
        centerTitleView()
    }

    private fun centerTitleView() {
        val challengeTitle = binding.challengeTitle
        val titleBoundLimits = calculateTitleBoundLimits(challengeTitle)
        layoutTitleCenteredHorizontally(binding.challengeTitle, titleBoundLimits)
    }

    // Narrows the horizontal space available to the title by the visible children on each side of the midpoint.
    private fun calculateTitleBoundLimits(titleTextView: TextView): Pair<Int, Int> {
        val width = measuredWidth
        val midpoint = width / 2

        var leftLimit = paddingLeft
        var rightLimit = width - paddingRight

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (!(child.visibility == View.GONE || child == titleTextView)) {
                // Only children ending strictly between the current limit and the midpoint move
                // it, so a child spanning the midpoint narrows neither side. Example: midpoint 500
                // and a back button ending at 120 set leftLimit to 120.
                if (child.right in leftLimit + 1 until midpoint) {
                    leftLimit = child.right
                }
                if (child.left in midpoint + 1 until rightLimit) {
                    rightLimit = child.left
                }
            }
        }

        return Pair(leftLimit, rightLimit)
    }

    private fun layoutTitleCenteredHorizontally(
        titleView: View,
        titleBoundLimits: Pair<Int, Int>
    ) {
        val width = measuredWidth
        var titleWidth = titleView.measuredWidth

        var titleLeft = (width / 2) - (titleWidth / 2)
        var titleRight = titleLeft + titleWidth

        val leftOverlap = max(titleBoundLimits.first - titleLeft, 0)
        val rightOverlap = max(titleRight - titleBoundLimits.second, 0)

        // Trimming both sides by the larger overlap keeps the title centred on the toolbar.
        // Example: width 1000 and title 400 give 300..700. With limits 350..1000 the overlap is
        // 50, so the title becomes 350..650 and is 300 wide.
        val overlap = max(leftOverlap, rightOverlap)

        // Adjust bounding if there is overlap.
        if (overlap > 0) {
            titleLeft += overlap
            titleRight -= overlap
            titleWidth = titleRight - titleLeft
            // Remeasures at exactly the narrowed width so the text is laid out within the new
            // bounds.
            titleView.measure(
                MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY),
                titleView.measuredHeightAndState
            )
        }

        titleView.layout(titleLeft, titleView.top, titleRight, titleView.bottom)
    }

    private fun styleToolbar() {
        val uiCustomization = ThreeDS2ServiceImpl.uiCustomization
        val toolbarStyle = uiCustomization?.toolbarCustomization

        // Falls back to the string resource when there is no customization or no header text.
        val headerText = toolbarStyle?.headerText ?: getContext().getString(R.string.secure_checkout)
        val spannableHeaderText = SpannableString(headerText)
        binding.challengeTitle.text = spannableHeaderText

        if (toolbarStyle != null){
            toolbarStyle.textColor?.apply {
                // Colour, font and size are each applied only when set, and absent values keep the
                // layout defaults.
                spannableHeaderText.setTextColor(this)
                binding.challengeTitle.text = spannableHeaderText
            }
        }
        if (toolbarStyle != null) {
            toolbarStyle.textFontName?.apply {
                spannableHeaderText.setTypeface(context, this)
                binding.challengeTitle.text = spannableHeaderText
            }
        }
        if (toolbarStyle != null) {
            toolbarStyle.textFontSize?.apply {
                spannableHeaderText.setTextSize(this)
                binding.challengeTitle.text = spannableHeaderText
            }
        }

        // Requires an AppCompatActivity context. Otherwise the cast throws and init catches and
        // logs it, as it also does when Color.parseColor rejects the background string.
        val window = (context as AppCompatActivity).window
        toolbarStyle?.backgroundColor?.let {
            val backgroundColorInt = Color.parseColor(it)

            binding.toolbar.background = ColorDrawable(backgroundColorInt)
            window.statusBarColor = backgroundColorInt
        } ?: run {
            // Without this flag the window ignores statusBarColor. The default colour is used only
            // when no background colour is customized.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            window.statusBarColor =
                ResourcesCompat.getColor(resources, R.color.purpleishBlueTwo, null)
        }
    }
}
