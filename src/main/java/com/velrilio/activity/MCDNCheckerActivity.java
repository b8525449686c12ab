/*
 * Extends ResultDialogActivity unchanged; all behavior comes from its parent.
 */
package com.velrilio.activity;

import com.talribex.sctv.tv.ResultDialogActivity;

public class MCDNCheckerActivity extends ResultDialogActivity {
}
