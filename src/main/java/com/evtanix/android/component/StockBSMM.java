/*
 * A custom View that fetches two values for one stock from the middleware and draws them as two
 * rows, each with a left-aligned label and a right-aligned value. The stock comes from
 * parseRuntimeParam, which must run before request can send anything. receive stores the returned
 * table in per-row caches, and onDraw paints from those caches. clear and showPlaceholder drop the
 * request and draw "--" instead. The state field controls whether that placeholder is drawn at
 * once or deferred until onForeground.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import unnamed.ActionArgs;
import unnamed.AppLog;
import unnamed.ClientInstanceRegistry;
import unnamed.ComponentLifecycle;
import unnamed.CurLandFrameListener;
import unnamed.DataReceiver;
import unnamed.ResponseData;

/**
 * 个股详情中：买卖盘口
 * 
 */
public class StockBSMM extends View implements CurLandFrameListener, ComponentLifecycle, DataReceiver {

    /* 缓存数据 */
    private String[][] cellTexts;
    /**
     * Both arrays are indexed by row in columnIds order, and onDraw reads only element 0 of each
     * row; a color of -1 means the default text color.
     */
    private int[][] cellColors;

    /* paint */
    private Paint paint;

    /* 本组件有四个状态：未激活idle(0)，已激活activity(1)，背景后台background(3)，已销毁 destroyed(2) */
    private int state;

    /* 当前横屏frameid */
    private int landscapeFrameId = -1;
    /**
     * Holds the frame id used by the last request, so removal targets the same frame even if
     * orientation or page changed since; -1 means no request was sent yet.
     */
    private int requestFrameId = -1;

    /** 说明 */
    private static final String[] labels = { "\u5356\u51fa", "\u4e70\u5165" };

    private float textSize;

    private float rowHeight;

    /* 请求参数  */
    private EQBasicStockInfo stockInfo;

    /* 请求id */
    private static final int[] columnIds = { 21, 20 };

    public StockBSMM(Context context) {
        super(context);
    }

