/*
 * Stand-in for the AlraVo P2P SDK facade (com.alravo.sdk.AlraVo; its engine is not in the build and no registry
 * serves it). The SDK is used only after it has been initialised, and nothing in the app initialises it, so
 * getInstance() answers null as the SDK does before initialisation. An instance has no P2P engine: stream URLs
 * are played as given and no statistics or engine errors arise.
 */
package com.alravo.sdk;

import com.alravo.core.p2p.EngineExceptionListener;
import com.alravo.core.p2p.P2pStatisticsListener;
import com.alravo.core.p2p.PlayerInteractor;

import java.util.concurrent.CopyOnWriteArrayList;

public final class AlraVo {
    private static AlraVo instance;

    private final CopyOnWriteArrayList<P2pStatisticsListener> statisticsListeners = new CopyOnWriteArrayList<>();
    private PlayerInteractor playerInteractor;
    private EngineExceptionListener exceptionListener;

    private AlraVo() {
    }

    public static AlraVo getInstance() {
        return instance;
    }

    public String parseStreamUrl(String url) {
        return url;
    }

    public void setPlayerInteractor(PlayerInteractor playerInteractor) {
        this.playerInteractor = playerInteractor;
    }

    public void registerExceptionListener(EngineExceptionListener listener) {
        this.exceptionListener = listener;
    }

    public void addP2pStatisticsListener(P2pStatisticsListener listener) {
        statisticsListeners.add(listener);
    }

    public void stopP2p() {
        playerInteractor = null;
        statisticsListeners.clear();
    }
}
