package com.evtanix.android.component.ad;

import unnamed.ClientHtmlJump;
import unnamed.MessageInfo;

/**
 * Channel ads: a page that a channel ad opened hands back, through the jumpAfterLogin bridge call,
 * the message model of the page to go to once the user is logged in.
 */
public class ChannelAd {

    private static final ChannelAd INSTANCE = new ChannelAd();

    public static ChannelAd getInstance() {
        return INSTANCE;
    }

    /** Opens the page that the message model names (ClientHtmlJump.jumpByModel: cid, webid, url). */
    public void handleReward(MessageInfo info) {
        ClientHtmlJump.jumpByModel(info);
    }
}