    public StockBSMM(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StockBSMM(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Asks the registry for this view's id on every call; on QueueFullException it prints the
     * trace and returns 0, so the caller still sends or removes with id 0.
     */
    private int getInstanceid() {
        int instanceid = 0;
        try {
            instanceid = ClientInstanceRegistry.allocateInstanceId(this);
        } catch (QueueFullException e) {
            e.printStackTrace();
        }

        return instanceid;
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void onPageFinishInflate() {
    }

    public int OnNotifyProcess(String arg0) {
        return 0;
    }

    /**
     * Stores the frame id that getFrameId prefers while the device is in landscape.
     */
    @Override
    public void setmCurLandFrameid(int frameid) {
        this.landscapeFrameId = frameid;
    }

    @Override
    public void receive(ResponseData response) {
        // Any response other than StuffTableStruct is ignored. Fresh arrays are built so row i
        // holds column columnIds[i]: row 0 gets column 21 and row 1 gets column 20. postInvalidate
        // may be called from any thread, so the redraw is queued whichever thread delivers the
        // data.
        if (response instanceof StuffTableStruct) {
            StuffTableStruct stuffTableStruct = (StuffTableStruct) response;
            final int size = columnIds.length;
            if (cellTexts != null) {
                cellTexts = null;
            }
            if (cellColors != null) {
                cellColors = null;
            }
            cellTexts = new String[size][];
            cellColors = new int[size][];

            for (int i = 0; i < size; i++) {
                cellTexts[i] = stuffTableStruct.getData(columnIds[i]);
                cellColors[i] = stuffTableStruct.getDataColor(columnIds[i]);
            }

            postInvalidate();
        }
    }

    /**
     * 横屏且已指定frameid时使用该frameid，否则取当前页面的id，默认2205
     */
    private int getFrameId() {
        // Example: in landscape with landscapeFrameId set to 5, the result is 5; otherwise it is
        // the current page id, and 2205 is used only when there is no UI manager or current page.
        int frameId = 2205;
        if (HexinUtils.isLandscape() && landscapeFrameId != -1) {
            frameId = landscapeFrameId;
        } else if ((MiddlewareProxy.getUiManager() != null)
                && (MiddlewareProxy.getUiManager().getCurrentPage() != null)) {
            frameId = (MiddlewareProxy.getUiManager().getCurrentPage().getPageId());
        }
        return frameId;
    }

    @Override
    public void request() {
        // Nothing is sent while hidden, before a stock is set, or when the code is empty. For code
        // X and market M, the body is "\r\nstockcode=X\r\nmarketid=M"; the market part is left out
        // when empty.
        if (getVisibility() == View.VISIBLE && stockInfo != null) {
            String stockCode = stockInfo.getCode();
            String marketId = stockInfo.getMarket();
            if (!TextUtils.isEmpty(stockCode)) {
                String body = "\r\nstockcode=" + stockCode;
                if (!TextUtils.isEmpty(marketId)) {
                    body += ("\r\nmarketid="
                            + marketId);
                }
                // The frame id is recorded here so removeRequestStruct later unregisters from the
                // same frame.
                requestFrameId = getFrameId();
                MiddlewareProxy.justAddRequestToBufferForRealdata(requestFrameId,
                        1267, getInstanceid(),
                        body);
            }
        }
    }

    /**
     * 移除请求
     */
    public void removeRequestStruct() {
        // Falls back to the current frame id when request never ran.
        MiddlewareProxy.removeRequestStruct(requestFrameId != -1 ? requestFrameId : getFrameId(),
                1267, getInstanceid());

    }

    @Override
    public void onBackground() {
        // In state 3 a later clear moves to state 2 instead of drawing placeholders.
        state = 3;
    }

    @Override
    public void onForeground() {
        // A clear that happened while in the background left state 2, so the deferred placeholder
        // is shown now, before becoming active.
        if (state == 2) {
            showPlaceholder();
        }

        state = 1;
        setBackgroundColor(ThemeManager.getColor(getContext(),
                R.color.us_mmyd_bg));
        updateBorders();
    }

    /**
     * 设置边框颜色
     */
    private void updateBorders() {
        // Recolors the divider views found by id in the parent and the grandparent; any view that
        // is missing is skipped.
        if (getParent() instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) getParent();
            final View middleBorder;
            final View bottomBorder;
            if (vg != null) {
                middleBorder = vg.findViewById(R.id.middle_border);
                if (middleBorder != null) {
                    middleBorder
                            .setBackgroundColor(ThemeManager
                                    .getColor(getContext(), R.color.wd_divider));
                }
                bottomBorder = vg.findViewById(R.id.bottom_border);
                if (bottomBorder != null) {
                    bottomBorder
                            .setBackgroundColor(ThemeManager
                                    .getColor(getContext(), R.color.wd_divider));
                }
                if (vg.getParent() instanceof ViewGroup) {
                    ViewGroup vgParent = (ViewGroup) vg.getParent();
                    final View leftBorder;
                    if (vgParent != null) {
                        leftBorder = vgParent.findViewById(R.id.left_border);
                        if (leftBorder != null) {
                            leftBorder
                                    .setBackgroundColor(ThemeManager
                                            .getColor(getContext(),
                                                    R.color.wd_divider));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRemove() {
        ClientInstanceRegistry.releaseInstanceId(this);
    }

    @Override
    public void onActivity() {
        // Forces state 1 only for the duration of clear, so placeholders are always drawn; the
        // previous state is then restored, which also undoes a 3 to 2 change that clear would
        // make.
        int preState = state;
        state = 1;
        clear();
        state = preState;
    }

    @Override
    public void parseRuntimeParam(ActionArgs argument) {
        // Only an EQBasicStockInfo payload replaces stockInfo; anything else keeps the previous
        // stock.
        if (argument != null) {
            Object obj = argument.getPayload();
            if (obj instanceof EQBasicStockInfo) {
                stockInfo = (EQBasicStockInfo) obj;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Nothing is drawn until receive or showPlaceholder has filled the caches.
            if ((cellTexts == null) || (cellColors == null)) {
                return;
            }

            int left = getPaddingLeft();
            int top = getPaddingTop();
            int right = getPaddingRight();
            int bottom = getPaddingBottom();

            int width = getWidth() - left - right;
            int height = getHeight() - top - bottom;

            // The paint is created lazily on the first draw, and that is when textSize is read
            // from resources.
            if (paint == null) {
                paint = new Paint();
                paint.setAntiAlias(true);
                this.textSize = getResources().getDimension(
                        R.dimen.stock_wd_mx_tj_textsize);
                paint.setTextSize(textSize);

            }

            int borderRight = left + width;
            final int bPaddingRight = 4;
            // The content area shrinks by 2 px and shifts right by 1 px.
            width = width - 2;
            height = height - 2;
            left = left + 1;

            // 行高按整数除法计算
            float childHeight = height / labels.length;

            // Example: a content height of 101 becomes 99 after the shrink, giving rows 49 px
            // high.
            this.rowHeight = childHeight;
            String[] texts = null;
            int[] colors = null;
            if (cellTexts == null || cellTexts.length < 2
                    || cellColors == null || cellColors.length < 2) {
                return;
            }
            final int padding = 15;
            // Each value is fitted into half of the width left after the first label's width and
            // 10 px.
            int textWidth = (int) ((width - paint.measureText(labels[0]) - 10.0f) / 2.0f);

            float tempTop;
            // The baseline that centers the text in the first row: half the row height, plus half
            // of (descent minus top), minus descent.
            tempTop = this.rowHeight / 2.0f + getTextHeight(paint)
                    / 2.0f - paint.getFontMetrics().descent;
            int normalColor = ThemeManager.getColor(getContext(),
                    R.color.text_dark_color);
            String text;
            for (int i = 0; i < labels.length; i++) {
                paint.setColor(normalColor);
                paint.setTextAlign(Paint.Align.LEFT);
                // The size is reset for every row because getFitTextSize may have shrunk it for
                // the previous value.
                paint.setTextSize(textSize);
                canvas.drawText(labels[i], left + padding, tempTop,
                        paint);

                paint.setTextAlign(Paint.Align.RIGHT);

                texts = cellTexts[i];
                colors = cellColors[i];

                if (texts != null && texts.length > 0 && colors != null
                        && colors.length > 0) {
                    text = texts[0];

                    // A color of -1, as set by showPlaceholder, uses the default color; other
                    // codes pass through HexinUtils.getTransformedColor.
                    paint.setColor(colors[0] == -1 ? normalColor : HexinUtils
                            .getTransformedColor(colors[0], getContext()));
                    paint.setTextSize(HexinUtils.getFitTextSize(textWidth, text,
                            textSize, paint));
                    final int textPadding = 15;
                    // With RIGHT alignment the value ends 15 px before the content width.
                    canvas.drawText(text, width - textPadding,
                            tempTop, paint);
                }

                // Only after the first row is a divider drawn, at y = rowHeight + 1, reaching 4 px
                // past the right edge. The next baseline moves down by rowHeight + 1 to step over
                // it. With 49 px rows the line is at 50 and the second baseline is 50 px lower.
                if (i == 0) {
                    Paint temp = createDividerPaint();
                    float hline = this.rowHeight * (i + 1) + 1;
                    canvas.drawLine(left, hline, borderRight
                            + bPaddingRight, hline, temp);

                    tempTop = tempTop + this.rowHeight + 1;
                } else {

                    tempTop = tempTop + this.rowHeight;
                }

            }
        } catch (Exception e) {
            // A failure is printed and logged, and whatever was already drawn in this frame stays.
            e.printStackTrace();
            AppLog.logError("StockBSMM", "onDraw():" + e.getMessage());
        }
    }

    /**
     * A new paint in the divider color is built on each draw that reaches the divider.
     */
    private Paint createDividerPaint() {
        Paint temp = new Paint();
        temp.setAntiAlias(true);
        temp.setTextSize(getResources().getDimension(R.dimen.font_large));
        temp.setColor(ThemeManager.getColor(getContext(), R.color.wd_divider));
        temp.setFakeBoldText(true);
        return temp;
    }

    /**
     * Measured from the font's top to its descent, which is taller than ascent to descent.
     */
    private float getTextHeight(Paint textPaint) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        return ((fontMetrics.descent - fontMetrics.top));
    }

    /**
     * 占位清空
     */
    public void clear() {
        // The request is always removed first. State 1 shows placeholders now, state 3 marks the
        // view as destroyed so onForeground shows them later, and states 0 and 2 only remove the
        // request.
        removeRequestStruct();

        if (state == 1) {
            showPlaceholder();
        } else if (state == 3) {
            state = 2;
        }
    }

    /**
     * 显示占位符
     */
    private void showPlaceholder() {
        // Each row gets one "--" entry with color -1, which onDraw paints in the default text
        // color.
        int size = columnIds.length;
        cellTexts = new String[size][1];
        cellColors = new int[size][1];
        for (int j = 0; j < size; j++) {
            cellTexts[j][0] = "--";
            cellColors[j][0] = -1;
        }

        postInvalidate();
    }
}
