/*
 * Hands the status receiver from ChallengeActivity.start to the first ViewModel creation through
 * one atomic slot. A later put replaces any receiver not yet taken.
 */
package com.talrono.judo3ds2.ui.challenge

import com.talrono.judo3ds2.transaction.challenge.ChallengeStatusReceiver
import java.util.concurrent.atomic.AtomicReference

internal object ChallengeReceiverHolder {

    private val pending = AtomicReference<ChallengeStatusReceiver>()

    fun put(receiver: ChallengeStatusReceiver) {
        pending.set(receiver)
    }

    // Returns the pending receiver and clears it.
    fun take(): ChallengeStatusReceiver? = pending.getAndSet(null)
}
