/*
 * Shows ad items as a horizontally paged row of image cards. onFinishInflate binds the ViewPager
 * to the inherited adapter and registers this view as its page-change listener. buildDisplay
 * fetches each item's bitmap through FirstpageBitmapManager and scales it to getMyWidth. It hands
 * the image views to the adapter only when every item has a bitmap. currentIndex is the shared
 * state here: it is saved when the app goes to the background, restored by scrollToCurrentItem,
 * and read by rebuildDisplayIfNeeded to set the padding after each page selection. Subclasses
 * override the page margin, card width, click-report key and padding.
 */
package com.evtanix.android.component.firstpage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.evtanix.android.component.ad.AdsItemEntity;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.HxURLIntent;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;

import unnamed.AppLog;
import unnamed.BehaviorTracker;
import unnamed.ToastUtils;

public class CardScrollViewPager extends BaseOperationFirstPageNode {


    protected ViewPager viewPager;

    public CardScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewPager = (ViewPager) findViewById(R.id.vpCardItem);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive, so nearby cards are not
        // rebuilt while swiping.
        viewPager.setOffscreenPageLimit(3);
        // Margin and padding both touch viewPager, so they must run after findViewById and
        // setAdapter above.
        applyPageMargin(type);
        rebuildDisplayIfNeeded();
    }

    @Override
    public void onBackground() {
        super.onBackground();
        if (viewPager != null) {
            // The pager position is converted with getRealPosition before it is stored, so
            // scrollToCurrentItem can restore it later.
            currentIndex = getRealPosition(viewPager.getCurrentItem());
        }
    }

    protected void applyPageMargin(int type) {
        viewPager.setPageMargin(HexinApplication.getDimensionPixelOffset(R.dimen.dimen_5dp));
    }

    @Override
    ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    protected int getMyWidth() {
        // The 45dp subtracted here equals the padding in rebuildDisplayIfNeeded: 10+35 for the end
        // cards and 22.5+22.5 for middle cards.
        return getResources().getDisplayMetrics().widthPixels -
                HexinApplication.getHxApplication().getResources().getDimensionPixelOffset(R.dimen.dimen_45dp);
    }

    @Override
    public void buildDisplay() {

        AppLog.logInfo("CardScrollViewPager", "buildDisplay mItems.size= " + (items == null ? "null" : items.size()));

        if (items == null || items.size() == 0) {
            return;
        }

        ArrayList<ImageView> views = new ArrayList<ImageView>();

        for (int i = 0; i < items.size(); i++) {
            AdsItemEntity item = items.get(i);

            // This view is passed as the listener, so a bitmap that is not ready yet can be
            // delivered later; a null return means it is not available now.
            Bitmap bitmap = FirstpageBitmapManager.getInstance().get(getContext(), item.imageUrl, this, true);
            if (bitmap == null) {
                continue;
            }

            ImageView image = new ImageView(getContext());

            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setImageBitmap(scaleBitmap(getMyWidth(), bitmap));
            image.setTag(item);
            image.setOnClickListener(this);

            views.add(image);
        }

        // A partial carousel is never shown. For example, 3 items with only 2 bitmaps fall back to
        // createDefaultView.
        if (views.size() == 0 || items.size() != views.size()) {
            createDefaultView();
            return;
        }

        if (items.size() != views.size() || adapter == null || viewPager == null) {
            return;
        }

        // The height is adjusted before the view is made visible. The views are set on the adapter
        // before scrolling, so the page at currentIndex already exists when setCurrentItem runs.
        adjustViewPagerHeight();

        setVisibility(View.VISIBLE);

        adapter.setViews(views);

        scrollToCurrentItem();

        notifyTitleBarShow(false);
    }

    private void scrollToCurrentItem() {
        if (viewPager == null) {
            return;
        }
        // Passing false jumps straight to the page without a smooth-scroll animation.
        viewPager.setCurrentItem(currentIndex, false);
    }

    /**
     * 云营位上面的title,是否显示
     *
     * @param show
     */
    @Override
    public void notifyTitleBarShow(boolean show) {
        if (adsYunYingListener != null) {
            adsYunYingListener.onAdsYunYingShow(show);
        }
    }

    protected void reportItemExposure(AdsItemEntity item, int index) {
        BehaviorTracker.report(String.format("shouye_yunyingwei.kapian.%s.yyw%s", index, item.adId), null, false, "11");
    }

    @Override
    public void onClick(View v) {

        // Only the image views built in buildDisplay carry an AdsItemEntity tag; clicks from other
        // views are ignored.
        if (!(v.getTag() instanceof AdsItemEntity)) {
            return;
        }

        AdsItemEntity item = (AdsItemEntity) v.getTag();
        if (!TextUtils.isEmpty(item.jumpUrl)) {

            // The reported index is the item's position in items, found by indexOf.
            reportItemExposure(item, items.indexOf(item));

            if (item.isOpenInnerWebView) {//网内直接跳转跳转
                HxURLIntent intent = new HxURLIntent();
                // The cast requires the hosting context to be an Activity.
                intent.urlLoadingInAds(null, item.jumpUrl, null, (Activity) getContext(), null, true, " ");
            } else {//跳转系统的浏览器
                HexinUtils.openWithExternalWebView(item.jumpUrl);
            }

        } else {
            // An item without a jumpUrl shows an error toast and reports nothing.
            ToastUtils.show(HexinApplication.getResString(R.string.error));
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // The padding is recomputed after the superclass has handled the selection.
        rebuildDisplayIfNeeded();
    }

    protected void rebuildDisplayIfNeeded() {

        if (adapter == null || adapter.getCount() == 0) {
            return;
        }

        // The first and last cards get 10dp on their outer edge and 35dp on the inner edge; middle
        // cards are centred with equal insets.
        if (currentIndex == 0) {
            // 首项
            viewPager.setPadding(HexinApplication.getDimensionPixelOffset(R.dimen.dimen_10dp), 0,
                    HexinApplication.getDimensionPixelOffset(R.dimen.dimen_35dp), 0);

        } else if (currentIndex == adapter.getCount() - 1) {
            // 末项
            viewPager.setPadding(HexinApplication.getDimensionPixelOffset(R.dimen.dimen_35dp), 0,
                    HexinApplication.getDimensionPixelOffset(R.dimen.dimen_10dp), 0);

        } else {
            // 中间
            viewPager.setPadding(HexinApplication.getDimensionPixelOffset(R.dimen.dimen_22_5dp), 0,
                    HexinApplication.getDimensionPixelOffset(R.dimen.dimen_22_5dp), 0);
        }
    }
}
