/*
 * Receives signaling open and close events, and incoming messages tagged with an sfuId.
 */
package com.alravo.core.signaling

import f8.m_2

interface SignalListener {
    fun onOpen()
    fun onMessage(message: m_2, sfuId: String)
    fun onClose()
}
