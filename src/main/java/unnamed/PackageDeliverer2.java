/*
 * Routes parsed response messages to their receivers, sending them through a mock manager first
 * when mocking is on. Dispatch logs the message, then handles a few text ids itself: a re-login,
 * self-stock database updates and a user message. Any other message goes to every registered
 * client for its instance id, with a re-login fallback when no client list exists. decode passes
 * raw bytes to the connection manager, which parses them and also receives this deliverer.
 */
package unnamed;

import com.evtanix.middleware.MiddlewareProxy;

import java.util.Vector;

public class PackageDeliverer2 extends PackageDeliverer {
    private AMConnectionManager parser;

    public PackageDeliverer2(AMConnectionManager parser) {
        this.parser = parser;
    }

    @Override
    public void deliver(ResponseData message) {
        if (TcpMockManager.getInstance().isEnabled()) {
            // With mocking on, dispatch is not called here; the mock manager receives the message
            // and dispatchAsync as the callback that reaches dispatch.
            TcpMockManager.getInstance().dispatchMockedRequest(message, this::dispatchAsync
            );
        } else {
            dispatch(message);
        }

    }

    private void dispatchAsync(ResponseData parsedResult) {
        dispatch(parsedResult);
    }

    private void dispatch(ResponseData parsedResult) {
        if (parsedResult != null) {
            AppLog.logRemote(
                    FrameIdResolver.getInstance().resolve(parsedResult.getPackageId())
                    , parsedResult.getFrameId(), parsedResult.getInstanceId(),
                    9, "FRAME_DATA_PARSE_FINISH"
            );
            if (AppLog.isRemoteOrLogEnabled()) {
                AppLog.logRemote("info", -1,
                        parsedResult.getInstanceId(), parsedResult.getPackageId(),
                        "SimplePackageDeliverer_dispatch::info=enter");
            }
            AppLog.logError("SimplePackageDeliverer", "dispatch" + parsedResult.getInstanceId() + ",packageId=" + parsedResult.getPackageId());
            if (parsedResult instanceof MessageStruct) {
                MessageStruct request = (MessageStruct) parsedResult;
                int textId = request.getTextId();
                if (AppLog.isRemoteOrLogEnabled()) {
                    AppLog.logRemote("info", -1, -1, -1,
                            "SimplePackageDeliverer_dispatch::textId=" + textId);
                }
                // Text id 3000 triggers a server re-login and skips delivery to clients entirely.
                if (textId == 3000) {
                    WeituoLoginHelper.getInstance().reLoginFromServer(parsedResult);
                    return;
                }
                // All four ids show the message text. Only 1000 (add title and subtitle) and 1001
                // (delete by title) touch the self-stock database, and only when a runtime data
                // manager exists; 1012 and 1013 just show the message.
                if (textId == 1000 || textId == 1012 || textId == 1001 || textId == 1013) {
                    RuntimeDataManager rtDataManager = MiddlewareProxy.getmRuntimeDataManager();
                    if (rtDataManager != null) {
                        if (textId == 1000) {
                            MiddlewareProxy.addSelfStockToDB(rtDataManager.getTitleText(),
                                    rtDataManager.getSubtitleText());
                        } else if (textId == 1001) {
                            MiddlewareProxy.deleteSelfStock(rtDataManager.getTitleText());
                        }
                    }
                    showMessage(request.getMessage());
                    return;
                }
            }
            Vector v = ClientInstanceRegistry.findClientsByInstanceId(parsedResult.getInstanceId());
            if (AppLog.isRemoteOrLogEnabled()) {
                AppLog.logRemote("info", -1, -1, -1,
                        "SimplePackageDeliverer_dispatch::getInstanceId=" + parsedResult.getInstanceId() + ",clients=" + v);
            }
            // Each non-null client receives the message in vector order. An empty vector delivers
            // to nobody and does not reach the re-login fallback below.
            if (v != null) {
                for (DataRequester controller : (Vector<DataRequester>) v) {
                    if (controller != null) {
                        controller.receive(parsedResult);
                        if (AppLog.isRemoteOrLogEnabled()) {
                            AppLog.logRemote("info", -1, -1,
                                    -1,
                                    "SimplePackageDeliverer_dispatch::getInstanceId=" + parsedResult.getInstanceId() + ",client=" + controller.getClass().getSimpleName());
                        }
                    }
                }
            } else {
                // The fallback needs all three conditions: no client vector, instance id 0, and a
                // BinaryMessage of type 1.
                if (parsedResult.getInstanceId() == 0 && parsedResult instanceof BinaryMessage) {
                    BinaryMessage message = (BinaryMessage) parsedResult;
                    if (message.getType() == 1) {
                        WeituoLoginHelper.getInstance().reLoginFromServer(message);
                        return;
                    }
                }
            }
            if (AppLog.isRemoteOrLogEnabled()) {
                AppLog.logRemote("info", -1, -1, -1, "SimplePackageDeliverer_dispatch::info=method end");
            }
        }
    }

    /**
     * 显示普通消息.
     *
     * @param request
     */
    private void showMessage(String request) {
        UiManager uiManager = MiddlewareProxy.getUiManager();
        // Without a UI manager the message is dropped silently.
        if (uiManager != null) {
            uiManager.show(request, true, false);
        }
    }

    @Override
    public ResponseData decode(byte[] message, int pos, int len) {
        // Only pos values 0 and Session.SESSION_TYPE_CBAS (1) are parsed. The whole array goes in
        // from offset 0, with pos and len forwarded alongside; any other pos yields null.
        if (pos == 0 || pos == Session.SESSION_TYPE_CBAS) {
            return parser.onDataReceived(message, 0, message.length, pos, len, this);
        }
        return null;
    }
}
