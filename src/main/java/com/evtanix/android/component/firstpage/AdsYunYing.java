/*
 * Auto-scrolling banner of ad images built on the shared operation-node logic. Ads arrive from the
 * ad manager and are turned into image pages in buildDisplay. They are shown in a cycling pager,
 * with a custom page indicator drawn over the children. The pager reports 100 pages so the user
 * can swipe either way, and initCurrentItem starts it near the middle. Background and foreground
 * calls pause and resume scrolling, remember the current ad and reset the set of ads already
 * reported. Page changes, clicks and returns to the foreground feed reportAdEvent, which sends
 * statistics keyed by the node type, and a listener is told whether the banner is shown.
 */
package com.evtanix.android.component.firstpage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.evtanix.android.component.ad.AdsItemEntity;
import com.evtanix.android.component.ad.HxAdManager;
import com.evtanix.android.futures.R;
import com.evtanix.android.view.AutoScrollViewPager;
import com.evtanix.android.view.PageIndex;
import com.evtanix.middleware.HxURLIntent;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.BehaviorTracker;
import unnamed.CbasJumpPageModel;
import unnamed.ClientHtmlJump;
import unnamed.HttpStatManager;
import unnamed.SeenItemSet;
import unnamed.ToastUtils;

/**
 * 描述：AdsYunYing
 */
public class AdsYunYing extends BaseOperationFirstPageNode
{
    /**
     * 间隔3秒控制自动滚动
     */
    private static final int INTERVAL_IN_MILLIS = 3000;

    /**
     * 带索引的自动滚动广告条
     */
    private AutoScrollViewPager viewPager = null;
    /**
     * 自画的索引条
     */
    private PageIndex pageIndex = null;
    /**
     * 当前节点是否处于后台
     */
    private boolean paused = true;
    /**
     * 用户最后一次触摸的时间
     */
    private long lastTouchTime = 0;
    /**
     * 广告栏是否处于首页第一位
     */
    private boolean firstPosition = false;
    /**
     * 本次展示中已记录的广告
     */
    private SeenItemSet seenSet;

    /**
     * AdsYunYing对展现状态的监听
     */
    public interface AdsYunYingListener
    {
        /**
         * 通知广告栏是否展示
         *
         * @param showed 标识是否展示
         */
        void onAdsYunYingShow(boolean showed);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs   属性集
     */
    public AdsYunYing(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * 初始化：获取viewpager，设置索引和指标，注册监听器，创建指标，刷新首页标题栏的显示
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Created before the pager is wired up because onPageSelected and onForeground read it.
        seenSet = new SeenItemSet();

        viewPager = (AutoScrollViewPager) findViewById(R.id.viewpager);
        pageIndex = new PageIndex(getContext());
        // Indicator geometry is fixed here; its colors are applied later in onForeground from
        // theme resources.
        pageIndex.setPosition(1);
        pageIndex.setType(1);
        pageIndex.setHeight(getResources().getDimension(R.dimen.dimen_2dp));
        pageIndex.setWidth(getResources().getDimension(R.dimen.dimen_12dp));
        pageIndex.setSpace(getResources().getDimension(R.dimen.dimen_2dp));
        adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setInterval(INTERVAL_IN_MILLIS);
        viewPager.setSlideBorderMode(1);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCycle(true);
        HxAdManager.getInstance(HexinApplication.getHxApplication()).addOnAdsListReceiverListener(this);
        createDefaultView();
        // The base divider lines are turned off, so this node draws only the page indicator.
        setOffsetTopAndBottom(INVALIDATE_OFFSET);
    }

    @Override
    public void onPageSelected(int position)
    {
        // The base call converts the pager position into currentIndex before the indicator uses
        // it.
        super.onPageSelected(position);
        pageIndex.setCurrentIndex(currentIndex);
        invalidate();
        // lastTouchTime is set on ACTION_UP in dispatchTouchEvent, so a page change within 3000 ms
        // of a release counts as manual; resetting it to 0 makes only the first change after a
        // touch count that way.
        if (System.currentTimeMillis() - lastTouchTime < INTERVAL_IN_MILLIS)
        {// 在3秒以内就滑动一次，是手动滑动
            lastTouchTime = 0;
            reportAdEvent(4, -1, false);
        }
        else
        {// 否则视为自动滚动的展示
            // Auto-scroll pages pass mind=true, so reportAdEvent filters them through seenSet.
            reportAdEvent(5, -1, true);
        }
    }

    /**
     * 默认创建的控件是GONE，并隐藏标题栏中的点击回到置顶
     */
    @Override
    public void createDefaultView()
    {
        setVisibility(GONE);
        notifyTitleBarShow(false);
    }

    /**
     * 通知标题栏广告栏是否显示
     *
     * @param isVisibility 是否显示
     */
    @Override
    protected void notifyTitleBarShow(boolean isVisibility)
    {
        // Only a node of type 0 informs the listener; other types never notify it.
        if (getType() == 0 && adsYunYingListener != null)
        {
            adsYunYingListener.onAdsYunYingShow(isVisibility);
        }
    }

