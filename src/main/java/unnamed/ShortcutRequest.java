/*
 * Requests shortcut account data through the trade service when logged in, or through middleware
 * otherwise; replies flow to the base class callback.
 */
package unnamed;

import com.evtanix.middleware.MiddlewareProxy;

import org.jetbrains.annotations.Nullable;

public class ShortcutRequest extends BaseRequest {
    @Nullable
    private TradeRequest.ResultDispatcher<?> subscription;


    public ShortcutRequest(Receiver<ResponseData> callback) {
        super(callback);
    }


    @Override
    public void request() {
        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            // Any earlier subscription is aborted, so repeated calls keep at most one active.
            if(subscription != null) {
                subscription.abort();
            }
            subscription = TradeServiceFacade.INSTANCE.queryBeldaviaAccount(this::receive);
        } else {
            MiddlewareProxy.request(12011, 22839, ClientInstanceRegistry.tryAllocateInstanceId(this), "", true, false);
        }

    }


    @Override
    public void unregister() {
        super.unregister();
        if (subscription != null) {
            subscription.abort();
        }
    }
}
