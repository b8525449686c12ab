// Stand-in for the AlraVo P2P engine's EngineExceptionListener (the Kotlin engine is not in the build).
package com.alravo.core.p2p;

import com.alravo.core.utils.EngineException;

public interface EngineExceptionListener {
    void onTrackerException(EngineException e);

    void onSchedulerException(EngineException e);

    void onSignalException(EngineException e);

    void onOtherException(EngineException e);
}
