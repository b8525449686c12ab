/*
 * Extends LoginActivity unchanged, so it behaves exactly as its parent.
 */
package com.velrilio.activity;

import com.talribex.sctv.tv.LoginActivity;

public class MSplashActivity extends LoginActivity {
}
