/*
 * Holds one RSA public key and its key id for encrypting strings, created lazily through a
 * holder-class singleton. The constructor reads the cached key JSON and uses a recent entry
 * directly. A missing or expired entry triggers fetchKey, which downloads the key on a thread-pool
 * thread, stores it in the fields and rewrites the cache. encrypt reads the key through
 * getPublicKey, which strips PEM markers and whitespace, and starts a new fetch when the key is
 * still empty.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.util.HexinUtils;
import com.evtanix.util.rsa.RsaPubKeyBean;

import org.jetbrains.annotations.NotNull;

public class RsaKeyManager2 {
    
    private String publicKey;
    private String keyId;
    
    private RsaKeyManager2() {
        loadKey();
    }
    
    public static RsaKeyManager2 getInstance() {
        return Holder.INSTANCE;
    }
    
    static class Holder {
        /**
         * The holder class is initialised on the first getInstance call, so the key is loaded once
         * and only when first needed.
         */
        private static final RsaKeyManager2 INSTANCE = new RsaKeyManager2();
    }
    
    private void loadKey() {
        // The fields start empty so getPublicKey never sees null while a fetch is still pending.
        this.keyId = "";
        this.publicKey = "";
        
        String jsonString = CacheStorage.readCacheString("rsa_pub_key_file.txt");
        if (jsonString != null && !jsonString.isEmpty()) {
            RsaPubKeyBean.DataBean dataBean = GsonUtil.fromJson(jsonString, RsaPubKeyBean.DataBean.class);
            if (dataBean != null) {
                applyKey(dataBean);
            } else {
                // Unparseable cache content is cleared, but no fetch starts here. encrypt starts
                // one later when it finds the key empty.
                CacheStorage.writeCacheString("rsa_pub_key_file.txt", "");
            }
            
        } else {
            fetchKey();
        }
    }
    
    private void applyKey(@NotNull RsaPubKeyBean.DataBean dataBean) {
        long timeInMillis = dataBean.time;
        Long expireTime = dataBean.time;
        // A 10-digit time is taken as seconds and scaled to milliseconds; a 13-digit value is
        // already in milliseconds.
        if (expireTime.toString().length() == 10) {
            timeInMillis = expireTime * 1000;
        }
        
        // A cached key is used for less than 24 hours (86,400,000 ms) after its timestamp. An
        // older key starts an asynchronous fetch, and the fields stay empty until that fetch
        // finishes.
        boolean expired = System.currentTimeMillis() - timeInMillis >= 24 * 60 * 60 * 1000;
        if (expired) {
            fetchKey();
        } else {
            this.publicKey = dataBean.publicKey;
            this.keyId = dataBean.keyId;
        }
    }
    
    public String getPublicKey() {
        // Normalisation writes back to the field, so later calls find the markers and whitespace
        // already removed.
        if (publicKey.startsWith("-----BEGIN PUBLIC KEY-----")) {
            publicKey = publicKey.replace("-----BEGIN PUBLIC KEY-----", "");
        }
        
        if (publicKey.indexOf("-----END PUBLIC KEY-----") > 0) {
            publicKey = publicKey.replace("-----END PUBLIC KEY-----", "");
        }
        
        if (!TextUtils.isEmpty(publicKey)) {
            publicKey = publicKey.replaceAll("\n", "");
            publicKey = publicKey.replaceAll(" ", "");
        }
        
        return publicKey;
    }
    
    public String getKeyId() {
        return keyId;
    }
    
    private void fetchKey() {
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String url = ResourceUrlManager.getStringByIdStatic(R.string.rsa_pub_key);
                String jsonString = HexinUtils.requestJsonString(url);
                RsaPubKeyBean bean = GsonUtil.fromJson(jsonString, RsaPubKeyBean.class);
                // Only a response with code 0 updates the fields and the cache. Any other response
                // leaves the previous values.
                if (bean != null && bean.getCode() == 0) {
                    keyId = bean.getData().getKeyId();
                    publicKey = bean.getData().getPublicKey();
                    
                    CacheStorage.writeCacheString("rsa_pub_key_file.txt", GsonUtil.toJson(bean.getData()));
                }
            }
        });
    }
    
    /**
     * 对明文字符串进行加密，使用 RSA 加密算法
     *
     * @param str             需要被加密的字符串明文
     * @param isNeedReturnNil 是否需要在遇到异常时返回空字符
     * @return 加密后的密文串，Base64 编码
     */
    public String encrypt(String str, boolean isNeedReturnNil) {
        if (TextUtils.isEmpty(str)) return "";

        try {
            RsaCipher cipher = new RsaCipher();
            String pubKey = getPublicKey();
            if (TextUtils.isEmpty(pubKey)) {
                // 公钥为空时重新请求公钥
                fetchKey();
                // With no key yet, the caller gets an empty string or the unchanged plaintext,
                // depending on isNeedReturnNil. The fetched key only serves later calls.
                return isNeedReturnNil ? "" : str;
            }
            cipher.setKey(pubKey);

            // The bytes are the GBK encoding of the input; the round trip through a String leaves
            // GBK-representable text unchanged.
            byte[] bytes = new String(str.getBytes("GBK"), "GBK").getBytes("GBK");

            byte[] encrypt = cipher.encrypt(cipher.getKey(), bytes);
            return Base643.encode(encrypt);
        } catch (Exception e) {
            AppLog.logThrowable(e);
        }
        return isNeedReturnNil ? "" : str;
    }
    
    
}