    /**
     * 在子控件之后绘制索引条
     *
     * @param canvas 画布
     */
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        canvas.save();
        drawPageIndex(canvas);
        canvas.restore();
    }

    @Override
    ViewPager getViewPager()
    {
        return viewPager;
    }

    /**
     * 绘制索引条
     *
     * @param canvas 画布
     */
    private void drawPageIndex(Canvas canvas)
    {
        if (pageIndex == null)
        {
            pageIndex = new PageIndex(getContext());
        }
        // Translating by the scroll offset keeps the indicator in the visible area, 10dp above the
        // bottom edge; the save and restore in dispatchDraw keep this shift from reaching other
        // drawing.
        canvas.translate(getScrollX(), getHeight()
                - getResources().getDimensionPixelSize(R.dimen.dimen_10dp));
        pageIndex.draw(canvas);
    }

    /**
     * 渲染界面
     */
    @Override
    public void buildDisplay()
    {
        AppLog.logInfo("AdsYunYing", "buildDisplay mItems.size= " + (items != null ? items.size() : null));
        if (items == null || items.size() == 0)
        {
            return;
        }
        List<ImageView> views = new ArrayList<ImageView>();
        boolean vaild = true;
        // 把广告Entity转换为View
        for (int i = 0; i < items.size(); i++)
        {
            AdsItemEntity entity = items.get(i);
            // This node is passed as the download listener; an ad whose bitmap is not ready is
            // skipped here, and onBitmapDownloadComplete calls buildDisplay again later.
            Bitmap bitmap = FirstpageBitmapManager.getInstance().get(getContext(), entity.imageUrl, this, true);
            AppLog.logInfo("AdsYunYing", "bitmap: " + (bitmap != null ? bitmap : "null "));
            if (bitmap == null)
            {
                continue;
            }
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setImageBitmap(scaleBitmap(getMyWidth(), bitmap));
            view.setTag(entity);
            view.setOnClickListener(this);
            views.add(view);
        }
        // A count of 0 hides the indicator when fewer than two images are ready.
        pageIndex.setCount(views.size() >= 2 ? views.size() : 0);
        // 展示的长度必须与列表一致
        if (views.size() == 0 || (items.size() != views.size()))
        {
            // If any ad lacks its bitmap, the whole banner stays hidden rather than showing a
            // partial list.
            vaild = false;
        }
        else
        {
            vaild = true;
        }
        if (!vaild)
        {
            createDefaultView();
            return;
        }
        if (items.size() != views.size())
        {// 数量不一致时不处理
            return;
        }
        if (adapter == null || viewPager == null)
        {// 控件未初始化时不处理
            return;
        }
        adjustViewPagerHeight();// 显示前调整高度
        // Auto-scroll is stopped before the adapter swaps views, and startAutoScroll restarts it
        // once the start page is set.
        viewPager.stopAutoScroll();// 切换数据源时停止自动滚动
        setVisibility(VISIBLE);
        adapter.setViews(views);
        initCurrentItem();
        startAutoScroll();
        // The listener learns the banner is shown only when it was marked as first on the page.
        notifyTitleBarShow(firstPosition);
    }

    /**
     * 针对刚添加View设置循环的起始页
     */
    private void initCurrentItem()
    {
        if (viewPager == null)
        {
            return;
        }
        if (adapter != null && adapter.getViewSize() == 1)
        {// 只有1个广告时停在第一页
            viewPager.setCurrentItem(0, false);
        }
        else if (adapter != null && viewPager.getCurrentItem() == 0)
        {// 从循环区间中部按当前索引对齐的位置开始
            // Starts at the largest multiple of the ad count not above 50, plus the saved index,
            // so both swipe directions have room; with 3 ads and currentIndex 1 this is 48+1=49,
            // and 49 % 3 maps back to ad 1.
            int totalCount = 50 - 50 % adapter.getViewSize();
            totalCount += currentIndex;
            viewPager.setCurrentItem(totalCount, false);
        }
    }

    /**
     * 画图
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

    }

    /**
     * 切换到后台暂停播放
     */
    @Override
    public void onBackground()
    {
        super.onBackground();
        paused = true;
        if (viewPager != null)
        {
            viewPager.stopAutoScroll();
            // The real index is saved so initCurrentItem and the foreground report resume on the
            // same ad.
            currentIndex = getRealPosition(viewPager.getCurrentItem());
        }
    }

    /**
     * 切换到前台激活广告栏
     */
    @Override
    public void onForeground()
    {
        super.onForeground();
        pageIndex.setCurrentColor(getResources().getColor(R.color.theme_fg_ffffff_27272c));
        pageIndex.setDefaultColor(getResources().getColor(R.color.theme_transparent_half));
        paused = false;
        // Clearing seenSet restarts the per-ad report filter for this foreground period.
        seenSet.clear();
        if (viewPager != null && adapter != null)
        {
            // Bitmaps may have been released by the delayed clear task from the base onBackground,
            // so they are reloaded before the adapter refreshes.
            refreshImages();
            if (items != null && currentIndex < items.size())
            {
                reportAdEvent(1, -1, true);
            }
            adapter.notifyDataSetChanged();
            startAutoScroll();
        }
    }

