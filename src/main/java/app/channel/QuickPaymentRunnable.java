/*
 * Holds a product to buy. When run, it wraps itself in a QuickPaymentAction and hands that to
 * ChannelPlayer.runIfLoggedIn, which decides whether the action runs.
 */
package app.channel;

class QuickPaymentRunnable implements Runnable {
    final Runnable onFinished;
    final String productId;
    final String productName;
    final String price;

    QuickPaymentRunnable(Runnable onFinished, String productId, String productName, String price) {
        this.onFinished = onFinished;
        this.productId = productId;
        this.productName = productName;
        this.price = price;
    }

    @Override
    public void run() {
        ChannelPlayer.runIfLoggedIn(new QuickPaymentAction(this));
    }
}
