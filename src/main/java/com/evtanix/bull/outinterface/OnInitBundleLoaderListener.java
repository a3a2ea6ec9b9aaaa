package com.evtanix.bull.outinterface;

/**
 * Told when the start's bundle load is over, or why it could not run (no config).
 */
public interface OnInitBundleLoaderListener {
    void onBundlesLoaderFinish();

    void onBundleLoaderError(String message);
}
