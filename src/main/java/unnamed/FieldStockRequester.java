/*
 * Subscribes to pushed field data for one stock code through the middleware and hands the results
 * to a Callback on the UI thread. requestByStockCode() registers this object and sends the request
 * under requestId. Each response reaches receive(), which copies the columns listed in fieldIds
 * into parallel value and type arrays. stop() ends the push for requestId and releases the
 * registration, so it pairs with an earlier requestByStockCode().
 */
package unnamed;

import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import org.jetbrains.annotations.Nullable;

public class FieldStockRequester implements DataReceiver {

    /**
     * The order of this array fixes the row order of the arrays given to the callback. Field 31
     * appears twice, so rows 1 and 3 hold the same column.
     */
    private static final int[] fieldIds = {10, 31, 30, 31, 24, 25, 69, 70, 6};
    private int requestId = 2250;
    @Nullable
    private Callback listener;

    public void setListener(@Nullable Callback listener) {
        this.listener = listener;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void requestByStockCode(String stockCode){
        // A null or empty code sends nothing.
        if (stockCode == null || "".equals(stockCode)) return;
        // The parameter is a line-break-prefixed key=value string, e.g. code 600000 gives
        // "\r\nstockcode=600000".
        String parma = "\r\nstockcode=" + stockCode;
        MiddlewareProxy.justAddRequestToBufferForRealdata(requestId, 1211, getRegisteredId(), parma);
        //请求开始推送
        MiddlewareProxy.request(requestId, 1211, getRegisteredId(), parma, true, false);
    }

    private int getRegisteredId() {
        int stuffId = 0;
        try {
            // If allocation throws QueueFullException, the id stays 0 and the request still goes
            // out with it.
            stuffId = ClientInstanceRegistry.allocateInstanceId(this);
        } catch (QueueFullException e) {
            e.printStackTrace();
        }
        return stuffId;
    }


    @Override
    public void receive(ResponseData data) {
        // With no listener, the response is dropped before any arrays are built.
        if (listener == null) return;
        if (data instanceof StuffTableStruct) {
            final StuffTableStruct stuffTableStruct = (StuffTableStruct) data;
            final boolean success = stuffTableStruct.isSuccess();
            final String[][] values = new String[fieldIds.length][];
            final int[][] types = new int[fieldIds.length][];
            for (int i = 0; i < fieldIds.length; i++) {
                values[i] = stuffTableStruct.getData(fieldIds[i]);
                types[i] = stuffTableStruct.getDataTypes(fieldIds[i]);
            }
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The listener is checked again on the UI thread because setListener(null) can
                    // run between posting and running.
                    if (listener == null) return;
                    listener.onSucces(success, values, types);
                }
            });
        } else {
            // Responses that are not tables produce one "--" value and type -1 per field. The
            // arrays keep the same shape as on success, so callers can index both the same way.
            final String[][] values = new String[fieldIds.length][];
            final int[][] types = new int[fieldIds.length][];
            for (int i = 0; i < fieldIds.length; i++) {
                values[i] = new String[]{"--"};
                types[i] = new int[]{-1};
            }
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) return;
                    listener.onError(values, types);
                }
            });
        }
    }

    @Override
    public void request() {

    }

    public interface Callback {
        void onSucces(boolean b, String[][] values, int[][] types);
        void onError(String[][] values, int[][] types);
    }

    public void stop() {
        MiddlewareProxy.requestStopRealTimeData(requestId);
        ClientInstanceRegistry.releaseInstanceId(this);
    }
}
