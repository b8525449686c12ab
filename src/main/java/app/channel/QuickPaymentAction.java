/*
 * Opens quick payment on the current activity, which must be a PopupKeyActivity or the cast
 * throws. It passes the completion runnable and the product id, name and price.
 */
package app.channel;

import app.api.ScreenScaler;
import com.talribex.sctv.tv.PopupKeyActivity;

class QuickPaymentAction implements Runnable {
    final QuickPaymentRunnable outer;

    QuickPaymentAction(QuickPaymentRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        ((PopupKeyActivity) ScreenScaler.activity).doQuickPayment(outer.onFinished, outer.productId, outer.productName, outer.price);
    }
}
