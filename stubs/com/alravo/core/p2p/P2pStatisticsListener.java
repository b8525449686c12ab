// Stand-in for the AlraVo P2P engine's P2pStatisticsListener (the Kotlin engine is not in the build).
package com.alravo.core.p2p;

import java.util.List;

public interface P2pStatisticsListener {
    void onPeers(List<String> peers);

    void onServerConnected(boolean connected);

    void onHttpDownloaded(int bytes);

    void onP2pDownloaded(int bytes, int peers);

    void onP2pUploaded(int bytes, int peers);
}
