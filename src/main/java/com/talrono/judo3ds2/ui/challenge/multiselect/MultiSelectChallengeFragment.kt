/*
 * Renders a multiple-choice challenge as one checkbox per entry of the response's select info, and
 * submits the tags of all checked boxes as one comma-joined choice. The binding is created in
 * onCreateView, shared with the base class through baseChallengeLayoutBinding, and cleared in
 * onDestroyView. populateViews fills the container, and the submit listener set in onViewCreated
 * reads it back on each tap.
 */
package com.talrono.judo3ds2.ui.challenge.multiselect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.talrono.judo3ds2.api.model.CRes
import com.talrono.judo3ds2.databinding.MultiSelectChallengeFragmentBinding
import com.talrono.judo3ds2.ui.challenge.base.BaseChallengeFragment
import com.talrono.judo3ds2.ui.challenge.components.JudoCheckbox
import com.talrono.judo3ds2.ui.challenge.components.challengeSelectLayoutParams

internal class MultiSelectChallengeFragment : BaseChallengeFragment() {

    private val checkboxes = mutableListOf<JudoCheckbox>()
    private var _binding: MultiSelectChallengeFragmentBinding? = null

    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null outside
     * that span.
     */
    val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = MultiSelectChallengeFragmentBinding.inflate(inflater, container, false)
        // Hands the shared layout to the base class, and the submit button wired in onViewCreated
        // is found through it.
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
            val enabledTags = mutableListOf<String>()

            binding.challengeInput.children.forEach {
                // A hard cast, so it throws if the container holds any other kind of view.
                val checkbox = it as JudoCheckbox
                if (checkbox.isChecked) {
                    enabledTags.add(checkbox.tag.toString())
                }
            }

            // Checked tags are joined with commas: with tags a and c checked this sends "a,c", and
            // with none checked it sends an empty string.
            presenter.submitChallengeRequest(
                selectedChoice = enabledTags.joinToString(separator = ",")
            )
        }
    }

    override fun populateViews(cRes: CRes) {
        super.populateViews(cRes)

        cRes.challengeSelectInfo?.forEach { challengeSelectInfo ->
            val checkbox = JudoCheckbox(requireContext())
            // Only the first entry of each map is used, and an empty map makes first() throw.
            val challengeInfo = challengeSelectInfo.entries.first()

            checkbox.text = challengeInfo.value
            // The key goes in the tag, which is what submit sends back, while the value is the
            // visible label.
            checkbox.tag = challengeInfo.key

            checkbox.layoutParams = checkbox.challengeSelectLayoutParams()

            binding.challengeInput.addView(checkbox)
            checkboxes.add(checkbox)
        }
    }
}
