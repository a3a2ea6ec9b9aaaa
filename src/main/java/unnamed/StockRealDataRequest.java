/*
 * Subscribes to real-time data for one stock through the middleware buffer and forwards each reply
 * straight to the listener, on whichever thread delivers it. requestRealData replaces the current
 * stock, dropping the old subscription first when the stock changes. It then queues and flushes a
 * request whose function id comes from the market's code type. unregister removes the buffered
 * request and releases the registry id.
 */
package unnamed;

import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;

public class StockRealDataRequest implements DataRequester {
    private static final int[] FUNCTION_IDS = {0x45, 0x46};

    private Receiver<ResponseData> listener;

    private EQBasicStockInfo stockInfo;
    private int requestFrameId = -1;


    public StockRealDataRequest(Receiver<ResponseData> listener) {
        this.listener = listener;
    }

    public void unregister() {
        // Uses the rate passed to the last requestRealData as the frame id, or the current page id
        // if none has been set; stockInfo must be non-null here.
        MiddlewareProxy.removeRequestStruct(requestFrameId != -1 ? requestFrameId : MiddlewareProxy.getCurrentPageId(),
                getRequestFunctionId(stockInfo), getRequestSerial());
        ClientInstanceRegistry.releaseInstanceId(this);
    }

    public void requestRealData(EQBasicStockInfo stockInfo, int rate) {
        if (this.stockInfo != null && !this.stockInfo.isSameStock(stockInfo)) {
            // Runs before this.stockInfo is replaced, so the old stock's function id is used to
            // remove its request.
            unregister();
        }
        this.stockInfo = stockInfo;
        if (this.stockInfo != null) {
            String code = this.stockInfo.getCode();
            if (code != null && !"".equals(code)) {
                String param = "\r\n" + "stockcode=" + code;
                // rate is kept so that unregister removes the request under the same frame id.
                requestFrameId = rate;
                MiddlewareProxy.justAddRequestToBufferForRealdata(rate, getRequestFunctionId(this.stockInfo), getRequestSerial(), param);
                MiddlewareProxy.requestFlush(false);
            }
        }
    }

    private int getRequestFunctionId(EQBasicStockInfo stockInfo) {
        int result = -1;
        int codeType = FenshiLayoutHelper.getCodeType(stockInfo.getMarket());

        // Maps code types to function ids 1255, 1253 or 1269; any other type gives -1.
        switch (codeType) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 14:
                result = 1255;
                break;
            case 4:
                result = 1253;
                break;
            case 16:
            case 17:
                result = 1269;
                break;
            default:
                break;
        }
        return result;
    }

    private int getRequestSerial() {
        int serial = 0;
        try {
            serial = ClientInstanceRegistry.allocateInstanceId(this);
        } catch (QueueFullException e) {
            e.printStackTrace();
        }
        return serial;
    }

    @Override
    public void request() {
        // 请求由requestRealData发起
    }

    @Override
    public void receive(ResponseData struct) {
        if (listener == null) {
            return;
        }
        listener.receive(struct);
    }
}
