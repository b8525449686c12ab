/*
 * Builds a SessionInformationAnalyticsReporter from the bean store's state manager, its session
 * information and several configuration values, and registers it in the same store.
 */
package io.dravoza.dna.core.analytics

import io.dravoza.dna.core.context.bean.BeanStore
import io.dravoza.dna.core.context.config.Configurations
import io.dravoza.dna.core.context.config.DnaConfiguration

fun registerSessionInformationBean(beanStore: BeanStore, dnaConfiguration: DnaConfiguration) {
    // The TimespanKeeper is looked up from the store, so it has to be registered before this is
    // called.
    val timespanKeeper = beanStore.getBean(TimespanKeeper::class.java)
    beanStore.registerBean(
        SessionInformationAnalyticsReporter(
            beanStore.stateManager,
            beanStore.sessionInformation,
            dnaConfiguration.infrastructure,
            dnaConfiguration.customerProperties,
            dnaConfiguration.isStatsSender,
            dnaConfiguration.isControlSender,
            dnaConfiguration.getArrayStringConfiguration(Configurations.STUN_SERVERS),
            timespanKeeper
        )
    )
}
