/*
 * Sends a middleware request whose flag, host and url the caller supplies, then delivers the reply
 * to an optional listener on the UI thread. request() does nothing, so requestByFlag is the entry
 * point. receive() releases the instance id before dispatching.
 */
package unnamed;

import com.evtanix.middleware.MiddlewareProxy;

public class GenericRequest implements DataReceiver {

    private Receiver<ResponseData> listener;

    public void setListener(Receiver<ResponseData> listener) {
        this.listener = listener;
    }

    @Override
    public void request() {
    }

    public void requestByFlag(String flag, String host, String url) {
        // The three values are inserted as given, with no escaping, so a newline inside url would
        // add lines to the body.
        String requestBody = String.format("flag=%s\nHost=%s\r\nUrl=%s", flag, host, url);
        MiddlewareProxy.request(2156, 1101, ClientInstanceRegistry.tryAllocateInstanceId(this), requestBody);
    }

    @Override
    public void receive(ResponseData response) {
        unregister();
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.receive(response);
            }
        });
    }

    public void unregister() {
        ClientInstanceRegistry.releaseInstanceId(this);
    }
}
