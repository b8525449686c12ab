/*
 * Runs session activation on a coroutine: it loads the availability zone and the activator reply,
 * then stops with a specific State if the session is bypassed, not activated, over quota or loses
 * the activation roll. Next it loads injected configuration, applies low-RAM and VPN checks, and
 * rolls independent dice to choose the QoS tester and analytics senders before passing a
 * DnaConfiguration to success. An ActivationException becomes a state update; other failures go to
 * the exception handler and set ACTIVATION_FAILED.
 */
package io.dravoza.dna.core.context.loader

import android.content.Context
import io.dravoza.dna.core.State
import io.dravoza.dna.core.context.DnaCoroutineContext
import io.dravoza.dna.core.context.config.Configurations
import io.dravoza.dna.core.context.config.DnaConfiguration
import io.dravoza.dna.core.context.config.Infrastructure
import io.dravoza.dna.core.context.config.SessionInformation
import io.dravoza.dna.core.context.state.StateManager
import io.dravoza.dna.core.utils.getConfiguration
import io.dravoza.dna.core.utils.isLowRamDevice
import io.dravoza.dna.core.utils.isVpnConnected
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.Call
import java.lang.ref.WeakReference
import java.nio.charset.Charset
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

/**
 * Returns the launched Job so callers can cancel it; cancellation is swallowed below and changes
 * no state.
 */
internal fun dnaAsyncLoad(
    androidContextRef: WeakReference<Context>,
    stateManager: StateManager,
    callFactory: Call.Factory,
    context: CoroutineContext,
    sessionInformation: SessionInformation,
    success: suspend (DnaConfiguration) -> Unit
): Job =
    GlobalScope.launch(context) {
        try {
            loadAvailabilityZone(callFactory, sessionInformation)
            val activatorReply = activatorRequest(callFactory, sessionInformation)

            // Peer id and token are stored before any gate below, so they are set even when
            // activation is refused.
            sessionInformation.setPeerInfos(
                activatorReply.peerId,
                activatorReply.token
            )


            if (activatorReply.bypassed)
                throw ActivationException(State.DISABLED_BY_BYPASS)

            if (!activatorReply.backendCounts.contentActivated)
                throw ActivationException(State.DISABLED_BY_ACTIVATION_THRESHOLD)

            if (activatorReply.backendCounts.usageQuotaReached)
                throw ActivationException(State.USAGE_QUOTA_REACHED)

            // rollDice returns a value in [0, 1): with ratio 0.3, a roll of 0.5 disables and 0.2
            // continues, and ratio 1.0 never disables.
            if (rollDice() > activatorReply.customerProperties.activationRatio)
                throw ActivationException(State.DISABLED_BY_ACTIVATION_RATIO)

            val conf = injectedConfRequest(callFactory, sessionInformation)


            val enableLowCapacity = conf.nativeConf.booleanConfigurations.getConfiguration(Configurations.ENABLE_LOW_CAPACITY_DEVICES)

            // Low-capacity devices are refused only when the configuration does not allow them.
            if (!enableLowCapacity && isLowRamDevice(androidContextRef))
                throw ActivationException(State.DISABLED_FOR_INSUFFICIENT_CAPACITY)

            val forceQosTesterOnVpn = conf.nativeConf.booleanConfigurations.getConfiguration(Configurations.FORCE_QOS_TESTER_ON_VPN)

            val killOnVpnActivation = conf.nativeConf.getBooleanConfiguration(Configurations.KILL_ON_VPN_ACTIVATION)
            val vpnConnected = isVpnConnected(androidContextRef)


            // Forcing the QoS tester on VPN overrides the kill switch, so a VPN ends activation
            // only when kill is on and force is off.
            if (!forceQosTesterOnVpn && killOnVpnActivation && vpnConnected)
                throw ActivationException(State.DEFINITELY_DISABLED, "Interrupt SDK activation due to VPN")

            sessionInformation.setPeerAgentConfLabel(conf.peerAgentConfLabel)
            sessionInformation.setSdkConfLabel(conf.sdkConfLabel)

            activatorReply.customerProperties.setSsaiVariant(
                conf.nativeConf.stringConfigurations.getConfiguration(Configurations.HLS_SSAI_VARIANT)
            )

            // The context passed in must carry a DnaCoroutineContext; if it is absent, !! throws
            // and the generic catch sets ACTIVATION_FAILED.
            val dnaContext = coroutineContext[DnaCoroutineContext.Key]!! as DnaCoroutineContext
            val infrastructure = Infrastructure(
                dnaContext.backendUrl,
                activatorReply.backendPaths.signalingPath,
                activatorReply.backendPaths.trackerPath,
                activatorReply.backendPaths.klaraPath
            )

            val qosTesterRatio = conf.nativeConf.numberConfigurations.getConfiguration(Configurations.QOS_TESTER_RATIO).toDouble()
            val eventSenderRatio = conf.nativeConf.numberConfigurations.getConfiguration(Configurations.ANALYTICS_STATS_SENDER_RATIO).toDouble()
            val controlSenderRatio = conf.nativeConf.numberConfigurations.getConfiguration(Configurations.ANALYTICS_CONTROL_SENDER_RATIO).toDouble()
            val connectionSenderRatio = conf.nativeConf.numberConfigurations.getConfiguration(Configurations.ANALYTICS_CONNECTION_SENDER_RATIO).toDouble()

            // VPN + force connect qos
            val enableQosTester = (forceQosTesterOnVpn && vpnConnected) || rollDice() < qosTesterRatio
            // A running QoS tester always sends stats and never sends control or connection
            // events; otherwise each sender gets its own roll, e.g. eventSenderRatio 0.1 sends
            // stats in about one session of ten.
            val shouldSendStats = enableQosTester || rollDice() < eventSenderRatio
            val shouldSendControlEvents = !enableQosTester && rollDice() < controlSenderRatio
            val shouldSendConnectionEvents = !enableQosTester && rollDice() < connectionSenderRatio

            val configuration = DnaConfiguration(
                enableQosTester,
                shouldSendStats,
                shouldSendControlEvents,
                shouldSendConnectionEvents,
                sessionInformation,
                activatorReply.customerProperties,
                infrastructure,
                conf.nativeConf
            )
            // An exception thrown inside success is caught below like any loading failure.
            success(configuration)
        } catch (ex: CancellationException) {
            // do nothing
        } catch (ex: ActivationException) {
            stateManager.updateState(ex.state)
        } catch (ex: Exception) {
            // The handler is optional; without one, the wrapped error is dropped and only the
            // state records the failure.
            coroutineContext[CoroutineExceptionHandler]?.handleException(
                coroutineContext,
                DnaInitializationException(
                    "Dna initialization exception.",
                    "Impossible to initialize properly DNA client, cause:${ex.message}",
                    ex
                )
            )
            stateManager.updateState(State.ACTIVATION_FAILED)
        }
    }

/**
 * A collected Context counts as not low RAM.
 */
private fun isLowRamDevice(reference: WeakReference<Context>): Boolean =
    reference.get()?.isLowRamDevice() ?: false

/**
 * A collected Context counts as no VPN.
 */
private fun isVpnConnected(reference: WeakReference<Context>): Boolean =
    reference.get()?.isVpnConnected() ?: false

/**
 * Each call builds a new generator seeded from a fresh random UUID, so no generator state carries
 * over between calls.
 */
internal fun rollDice(): Double {
    val global = SecureRandom.getInstance("SHA1PRNG").apply {
        setSeed(UUID.randomUUID().toString().toByteArray(charset("UTF-8")))
    }
    return global.nextDouble()
}
