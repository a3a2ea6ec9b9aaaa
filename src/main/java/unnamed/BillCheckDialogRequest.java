/*
 * Fetches settlement confirmation data from the trade service when logged in, or through a
 * middleware request otherwise; both paths end in the base class receive().
 */
package unnamed;

import com.evtanix.middleware.MiddlewareProxy;

import org.jetbrains.annotations.Nullable;

public class BillCheckDialogRequest extends BaseRequest {
    @Nullable
    private TradeRequest.ResultDispatcher<?> subscription;

    public BillCheckDialogRequest(Receiver<ResponseData> callback) {
        super(callback);
    }

    @Override
    public void request() {
        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            subscription = TradeServiceFacade.INSTANCE.confirmSettlementInfo(this::receive);
        } else {
            MiddlewareProxy.request(12006, 22837, ClientInstanceRegistry.tryAllocateInstanceId(this), "", true);
        }
    }

    @Override
    public void unregister() {
        // Aborts any trade-service subscription before releasing the registry id; after the
        // middleware path, only the id is released.
        if (subscription != null) {
            subscription.abort();
        }
        super.unregister();
    }
}
