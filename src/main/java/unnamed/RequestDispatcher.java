/*
 * Keeps one RequestTask per package id and a list of ReceiveListener objects. requestPackage
 * reuses or creates the task, which binds itself in ClientInstanceRegistry under that id and then
 * calls MiddlewareProxy.request. When the task's receive is called, the response goes to
 * dispatchResponse, which hands it to every registered listener in order. An account id and a
 * session token are held alongside, and reset clears them together with the tasks.
 */
package unnamed;

import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据请求模块：请求管理，请求发送，请求接收
 */
public class RequestDispatcher {

    /**
     * Binds itself under its package id before calling MiddlewareProxy.request, passing the id
     * twice; binding errors are only printed, and the request is still sent.
     */
    class RequestTask implements DataReceiver {
        private int packageId;

        public RequestTask(int packageId) {
            this.packageId = packageId;
        }

        @Override
        public void receive(ResponseData response) {
            dispatchResponse(response);
        }

        @Override
        public void request() {
            sendRequest(packageId);
            int id = packageId;
            MiddlewareProxy.request(id, 65280, id, 983040, "");
        }

        private void sendRequest(int packageId2) {
            try {
                ClientInstanceRegistry.bindInstanceId(this, packageId2);
            } catch (com.evtanix.exception.Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface ReceiveListener {
        public void notifyReceiveSucc(ResponseData responseData);
    }

    private static RequestDispatcher instance;

    /**
     * Created lazily on the first call; the public constructor can still make other instances.
     */
    public static RequestDispatcher getInstance() {
        if (instance == null) {
            instance = new RequestDispatcher();
        }
        return instance;
    }

    private String accountId;
    private String sessionToken;

    private ArrayList<ReceiveListener> listeners;
    private HashMap<Integer, RequestTask> requests;

    public RequestDispatcher() {
        listeners = new ArrayList<ReceiveListener>();
        requests = new HashMap<Integer, RequestDispatcher.RequestTask>();
    }

    /**
     * One task per id is kept and reused, but each call sends the request again.
     */
    public void requestPackage(int packageId) {
        RequestTask task = requests.get(packageId);
        if (task == null) {
            task = new RequestTask(packageId);
            requests.put(packageId, task);
        }
        task.request();
    }

    /**
     * 请求回包的页面添加监听
     *
     * @param listener 回包监听
     */
    public void addListener(ReceiveListener listener) {
        // Duplicates are detected by reference, so the same listener is added only once.
        boolean isContains = false;
        for (ReceiveListener item : listeners) {
            if (item == listener) {
                isContains = true;
            }
        }
        if (!isContains) {
            listeners.add(listener);
        }
    }

    /**
     * 将回包通知每个监听
     *
     * @param response 回包数据
     */
    public void dispatchResponse(ResponseData response) {
        for (ReceiveListener item : listeners) {
            item.notifyReceiveSucc(response);
        }
    }

    /**
     * 移除监听
     *
     * @param listener 回包监听
     */
    public void removeListener(ReceiveListener listener) {
        for (ReceiveListener item : listeners) {
            if (item == listener) {
                // 遍历中删除后立即跳出，避免 ConcurrentModificationException
                listeners.remove(listener);
                break;
            }
        }
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setSessionToken(String string) {
        sessionToken = string;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    /**
     * Listeners stay registered; only the tasks, account id and session token are cleared.
     */
    public void reset() {
        sessionToken = null;
        accountId = null;
        requests.clear();
    }
}
