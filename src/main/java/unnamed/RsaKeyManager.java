/*
 * Keeps the RSA public key and its version in a process-wide singleton. The constructor loads a
 * cached JSON copy from CacheStorage. onVersionReceived fetches a fresh copy through
 * KeyRequestTask when the version differs, and a reply that parses is applied and written back to
 * the cache. getPublicKey strips PEM markers and whitespace before returning the key.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.middleware.MiddlewareProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class RsaKeyManager {

    private String pubKeyVersion;
    private String pubKey;

    private RsaKeyManager() {
        loadKeyFromFile();
    }


    /**
     * The holder class is initialized on the first getInstance call, so the instance and its cache
     * read are created once, lazily, under class-initialization locking.
     */
    private static class InstanceHolder {
        private static final RsaKeyManager instance = new RsaKeyManager();
    }

    public static RsaKeyManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 从文件中读取公钥
     */
    private void loadKeyFromFile() {
        // Starting from empty strings keeps the fields non-null even when the cache is missing or
        // unparsable.
        pubKeyVersion = "";
        pubKey = "";

        String keyJson = CacheStorage.readCacheString(
                "public_rsa_key_file.txt");
        parseKeyJson(keyJson);
    }

    /**
     * The fields change only when the JSON has a non-empty key, and a missing version becomes ""
     * through optString. Bad JSON is logged and returns false, keeping the old values.
     */
    private boolean parseKeyJson(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                String version = jsonObject.optString("AuthPubRSAVer");
                String key = jsonObject.optString("AuthPubRSAKey");
                if (TextUtils.isEmpty(key)) {
                    return false;
                }

                pubKeyVersion = version;
                pubKey = key;
                return true;
            } catch (JSONException e) {
                AppLog.logThrowable(e);
            }
        }

        return false;
    }


    /**
     * version received, need to check
     */

    public void onVersionReceived(String newVersion) {
        // A null or differing version triggers a fetch; an equal version does nothing.
        if (!TextUtils.equals(newVersion, pubKeyVersion)) {
            fetchKey();
        }
    }

    /**
     * request key from middleware
     */
    public void fetchKey() {
        new KeyRequestTask().request();
    }


    public String getPublicKey() {
        // Strips pubKey in place, so the field holds the cleaned form after the first call. The
        // footer is removed only when it is found past index 0. Removing newlines and spaces turns
        // a multi-line PEM body into one line.
        if (pubKey.startsWith(
                "-----BEGIN PUBLIC KEY-----")) {
            pubKey = pubKey.replace(
                    "-----BEGIN PUBLIC KEY-----", "");
        }

        if (pubKey.indexOf(
                "-----END PUBLIC KEY-----") > 0) {
            pubKey = pubKey.replace(
                    "-----END PUBLIC KEY-----", "");
        }

        if (!TextUtils.isEmpty(pubKey)) {
            pubKey = pubKey.replaceAll("\n", "");
            pubKey = pubKey.replaceAll(" ", "");
        }

        return pubKey;
    }

    public String getKeyVersion() {
        return pubKeyVersion;
    }


    public class KeyRequestTask implements DataReceiver {
		@Override
		public void receive(ResponseData data) {
			// Releases the instance id allocated in request before the reply is handled.
			ClientInstanceRegistry.releaseInstanceId(this);
			if (data instanceof BinaryMessage) {
				BinaryMessage binaryMessage = (BinaryMessage) data;
				// Only data type 5 is treated as key JSON; other replies are ignored.
				if (binaryMessage.getDataType() == 5) {
					String keyStr = new String(binaryMessage.getData());
					//parse key json
					boolean isSuc = parseKeyJson(keyStr);
					// Only a reply that parsed is cached, so bad data never replaces the stored
					// file.
					if (isSuc) {
						CacheStorage.writeCacheString("public_rsa_key_file.txt", keyStr);
					}
				}
			}

		}

		@Override
		public void request() {
			MiddlewareProxy.request(2026, 2026,
					ClientInstanceRegistry.tryAllocateInstanceId(this), "");
		}
	}
}
