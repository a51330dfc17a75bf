package com.talrono.judo3ds2.ui.challenge

import com.talrono.judo3ds2.ui.challenge.model.ChallengeData

/**
 * Implemented by the host of the challenge screens, which hands what the user entered on to the
 * ACS.
 */
interface ChallengeCallback {
    fun onSubmit(challengeData: ChallengeData)

    fun onSubmitError(exception: Exception)
}
