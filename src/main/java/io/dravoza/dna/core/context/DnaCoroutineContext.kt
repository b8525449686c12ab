/*
 * Carries the router URL plus a backend URL that updateAvailabilityZone may replace. The
 * AtomicReference lets readers on other threads see the latest value, while dataUrl always returns
 * the router URL.
 */
package io.dravoza.dna.core.context

import gh.v_2

import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.utils.addPathSegment

import java.util.concurrent.atomic.AtomicReference

import wd.a_2
import wd.g_2

class DnaCoroutineContext(val routerUrl: v_2) : a_2(Key) {
    companion object Key : g_2.c_2<DnaCoroutineContext>

    private val _backendUrl = AtomicReference<v_2>()
    val backendUrl: v_2
        get() = _backendUrl.get()
    val dataUrl: v_2
        get() = routerUrl

    fun updateAvailabilityZone(path: String) {
        val scopes = arrayOf(LogScope.BACKEND)
        val level = LogLevel.DEBUG
        if (Logger.shouldLog(level)) {
            val log = Logger.logBuilder.makeFullLog(level, "[BACKEND] AvailabilityZone -> $path", null, scopes)
            Logger.sink.write(level, "[DNA]", log)
        }
        if (path.startsWith("http")){
            _backendUrl.set(v_2.l(path)!!)
        } else if (path.startsWith("//")) {
            _backendUrl.set(v_2.l("https:$path")!!)
        } else {
            _backendUrl.set(routerUrl.addPathSegment(path))
        }
    }
}
