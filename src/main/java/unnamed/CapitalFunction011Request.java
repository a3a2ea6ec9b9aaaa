/*
 * Sends one middleware request whose body asks the capital info service for function 011 for the
 * last logged-in account. It then hands the reply to an optional listener on the UI thread.
 * request() registers this object for an instance id, and receive() releases that id before
 * dispatching.
 */
package unnamed;

import com.evtanix.middleware.MiddlewareProxy;

public class CapitalFunction011Request implements DataReceiver {

    private Receiver<ResponseData> listener;

    public void setListener(Receiver<ResponseData> listener) {
        this.listener = listener;
    }

    @Override
    public void request() {
        final String requestBody = buildRequestBody();
        MiddlewareProxy.request(2156, 1101, ClientInstanceRegistry.tryAllocateInstanceId(this), requestBody);
    }

    @Override
    public void receive(ResponseData response) {
        unregister();
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener field is read when the Runnable runs, so whichever listener is set
                // at that moment receives the reply.
                if (listener != null)
                    listener.receive(response);
            }
        });
    }

    public void unregister() {
        ClientInstanceRegistry.releaseInstanceId(this);
    }

    private String buildRequestBody() {
        WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
        // With no logged-in account the body is empty, and request() still sends it.
        if (account == null) return "";
        return String.format("flag=get\nHost=xcs_analysis\nUrl=capitalinfo/futures/function?functionid=011&userid=%s&zjzh=%s&terminal=10&qsid=%s&wtid=%s&version=%s", MiddlewareProxy.getUserId(), account.getAccountNo(), account.getBranchCode(), account.getClientId(), HardwareConfigManager.fullAppletVersion);
    }
}
