/*
 * Fetches asset data, by subscribing through TradeServiceFacade when logged in or by a middleware
 * request otherwise. Both replies pass through dispatchStruct(), which parses any DataPacket into
 * result and forwards every response to the listener. release() aborts the subscription if one
 * exists and frees the instance id.
 */
package unnamed;

import com.evtanix.middleware.MiddlewareProxy;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class PositionDetailRequester implements DataReceiver {
    private TradeRequest.ResultDispatcher<?> subscription;

    /**
     * Stays null until a DataPacket arrives. Other responses leave the previous value in place.
     */
    private TransactionZcModel result = null;

    private Receiver<? super ResponseData> listener;

    @Override
    public void request() {
        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            subscribe();
        } else {
            int stuffId = ClientInstanceRegistry.tryAllocateInstanceId(this);
            MiddlewareProxy.request(12006, 22812, stuffId, "");
        }
    }

    private void subscribe() {
        subscription = TradeServiceFacade.INSTANCE.queryAsset(new StructReceiver() {
            @Override
            public void receiveStruct(@NotNull ResponseData responseData) {
                dispatchStruct(responseData);
            }
        });
    }

    private void dispatchStruct(ResponseData responseData) {
        if (responseData instanceof DataPacket) {
            result = PriceTradeUtil.parseOrderQuote((DataPacket) responseData);
        }
        // Every response is forwarded, not only DataPackets, so the listener also sees replies
        // that were not parsed.
        if (listener != null) {
            listener.receive(responseData);
        }
    }

    @Override
    public void receive(ResponseData data) {
        dispatchStruct(data);
    }

    public TransactionZcModel getResult() {
        return result;
    }

    public void setListener(Receiver<? super ResponseData> listener) {
        this.listener = listener;
    }

    public void release() {
        // The subscription exists only if the logged-in path ran.
        if (subscription != null)
            subscription.abort();
        ClientInstanceRegistry.releaseInstanceId(this);
    }
}
