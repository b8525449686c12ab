/*
 * Extends NotificationActivity unchanged, inheriting all of its behavior.
 */
package com.velrilio.activity;

import com.talribex.sctv.tv.NotificationActivity;

public class MNotificationActivity extends NotificationActivity {

	
}
