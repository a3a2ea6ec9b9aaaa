/*
 * Stand-in for the LZQH account-opening SDK's certificate store (not served; a native signing
 * library): certificates are kept by serial number, but nothing is encrypted or signed here.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CertManager {
    private final Map<String, String> certs = new HashMap<String, String>();

    public CertManager(Context context) {
    }

    public void saveCert(String sn, String cert) {
        certs.put(sn, cert);
    }

    /** The stored certificate of the serial number, or "" when there is none. */
    public String checkSn(String sn) {
        String cert = certs.get(sn);
        return cert == null ? "" : cert;
    }

    /** No signing key: an empty signature. */
    public String signText(String sn, String text) {
        return "";
    }

    /** No encryption key: an empty result. */
    public String encryptPassword(String password) {
        return "";
    }
}
