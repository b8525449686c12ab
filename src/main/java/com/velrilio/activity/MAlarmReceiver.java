/*
 * Extends TVAlarmReceiver with no additions; the parent supplies all behavior.
 */
package com.velrilio.activity;

import com.talribex.network.TVAlarmReceiver;

public class MAlarmReceiver extends TVAlarmReceiver {
}
