/*
 * Base LinearLayout for first-page nodes. It draws optional top and bottom divider lines, and it
 * listens for theme changes from inflation until removal. Data loading follows a fixed path: a
 * caller invokes requestContent, which hands the entity and this node, as listener, to the
 * subclass loadContent and requestAds. Results come back through notifyNodeDataArrive, which moves
 * them onto the main thread before onContentUpdate runs. Here onForeground and onBackground only
 * log, and onRemove also drops the theme listener; subclasses extend all three.
 */
package com.evtanix.android.component.firstpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import unnamed.ActionArgs;
import unnamed.AppLog;
import unnamed.ComponentLifecycle;
import unnamed.FirstpageNodeEntity;
import unnamed.NodeDataListener;
import unnamed.ThemeChangeListener;

/**
 * 描述：首页节点基类
 */
public abstract class AbsFirstpageNode extends LinearLayout implements NodeDataListener, ThemeChangeListener, ComponentLifecycle
{
    public static final String TAG = "AbsFirstpageNode";
    /**
     * 无偏移
     */
    public static final int NO_OFFSET = 0;
    /**
     * 无效的偏移
     */
    public static final int INVALIDATE_OFFSET = -1;
    /**
     * 主线程Handler
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 基本信息
     */
    protected FirstpageNodeEntity entity;
    /**
     * 上下分割线的间距
     */
    private int offsetTop;
    /**
     * 缓存档名称
     */
    private String cacheFileName = null;

    public AbsFirstpageNode(Context context)
    {
        super(context);
    }

    public AbsFirstpageNode(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // The divider offset is read here, so a setOffsetTopAndBottom call made before inflation
        // finishes is overwritten; subclasses that want no lines set INVALIDATE_OFFSET after
        // calling super.
        offsetTop = getResources().getDimensionPixelSize(R.dimen.firstpage_node_else_margin_top);
        // The registration lasts until onRemove removes it again.
        ThemeManager.addThemeChangeListener(this);
    }

    /**
     * 绘制上下分割线
     *
     * @param canvas 画布
     */
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        if (offsetTop != INVALIDATE_OFFSET)// 偏移无效时不绘制，上下的分割线由各节点自行绘制
        {
            // A new Paint is built on every draw so the divider color follows the current theme.
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ThemeManager.getColor(getContext(), R.color.dividerlinecolor));

            int topOffsetTop = offsetTop;
            // The -1 keeps the bottom line on the last pixel row inside the view; with height 200
            // and offset 10 the lines sit at y=10 and y=189.
            int bottomOffsetTop = getMeasuredHeight() - offsetTop - 1;

            canvas.drawLine(0, topOffsetTop, getWidth(), topOffsetTop, paint);
            canvas.drawLine(0, bottomOffsetTop, getWidth(), bottomOffsetTop, paint);
        }
    }

    /**
     * 从屏幕上移除
     */
    @Override
    public void onRemove()
    {
        ThemeManager.removeThemeChangeListener(this);
        AppLog.logDebug(TAG, "onRemove:" + toString());
    }

    /**
     * 设置节点的信息
     *
     * @param entity 节点信息
     */
    public void setEntity(FirstpageNodeEntity entity)
    {
        this.entity = entity;
    }

    /**
     * 获取entity
     */
    public FirstpageNodeEntity getFirstpageNodeEnity()
    {
        return entity;
    }

    /**
     * 获取缓存档名称
     *
     * @param cacheName 缓存档名称
     */
    public String getCacheFileName(String cacheName)
    {
        if (entity != null && cacheName != null)
        {
            if (cacheFileName == null)
            {
                // The name is built only once: with tjId 7 and "news" it becomes "7_news", and
                // later calls return that value even if cacheName or the entity changes.
                cacheFileName = entity.tjId + "_" + cacheName;
            }
            return cacheFileName;
        }
        // Returns null when either the entity or the requested name is missing, and leaves the
        // cached value untouched.
        return null;
    }

    /**
     * 移到后台
     */
    @Override
    public void onBackground()
    {
        AppLog.logDebug(TAG, "onBackground:" + toString());
    }

    /**
     * 回到前台
     */
    @Override
    public void onForeground()
    {
        AppLog.logDebug(TAG, "onForeground:" + toString());
    }

    /**
     * 请求数据以及广告
     *
     * @param includeLoadContent 是否需要加载内容
     */
    public void requestContent(boolean includeLoadContent)
    {
        if (includeLoadContent)
        {
            loadContent(entity, this);
        }
        // Ads are requested on every call, while content is loaded only when includeLoadContent is
        // true; both get this node as listener so results return through notifyNodeDataArrive.
        requestAds(entity, this);
    }

    /**
     * 主动或者被动请求广告
     *
     * @param data            数据
     * @param nodeDataListener 数据改变监听器
     */
    protected abstract void requestAds(FirstpageNodeEntity data, NodeDataListener nodeDataListener);

    /**
     * 加载内容
     *
     * @param entity            基本信息
     * @param nodeDataListener 数据改变监听器
     */
    protected abstract void loadContent(FirstpageNodeEntity entity, NodeDataListener nodeDataListener);

    /**
     * 数据来临后处理
     *
     * @param data 传入数据
     */
    protected abstract void onContentUpdate(Object data);

    /**
     * 在主线程中处理到达的数据
     *
     * @param data 最新数据
     */
    @Override
    public void notifyNodeDataArrive(final Object data)
    {
        // Posting to the main-looper handler lets loaders call from any thread; onContentUpdate
        // then runs on the UI thread after work already queued there.
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                onContentUpdate(data);
            }
        });
    }

    @Override
    public void notifyThemeChanged()
    {
    }

    @Override
    public void onPageFinishInflate()
    {
    }

    @Override
    public void parseRuntimeParam(ActionArgs args)
    {
    }

    @Override
    public void lock()
    {
    }

    @Override
    public void unlock()
    {
    }

    @Override
    public void onActivity()
    {
    }

    /**
     * 设置整个View的上下间隙+分割线位置
     *
     * @param offsetTop 偏移量
     */
    public void setOffsetTopAndBottom(int offsetTop)
    {
        // Only stores the value; the lines change at the next draw, and INVALIDATE_OFFSET turns
        // them off.
        this.offsetTop = offsetTop;
    }

    /**
     * Handle message
     *
     * @param message 消息字符串
     */
    public int OnNotifyProcess(String message)
    {
        return 0;
    }
}
