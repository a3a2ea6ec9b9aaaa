/*
 * Chooses between two request paths. When TradeServiceFacade reports a login, the investor query
 * goes through it and results arrive at receive(). Otherwise a middleware request is sent under
 * this object's instance id. unregister() aborts any pending dispatcher before the base cleanup.
 */
package unnamed;

import com.evtanix.middleware.MiddlewareProxy;

import org.jetbrains.annotations.Nullable;

public class SubscriptionRequest extends PushRequestBase {

    @Nullable
    private TradeRequest.ResultDispatcher<?> dispatcher;

    public SubscriptionRequest(Receiver<ResponseData> receiver) {
        super(receiver);
    }

    @Override
    public void request() {
        if (TradeServiceFacade.INSTANCE.isLoggedIn())
            dispatcher = TradeServiceFacade.INSTANCE.queryInvestor(this::receive);
        else
            MiddlewareProxy.request(12011, 22840, ClientInstanceRegistry.tryAllocateInstanceId(this), "", true, false);
    }

    @Override
    public void unregister() {
        if (dispatcher != null)
            dispatcher.abort();
        super.unregister();
    }
}
