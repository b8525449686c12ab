/*
 * Extends AppGridActivity unchanged, so it inherits everything from its parent.
 */
package com.velrilio.activity;

import com.talribex.sctv.tv.AppGridActivity;

public class MAppsActivity extends AppGridActivity {
}
