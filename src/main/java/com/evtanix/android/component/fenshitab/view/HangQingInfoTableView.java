/*
 * Custom View that draws a StockTableColumns snapshot as a grid of three label and value pairs per
 * row, with a divider after every second row. setData stores the data and schedules both a layout
 * pass and a redraw, so onMeasure can size the height from the item count before onDraw lays the
 * items out. Drawing reads ids, names, values and colors in parallel by index and stops if any
 * array is null or their lengths differ. The protected helpers build a fresh paint, measure one
 * line's height, shorten long values and shrink value text to fit its slot, and the header
 * subclass reuses them.
 */
package com.evtanix.android.component.fenshitab.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.util.HexinUtils;

import unnamed.StockTableColumns;

/**
 * 显示行情表格
 */
public class HangQingInfoTableView extends View  {
    
    public static final String TAG = "HangQingInfoTableView";
    
    /**
     * Vertical space added below every row, and again after each divider; the default is replaced
     * in initDimensions.
     */
    protected int itemRowHeight = 10;//行间距
    /**
     * Recomputed from the current width on every draw, so it only holds a meaningful value during
     * or after onDraw.
     */
    protected float columnWidth;//列宽
    protected int contentFontSize;
    /**
     * Null means onDraw draws nothing and onMeasure keeps the superclass size.
     */
    protected StockTableColumns data;
    
    public HangQingInfoTableView(Context context) {
        super(context);
        initDimensions();
    }
    
