/*
 * Queries settlement information for a control value, through the trade service when logged in or
 * through a middleware request otherwise, and delivers replies through the base class callback.
 * request() is empty, so requestControl is the entry point.
 */
package unnamed;

import com.evtanix.middleware.MiddlewareProxy;

import org.jetbrains.annotations.Nullable;

public class ControlRequest extends BaseRequest {
    @Nullable
    private TradeRequest.ResultDispatcher<?> subscription;

    public ControlRequest(Receiver<ResponseData> callback) {
        super(callback);
    }


    @Override
    public void request() {

    }

    public void requestControl(String ctrlStr) {
        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            subscription = TradeServiceFacade.INSTANCE.querySettlementInfo(ctrlStr, this::receive);
        } else {
            // Middleware parameters are CRLF-separated key=value lines holding one control entry;
            // for ctrlStr "abc" the last line is ctrlvalue_0=abc.
            String param = String.format("ctrlcount=1\r\nctrlid_0=34594\r\nctrlvalue_0=%1$s", ctrlStr);
            MiddlewareProxy.request(12006, 22824, ClientInstanceRegistry.tryAllocateInstanceId(this), param);
        }
    }



    @Override
    public void unregister() {
        // Releases the id first, then aborts any trade-service subscription.
        super.unregister();
        if (subscription != null) {
            subscription.abort();
        }
    }
}