    /**
     * 有两个及以上的广告时自动滚动
     */
    private void startAutoScroll()
    {
        // Callers check the adapter first; a paused node, a hidden banner or a single ad never
        // scrolls.
        if (!paused && adapter.getViewSize() > 1 && getVisibility() == View.VISIBLE)
        {
            viewPager.startAutoScroll(INTERVAL_IN_MILLIS);
        }
    }

    /**
     * 点击
     * @param v 点击的控件
     */
    @Override
    public void onClick(View v)
    {
        if (v.getTag() instanceof AdsItemEntity)
        {
            AdsItemEntity item = (AdsItemEntity) v.getTag();
            if (!TextUtils.isEmpty(item.jumpUrl))
            {
                reportAdClick(item);
                // A click is reported only for an ad with a jump URL; type 2 goes to sendClickStat
                // with position 1.
                reportAdEvent(2, 1, false);
                if (item.isOpenInnerWebView)
                {
                    HxURLIntent urlIntent = new HxURLIntent();
                    // Casting the context requires this view to live in an Activity.
                    urlIntent.urlLoadingInAds(null, item.jumpUrl, null, (Activity) getContext(), null, true, " ");
                }
                else
                {
                    HexinUtils.openWithExternalWebView(item.jumpUrl);
                }
            }
            else
            {
                ToastUtils.showWithDuration("广告出错!", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 上传广告点击
     * @param item 广告
     */
    private void reportAdClick(AdsItemEntity item)
    {
        // When the jump URL yields no web id, the fixed default id is used.
        CbasJumpPageModel jumpModel = new CbasJumpPageModel(ClientHtmlJump.getWebIdOrDefault(item.jumpUrl, String.valueOf(2804)), null, "adver_" + item.adId);
        String abcPrex = null;
        if (getType() == 0)
        {
            // With currentIndex 2 and adId 17 the label is "shouye_banner.2.ad17"; for types other
            // than 0 and 1 it stays null.
            abcPrex = String.format("shouye_banner.%s.ad%s", currentIndex, item.adId);
        }
        else if (getType() == 1)
        {
            abcPrex = String.format("fuwu_hengfu.%s.ad%s", currentIndex, item.adId);
        }
        BehaviorTracker.logRecordWithId(abcPrex, jumpModel, false, "0");
    }

    /**
     * 把广告上报给流量统计
     *
     * @param type  上报类型
     * @param pos   广告位置
     * @param mind  控制是否只第一次展示才会去上报
     */
    private void reportAdEvent(int type, int pos, boolean mind)
    {
        AdsItemEntity itemEntity = getCurrentAdsItemEntity();
        if (itemEntity == null)
        {
            return;
        }
        // Before anything has been recorded in seenSet, a type 5 report is sent as type 1.
        if (seenSet.isEmpty() && type == 5)
        {
            type = 1;
        }
        // With mind set, the report is dropped whenever seenSet.addIfAbsent returns true for this
        // ad id; without it every call reports.
        if (mind && seenSet.addIfAbsent(itemEntity.adId))
        {
            return;
        }
        String prefix = null;
        if (getType() == 0)
        {
            prefix = "shouye";
        }
        else if (getType() == 1)
        {
            prefix = "fuwu";
        }
        // Nodes whose type is neither 0 nor 1 send no statistics.
        if (prefix == null)
        {
            return;
        }
        if (type == 2)
        {
            HttpStatManager.sendClickStat(prefix, itemEntity.adId, pos);
        }
        else
        {
            HttpStatManager.sendStat(type, prefix, itemEntity.adId);
        }
    }

    /**
     * 获取当前的广告位
     *
     * @return 当前广告
     */
    private AdsItemEntity getCurrentAdsItemEntity()
    {
        // currentIndex is checked against getCount, which can be 100, but getViewAt bounds-checks
        // the real list and returns null past its end.
        if (adapter != null && currentIndex < adapter.getCount())
        {
            ImageView view = adapter.getViewAt(currentIndex);
            if (view == null)
            {
                return null;
            }
            Object object = view.getTag();
            if (object instanceof AdsItemEntity)
            {
                return (AdsItemEntity) object;
            }
        }
        return null;
    }

    /**
     * 移除广告
     */
    @Override
    public void onRemove()
    {
        super.onRemove();
        if (getType() == 0 && adsYunYingListener != null)
        {
            adsYunYingListener.onAdsYunYingShow(false);
        }
    }

    /**
     * 记录用户最后一次触摸的时间
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_UP)
        {
            // Only the release time is recorded; the event is still dispatched normally.
            lastTouchTime = System.currentTimeMillis();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 设置广告栏是否处于首页第一位
     *
     * @param isFirst 是否第一位
     */
    public void setIsFirstPosition(boolean isFirst)
    {
        firstPosition = isFirst;
    }

    @Override
    protected int getViewCount()
    {
        // A fixed count of 100 gives the looping pager its range, though ImagePagerAdapter still
        // reports 1 page for a single view.
        return 100;
    }
}
