// Stand-in for the AlraVo P2P engine's EngineException (the Kotlin engine is not in the build).
package com.alravo.core.utils;

public class EngineException extends Exception {
    public EngineException(Throwable cause) {
        super(cause);
    }

    public EngineException(String message) {
        super(message);
    }
}
