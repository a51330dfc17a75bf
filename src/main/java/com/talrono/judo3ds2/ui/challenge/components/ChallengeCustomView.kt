package com.talrono.judo3ds2.ui.challenge.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

import com.talrono.judo3ds2.R
import com.talrono.judo3ds2.databinding.BaseChallengeLayoutBinding

internal class ChallengeCustomView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    val binding = BaseChallengeLayoutBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // A challengeInput view added directly to this layout (for example from XML) is moved into
        // the input container once attached. If none is present, or it was moved already, nothing
        // moves.
        findViewById<View>(R.id.challengeInput)?.takeIf { it.parent == this }?.let {
            removeView(it)
            binding.challengeInputContainer.addView(it)
        }

        // Only the left and right cutout insets become padding, and top padding is forced to 0.
        ViewCompat.setOnApplyWindowInsetsListener(binding.scrollView) { view, insets ->
            val cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
            view.updatePadding(left = cutout.left, top = 0, right = cutout.right)
            // The insets are returned unconsumed, so later listeners still receive them.
            insets
        }
    }
}
