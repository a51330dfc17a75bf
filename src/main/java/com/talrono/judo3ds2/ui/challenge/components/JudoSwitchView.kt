/*
 * A tappable frame around a switch and an information text. A click anywhere on the frame toggles
 * the switch, and isChecked reports the switch's current state.
 */
package com.talrono.judo3ds2.ui.challenge.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.talrono.judo3ds2.databinding.JudoSwitchViewBinding

class JudoSwitchView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = JudoSwitchViewBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // Only the frame's own click listener is set here, so the whole area acts as the switch's
        // toggle target.
        setOnClickListener {
            binding.whitelistingSwitch.toggle()
        }
    }

    /**
     * This is read live from the switch on each access and is not cached.
     */
    val isChecked: Boolean
        get() = binding.whitelistingSwitch.isChecked

    fun setWhitelistingInformationText(text: String) {
        binding.whitelistingInformationText.text = text
    }
}
