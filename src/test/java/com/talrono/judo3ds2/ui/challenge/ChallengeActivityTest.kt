package com.talrono.judo3ds2.ui.challenge

import com.talrono.judo3ds2.Challenge
import com.talrono.judo3ds2.model.CompletionEvent
import com.talrono.judo3ds2.ui.challenge.text.TextChallengeFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChallengeActivityTest {

    @Test
    fun textChallengeCompletesWithTheRightCode() {
        val challenge = Challenge("01")
        val activity = challenge.firstScreen()
        val screen = challenge.screen(activity) as TextChallengeFragment
        screen.binding.challengeInput.setText(challenge.answer.getString("otp"))
        activity.findViewById<android.view.View>(com.talrono.judo3ds2.R.id.submitAuthenticationButton).performClick()
        val end = challenge.awaitEnd() as CompletionEvent
        assertEquals("Y", end.transactionStatus)
    }
}
