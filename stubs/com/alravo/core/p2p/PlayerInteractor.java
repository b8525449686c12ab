// Stand-in for the AlraVo P2P engine's PlayerInteractor (the Kotlin engine is not in the build).
package com.alravo.core.p2p;

public interface PlayerInteractor {
    long onBufferedDuration();

    boolean onStateLowMemory();
}
