/*
 * Actions handed to the ViewModel's send: a submission with challenge data, a timeout, or a
 * cancel.
 */
package com.talrono.judo3ds2.ui.challenge

import com.talrono.judo3ds2.ui.challenge.model.ChallengeData

sealed class ChallengeAction {
    data class Submit(val submitChallengeData: ChallengeData) : ChallengeAction()
    object Timeout : ChallengeAction()
    object Cancel : ChallengeAction()
}
