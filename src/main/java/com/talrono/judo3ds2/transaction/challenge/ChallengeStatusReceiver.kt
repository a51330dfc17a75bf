package com.talrono.judo3ds2.transaction.challenge

import com.talrono.judo3ds2.model.CompletionEvent
import com.talrono.judo3ds2.model.ProtocolErrorEvent
import com.talrono.judo3ds2.model.RuntimeErrorEvent

/**
 * Implemented by the app to hear how a challenge ended. Exactly one of these is called, on the
 * main thread.
 */
interface ChallengeStatusReceiver {
    fun completed(completionEvent: CompletionEvent)

    fun cancelled()

    fun timedout()

    fun protocolError(protocolErrorEvent: ProtocolErrorEvent)

    fun runtimeError(runtimeErrorEvent: RuntimeErrorEvent)
}
