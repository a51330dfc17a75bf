/*
 * Renders a single-choice challenge as one radio button per entry in the select info, and submits
 * the tag of the checked one. Buttons are added straight to the container without a group, so each
 * button's click listener keeps one selection by unchecking every other radio child. The binding
 * is created in onCreateView, shared with the base through baseChallengeLayoutBinding, and cleared
 * in onDestroyView.
 */
package com.talrono.judo3ds2.ui.challenge.singleselect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talrono.judo3ds2.api.model.CRes
import com.talrono.judo3ds2.databinding.SingleSelectChallengeFragmentBinding
import com.talrono.judo3ds2.ui.challenge.base.BaseChallengeFragment
import com.talrono.judo3ds2.ui.challenge.components.JudoRadioButton
import com.talrono.judo3ds2.ui.challenge.components.challengeSelectLayoutParams

internal class SingleSelectChallengeFragment : BaseChallengeFragment() {

    private var _binding: SingleSelectChallengeFragmentBinding? = null

    val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = SingleSelectChallengeFragmentBinding.inflate(inflater, container, false)
        baseChallengeLayoutBinding = binding.root.binding

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        baseChallengeLayoutBinding?.submitAuthenticationButton?.setOnClickListener {
            // Children that are not radio buttons are skipped by the safe cast, and the first
            // checked button is taken.
            val checkedButton: JudoRadioButton? =
                (0 until binding.challengeInput.childCount).mapNotNull {
                    binding.challengeInput.getChildAt(it) as? JudoRadioButton
                }.firstOrNull { button -> button.isChecked }

            // With nothing checked, checkedButton?.tag is null and toString() on it gives the text
            // "null", so that string is sent rather than a null choice.
            presenter.submitChallengeRequest(
                selectedChoice = checkedButton?.tag.toString()
            )
        }
    }

    override fun populateViews(cRes: CRes) {
        super.populateViews(cRes)

        cRes.challengeSelectInfo?.forEach { challengeSelectInfo ->
            val radioButton = JudoRadioButton(requireContext())
            // Only the first map entry is used, and an empty map throws.
            val challengeInfo = challengeSelectInfo.entries.first()

            radioButton.text = challengeInfo.value
            // The key becomes the tag that submit sends, and the value is the visible label.
            radioButton.tag = challengeInfo.key

            radioButton.layoutParams =
                radioButton.challengeSelectLayoutParams()
            // Checks the tapped button and unchecks all the others: with three options, tapping
            // the second leaves only the second checked, whatever was checked before.
            radioButton.setOnClickListener { checkedButton ->
                for (i in 0 until binding.challengeInput.childCount) {
                    (binding.challengeInput.getChildAt(i) as? JudoRadioButton)?.let { button ->
                        button.isChecked = button == checkedButton
                    }
                }
            }

            binding.challengeInput.addView(radioButton)
        }
    }
}
