package com.evtanix.android.component.ad;

/**
 * One operation ad as HxAdManager parses it from the ad list (home page cards and banners, the
 * service page, the trade login page). The popup ad (HxAdManager.TanChuangAdModel) is the same
 * record with its own id, times and frequency.
 */
public class AdsItemEntity {
    /** The ad's key in the list's "ad" object. */
    public String adId;
    public String imageUrl;
    public String jumpUrl;
    /** Whether the jump URL opens in the app's own web view. */
    public boolean isOpenInnerWebView;
    /** Display order; the lower position is shown first. */
    public int position;
}
