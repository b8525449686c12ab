/*
 * Builds the session's bean store, then drives loading through state changes. The constructor
 * registers the initial beans and caches the analytics and behaviour services from them.
 * DnaContextFactory calls asyncLoad right after construction; it sets the state to
 * DNA_ACCESS_REQUESTED and starts the loader. The loader's callback then runs either the QoS
 * tester setup or the full DNA setup, based on the configuration it receives. Only the DNA path
 * arms a loading timeout. close releases the store, drops the cached services and cancels any jobs
 * that were started.
 */
package io.dravoza.dna.core.context

import android.content.Context

import gh.e_2
import gh.v_2

import io.dravoza.dna.core.BandwidthListener
import io.dravoza.dna.core.PlayerInteractor
import io.dravoza.dna.core.QosModule
import io.dravoza.dna.core.State
import io.dravoza.dna.core.analytics.AnalyticsService
import io.dravoza.dna.core.context.bean.BeanStore
import io.dravoza.dna.core.context.config.Configurations
import io.dravoza.dna.core.context.config.DnaConfiguration
import io.dravoza.dna.core.context.config.SessionInformation
import io.dravoza.dna.core.context.injection.registerDnaBeans
import io.dravoza.dna.core.context.injection.registerInitialBeans
import io.dravoza.dna.core.context.injection.registerQosTesterBeans
import io.dravoza.dna.core.context.injection.updateInitialBeans
import io.dravoza.dna.core.context.loader.dnaAsyncLoad
import io.dravoza.dna.core.transfer.DnaBehaviourService

import kotlin.coroutines.coroutineContext

import vg.a2_2
import vg.p1_2
import vg.u0_2
import vg.w1_2

import wd.g_2

class DnaContext(
    sessionInformation: SessionInformation,
    context: Context,
    playerInteractor: PlayerInteractor,
    routerUrl: v_2,
    module: QosModule?,
    listener: BandwidthListener?
) : BeanStore(sessionInformation, context) {

    private var loadingTimeoutJob: w1_2? = null
    private var dnaAsyncLoaderJob: w1_2? = null

    var analyticsService: AnalyticsService? = null
    var dnaBehaviourService: DnaBehaviourService? = null

    /**
     * registerInitialBeans must run first, because both services below are looked up in the store
     * it fills.
     */
    init {
        registerInitialBeans(this, routerUrl, playerInteractor, module, listener)

        analyticsService = getBean(AnalyticsService::class.java)
        dnaBehaviourService = getBean(DnaBehaviourService::class.java)
    }

    private fun triggerLoadingTimeout(configuration: DnaConfiguration) {
        val timeout: Long = configuration.getNumericConfiguration(Configurations.DNA_LOADING_TIMEOUT).toLong()
        val contextCoroutineScopes = getBean(g_2::class.java)
        loadingTimeoutJob = p1_2.d(contextCoroutineScopes) {
            u0_2.a(timeout)
            // Only a state that is still LOADING or DNA_ACCESS_GRANTED when this block runs
            // becomes LOADING_FAILED; any other state is left unchanged, so the block does nothing
            // once the state has moved on.
            if (stateManager.currentState == State.LOADING || stateManager.currentState == State.DNA_ACCESS_GRANTED) {
                stateManager.updateState(State.LOADING_FAILED)
            }
        }
    }

    internal fun asyncLoad() {
        stateManager.updateState(State.DNA_ACCESS_REQUESTED)
        dnaAsyncLoaderJob = dnaAsyncLoad(weakContext, stateManager, getBean("backendOkHttpClient") as e_2.a_2, getBean(g_2::class.java), sessionInformation) { configuration ->
            // Skip the setup when the loading coroutine is no longer active
            if (!a2_2.h(coroutineContext)) return@dnaAsyncLoad
            // The state is set before the beans are updated. The tester path calls disableDna
            // before registering its beans and never arms the timeout, so loadingTimeoutJob stays
            // null there.
            stateManager.updateState(if (configuration.isQosTester) State.QOS_TESTER else State.DNA_ACCESS_GRANTED)
            updateInitialBeans(this, configuration)

            if (configuration.isQosTester) {
                disableDna()
                registerQosTesterBeans(this, configuration)
            } else {
                triggerLoadingTimeout(configuration)
                registerDnaBeans(this, configuration)
            }
        }
    }

    override fun close() {
        super.close()
        analyticsService = null
        dnaBehaviourService = null
        // Either job may be null, for example the timeout on the QoS tester path, hence the safe
        // calls.
        loadingTimeoutJob?.cancel()
        dnaAsyncLoaderJob?.cancel()
    }
}
