/*
 * Events an HttpPolling session reports: open with a version, message arrays, errors and close.
 */
package com.alravo.core.signaling

import f8.g_2

interface PollingListener {
    fun onOpen(ver: Int)
    fun onMessage(message: g_2)
    fun onError(e: Exception?)
    fun onClose()
}
