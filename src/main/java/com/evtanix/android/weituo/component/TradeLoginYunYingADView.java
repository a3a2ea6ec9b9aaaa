/*
 * Shows one ad image on the trade login page. The view registers for ad-list updates when it comes
 * to the foreground and unregisters when removed. On each list it parses the JSON, sorts by
 * ascending position, keeps the first entry, loads its image, and posts the display step to the
 * handler. There the bitmap is scaled to the view's content width, and the view is hidden if there
 * is no usable bitmap. A click reports statistics and opens the entry's jump URL in an in-app or
 * external web view.
 */
package com.evtanix.android.weituo.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evtanix.android.component.ad.AdsItemEntity;
import com.evtanix.android.component.ad.HxAdManager;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.HxURLIntent;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.ActionArgs;
import unnamed.CbasJumpPageModel;
import unnamed.ClientHtmlJump;
import unnamed.ComponentLifecycle;
import unnamed.HttpStatManager;
import unnamed.LgtUtils;
import unnamed.SeenItemSet;
import unnamed.BehaviorTracker;
import unnamed.ToastUtils;

public class TradeLoginYunYingADView extends LinearLayout implements View.OnClickListener, ComponentLifecycle,
        HxAdManager.OnAdsListReceiverListener {
    private ImageView adImageView;
    /**
     * The entry currently shown; clicks and handler messages read it, and each received list
     * replaces it.
     */
    private AdsItemEntity adItem;
    public static final int WHAT_SHOW_AD_IMG = 1000;
    /**
     * Created without an explicit Looper, so it runs on the thread that builds the view.
     * loadBitmap receives this handler and WHAT_SHOW_AD_IMG; such a message loads the current
     * item's image again and shows it.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SHOW_AD_IMG:
                    if (adItem != null && adItem.imageUrl.trim().length() > 0) {
                        Bitmap imgBitmap = LgtUtils.loadBitmap(handler, WHAT_SHOW_AD_IMG, adItem.imageUrl,
                                adItem.imageUrl, false);
                        showAdBitmap(imgBitmap);
                    }
                    return false;
                default:
                    break;
            }
            return false;
        }
    });

    public TradeLoginYunYingADView(Context context) {
        super(context);
    }

    public TradeLoginYunYingADView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        adImageView = (ImageView) findViewById(R.id.yungying_ad_img);
        adImageView.setOnClickListener(this);
    }

    private void showAdBitmap(Bitmap bitmap) {
        // A null or recycled bitmap hides the whole view instead of leaving an empty image.
        if (adImageView != null && bitmap != null && !bitmap.isRecycled()) {
            int myWidth = getMyWidth();
            bitmap = scaleBitmapToWidth(myWidth, bitmap);
            adImageView.setImageBitmap(bitmap);
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    private int getMyWidth() {
        // Screen width minus horizontal padding; e.g. a 1080 px screen with 16 px padding on each
        // side gives 1048.
        return getResources().getDisplayMetrics().widthPixels - getPaddingLeft() - getPaddingRight();
    }

    /**
     * Scales both axes by the same factor to keep the aspect ratio; e.g. 524x200 to width 1048
     * uses factor 2.0 and gives 1048x400. A bitmap already at the target width is returned
     * unchanged.
     */
    private Bitmap scaleBitmapToWidth(int toWidth, Bitmap bitmap) {
        if (toWidth != bitmap.getWidth()) {
            float scalew = (float) toWidth / bitmap.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(scalew, scalew);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        return bitmap;
    }

    @Override
    public void onForeground() {
        // Paired with onRemove; lists arrive only while registered.
        HxAdManager.getInstance(HexinApplication.getHxApplication()).addOnAdsListReceiverListener(this);
    }

    @Override
    public void onRemove() {
        HxAdManager.getInstance(HexinApplication.getHxApplication()).removeOnAdsListReceiverListener(this);
    }

    /**
     * These lifecycle hooks do nothing, and OnNotifyProcess always returns 0.
     */
    public void unlock() {
    }

    public void lock() {
    }

    public void onBackground() {
    }

    public void onActivity() {
    }

    public void onPageFinishInflate() {
    }

    public void parseRuntimeParam(ActionArgs arg0) {
    }

    public int OnNotifyProcess(String str) {
        return 0;
    }
    
    @Override
    public void onAdsListReceive(String adJsonData) {
        List<AdsItemEntity> list = HxAdManager.parseYunyingAdListData(adJsonData, 2);
        // Sorts in ascending position order. Collections.sort is stable, so entries with equal
        // positions keep their parsed order; a null list is skipped here and handled below.
        sortAdsByPosition(list, new Comparator<AdsItemEntity>() {
            @Override
            public int compare(AdsItemEntity o1, AdsItemEntity o2) {
                if (o1.position < o2.position) {
                    return -1;
                } else if (o1.position == o2.position) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        if (list != null && list.size() > 0) {
            adItem = list.get(0);
            if (adItem != null && !TextUtils.isEmpty(adItem.imageUrl)) {
                // Loaded on the calling thread; only the display is posted to the handler, and a
                // null result hides the view.
                final Bitmap bitmap = LgtUtils.loadBitmap(handler, WHAT_SHOW_AD_IMG, adItem.imageUrl, adItem.imageUrl, false);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAdBitmap(bitmap);
                    }
                });
            }
        } else {
            // An empty or null list hides the view.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setVisibility(GONE);
                }
            });
        }
    }
    
    private void sortAdsByPosition(List<AdsItemEntity> adsList, Comparator<AdsItemEntity> comparator) {
        if (adsList != null && comparator != null) {
            Collections.sort(adsList, comparator);
        }
    }

    @Override
    public void onClick(View v) {
        // Does nothing until an ad has been received. An entry without a jump URL only shows an
        // error toast and reports nothing.
        if (adItem != null) {
            if (!TextUtils.isEmpty(adItem.jumpUrl)) {
                reportAdClick(adItem);
                // Action 2 goes to sendClickStat with exposure choice 1.
                reportAdEvent(2, 1, false);
                if (adItem.isOpenInnerWebView) {
                    new HxURLIntent().urlLoadingInAds(null, adItem.jumpUrl, null, (Activity) getContext(), null,
                            true, " ");
                } else {
                    HexinUtils.openWithExternalWebView(adItem.jumpUrl);
                }
            } else {
                ToastUtils.showToast("广告出错!", Toast.LENGTH_SHORT);
            }
        }
    }
    
    
    /**
     * Action 5 becomes 1 when the seen set is empty. With needTime true, the call returns without
     * reporting when addIfAbsent returns true. Action 2 is sent as a click stat and any other
     * action as a plain stat. E.g. the click path passes (2, 1, false): no remap, no early return,
     * so sendClickStat("tradelogin", adId, 1).
     */
    private void reportAdEvent(int action, int exposureChoice, boolean needTime) {
        if (adItem == null) {
            return;
        }
        SeenItemSet seenItemSet = new SeenItemSet();
        if (seenItemSet.isEmpty() && action == 5) {
            action = 1;
        }
        if (needTime && seenItemSet.addIfAbsent(adItem.adId)) {
            return;
        }
        if (action == 2) {
            HttpStatManager.sendClickStat("tradelogin", adItem.adId, exposureChoice);
        } else {
            HttpStatManager.sendStat(action, "tradelogin", adItem.adId);
        }
    }
    
    /**
     * 上报cbas点击统计
     */
    private void reportAdClick(AdsItemEntity adItem) {
        // Takes the web id from the jump URL, or "2804" when none is found.
        String webId = ClientHtmlJump.getWebIdOrDefault(adItem.jumpUrl, String.valueOf(2804));
        CbasJumpPageModel cbasJumpPageModel = new CbasJumpPageModel(webId, null, "adver_" + adItem.adId);
        // The record id is the ad id appended to a fixed prefix; e.g. ad id 17 gives
        // "jiaoyi_jydenglu_yunying.ad17".
        BehaviorTracker.logRecordWithId(String.format("jiaoyi_jydenglu_yunying.ad%s", adItem.adId), cbasJumpPageModel, false, "0");
    }
}
