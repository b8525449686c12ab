package com.altevel.drm;

/**
 * Supplies the token that SigmaHelper.getAuthenToken returns at call time.
 */
public interface TokenAdapter {
    String getToken();
}
