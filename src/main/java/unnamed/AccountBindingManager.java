/*
 * Process-wide singleton that starts fingerprint binding clients and relays their outcome to a
 * BindingListener. createHolder starts binding at once and returns the client, which the caller
 * later passes to releaseHolder. notifySuccess and notifyFailure each call the specific callback
 * first and then handleReceiveData with the same arguments.
 */
package unnamed;

/**
 * 账户绑定管理器
 */
public class AccountBindingManager {

    public interface BindingListener {
        /**
         * 绑定成功
         *
         * @param register
         */
        void onWeituoBindingSuccess(AccountBindingInfo register);

        /**
         * 绑定失败
         *
         * @param data
         * @param register
         */
        void onWeituoBindingFaild(ResponseData data, AccountBindingInfo register);

        /**
         * 业务分析返回数据刷新
         * 账户列表更新和界面展示
         */
        void handleReceiveData(ResponseData data, AccountBindingInfo register);

    }

    /**
     * 单例
     */
    private static AccountBindingManager instance;

    private AccountBindingManager() {
    }

    /**
     * Created lazily under the class lock, so concurrent first calls still get a single instance.
     */
    public static synchronized AccountBindingManager getInstance() {
        if (instance == null) {
            instance = new AccountBindingManager();
        }
        return instance;
    }

    public void releaseHolder(FingerprintLoginClient holder) {
        if (holder != null) {
            holder.release();
        }
    }

    /**
     * Binding has already started when the client is returned; keep the reference so it can be
     * released.
     */
    public FingerprintLoginClient createHolder(final BindingListener binderListener, AccountBindingInfo binding_info) {
        FingerprintLoginClient client = new FingerprintLoginClient();
        client.startFingerprintBinding(binding_info, binderListener);
        return client;
    }


    /**
     * Synchronized on the singleton, so success and failure notifications do not interleave; a
     * null listener drops the event.
     */
    public synchronized void notifySuccess(ResponseData data, AccountBindingInfo info, BindingListener listener) {
        if (listener != null) {
            listener.onWeituoBindingSuccess(info);
            listener.handleReceiveData(data, info);
        }
    }

    public synchronized void notifyFailure(ResponseData data, AccountBindingInfo info, BindingListener listener) {
        if (listener != null) {
            listener.onWeituoBindingFaild(data, info);
            listener.handleReceiveData(data, info);
        }
    }
}
