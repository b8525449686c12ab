/*
 * Receives an operation's outcome: a success flag, or a separate cancellation notice.
 */
package app.channel;

public interface Callback {
    void onResult(boolean isSuccess);
    void onCancel();
}
