/*
 * Shared base for first-page nodes that show a list of ad images in a ViewPager. Ad lists arrive
 * as JSON through onAdsListReceive, are parsed according to the node type and sorted by position.
 * They are then delivered via notifyNodeDataArrive, so that onContentUpdate stores them in items
 * and calls the subclass buildDisplay on the main thread. ImagePagerAdapter keeps one ImageView
 * per ad and maps pager positions back to ad indexes with getRealPosition, copying views when the
 * same ad needs several pages. Bitmaps are scaled to screen width, which also sets the pager
 * height, and are released one second after the node goes to the background unless it returns
 * first.
 */
package com.evtanix.android.component.firstpage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.evtanix.android.component.ad.AdsItemEntity;
import com.evtanix.android.component.ad.HxAdManager;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.AppLog;
import unnamed.FirstpageNodeEntity;
import unnamed.NodeDataListener;
import unnamed.PagerAdapterBase;

/**
 * 首页运营节点
 */
abstract class BaseOperationFirstPageNode extends AbsFirstpageNode implements View.OnClickListener, ViewPager.OnPageChangeListener,
        HxAdManager.OnAdsListReceiverListener, FirstpageBitmapManager.BitmapDownloadListener
{
    /**
     * ViewPager默认的高度
     */
    protected int defaultHeight;
    /**
     * ViewPager的高度
     */
    protected int viewPagerHeight = 0;
    /**
     * 广告列表
     */
    protected List<AdsItemEntity> items = null;
    /**
     * ViewPagerページアダプター
     */
    protected ImagePagerAdapter adapter = null;
    /**
     * 当前页码
     */
    protected int currentIndex = 0;
    /**
     * 广告类型
     */
    protected int type;
    /**
     * 广告栏展示状态的监听器
     */
    protected AdsYunYing.AdsYunYingListener adsYunYingListener;

    /**
     * 释放Bitmap的Runnable
     */
    protected Runnable clearImagesTask = new Runnable()
    {
        @Override
        public void run()
        {
            // Posted with a 1000 ms delay from onBackground and cancelled by onForeground,
            // requestAds and onRemove.
            clearImages();
        }
    };

    /**
     * 对广告列表按照位置进行排序的Comparator
     */
    protected Comparator<AdsItemEntity> positionComparator = new Comparator()
    {
        public int compare(Object object1, Object object2)
        {
            return compareByPosition((AdsItemEntity) object1, (AdsItemEntity) object2);
        }

        public int compareByPosition(AdsItemEntity item1, AdsItemEntity item2)
        {
            // Sorts ascending by position, with ties equal; Collections.sort is stable, so ads
            // with the same position keep their parsed order.
            if (item1.position < item2.position)
            {
                return -1;
            }
            else if (item1.position == item2.position)
            {
                return 0;
            }
            else
            {
                return 1;
            }
        }
    };

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs   属性集
     */
    public BaseOperationFirstPageNode(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Runs in the constructor, so the type is set before onFinishInflate registers for ad
        // lists.
        readTypeAttributes(context, attrs);
    }

    /**
     * 通过AttributeSet获取广告类型
     *
     * @param context 上下文
     * @param attrs   AttributeSet
     */
    private void readTypeAttributes(Context context, AttributeSet attrs)
    {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AdsYunYing);
        // Index 0 of the styleable is read, with 0 as the default when the attribute is absent;
        // setType can override it later.
        type = array.getInt(0, 0);
        array.recycle();
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    /**
     * onFinishInflate
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        adapter = new ImagePagerAdapter();
        defaultHeight = getResources().getDimensionPixelOffset(R.dimen.dimen_135dp);
        // The pager uses the 135dp default until scaleBitmap measures an image.
        viewPagerHeight = defaultHeight;
        HxAdManager.getInstance(HexinApplication.getHxApplication()).addOnAdsListReceiverListener(this);
        createDefaultView();
        // createDefaultView hides the node until buildDisplay has something to show.
        setOffsetTopAndBottom(INVALIDATE_OFFSET);
    }

    /**
     * 释放所有图片
     */
    protected void clearImages()
    {
        // Images are kept while MiddlewareProxy reports the current page as a dialog.
        if (MiddlewareProxy.isCurrentPageHexinDialog())
        {// 如果当前页面是弹出框，则不释放图片
            return;
        }
        if (adapter != null && adapter.getViewSize() > 0)
        {
            int size = adapter.getViewSize();
            for (int i = 0; i < size; ++i)
            {
                ImageView view = adapter.getViewAt(i);
                if (view != null)
                {
                    // 先设为null，然后在设置Drawable
                    view.setImageBitmap(null);
                    // Clearing both the bitmap and the drawable drops the view's hold on the
                    // image; refreshImages later puts cached bitmaps back.
                    view.setImageDrawable(null);
                }
            }
        }
    }

    /**
     * 内容回调时调用
     *
     * @param object 广告列表
     */
    @Override
    protected void onContentUpdate(Object object)
    {
        AppLog.logInfo("BOFirstPageNode", "onContentUpdate  obj:  " + (object != null ? object.toString() : "null"));
        // Anything but an ArrayList, including null, hides the node.
        if (!(object instanceof ArrayList))
        {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        try
        {
            // The list cast itself cannot fail, because generics are erased; a ClassCastException
            // instead comes from buildDisplay reading elements that are not AdsItemEntity, and the
            // node is then hidden.
            items = (List<AdsItemEntity>) object;
            buildDisplay();
        }
        catch (ClassCastException classCastException)
        {
            classCastException.printStackTrace();
            setVisibility(GONE);
        }
    }

    /**
     * 调整ViewPager高度
     */
    protected void adjustViewPagerHeight()
    {
        ViewPager viewPager = getViewPager();
        if (viewPager != null)
        {
            // The cast expects LinearLayout params on the pager; when no params are set,
            // full-width ones are created.
            LayoutParams params = (LayoutParams) viewPager.getLayoutParams();
            // Uses the height from the last scaled bitmap, falling back to the 135dp default when
            // it is 0 or less.
            final int topHeight = viewPagerHeight > 0 ? viewPagerHeight : defaultHeight;
            if (params == null)
            {
                params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topHeight);
            }
            params.height = topHeight;
            viewPager.setLayoutParams(params);
        }
    }

    /**
     * 默认创建的控件是GONE，并隐藏标题栏中的点击回到置顶
     */
    public void createDefaultView()
    {
        setVisibility(GONE);
        notifyTitleBarShow(false);
    }

    /**
     * 请求广告
     *
     * @param entity            基本数据
     * @param nodeDataListener 回调监听器
     */
    @Override
    protected void requestAds(FirstpageNodeEntity entity, NodeDataListener nodeDataListener)
    {
        if (mainHandler != null)
        {
            // Cancelling a pending clear keeps images that are about to be shown again.
            mainHandler.removeCallbacks(clearImagesTask);
        }
        HxAdManager instance = HxAdManager.getInstance(HexinApplication.getHxApplication());
        // A new request is made only after the manager reports an earlier failure; otherwise lists
        // arrive through onAdsListReceive.
        if (instance.isRequestDataError())
        {// 当接口请求数据出错时，接口才会去再次请求广告
            instance.requestAds();
        }
    }

    /**
     * 获取宽度
     *
     * @return int
     */
    protected int getMyWidth()
    {
        // Screen width, not this view's width, is the target for every scaled image.
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 调整图片大小，让它宽度适配指定宽度，并保持相同比例
     *
     * @param width    目标宽度
     * @param original ImageView中的Bitmap
     * @return Bitmap
     */
    protected Bitmap scaleBitmap(int width, Bitmap original)
    {
        if (width != original.getWidth())
        {
            // For a 750x270 image on a 1080-pixel screen, the factor is 1.44 and the height 388,
            // so viewPagerHeight becomes 388; the last image scaled sets the height for all.
            final float factor = width / (float) original.getWidth();
            final int height = (int) (original.getHeight() * factor);
            if (height > 0)
            {
                viewPagerHeight = height;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(factor, factor);
            final Bitmap result = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix,
                    true);
            if (result != original)
            {
                // The source is recycled once a new bitmap exists; it came from the bitmap
                // manager, so code fetching it again must check isRecycled, as createPageView and
                // refreshImages do.
                original.recycle();
            }
            return result;
        }
        // With equal widths, the bitmap is returned as is and viewPagerHeight is left unchanged.
        return original;
    }

    /**
     * 获取ViewPager的高度
     */
    public int getViewPagerHeight()
    {
        return viewPagerHeight;
    }

    @Override
    public void onForeground()
    {
        super.onForeground();
        // Registration for ad lists is repeated on each return to the foreground.
        HxAdManager.getInstance(HexinApplication.getHxApplication()).addOnAdsListReceiverListener(this);
        if (mainHandler != null)
        {
            mainHandler.removeCallbacks(clearImagesTask);
        }
    }

    @Override
    public void onBackground()
    {
        super.onBackground();
        if (mainHandler != null)
        {
            mainHandler.postDelayed(clearImagesTask, 1000);
        }
    }

    @Override
    public void onRemove()
    {
        super.onRemove();
        HxAdManager.getInstance(HexinApplication.getHxApplication()).removeOnAdsListReceiverListener(this);
        if (mainHandler != null)
        {
            // Passing null removes every pending runnable on this handler, including the clear
            // task and queued data deliveries.
            mainHandler.removeCallbacksAndMessages(null);
        }
        notifyTitleBarShow(false);
        // On removal, images are released at once rather than after the delay.
        clearImages();
    }

    /**
     * BitmapManager的下载回调
     */
    @Override
    public void onBitmapDownloadComplete()
    {
        // Posted to the view's queue so the rebuild runs on the UI thread; buildDisplay may hide
        // the node again if other images are still missing.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                setVisibility(VISIBLE);
                buildDisplay();
            }
        });
    }

    /**
     * 对广告列表按照位置进行排序
     *
     * @param list  广告列表
     * @param rule 排序规则
     */
    protected void sortItems(List<AdsItemEntity> list, Comparator rule)
    {
        if (list != null && rule != null)
        {
            Collections.sort(list, rule);
        }
    }

    /**
     * 生成ViewPager的PageView
     *
     * @param position 当前页
     * @return ImageView
     */
    protected View createPageView(int position)
    {
        if (adapter == null)
        {
            return null;
        }
        // Several pager positions map to the same ad, so the same source view can be requested
        // more than once.
        ImageView source = adapter.getViewAt(getRealPosition(position));
        if (source == null)
        {
            return null;
        }
        // A View can have only one parent, so a source already in the pager is copied; with 3 ads,
        // positions 1 and 4 both map to index 1.
        if (source.getParent() != null)
        {// 如果已经用过则复制出新的图片View
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            if (source.getTag() instanceof AdsItemEntity)
            {
                AdsItemEntity entity = (AdsItemEntity) source.getTag();
                // Bitmap不重复创建，从管理类获取
                Bitmap bitmap = FirstpageBitmapManager.getInstance().get(getContext(), entity.imageUrl, this, true);
                if (bitmap == null || bitmap.isRecycled())
                {// 如果图片没有缓冲则去用老的图片
                    view.setImageDrawable(source.getDrawable());
                }
                else
                {
                    view.setImageBitmap(scaleBitmap(getMyWidth(), bitmap));
                }
            }
            else
            {// 非广告Tag时沿用原图片
                view.setImageDrawable(source.getDrawable());
            }
            // The copy keeps the source's tag and click listener, so clicks and reports behave the
            // same.
            view.setTag(source.getTag());
            view.setOnClickListener(this);
            return view;
        }
        else
        {// 尚未添加到父控件，直接使用
            return source;
        }
    }

    /**
     * 把ViewPager的页码换算为广告条的实际索引
     *
     * @param position ViewPage的当前页
     * @return int
     */
    protected int getRealPosition(int position)
    {
        if (adapter != null && adapter.getViewSize() > 0)
        {
            // With 3 views, position 49 gives index 1; an empty adapter yields 0.
            return position % adapter.getViewSize();
        }
        return 0;
    }

    /**
     * 从缓存刷新图片并调整高度
     */
    protected void refreshImages()
    {
        if (items == null || adapter == null)
        {
            return;
        }
        int size = adapter.getViewSize();
        for (int i = 0; i < size; ++i)
        {
            ImageView view = adapter.getViewAt(i);
            if (view != null)
            {
                // Each adapter view is expected to carry its AdsItemEntity as tag; a missing or
                // recycled bitmap leaves the view as it is.
                final AdsItemEntity entity = (AdsItemEntity) view.getTag();
                final Bitmap bitmap = FirstpageBitmapManager.getInstance().get(getContext(), entity.imageUrl, this,
                        true);
                if (bitmap != null && !bitmap.isRecycled())
                {
                    view.setImageBitmap(scaleBitmap(getMyWidth(), bitmap));
                }
            }
        }
        // Height is applied after rescaling, because scaleBitmap may have changed viewPagerHeight.
        adjustViewPagerHeight();
    }

    /**
     * 主题切换通知
     */
    @Override
    public void notifyThemeChanged()
    {
        super.notifyThemeChanged();
        rebuildDisplayIfNeeded();
    }

    /**
     * 有多个广告时重新构建显示
     */
    private void rebuildDisplayIfNeeded()
    {
        // With one view or none, a theme change leaves the display as it is.
        if (adapter == null || adapter.getViewSize() <= 1)
        {
            return;
        }
        buildDisplay();
    }

    /**
     * @param listener 当前控件可见性的监听器
     */
    public void setAdsYunYingShowListener(AdsYunYing.AdsYunYingListener listener)
    {
        adsYunYingListener = listener;
    }

    /**
     * 获取ViewPager的页面数
     *
     * @return int
     */
    protected int getViewCount()
    {
        // The base count equals the number of ad views, so the pager does not loop unless a
        // subclass returns more.
        return adapter != null ? adapter.views.size() : 0;
    }

    @Override
    public void onPageSelected(int position)
    {
        // currentIndex stores the ad index, not the raw pager position.
        this.currentIndex = getRealPosition(position);
    }

    /**
     * 通知广告列表更改
     *
     * @param jsonString 数据
     */
    @Override
    public void onAdsListReceive(String jsonString)
    {
        AppLog.logInfo("BOFirstPageNode", "AdsYunYing onAdsListReceive(), jsonString=" + jsonString);
        if (TextUtils.isEmpty(jsonString))
        {// 如果广告列表为空，则释放缓存并进行默认
            if (mainHandler != null)
            {
                // An empty payload resets the node on the main thread: it is hidden, its images
                // are released and the adapter is emptied.
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        createDefaultView();
                        clearImages();
                        if (adapter != null)
                        {
                            adapter.setViews(new ArrayList<ImageView>());
                        }
                    }
                });
            }
            return;
        }
        // 根据类型解析广告列表
        List<AdsItemEntity> entities = HxAdManager.parseYunyingAdListData(jsonString, getType());
        sortItems(entities, positionComparator);
        // An empty parse result changes nothing, and the previous ads stay on screen.
        if (entities != null && entities.size() > 0)
        {
            // Delivery goes through notifyNodeDataArrive, so onContentUpdate and buildDisplay run
            // on the main thread.
            notifyNodeDataArrive(entities);
        }
    }

    @Override
    public int OnNotifyProcess(String message)
    {
        return 0;
    }

    @Override
    protected void loadContent(FirstpageNodeEntity entity, NodeDataListener nodeDataListener)
    {
    }

    abstract void buildDisplay();

    abstract ViewPager getViewPager();

    /**
     * 通知标题栏广告栏是否显示
     *
     * @param isVisibility 是否显示
     */
    protected void notifyTitleBarShow(boolean isVisibility)
    {

    }

    /**
     * 页面滚动状态改变时调用
     *
     * @param state 当前状态
     */
    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    /**
     * 当页面滚动时由ViewPager触发
     *
     * @param position             下标
     * @param positionOffset       偏移量
     * @param positionOffsetPixels 偏移量的像素值
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    /**
     * 广告图片的ViewPager适配器
     */
    class ImagePagerAdapter extends PagerAdapterBase
    {
        List<ImageView> views = null;

        public void setViews(List<ImageView> newViews)
        {
            views = newViews;
            // Replacing the list and notifying makes the pager rebuild its pages.
            notifyDataSetChanged();
        }

        public ImageView getViewAt(int index)
        {
            // The field is read once into a local so the null and bounds checks apply to one list.
            List<ImageView> current = views;
            if (current != null && index >= 0 && index < current.size())
            {
                return views.get(index);
            }
            return null;
        }

        public int getViewSize()
        {
            List<ImageView> current = views;
            if (current != null)
            {
                return current.size();
            }
            return 0;
        }

        @Override
        public int getCount()
        {
            List<ImageView> current = views;
            if (current == null)
            {
                return 0;
            }
            if (current.size() == 1)
            {
                // A single ad gets exactly one page, so the pager does not cycle it.
                return 1;
            }
            return BaseOperationFirstPageNode.this.getViewCount();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            if (object instanceof View)
            {
                container.removeView((View) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            List<ImageView> current = views;
            if (current != null && current.size() > 0)
            {
                // createPageView may return a copy when the ad's view is already attached; when it
                // returns null, nothing is added.
                View view = BaseOperationFirstPageNode.this.createPageView(position);
                if (view != null)
                {
                    container.addView(view);
                    return view;
                }
            }
            return null;
        }

        /**
         * -2 is PagerAdapter.POSITION_NONE, so after notifyDataSetChanged every existing page is
         * destroyed and created again.
         */
        @Override
        public int getItemPosition(Object object)
        {
            // 始终重新创建页面
            return -2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
    }
}
