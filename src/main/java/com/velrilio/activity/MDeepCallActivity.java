/*
 * Extends CallPopupActivity unchanged; the parent provides all its behavior.
 */
package com.velrilio.activity;

import com.talribex.sctv.tv.popup.CallPopupActivity;

public class MDeepCallActivity extends CallPopupActivity {
}
