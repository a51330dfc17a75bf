/*
 * Contract of a challenge screen: fill it from a CRes, then send the user's entry or report an
 * error.
 */
package com.talrono.judo3ds2.ui.challenge.base

import com.talrono.judo3ds2.api.model.CRes

interface BaseChallengeView {
    fun populateViews(cRes: CRes)

    fun submit(challengeDataEntry: String?, isHtmlChallenge: Boolean, oobContinue: Boolean?)

    fun submitError(exception: Exception)
}
