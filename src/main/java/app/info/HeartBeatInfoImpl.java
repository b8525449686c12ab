/*
 * Builds the heartbeat string as space-separated id/version pairs from HeartBeatResult entries.
 * The pairs from the container's injected set are joined once at construction. Each
 * getHeartBeatInfo() call appends the pairs the shared HeartBeatController holds at that moment.
 */
package app.info;

import components.Component;
import components.ComponentContainer;
import components.Dependency;

import java.util.Iterator;
import java.util.Set;

/**
 * 应用程序的心跳信息
 */
public class HeartBeatInfoImpl implements HeartBeatInfo {
    private final String combinedHeartBeats;
    private final HeartBeatController heartBeatController;

    /**
     * The injected set is read only here, so entries added to it afterwards do not appear in the
     * result.
     */
    HeartBeatInfoImpl(Set<HeartBeatResult> heartBeatResults, HeartBeatController heartBeatController) {
        combinedHeartBeats = combineHeartBeats(heartBeatResults);
        this.heartBeatController = heartBeatController;
    }

    public static Component<HeartBeatInfo> getComponent() {
        return Component.builder(HeartBeatInfo.class)
                //依赖所有已注册的HeartBeatResult实例
                .add(Dependency.setOf(HeartBeatResult.class))
                .factory(HeartBeatInfoImpl::create)
                .build();
    }

    private static HeartBeatInfo create(ComponentContainer component) {
        return new HeartBeatInfoImpl(component.setOf(HeartBeatResult.class), HeartBeatController.getInstance());
    }

    @Override
    public String getHeartBeatInfo() {
        // Example: injected a/1 and b/2 with controller entry c/3 give "a/1 b/2 c/3". With no
        // controller entries only the cached part is returned. An empty injected set combined with
        // controller entries gives a string that starts with a space.
        if (heartBeatController.getHeartBeats().isEmpty()) {
            return combinedHeartBeats;
        }

        return combinedHeartBeats + " " + combineHeartBeats(heartBeatController.getHeartBeats());
    }

    private static String combineHeartBeats(Set<HeartBeatResult> heartBeatResults) {
        StringBuilder sb = new StringBuilder();

        for (Iterator<HeartBeatResult> iterator = heartBeatResults.iterator(); iterator.hasNext(); ) {
            HeartBeatResult result = iterator.next();
            // Pairs follow the set's iteration order. A space goes between pairs but not after the
            // last one, and an empty set gives an empty string.
            sb.append(result.getId()).append('/').append(result.getVersion());
            if (iterator.hasNext()) {
                sb.append(' ');
            }
        }

        return sb.toString();
    }
}
