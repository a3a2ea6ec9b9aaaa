package com.evtanix.bull.outinterface;

/**
 * Told, for each bundle loaded at app start, whether it loaded (reason 2: the loader refused it,
 * 3: loading failed with an exception).
 */
public interface OnBundleLoaderListener {
    void onBundleLoaderError(String bundleName, int reason);

    void onBundleLoaderSucc(String bundleName);
}
