/*
 * Provides a signaling channel over a reconnecting websocket, falling back to HTTP polling when
 * the socket fails with anything but a SocketException. The websocket callbacks decide which
 * transport is live: a later open closes polling if it was running, otherwise it announces the
 * channel open. While polling is open, sendMessage sends through it. Incoming JSON frames are
 * dispatched by their action field: close and version frames are handled here, and all others go
 * to the listener. isOpen and isClosed combine the websocket state, read under the manager's lock,
 * with the polling flag.
 */
package com.alravo.core.signaling

import com.alravo.core.logger.DebugLogger
import com.alravo.core.tracking.TrackerClient
import com.alravo.core.utils.EngineException
import com.alravo.core.utils.ExceptionUtils
import com.alravo.core.utils.GlobalInstance
import com.alravo.core.utils.HttpClientBase
import com.alravo.core.utils.JsonExtensions
import com.alravo.core.utils.WsManager
import f8.m_2
import gh.c0_2
import ua.Analytics2
import uh.h_2
import java.net.SocketException
import java.util.concurrent.TimeUnit

class WsSignaling(
    addr: String, timeout: Int,
    override val name: String
) : Signaling {
    /**
     * Receives open, close and message events from both the websocket callbacks and
     * SignalingPollingListener.
     */
    internal var listener: SignalListener? = null

    internal val wsManager: WsManager.Client
    private val pollingClient: HttpPolling

    /**
     * Limits the engine exception report to the first websocket failure of this instance; it is
     * never reset.
     */
    private var engineExceptionReported = false

    init {
        pollingClient = HttpPolling(addr)
        if (DebugLogger.isEnabled()) {
            Analytics2.debug("websocket $name addr：$addr")
        }
        // Per-instance reconnect base between 15 and 59 seconds, for example Math.random() of 0.5
        // gives 37; it is multiplied by 1000 below for milliseconds.
        val delay = (15 + Math.random() * 45).toInt()

        val client = HttpClientBase.client().F().apply {
            O(timeout.toLong(), TimeUnit.SECONDS)
            S(true)
        }.c()

        // The !! throws if the tracker state has no context when the signaling is built.
        wsManager = WsManager.Client.Builder(TrackerClient.state.context()!!)
            .url(addr)
            .reconnect(true)
            .reconnectDelay(delay * 1000)
            .backoff(1.3)
            .client(client)
            .build()

        wsManager.setListener(object : WsManager.Listener {
            override fun onReconnect() {
                Analytics2.warn("$name signal reconnect")
            }

            override fun onOpen(response: c0_2) {
                Analytics2.info("$name signal connection opened")
                // If polling took over after a failure, the reconnected socket replaces it and the
                // listener is not told of a second open.
                if (pollingClient.open) {
                    pollingClient.close()
                } else {
                    listener?.onOpen()
                }
            }

            override fun onText(text: String) {
                try {
                    val m = JsonExtensions.parse(text)
                    // A frame without an action string is dropped silently; parse or read failures
                    // end in the catch below and are only logged.
                    when (JsonExtensions.getString(m, "action") ?: return) {
                        "close" -> {
                            close()
                            Analytics2.warn("server close signal $name reason ${JsonExtensions.getString(m, "reason")}")
                        }
                        "ver" -> {
                            // the version value is read but not used
                            JsonExtensions.getInt(m, "ver")
                        }
                        else -> listener?.onMessage(m, name)
                    }
                } catch (e: Exception) {
                    Analytics2.error(ExceptionUtils.stackTraceOf(e))
                }

            }

            override fun onBinary(bytes: h_2) {
            }

            override fun onFailure(t: Throwable) {
                Analytics2.error("$name signal ws connection failed, reason: ${t.message}")
                // A socket exception ends here with only the log line: no polling fallback and no
                // engine exception report.
                if (t is SocketException) return
                // fall back to http polling while the websocket is down
                if (!pollingClient.open) {
                    Analytics2.info("start polling")
                    pollingClient.start()
                    pollingClient.setListener(SignalingPollingListener(this@WsSignaling))
                }
                if (!engineExceptionReported) {
                    GlobalInstance.get().engineExceptionListener?.onSignalException(EngineException(t))
                    engineExceptionReported = true
                }
            }

            override fun onClosed(code: Int, reason: String) {
                Analytics2.info("$name signal ws connection closed, code:$code, reason:$reason")
                // codes 4000..4999 are closes requested by the server; don't reconnect
                if (code < 5000 && code >= 4000) {
                    close()
                } else {
                    listener?.onClose()
                }
            }

        })
    }

    fun sendMessage(map: Map<String, Any>) {
        // Polling is used while open even if the websocket has reconnected; when neither transport
        // is up, the message is dropped without error.
        if (pollingClient.open) {
            pollingClient.sendMessage(map)
        } else if (wsManager.isWsConnected()) {
            wsManager.send(JsonExtensions.toJson(map)!!)
        }
    }

    override fun setListener(listener: SignalListener?) {
        this.listener = listener
    }

    override val isBackupConnected: Boolean
        get() {
            return false
        }

    // websocket state: -1 none, 0 connecting, 1 connected
    override val isClosed: Boolean
        get() {
        // A socket that is still connecting counts as not closed.
        return synchronized(wsManager) {
            wsManager.state
        } == -1 && !pollingClient.open
    }

    override val isOpen: Boolean
        get() {
        return (pollingClient.open || synchronized(wsManager) {
            wsManager.state
        } == 1)
    }

    override fun sendSignal(remotePeerId: String, data: m_2, extra: String) {
        val m = mutableMapOf<String, Any>()
        m["to_peer_id"] = remotePeerId
        m["action"] = "signal"
        m["data"] = data
        sendMessage(m)
    }

    override fun sendReject(remotePeerId: String, reason: String, fatal: Boolean, extra: String) {
        val m = mutableMapOf<String, Any>()
        m["action"] = "reject"
        m["to_peer_id"] = remotePeerId
        // Optional fields are added only when set, so a non-fatal reject carries no fatal key.
        if (fatal) m["fatal"] = true
        if (reason != null) m["reason"] = reason
        sendMessage(m)
    }

    override fun reconnect() {
        // Skips restarting when the socket is connected or already connecting; each state read
        // takes the lock separately.
        if (synchronized(wsManager) {
                wsManager.state
            } != 1
            && synchronized(wsManager) {
                wsManager.state
            } != 0
        ) {
            wsManager.startConnect()
        }
    }

    override fun connect() {
        wsManager.startConnect()
    }

    override fun close() {
        // Makes further close calls a no-op once both the websocket and polling are down.
        if (isClosed) {
            return
        }
        wsManager.stopConnect()
        pollingClient.close()
    }

    override fun destroy() {
        // Cleared first so that callbacks arriving during or after close find no listener.
        listener = null
        close()
        pollingClient.destroy()
    }
}
