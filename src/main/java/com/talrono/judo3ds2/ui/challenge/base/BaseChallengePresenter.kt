/*
 * Acts as a thin relay for a BaseChallengeView: displaying the response and both submit paths are
 * passed straight back to the view's own methods.
 */
package com.talrono.judo3ds2.ui.challenge.base

import com.talrono.judo3ds2.api.model.CRes

open class BaseChallengePresenter(private val view: BaseChallengeView) {

    fun onViewCreated(cRes: CRes) {
        view.populateViews(cRes)
    }

    open fun submitChallengeRequest(
        selectedChoice: String?,
        isHtmlChallenge: Boolean = false,
        oobContinue: Boolean? = null
    ) {
        view.submit(selectedChoice, isHtmlChallenge, oobContinue)
    }

    open fun submitError(e: Exception) {
        view.submitError(e)
    }
}
