package app.api;

/**
 * Action run by a popup's button; onBackPressed is told when the popup is closed with back.
 */
public interface ActionCallback {
    void onAction();

    default void onBackPressed() {
    }
}
