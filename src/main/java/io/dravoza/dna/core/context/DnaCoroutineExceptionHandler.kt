/*
 * Passes every exception given to handleException to the supplied ErrorAggregator and does nothing
 * more.
 */
package io.dravoza.dna.core.context

import io.dravoza.dna.core.error.ErrorAggregator

import vg.i0_2

import wd.a_2
import wd.g_2

class DnaCoroutineExceptionHandler(private val errorAggregator: ErrorAggregator) :
    a_2(i0_2), i0_2 {

    override fun handleException(context: g_2, exception: Throwable) {
        errorAggregator.error(exception)
    }
}
