/*
 * Holds one process-wide SecurityModule, which is built only after initialize loads the native
 * library hxsecurity through LibraryLoader. Until onLoaded runs, decodeBase64 and encodeBase64
 * return null and computeCrc returns -1. A load error turns ProtocolSwitch off instead. The holder
 * class creates the single instance on the first getInstance call.
 */
package unnamed;

import android.content.Context;

import com.evtanix.android.security.SecurityModule;

public class SecurityModuleManager {

    private volatile boolean initialized;
    private SecurityModule securityModule;

    static class InstanceHolder {
        private static final SecurityModuleManager instance = new SecurityModuleManager();

        InstanceHolder() {
        }
    }

    private SecurityModuleManager() {
        this.initialized = false;
    }

    public static SecurityModuleManager getInstance() {
        return InstanceHolder.instance;
    }

    public byte[] decodeBase64(byte[] data) {
        if (this.securityModule != null) {
            return this.securityModule.base64Decode(data);
        }
        return null;
    }

    public byte[] encodeBase64(byte[] data) {
        if (this.securityModule != null) {
            return this.securityModule.base64Encode(data);
        }
        return null;
    }

    public int computeCrc(byte[] data) {
        if (this.securityModule != null) {
            return this.securityModule.crc(data);
        }
        return -1;
    }

    public void initialize(Context context) {
        // A null context loads nothing, so the delegates keep returning their fallback values.
        if (context != null) {
            LibraryLoader.load(context, "hxsecurity", new LibraryLoader.LoadListener() {
                @Override
                public void onLoaded() {
                    securityModule = new SecurityModule();
                    initialized = true;
                }

                @Override
                public void onError(Throwable error) {
                    initialized = false;
                    ProtocolSwitch.setEnabled(false);
                }
            });
        }
    }
}
