/*
 * Forwards JavaScript calls to a registered interpreter. Fire-and-forget calls made before
 * registration are queued and replayed in order when an interpreter is registered. Calls that
 * expect a result are not queued: they yield null until an interpreter exists and after close.
 * Closing disables the executor for good, drops the interpreter and queue, and ignores later
 * registrations. execute, register and close share one lock, so queueing and replay never
 * interleave, while executeString and postString only read the volatile fields.
 */
package io.dravoza.dna.core.js

import android.webkit.ValueCallback
import io.dravoza.dna.core.context.bean.DnaBean
import java.util.ArrayDeque

@DnaBean(disposable = false)
class DefaultCallExecutor : CallExecutor {

    @Volatile
    private var disabled = false

    @Volatile
    private var javaScriptInterpreter: JavaScriptInterpreter? = null

    private val callExecutionQueue = ArrayDeque<String>()

    @Synchronized
    override fun close() {
        disabled = true
        javaScriptInterpreter = null
        callExecutionQueue.clear()
    }

    @Synchronized
    override fun execute(call: String) {
        // The local copy gives one consistent read of the volatile field and allows the smart cast
        // below.
        val javaScriptInterpreter = javaScriptInterpreter
        when {
            !disabled && javaScriptInterpreter == null -> callExecutionQueue.offer(call)
            !disabled -> javaScriptInterpreter?.interpretVoid(call)
            else -> Unit
        }
    }

    override suspend fun executeString(call: String): String? {
        val javaScriptInterpreter = javaScriptInterpreter
        return when {
            disabled -> null
            javaScriptInterpreter == null -> null
            else -> javaScriptInterpreter.interpretString(call)
        }
    }

    override fun postString(call: String, resultCallback: ValueCallback<String?>) {
        val javaScriptInterpreter = javaScriptInterpreter
        when {
            disabled -> resultCallback.onReceiveValue(null)
            javaScriptInterpreter == null -> resultCallback.onReceiveValue(null)
            else -> javaScriptInterpreter.postString(call, resultCallback)
        }
    }

    @Synchronized
    override fun register(javaScriptInterpreter: JavaScriptInterpreter) = when {
        disabled -> Unit
        else -> {
            while (!callExecutionQueue.isEmpty()) {
                val currentCommand = callExecutionQueue.poll()
                javaScriptInterpreter.interpretVoid(currentCommand)
            }

            callExecutionQueue.clear()
            // The interpreter is set only after the replay; because execute holds the same lock,
            // no new call can run ahead of the queued ones.
            this.javaScriptInterpreter = javaScriptInterpreter
        }
    }
}
