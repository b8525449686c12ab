/*
 * Resumes a LoginRetryCallback request after a shared token refresh. On 200 it resends through
 * sendRequestWithRetry with refresh disabled, and the resend reads the new token. On any other
 * code it reports the refresh's failure to the original callback.
 */
package app.channel;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;

class TokenRefreshCallback implements ResponseCallback {
    private final LoginRetryCallback owner;

    TokenRefreshCallback(LoginRetryCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(boolean result, int code, ResponseInfo head, JsonObject data) {
        if (code == 200) {
            AuthManager.sendRequestWithRetry(owner.context, owner.path, owner.params, owner.callback, false);
        } else {
            owner.callback.onResponse(false, code, head, data);
        }
    }
}
