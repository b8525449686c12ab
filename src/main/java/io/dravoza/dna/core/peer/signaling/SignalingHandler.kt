/*
 * Runs script calls through CallExecutor to report signaling state: SignalingConnection calls
 * onConnect on open and onDisconnect on a clean close.
 */
package io.dravoza.dna.core.peer.signaling

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.js.CallExecutor

@DnaBean
internal class SignalingHandler(private val callExecutor: CallExecutor) {

    fun onConnect() {
        callExecutor.execute("Panama.signalingConnected();")
    }

    fun onDisconnect() {
        callExecutor.execute("Panama.signalingDisconnected();")
    }
}
