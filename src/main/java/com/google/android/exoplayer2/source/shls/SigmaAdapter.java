/*
 * Callback supplying the authentication token that SigmaHelper returns.
 */
package com.google.android.exoplayer2.source.shls;

public interface SigmaAdapter {
    String authenToken();
}
