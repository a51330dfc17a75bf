/*
 * Shows an out-of-band challenge, where the user confirms elsewhere and then taps a continue
 * button instead of entering an answer. populateViews hides the submit button and shows the
 * continue button with the response's label, and a tap sends a continue request with no choice.
 * isInForeground lets onResume tell a return apart from the first resume, so the additional info
 * text replaces the challenge text only when the user comes back.
 */
package com.talrono.judo3ds2.ui.challenge.oob

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talrono.judo3ds2.api.model.CRes
import com.talrono.judo3ds2.databinding.OobFragmentBinding
import com.talrono.judo3ds2.ui.challenge.base.BaseChallengeFragment

internal class OobFragment : BaseChallengeFragment() {

    private var _binding: OobFragmentBinding? = null

    val binding get() = _binding!!

    /**
     * False until the first onResume finishes, then true for the life of this fragment instance.
     */
    private var isInForeground = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = OobFragmentBinding.inflate(inflater, container, false)
        baseChallengeLayoutBinding = binding.root.binding

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Continue is sent as oobContinue = true with no selected choice.
        baseChallengeLayoutBinding?.continueOobButton?.setOnClickListener {
            presenter.submitChallengeRequest(
                selectedChoice = null,
                oobContinue = true
            )
        }
    }

    override fun onResume() {
        super.onResume()

        // Only on a return to the foreground, not on the first resume
        cRes.challengeAddInfo?.also { challengeText ->
            if (isInForeground && challengeText.isNotBlank()) {
                baseChallengeLayoutBinding?.challengeInfoTextView?.text = challengeText
                // The indicator image is hidden together with the text swap, and a null or blank
                // additional info changes nothing.
                baseChallengeLayoutBinding?.challengeInfoTextIndicatorImageView?.visibility = View.GONE
            }
        }

        // Set after the check so the first resume leaves the initial text in place.
        isInForeground = true
    }

    override fun populateViews(cRes: CRes) {
        super.populateViews(cRes)

        baseChallengeLayoutBinding?.apply {
            submitAuthenticationButton.visibility = View.GONE
            continueOobButton.visibility = View.VISIBLE
            // The label comes straight from the response.
            continueOobButton.text = cRes.oobContinueLabel
        }
    }
}
