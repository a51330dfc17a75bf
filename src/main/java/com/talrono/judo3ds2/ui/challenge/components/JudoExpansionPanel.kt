/*
 * A collapsible panel that inflates its title, icon and description layout into itself. Each tap
 * on the title row flips the description between visible and gone and sets the icon text to "-" or
 * "+" to match. setText only fills in the two texts and leaves the expanded state as it is.
 */
package com.talrono.judo3ds2.ui.challenge.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import com.talrono.judo3ds2.databinding.JudoExpansionPanelBinding

class JudoExpansionPanel @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Passing this with attachToParent true adds the inflated children straight into this
     * ConstraintLayout.
     */
    private val binding = JudoExpansionPanelBinding.inflate(LayoutInflater.from(context), this, true)
    private var isExpanded = false

    init {
        binding.titleContainer.setOnClickListener {
            // The branch is chosen by the description's current visibility, so the first tap
            // depends on how the layout sets it up. If it starts gone, the first tap expands the
            // panel.
            isExpanded = if (binding.expansionPanelDescription.isGone) {
                binding.expansionPanelIcon.text = "-"
                binding.expansionPanelDescription.visibility = VISIBLE
                true
            } else {
                binding.expansionPanelIcon.text = "+"
                binding.expansionPanelDescription.visibility = GONE
                false
            }
        }
    }

    /**
     * Either argument may be null, and the panel is never re-collapsed here.
     */
    fun setText(title: String?, description: String?) {
        binding.expansionPanelTitle.text = title
        binding.expansionPanelDescription.text = description
    }
}
