/*
 * Drives the challenge screens end to end under Robolectric against ThreeDSServerStandIn. Each
 * test builds a Challenge for one challenge kind and acts on its first screen as a user would. It
 * then checks the event that awaitEnd returns and the CReqs the ACS side decrypted into
 * receivedCReqs. The kinds match the server's acsUiType values: 01 text, 02 single select, 03
 * multi select, 04 out of band, 05 HTML. Other tests cover cancel, time-out, protocol and runtime
 * errors, and how UiCustomization reaches the views.
 */
package com.talrono.judo3ds2.ui.challenge

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.talrono.judo3ds2.Challenge
import com.talrono.judo3ds2.R
import com.talrono.judo3ds2.awaitUntil
import com.talrono.judo3ds2.customization.ButtonCustomization
import com.talrono.judo3ds2.customization.LabelCustomization
import com.talrono.judo3ds2.customization.TextBoxCustomization
import com.talrono.judo3ds2.customization.ToolbarCustomization
import com.talrono.judo3ds2.customization.UiCustomization
import com.talrono.judo3ds2.exception.InvalidInputException
import com.talrono.judo3ds2.exception.SDKRuntimeException
import com.talrono.judo3ds2.model.CompletionEvent
import com.talrono.judo3ds2.model.ProtocolErrorEvent
import com.talrono.judo3ds2.model.RuntimeErrorEvent
import com.talrono.judo3ds2.ui.challenge.components.JudoCheckbox
import com.talrono.judo3ds2.ui.challenge.components.JudoRadioButton
import com.talrono.judo3ds2.ui.challenge.components.JudoSwitchView
import com.talrono.judo3ds2.ui.challenge.multiselect.MultiSelectChallengeFragment
import com.talrono.judo3ds2.ui.challenge.singleselect.SingleSelectChallengeFragment
import com.talrono.judo3ds2.ui.challenge.text.TextChallengeFragment
import com.google.android.material.button.MaterialButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChallengeActivityTest {

    /**
     * Looks views up on the activity, so it finds views inside the current fragment as well as the
     * activity's own.
     */
    private fun ChallengeActivity.view(id: Int): View = findViewById(id)

    /**
     * performClick runs the listener at once, but the ACS reply comes later, so callers wait with
     * awaitUntil or awaitEnd.
     */
    private fun ChallengeActivity.submit() = view(R.id.submitAuthenticationButton).performClick()

    @Test
    fun textChallengeTakesTheRightCodeAfterAWrongOne() {
        val challenge = Challenge("01")
        val activity = challenge.firstScreen()
        val firstScreen = challenge.screen(activity) as TextChallengeFragment

        // why-info and expand-info panels open and close
        val whyPanel = activity.view(R.id.whyInfoExpansionPanel)
        // Each click on the title toggles the description, so two clicks leave it hidden again.
        whyPanel.findViewById<View>(R.id.titleContainer).performClick()
        assertEquals(View.VISIBLE, whyPanel.findViewById<View>(R.id.expansionPanelDescription).visibility)
        whyPanel.findViewById<View>(R.id.titleContainer).performClick()
        assertEquals(View.GONE, whyPanel.findViewById<View>(R.id.expansionPanelDescription).visibility)
        // The CRes always carries expandInfoLabel and expandInfoText, and this panel must be
        // visible for them.
        assertEquals(View.VISIBLE, activity.view(R.id.expandInfoExpansionPanel).visibility)

        // the screen leaves the window and comes back
        val screenView = firstScreen.requireView()
        (screenView.parent as ViewGroup).apply { removeView(screenView); addView(screenView) }

        // The otp is six digits, so 000000x, with seven characters and a letter, can never match,
        // and the ACS answers with a repeat screen.
        firstScreen.binding.challengeInput.setText("000000x")
        activity.submit()
        // A new fragment instance shows that the CRes for the wrong answer has been applied.
        awaitUntil { challenge.screen(activity) !== firstScreen }
        // The repeat screen puts the notice in challengeInfoText and sets
        // challengeInfoTextIndicator to Y, which is why the indicator image must be visible.
        assertEquals("That was not right. Please try again.", (activity.view(R.id.challengeInfoTextView) as TextView).text)
        assertEquals(View.VISIBLE, activity.view(R.id.challengeInfoTextIndicatorImageView).visibility)

        (challenge.screen(activity) as TextChallengeFragment).binding.challengeInput.setText(challenge.answer.getString("otp"))
        (activity.view(R.id.whitelistingSwitchView) as JudoSwitchView).performClick()
        activity.submit()
        val end = challenge.awaitEnd() as CompletionEvent
        // The CompletionEvent must carry the sdkTransactionID of the authentication request
        // parameters and a transactionStatus of Y.
        assertEquals(challenge.transaction.getAuthenticationRequestParameters().sdkTransactionID to "Y", end.sdkTransactionID to end.transactionStatus)
        // Three CReqs were sent: the first has no whitelisting entry, the wrong answer carries N,
        // and the right one, after the switch was clicked, carries Y.
        assertEquals(listOf("", "N", "Y"), challenge.standIn.receivedCReqs.map { it.optString("whitelistingDataEntry") })
        // The activity finishes on its own once the challenge completes.
        awaitUntil { activity.isFinishing }

        // a completed transaction takes no second challenge
        assertThrows(SDKRuntimeException::class.java) { challenge.start() }
    }

    @Test
    fun singleSelectChallengeSendsTheChosenKey() {
        val challenge = Challenge("02")
        val activity = challenge.firstScreen()
        val input = (challenge.screen(activity) as SingleSelectChallengeFragment).binding.challengeInput
        // The radio buttons are the direct children of challengeInput, one per challengeSelectInfo
        // entry and in the same order, so three are expected.
        val buttons = (0 until input.childCount).map { input.getChildAt(it) as JudoRadioButton }
        buttons[0].performClick()
        buttons[1].performClick()
        // Clicking a second button unchecks the first, so only one choice stays selected.
        assertEquals(listOf(false, true, false), buttons.map { it.isChecked })
        activity.submit()
        assertEquals("Y", (challenge.awaitEnd() as CompletionEvent).transactionStatus)
        // The key of the chosen entry is sent, not its text: the button at index 1 is key 2.
        assertEquals("2", challenge.standIn.receivedCReqs.last().getString("challengeDataEntry"))
    }

    @Test
    fun multiSelectChallengeSendsEveryTickedKey() {
        val challenge = Challenge("03")
        val activity = challenge.firstScreen()
        // The boxes are ticked by setting isChecked rather than by clicking. The entry joins the
        // keys of ticked boxes with commas in list order, so children 0 and 2 give 1,3.
        val input = (challenge.screen(activity) as MultiSelectChallengeFragment).binding.challengeInput
        (input.getChildAt(0) as JudoCheckbox).isChecked = true
        (input.getChildAt(2) as JudoCheckbox).isChecked = true
        activity.submit()
        assertEquals("Y", (challenge.awaitEnd() as CompletionEvent).transactionStatus)
        assertEquals("1,3", challenge.standIn.receivedCReqs.last().getString("challengeDataEntry"))
    }

    @Test
    fun outOfBandChallengeContinues() {
        val challenge = Challenge("04")
        val activity = challenge.firstScreen()
        // The out-of-band screen hides the submit button and shows only the continue button,
        // labelled from oobContinueLabel.
        assertEquals(View.GONE, activity.view(R.id.submitAuthenticationButton).visibility)
        val continueButton = activity.view(R.id.continueOobButton) as MaterialButton
        assertEquals("Continue", continueButton.text)
        continueButton.performClick()
        assertEquals("Y", (challenge.awaitEnd() as CompletionEvent).transactionStatus)
        // The CReq sends oobContinue as the JSON boolean true, not as a string.
        assertEquals(true, challenge.standIn.receivedCReqs.last().getBoolean("oobContinue"))
    }

    @Test
    fun htmlChallengeSubmitsThePageForm() {
        val challenge = Challenge("05")
        val activity = challenge.firstScreen()
        val webView = activity.view(R.id.challengeWebView) as WebView
        // The HTML from acsHTML is loaded through loadDataWithBaseURL, so the shadow's last call
        // must hold the decoded page with its form.
        assertEquals(true, shadowOf(webView).lastLoadDataWithBaseURL.data.contains("<form"))
        // the URL the page's GET form loads when submitted
        val formUrl = "${challenge.standIn.baseUrl}/form?otp=${challenge.answer.getString("otp")}"
        // Calling onPageStarted with the form's URL acts as the page submitting its GET form. The
        // SDK's WebViewClient must catch that URL and send its query string as
        // challengeHTMLDataEntry.
        shadowOf(webView).webViewClient.onPageStarted(webView, formUrl, null)
        assertEquals("Y", (challenge.awaitEnd() as CompletionEvent).transactionStatus)
        assertEquals("otp=" + challenge.answer.getString("otp"), challenge.standIn.receivedCReqs.last().getString("challengeHTMLDataEntry"))
    }

    @Test
    fun backPressCancels() {
        val challenge = Challenge("01")
        val activity = challenge.firstScreen()
        // A back press cancels the challenge: awaitEnd reports cancelled, and the ACS receives a
        // CReq with challengeCancel 01.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals("cancelled", challenge.awaitEnd())
        assertEquals("01", challenge.standIn.receivedCReqs.last().getString("challengeCancel"))
    }

    @Test
    fun noAnswerWithinTheTimeOutTimesOut() {
        val challenge = Challenge("01")
        challenge.firstScreen()
        // idleFor advances Robolectric's clock by five minutes, so any timer posted on the main
        // looper in that span fires without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        assertEquals("timedout", challenge.awaitEnd())
        assertThrows(InvalidInputException::class.java) {
            Challenge("01").transaction.doChallenge(RuntimeEnvironment.getApplication(), challenge.challengeParameters, challenge.receiver, 4)
        }
    }

    @Test
    fun anAcsErrorMessageOrAnInvalidCResIsAProtocolError() {
        // In the errorMessage scenario the ACS answers the first CReq with an Erro message. The
        // SDK must report it as a ProtocolErrorEvent that keeps error code 203 and the ACS
        // transaction ID.
        val refused = Challenge("01", scenario = "errorMessage")
        refused.start()
        val fromAcs = refused.awaitEnd() as ProtocolErrorEvent
        assertEquals("203" to refused.answer.getString("acsTransID"), fromAcs.errorMessage.errorCode to fromAcs.errorMessage.transactionID)

        // In the invalidCRes scenario the ACS sends a CRes with challengeCompletionInd N but no
        // acsUiType, which the SDK must reject with error code 201.
        val invalid = Challenge("01", scenario = "invalidCRes")
        invalid.start()
        val missingUiType = invalid.awaitEnd() as ProtocolErrorEvent
        assertEquals("201", missingUiType.errorMessage.errorCode)
        assertEquals(invalid.transaction.getAuthenticationRequestParameters().sdkTransactionID, missingUiType.sdkTransactionID)
    }

    @Test
    fun anUnreachableAcsOrBadSignedContentIsARuntimeError() {
        val unreachable = Challenge("01")
        // Closing the HTTP server before start makes the CReq POST fail, which must end in a
        // RuntimeErrorEvent rather than a protocol error.
        unreachable.standIn.close()
        unreachable.start()
        assertEquals(true, unreachable.awaitEnd() is RuntimeErrorEvent)

        val tampered = Challenge("01")
        val content = tampered.challengeParameters.acsSignedContent!!
        // The last four characters of a compact JWS lie in its signature, and picking AAAA or BBBB
        // by the current ending makes sure the text really changes.
        tampered.challengeParameters.acsSignedContent = content.dropLast(4) + (if (content.endsWith("AAAA")) "BBBB" else "AAAA")
        tampered.start()
        assertEquals("JWS validation failed.", (tampered.awaitEnd() as RuntimeErrorEvent).errorMessage)

        // a CReq that can't be encrypted is not sent in plain text
        val unencryptable = Challenge("01")
        // With acsTransactionID null, the CReq cannot be encrypted, and the challenge must end in
        // a RuntimeErrorEvent with exactly this message.
        unencryptable.challengeParameters.acsTransactionID = null
        unencryptable.start()
        assertEquals("CReq encryption failed", (unencryptable.awaitEnd() as RuntimeErrorEvent).errorMessage)
    }

    @Test
    fun uiCustomizationReachesTheScreen() {
        val uiCustomization = UiCustomization().apply {
            toolbarCustomization = ToolbarCustomization().apply {
                headerText = "Pay safely"
                backgroundColor = "#112233"
                textFontSize = 22
            }
            labelCustomization = LabelCustomization().apply { setTextColor("#445566") }
            textBoxCustomization = TextBoxCustomization().apply {
                borderWidth = 3
                cornerRadius = 8
            }
            setButtonCustomization(
                ButtonCustomization().apply { setBackgroundColor("#778899"); setCornerRadius(12) },
                UiCustomization.ButtonType.SUBMIT
            )
        }
        val challenge = Challenge("01", uiCustomization = uiCustomization)
        val activity = challenge.firstScreen()

        // Each setting must reach its own view: the header text reaches the title, the toolbar
        // colour its ColorDrawable, and the label colour the info text.
        assertEquals("Pay safely", (activity.view(R.id.challengeTitle) as TextView).text.toString())
        assertEquals(Color.parseColor("#112233"), (activity.view(R.id.toolbar).background as ColorDrawable).color)
        assertEquals(Color.parseColor("#445566"), (activity.view(R.id.challengeInfoTextView) as TextView).currentTextColor)
        val textBox = (challenge.screen(activity) as TextChallengeFragment).binding.challengeInput
        // The text box corner radius of 8 reaches its GradientDrawable as given, as 8f, without
        // conversion to pixels.
        assertEquals(8f, (textBox.background as GradientDrawable).cornerRadius)
        val submit = activity.view(R.id.submitAuthenticationButton) as MaterialButton
        // The button corner radius of 12 is applied to the MaterialButton as given as well.
        assertEquals(12, submit.cornerRadius)
        // No answer is submitted in this test, so the server is closed directly rather than
        // through a finished challenge.
        challenge.standIn.close()

        // The setters check their input: #12345 has five hex digits, and zero font sizes and
        // negative border widths are refused too.
        assertThrows(InvalidInputException::class.java) { ToolbarCustomization().backgroundColor = "#12345" }
        assertThrows(InvalidInputException::class.java) { LabelCustomization().setTextFontSize(0) }
        assertThrows(InvalidInputException::class.java) { TextBoxCustomization().borderWidth = -1 }
    }
}
