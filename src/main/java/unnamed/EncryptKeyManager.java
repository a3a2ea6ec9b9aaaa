/*
 * Lazily created singleton that asks the server for a key through MiddlewareProxy, with ids 12451
 * and 3851, and keeps it in memory; getKey returns "" until a response arrives. The listener
 * registered with ClientInstanceRegistry accepts only a BinaryMessage of type 5 whose JSON payload
 * has a non-empty "key", and then notifies WTModuleManager on ThreadPool.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.middleware.MiddlewareProxy;

public class EncryptKeyManager {
    private String key = ""; //服务端下发的key

    public static EncryptKeyManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void requestKey() {
        MiddlewareProxy.request(12451,
                3851,
                ClientInstanceRegistry.tryAllocateInstanceId(callbackListener), "", true, true);
    }

    public String getKey() {
        return key;
    }

    private EncryptKeyManager() {
    }

    /**
     * The holder class is initialized on the first getInstance call, so one instance is built
     * lazily.
     */
    static class SingletonHolder {
        private static final EncryptKeyManager INSTANCE = new EncryptKeyManager();
    }

    private DataReceiver callbackListener = new DataReceiver() {
        @Override
        public void request() {

        }

        @Override
        public void receive(ResponseData responseData) {
            // The instance id is freed first, so it is released even when the response is ignored.
            ClientInstanceRegistry.releaseInstanceId(callbackListener);
            if (responseData instanceof BinaryMessage) {
                BinaryMessage binaryMsg = (BinaryMessage) responseData;
                if (binaryMsg.getMessageType() == 5) {
                    String data = new String(binaryMsg.getPayload());
                    SafeJsonObject json = SafeJsonObject.factory.parse(data);
                    String mkey = json.optString("key");
                    if (!TextUtils.isEmpty(mkey)) {
                        key = mkey;
                        ThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                WTModuleManager.getInstance().notifyInitWTModule();
                            }
                        });
                    }
                }
            }
        }
    };
}
