/*
 * Extends SettingActivity unchanged; all behavior comes from the parent.
 */
package com.velrilio.activity;

import com.talribex.sctv.tv.SettingActivity;

public class MSettingActivity extends SettingActivity {
}
