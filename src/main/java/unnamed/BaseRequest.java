/*
 * Base for one-shot requests. When a reply arrives, it releases the instance id registered for
 * this object and then hands the reply to the callback on the UI thread. Subclasses implement
 * request() and may extend unregister() to cancel their own subscriptions.
 */
package unnamed;

public abstract class BaseRequest implements DataRequester {

    private Receiver<ResponseData> callback;

    public BaseRequest(Receiver<ResponseData> callback) {
        this.callback = callback;
    }

    @Override
    public void receive(final ResponseData struct) {
        // Released before dispatch, so the id is freed even when there is no callback.
        unregister();

        if (callback != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.receive(struct);
                }
            });
        }
    }

    public void unregister() {
        ClientInstanceRegistry.releaseInstanceId(this);
    }
}
