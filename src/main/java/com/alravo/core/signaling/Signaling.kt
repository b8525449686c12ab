/*
 * Contract for a signaling channel: connection lifecycle, state queries, sending signals or
 * rejections per sfuId, and one replaceable listener that may be null.
 */
package com.alravo.core.signaling

import f8.m_2

interface Signaling {

    val name: String
    val isBackupConnected: Boolean
    val isOpen: Boolean
    val isClosed: Boolean

    fun connect()
    fun reconnect()
    fun close()
    fun destroy()

    fun sendSignal(peerId: String, message: m_2, sfuId: String)
    fun sendReject(to: String, sdp: String, trickle: Boolean, sfuId: String)
    fun setListener(listener: SignalListener?)

}
