package com.talrono.judo3ds2.transaction

import android.app.Activity
import android.content.Context
import com.talrono.judo3ds2.exception.InvalidInputException
import com.talrono.judo3ds2.exception.SDKRuntimeException
import com.talrono.judo3ds2.transaction.challenge.ChallengeParameters
import com.talrono.judo3ds2.transaction.challenge.ChallengeStatusReceiver
import com.talrono.judo3ds2.ui.views.ProgressDialogFragment

interface Transaction {

    /**
     * Returns the [AuthenticationRequestParameters] to pass to an Access Control Server (ACS)
     * Authentication Request.
     *
     * The same instance of the [AuthenticationRequestParameters] will be returned if the
     * [AuthenticationRequestParameters] have already been created.
     *
     * @return an instance of AuthenticationRequestParameters containing the information gathered
     * from the device together with 3DS data from your Transaction instance
     */
    @Throws(SDKRuntimeException::class)
    fun getAuthenticationRequestParameters(): AuthenticationRequestParameters

    /**
     * This is used to obtain an instance of ProgressView.
     *
     * @param currentActivity the Activity that a ProgressView will be presented on top of
     *
     * @return an instance of ProgressView
     */
    @Throws(InvalidInputException::class, SDKRuntimeException::class)
    fun getProgressView(currentActivity: Activity): ProgressDialogFragment

    /**
     * When an ACS challenge is required, this presents the SDK's challenge view to the user
     * and reports the outcome to the given receiver.
     *
     * @param context               an android.content.Context to start the ChallengeActivity
     * @param challengeParameters   an instance of ChallengeParameters
     * @param challengeStatusReceiver   an instance of ChallengeStatusReceiver
     * @param timeOut   the time to wait before timing out the transaction
     */
    @Throws(InvalidInputException::class, SDKRuntimeException::class)
    fun doChallenge(context: Context, challengeParameters: ChallengeParameters, challengeStatusReceiver: ChallengeStatusReceiver, timeOut: Int)

    /**
     * When this transaction is no longer required, call this method to release resources.
     */
    fun close()
}
