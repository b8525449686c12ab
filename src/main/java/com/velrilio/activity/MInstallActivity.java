/*
 * Extends UrlLauncherActivity unchanged; the parent supplies all its behavior.
 */
package com.velrilio.activity;

import com.talribex.sctv.tv.UrlLauncherActivity;

public class MInstallActivity extends UrlLauncherActivity {
}
