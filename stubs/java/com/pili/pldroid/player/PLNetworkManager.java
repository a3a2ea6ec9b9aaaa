/*
 * Stand-in for the PLDroid player SDK (com.pili.pldroid.player, not served; its native decoder is not
 * available on this host): the player plays nothing and reports that to its error listener.
 */
package com.pili.pldroid.player;

import android.content.Context;

import java.net.UnknownHostException;

public class PLNetworkManager {
    private static final PLNetworkManager INSTANCE = new PLNetworkManager();

    public static PLNetworkManager getInstance() {
        return INSTANCE;
    }

    /** No DNS cache runs here. */
    public void startDnsCacheService(Context context, String[] domains) throws UnknownHostException {
    }

    public void stopDnsCacheService(Context context) {
    }
}