    public HangQingInfoTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions();
    }
    
    /**
     * Private, so the subclass's own initDimensions runs separately after this one and may
     * overwrite these values.
     */
    private void initDimensions() {
        itemRowHeight = getResources().getDimensionPixelSize(R.dimen.pankou_hangqing_view_item_rowheight);
        contentFontSize = getResources().getDimensionPixelSize(R.dimen.pankou_hangqing_content_fontsize);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
    
    /**
     * May be called off the UI thread. The height depends on the data, so the view is measured
     * again on the UI thread as well as redrawn.
     */
    public void setData(StockTableColumns patameters) {
        this.data = patameters;
        post(this::requestLayout);
        postInvalidate();//刷新界面
    }
    
    public void clearData() {
        if (this.data != null) {
            this.data.resetData();
            // Only a redraw is scheduled, so the measured height stays as it was until the next
            // layout.
            postInvalidate();//刷新界面
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            //检测数据
            if (data == null) {
                return;
            }
            String[][] valueList = data.getData();
            int[][] colors = data.getDataTypes();
            int[] ids = data.getColumnIds();
            String[] names = data.getColumnNames();
            if (valueList == null || colors == null || names == null || ids == null) {//空指针检测
                return;
            }
            int length = ids.length;
            if (length != names.length || valueList.length != length || colors.length != length) {//数据缺失检测
                return;
            }
            
            int labelColor = ThemeManager.getColor(getContext(), R.color.theme_text_222222_dddddd);
            int gapBgColor = ThemeManager.getColor(getContext(), R.color.theme_line_eeeeee_3d3d42);
            float left = getPaddingLeft();//左边位置
            float top = getPaddingTop();//顶部位置
            float contentWidth = getWidth() - left - getPaddingRight();//实际内容宽度
            
            int rows = (length % 3 == 0) ? length / 3 : (length / 3) + 1;//计算行数；即纵向显示的数目。
            
            // The left padding is taken out twice more; e.g. width 330 with 15 px paddings gives
            // contentWidth 300 and columnWidth (300 - 30) / 3 = 90.
            this.columnWidth = (contentWidth - 2 * left) / 3.0f;//初始化列宽
            
            Paint paint = getPaint();//画笔
            float rowHeight = measureTextHeight(paint);//文字高度
            Paint.FontMetrics metrics = paint.getFontMetrics();//画笔字体状态 include descent/ascent/bottom/top
            
            for (int row = 0; row < rows; row++) {//遍历数据并画文字
                // Converts the row's top edge into a baseline by subtracting the font's bottom
                // extent from the line height.
                float nextTop = top + (rowHeight - metrics.bottom);//bottom 基线#(baseline) 下 bottom 的距离。
                float startX = left;
                for (int i = 0; i < 3; i++) {
                    int loc = row * 3 + i;//下标计算
                    if (loc >= length) {
                        // A partial last row ends drawing here, so no divider follows it.
                        return;//遍历完毕退出
                    }
                    String label = names[loc];//封装标题
                    String[] values = valueList[loc];//封装数据
                    if (values == null) {//如果数据空指针，显示数据缺失
                        values = new String[] { "--" };
                    }
                    int[] valueColor = colors[loc];//取出valueColor
                    if (valueColor == null) {
                        valueColor = new int[] { 0xff000000 };//数据缺失，设置颜色为黑色
                    }
                    int color = valueColor[0];//只取数组中第一个颜色
                    String value = values[0];//只取第一条数据
                    if (value == null) {//如果数据空指针，显示数据缺失
                        value = "--";
                    }
                    value = truncateText(value);// 数据截断处理
                    
                    paint.setColor(labelColor);//标题颜色设置
                    paint.setTextAlign(Paint.Align.LEFT);//画笔对齐方式——左对齐
                    
                    // Resets the size that fitTextSize may have shrunk while drawing the previous
                    // value.
                    paint.setTextSize(contentFontSize);//字体大小
                    
                    canvas.drawText(label, startX, nextTop, paint);//先画标题
                    
                    startX += columnWidth;//移动到数字位置
                    // Right alignment puts the value's right edge at the label start plus
                    // columnWidth.
                    paint.setTextAlign(Paint.Align.RIGHT);//重新设置这个画笔的对齐方式为右对齐
                    paint.setColor(HexinUtils.getTransformedColor(color, getContext()));//数字颜色设置
                    
                    // The available width is the slot minus the drawn label and 10 px; e.g. a 90
                    // px slot and a 40 px label leave under 40 px for the value.
                    fitTextSize(value, columnWidth - paint.measureText(label) - 10, paint);
                    
                    canvas.drawText(value, startX, nextTop, paint);//画数字
                    // The next label starts left pixels past the previous value's right edge.
                    startX += left;//移动到下一个位置
                }
                top = nextTop + metrics.bottom + itemRowHeight;//向下移动一个单位行高+间隔高度
                // Rows 2, 4, 6 and so on (1-based) get a divider and another itemRowHeight + 1
                // below them.
                if ((row + 1) % 2 == 0) {//每两行画一条分隔线
                    paint.setColor(gapBgColor);//设置为分隔线颜色
                    canvas.drawLine(left, top + 1, left + contentWidth, top, paint);//画分隔线
                    top += (itemRowHeight + 1);//下移到下一行
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }
    
    /**
     * fitTextSize:(缩小字号，直到文字宽度小于给定宽度，确认表格能够正常显示。). <br/>
     * 
     * @param text
     * @param width
     * @param paint
     */
    protected void fitTextSize(String text, float width, Paint paint) {
        // A null or empty text, or a width that is not positive, leaves the paint unchanged.
        if (text != null && !"".equals(text)) {
            if (width <= 0) {
                return;
            } else {
                float textSize = paint.getTextSize();
                // Shrinks the size in 0.2 px steps until the text is strictly narrower than width;
                // the paint keeps the smaller size afterwards.
                while (paint.measureText(text) >= width) {
                    textSize = textSize - 0.2f;
                    paint.setTextSize(textSize);
                }
            }
        }
    }
    
    /**
     * truncateText:(做数据截断处理。). <br/>
     * 
     * @param value 需要截断的字符串
     * @return String 截断后的字符串。
     */
    protected String truncateText(String value) {
        // Callers pass non-null text, since onDraw replaces null with "--". E.g. "12345.678"
        // becomes "12345.67", "1234567.89" is cut to "1234567." and then to "1234567", and a
        // 7-character value ending in a dot stays as it is.
        int len = value.length();
        if (len == 8 && value.endsWith(".")) {
            return value.substring(0, 7);
        } else {
            if (len > 8) {
                value = value.substring(0, 8);
                if (value.endsWith(".")) {
                    return value.substring(0, 7);
                }
                return value;
            }
            return value;
        }
    }
    
    /**
     * getPaint:(获得一个画笔。). <br/>
     * 
     * @return Paint
     */
    protected Paint getPaint() {
        // A new Paint on every call, so size and color changes made while drawing never carry into
        // the next draw or into measuring.
        Paint paint = new Paint();
        paint.setColor(ThemeManager.getColor(getContext(), R.color.theme_text_222222_dddddd));
        paint.setTextSize(contentFontSize);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
        return paint;
    }
    
    /**
     * measureTextHeight:(测量高度). <br/>
     * 
     * @param paint
     * @return float
     */
    protected float measureTextHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();//画笔字体状态 include descent/ascent/bottom/top
        // The top-to-bottom span includes the font's extra room beyond ascent and descent, and it
        // is used for both the row advance and the measured height.
        return metrics.bottom - metrics.top;
    }
    
    /**
     * Height is the padding plus the text height times the line count, plus two gaps between
     * lines, minus one gap (no gap for a single line). For example, 6 items give 2 lines and one
     * extra itemRowHeight.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //检测数据
        if (this.data == null) {
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int length = data.getColumnIds().length;
        int lineSize = (length % 3 == 0) ? length / 3 : (length / 3) + 1;//计算出来有几行
        // The (int) cast truncates the single line height before it is multiplied by the line
        // count.
        int height = getPaddingTop() + getPaddingBottom() + (int) measureTextHeight(getPaint()) * lineSize;//上下padding
        // For 7 items, 3 lines: max(0, 4 * itemRowHeight - itemRowHeight) = 3 * itemRowHeight.
        height = height + Math.max(0, ((lineSize - 1) * 2 * itemRowHeight) - itemRowHeight);
        setMeasuredDimension(width, height);
    }
}
