/*
 * Future for a single RPC request. The constructor registers a listener on the transport before
 * posting the request, so a reply cannot arrive while no one is listening. The listener matches
 * messages by id, passing an error to setError and a response to complete, which unregisters it;
 * other messages return false so other observers can take them.
 */
package spotx.rpc;

import com.brarevio.v4.exceptions.SPXException;

import util.ResultFuture;

public class RpcFuture extends ResultFuture<RpcMessage, SPXException> {

    private final RpcTransport messenger;
    private final RpcMessage request;
    private RpcTransport.Listener listener;

    public RpcFuture(RpcMessage request, RpcTransport messenger) {
        this.request = request;
        this.messenger = messenger;

        listener = new RpcTransport.Listener() {
            @Override
            public boolean onMessage(RpcMessage message, SPXException error) {
                if (message != null && message.id.equals(request.id)) {
                    if (error != null) {
                        setError(error);
                        return true;
                    }

                    if (message.isResponse()) {
                        complete(message);
                        return true;
                    }
                }
                return false;
            }
        };
        messenger.registerObserver(listener);

        messenger.post(request);
    }

    /**
     * Removes the listener if the future is collected before any reply completed it.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (null != listener) {
            messenger.unregisterObserver(listener);
        }
        listener = null;
    }

    public synchronized void complete(RpcMessage message) {
        if (listener != null) {
            messenger.unregisterObserver(listener);
        }
        listener = null;
        super.setResult(message);
    }
}
