/*
 * Shows a text-entry challenge screen. It inflates its own layout and hands the nested base layout
 * binding to the base fragment. When the base submit button is pressed, it sends the typed text to
 * the presenter. populateViews first lets the base fill shared views from a CRes, then sets the
 * resend button and input hint. The binding is only valid between onCreateView and onDestroyView.
 */
package com.talrono.judo3ds2.ui.challenge.text

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talrono.judo3ds2.api.model.CRes
import com.talrono.judo3ds2.databinding.TextChallengeFragmentBinding
import com.talrono.judo3ds2.ui.challenge.base.BaseChallengeFragment

class TextChallengeFragment : BaseChallengeFragment() {

    private var _binding: TextChallengeFragmentBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null then.
     */
    val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = TextChallengeFragmentBinding.inflate(inflater, container, false)
        // Must run before onViewCreated, which reaches the submit button through this binding.
        baseChallengeLayoutBinding = binding.root.binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the destroyed view hierarchy is not kept alive; later binding reads will
        // throw.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        baseChallengeLayoutBinding?.submitAuthenticationButton?.setOnClickListener {
            presenter.submitChallengeRequest("${binding.challengeInput.text}")
        }
    }

    override fun populateViews(cRes: CRes) {
        super.populateViews(cRes)

        // A null or empty label leaves the button's visibility and text as they were.
        if (!cRes.resendInformationLabel.isNullOrEmpty()) {
            baseChallengeLayoutBinding?.resendInformationButton?.visibility = View.VISIBLE
            baseChallengeLayoutBinding?.resendInformationButton?.text = cRes.resendInformationLabel
        }

        // With no label, the hint from the layout stays.
        if (!cRes.challengeInfoLabel.isNullOrEmpty()) {
            binding.challengeInput.hint = cRes.challengeInfoLabel
        }
    }
}
