/*
 * Extends SportsLeagueActivity with no additions; all behavior is inherited.
 */
package com.velrilio.activity;

import com.talribex.sctv.tv.SportsLeagueActivity;

public class MFootballActivity extends SportsLeagueActivity {
}
