/*
 * Handles the recommended-plan response that doQuickPayment requests when
 * AuthManager.isGuestAllowed() is true, keeping that call's arguments for later use. Loading is
 * hidden first in every case. A 200 opens the plan activity with the non-empty choices, time and
 * payment method plus the raw response as plansData. A 402 hands a PaymentRetryRunnable to
 * ChannelPlayer.checkLoginAndRun so the same payment can be tried again. Any other code shows the
 * response as an error.
 */
package com.talribex.sctv.tv;

import android.content.Intent;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.channel.ChannelPlayer;

class PlanRequestCallback implements ResponseCallback {
    final PopupKeyActivity activity;
    final String choices;
    final String time;
    final String paymentMethodId;
    final Runnable runnable;

    PlanRequestCallback(PopupKeyActivity activity, String choices, String time, String paymentMethodId, Runnable runnable) {
        this.activity = activity;
        this.choices = choices;
        this.time = time;
        this.paymentMethodId = paymentMethodId;
        this.runnable = runnable;
    }

    @Override
    public void onResponse(boolean fromCache, int code, ResponseInfo req, JsonObject obj) {
        ChannelPlayer.log("fRequestPlanList: " + obj);
        ChannelPlayer.hideLoading();
        if (code == 200) {
            Intent planActivity = new Intent(ScreenScaler.activity, ChannelPlayer.activityClass(17));
            planActivity.putExtra("forMovie", false);
            if (choices != null && choices.length() > 0) {
                planActivity.putExtra("choices", choices);
            }
            if (time != null && time.length() > 0) {
                planActivity.putExtra("time", time);
            }
            if (paymentMethodId != null && paymentMethodId.length() > 0) {
                planActivity.putExtra("paymentMethodId", paymentMethodId);
            }
            planActivity.putExtra("plansData", obj.toString());
            // Request code 10001 is the one PopupKeyActivity.onActivityResult watches to post the
            // stored payment runnable.
            ScreenScaler.activity.startActivityForResult(planActivity, 10001);
        } else if (code == 402) {
            Runnable retryRunnable = new PaymentRetryRunnable(this);
            ChannelPlayer.checkLoginAndRun(retryRunnable, null);
        } else {
            ChannelPlayer.showError(obj);
        }
    }
}
