/*
 * Shows a challenge screen from a CRes response and relays the user's answer to the hosting
 * activity. On attach it captures the host as a ChallengeCallback. When the view is created it
 * reads the CRes and ChallengeExtra arguments and builds a BaseChallengePresenter, which
 * immediately calls back into populateViews. Later, submit wraps the entry, the whitelisting
 * choice and flags in a ChallengeData and passes it to the host. The host must attach first, and
 * the arguments must be read first, because submit depends on both.
 */
package com.talrono.judo3ds2.ui.challenge.base

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.talrono.judo3ds2.NO_INDICATOR
import com.talrono.judo3ds2.YES_INDICATOR
import com.talrono.judo3ds2.api.model.CRes
import com.talrono.judo3ds2.databinding.BaseChallengeLayoutBinding
import com.talrono.judo3ds2.exception.SDKRuntimeException
import com.talrono.judo3ds2.model.CompletionIndicator
import com.talrono.judo3ds2.parcelable
import com.talrono.judo3ds2.ui.challenge.ChallengeCallback
import com.talrono.judo3ds2.ui.challenge.KEY_CHALLENGE_EXTRA
import com.talrono.judo3ds2.ui.challenge.KEY_CRES
import com.talrono.judo3ds2.ui.challenge.components.TrimWhitespaceTransformation
import com.talrono.judo3ds2.ui.challenge.model.ChallengeData
import com.talrono.judo3ds2.ui.challenge.model.ChallengeExtra

abstract class BaseChallengeFragment : Fragment(), BaseChallengeView {

    /**
     * Assigned only in onAttach. submit and submitError read it, so calling either before attach
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var listener: ChallengeCallback
    /**
     * Nothing in this class assigns it. populateViews does nothing while it is null, and
     * onDestroyView clears it so the destroyed view hierarchy is not kept.
     */
    protected var baseChallengeLayoutBinding: BaseChallengeLayoutBinding? = null

    /**
     * This and the two fields below stay uninitialised until onViewCreated runs.
     */
    lateinit var presenter: BaseChallengePresenter
    lateinit var cRes: CRes
    lateinit var challengeExtra: ChallengeExtra

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Rejecting a non-callback host at attach time makes the error show up at once, instead of
        // at the first submit.
        if (context is ChallengeCallback) {
            listener = context
        } else {
            throw ClassCastException(
                    "$context must implement ChallengeCallback."
            )
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments throw SDKRuntimeException. cRes must be set before the presenter is
        // built, because populateViews and submit both use it.
        cRes = arguments?.parcelable<CRes>(KEY_CRES) ?: throw SDKRuntimeException("CRes cannot be null")

        challengeExtra = arguments?.parcelable<ChallengeExtra>(KEY_CHALLENGE_EXTRA)
            ?: throw SDKRuntimeException("ChallengeExtra cannot be null")

        // A new presenter is made each time the view is created, and its onViewCreated calls
        // populateViews on this fragment straight away.
        presenter = BaseChallengePresenter(this)
        presenter.onViewCreated(cRes)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        baseChallengeLayoutBinding = null
    }

    override fun populateViews(cRes: CRes) {
        val binding = baseChallengeLayoutBinding ?: return

        val issuerImage = cRes.issuerImage?.extraHigh
        val psImage = cRes.psImage?.extraHigh

        // Branding is shown when at least one extraHigh image reference is non-empty. For example,
        // an issuer image with a null psImage still gives true, and both loads below run.
        val showBranding = issuerImage.orEmpty().isNotEmpty() || psImage.orEmpty().isNotEmpty()

        binding.brandingDivider.visibility = if (showBranding) View.VISIBLE else View.GONE

        if (showBranding) {
            val trimWhitespace = TrimWhitespaceTransformation(tolerance = 3)
            val centerInside = CenterInside()

            // Both loads share one transformation pair, applied in the order given: whitespace
            // trimming first, then CenterInside.
            Glide.with(this)
                    .load(issuerImage)
                    .transform(trimWhitespace, centerInside)
                    .into(binding.issuerImageView)

            Glide.with(this)
                    .load(psImage)
                    .transform(trimWhitespace, centerInside)
                    .into(binding.psImageView)
        }

        // Each block below only sets a view to VISIBLE when its field is non-empty. Nothing here
        // hides a view, so a null or empty field leaves that view's visibility unchanged.
        if (!cRes.challengeInfoHeader.isNullOrEmpty()) {
            binding.challengeInfoHeaderTextView.visibility = View.VISIBLE
            binding.challengeInfoHeaderTextView.text = cRes.challengeInfoHeader
        }

        if (!cRes.challengeInfoText.isNullOrEmpty()) {
            binding.challengeInfoTextView.visibility = View.VISIBLE
            binding.challengeInfoTextView.text = cRes.challengeInfoText
        }

        if (!cRes.challengeInfoLabel.isNullOrEmpty()) {
            binding.challengeInfoLabelTextView.visibility = View.VISIBLE
            binding.challengeInfoLabelTextView.text = cRes.challengeInfoLabel
        }

        if (!cRes.submitAuthenticationLabel.isNullOrEmpty()) {
            binding.submitAuthenticationButton.visibility = View.VISIBLE
            binding.submitAuthenticationButton.text = cRes.submitAuthenticationLabel
        }

        if (!cRes.whyInfoLabel.isNullOrEmpty()) {
            binding.whyInfoExpansionPanel.visibility = View.VISIBLE
            // Only the label decides whether the panel is shown. The matching info text is passed
            // even when it is null.
            binding.whyInfoExpansionPanel.setText(cRes.whyInfoLabel, cRes.whyInfoText)
        }

        if (!cRes.expandInfoLabel.isNullOrEmpty()) {
            binding.expandInfoExpansionPanel.visibility = View.VISIBLE
            binding.expandInfoExpansionPanel.setText(cRes.expandInfoLabel, cRes.expandInfoText)
        }

        if (!cRes.whitelistingInfoText.isNullOrEmpty()) {
            binding.whitelistingSwitchView.visibility = View.VISIBLE
            binding.whitelistingSwitchView.setWhitelistingInformationText(cRes.whitelistingInfoText)
        }

        // The indicator image appears only when the value equals CompletionIndicator.COMPLETE's
        // value.
        if (cRes.challengeInfoTextIndicator == CompletionIndicator.COMPLETE.value) {
            binding.challengeInfoTextIndicatorImageView.visibility = View.VISIBLE
        }
    }

    override fun submit(challengeDataEntry: String?, isHtmlChallenge: Boolean, oobContinue: Boolean?) {
        // This is null when no whitelisting text was offered. Otherwise it is YES_INDICATOR when
        // the switch is checked, and NO_INDICATOR when it is unchecked or the binding is already
        // null.
        val whitelistingDataEntry = if (!cRes.whitelistingInfoText.isNullOrEmpty()) {
            if (baseChallengeLayoutBinding?.whitelistingSwitchView?.isChecked == true) YES_INDICATOR else NO_INDICATOR
        } else null

        listener.onSubmit(
            ChallengeData(
                challengeDataEntry,
                whitelistingDataEntry,
                isHtmlChallenge,
                oobContinue
            )
        )
    }

    /**
     * The exception is forwarded to the host unchanged.
     */
    override fun submitError(exception: Exception) {
        listener.onSubmitError(exception)
    }
}
