/*
 * Repeats a PlanRequestCallback's quick payment by calling doQuickPayment again on its activity
 * with the same arguments.
 */
package com.talribex.sctv.tv;

class PaymentRetryRunnable implements Runnable {
    final PlanRequestCallback callback;

    PaymentRetryRunnable(PlanRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.doQuickPayment(callback.runnable, callback.choices, callback.time, callback.paymentMethodId);
    }
}
