/*
 * Draws the same three-per-row grid of labels and values as its parent view, styled as a header.
 * Each column's value starts after the widest label in that column, text uses the digital typeface
 * and the header font size, and rows are separated by a fixed gap instead of divider lines.
 * initDimensions runs in each constructor after the parent constructor has run its own setup. It
 * replaces the parent's contentFontSize and loads the spacing values. onMeasure derives the height
 * from the item count, and onDraw lays items out left to right and top to bottom from the data set
 * through setData.
 */
package com.evtanix.android.component.fenshitab.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

public class HangQingInfoHeadViewTableView extends HangQingInfoTableView {
    
    public static final String TAG = "HangQingInfoHeadViewTableView";
    
    /**
     * Added to each measured label width as the space between a label and its value; the default
     * is replaced in initDimensions.
     */
    private int itemRowHeight2 = 10;
    
    /**
     * Vertical space between rows, used the same way by onDraw and onMeasure.
     */
    private float rowGap;
    
    /**
     * Top inset of the first row in onDraw instead of the top padding.
     */
    private float headerTopMargin;
    
    private Typeface digitalTypeface;

    
    public HangQingInfoHeadViewTableView(Context context) {
        super(context);
        initDimensions();
    }
    
    public HangQingInfoHeadViewTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions();
    }
    
    private void initDimensions() {
        rowGap = getResources().getDimensionPixelSize(R.dimen.dimen_8dp);
        headerTopMargin = getResources().getDimensionPixelSize(R.dimen.dimen_15dp);
        itemRowHeight2 = getResources().getDimensionPixelSize(R.dimen.pankou_hangqing_view_item_rowheight);
        // Overwrites the size the parent constructor set, so getPaint, and with it both drawing
        // and measuring, use the header font size.
        contentFontSize = getResources().getDimensionPixelSize(R.dimen.fenshi_headLine_middle);
        digitalTypeface = HexinApplication.getHxApplication().getDigitalTypeFace();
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
            float left = getPaddingLeft();//左边位置
            float top = headerTopMargin;//顶部位置
            // Only the left padding is subtracted here, unlike the parent's content width.
            float contentWidth = getWidth() - left;//实际内容宽度

            // Ceiling of length / 3; e.g. 7 items give 3 rows, and the last row holds one item.
            int rows = (length % 3 == 0) ? length / 3 : (length / 3) + 1;//计算行数；即纵向显示的数目。

            // The three columns get equal shares; each column's label width is carved out of its
            // share and the remainder holds the value.
            this.columnWidth = contentWidth / 3.0f;//初始化列宽

            Paint paint = getPaint();//画笔
            float rowHeight = measureTextHeight(paint);//文字高度
            Paint.FontMetrics metrics = paint.getFontMetrics();//画笔字体状态 include descent/ascent/bottom/top
            {//遍历数据，计算列宽
                // First pass: widths[i] ends as the widest label in column i plus itemRowHeight2,
                // so every value in that column starts at the same x.
                float[] widths = new float[] { 0, 0, 0 };
                paint.setTextSize(contentFontSize);//字体大小
                paint.setTypeface(digitalTypeface);//字体库
                // The labelled break leaves both loops at the first index past the data.
                here:
                for (int row = 0; row < rows; row++) {//遍历每一行
                    for (int i = 0; i < 3; i++) {//遍历每一行中的每一项
                        int loc = row * 3 + i;
                        if (loc >= length) {
                            break here;
                        }
                        String label = names[loc];//取出标题
                        float width = paint.measureText(label) + itemRowHeight2;
                        if (widths[i] < width) {//当宽度更大的时候重新记录最大宽度
                            widths[i] = width;
                        }
                    }
                }
                for (int row = 0; row < rows; row++) {//重新遍历数据并画文字，此时可以知道列宽了
                    // Turns the row's top edge into a baseline: the full text height minus the
                    // font's bottom extent.
                    float nextTop = top + (rowHeight - metrics.bottom);//bottom 基线#(baseline) 下 bottom 的距离。
                    float startX = left;
                    for (int i = 0; i < 3; i++) {
                        int loc = row * 3 + i;//下标计算
                        if (loc >= length) {
                            // Stops drawing once the items in a partial last row run out.
                            return;//遍历完毕退出
                        }
                        String label = names[loc];//封装标题
                        String[] values = valueList[loc];//封装数据
                        if (values == null) {//如果数据空指针，显示数据缺失
                            values = new String[] { "--" };
                        }
                        int[] valueColor = colors[loc];//取出valueColor
                        if (valueColor == null) {
                            valueColor = new int[] { 0xffffffff };//数据缺失，设置颜色为白色
                        }
                        // Only the first entry of each value and color array is shown.
                        int color = valueColor[0];//只取数组中第一个颜色
                        String value = values[0];//只取第一条数据
                        if (value == null) {//如果数据空指针，显示数据缺失
                            value = "--";
                        }
                        value = truncateText(value);// 数据截断处理

                        paint.setColor(labelColor);//标题颜色设置
                        paint.setTextAlign(Paint.Align.LEFT);//画笔对齐方式——左对齐

                        // Restores the size that fitTextSize may have shrunk while drawing the
                        // previous value.
                        paint.setTextSize(contentFontSize);//字体大小
                        paint.setTypeface(digitalTypeface);//字体库
                        
                        canvas.drawText(label, startX, nextTop, paint);//先画标题
                        
                        // The value's x is the column start plus this column's widest label width,
                        // not the width of the label just drawn.
                        startX += widths[i];//移动到数字位置
                        paint.setColor(HexinUtils.getTransformedColor(color, getContext()));//数字颜色设置
                        // The middle item of the third row, index 7, shows a resource string
                        // instead of a literal "0".
                        if (row == 2 && i == 1 && TextUtils.equals(value, "0")) {
                            value = getResources().getString(R.string.price_warning_null);
                        }
                        
                        // If widths[i] reaches columnWidth, the available width is not positive
                        // and the size is left unchanged.
                        fitTextSize(value, columnWidth - widths[i], paint);
                        
                        canvas.drawText(value, startX, nextTop, paint);//画数字
                        // startX becomes left plus (i + 1) column widths, because the label width
                        // added above is subtracted back out here.
                        startX += (columnWidth - widths[i]);//移动到下一个位置
                    }
                    // The next row starts rowGap below this row's bottom extent.
                    top = nextTop + metrics.bottom + rowGap;//向下移动一个单位行高+间隔高度
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }
    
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
        // The (int) cast truncates the line height before multiplying, e.g. 17.6 px over 3 lines
        // gives 51, not 52.
        int height = getPaddingTop() + getPaddingBottom() + (int) measureTextHeight(getPaint()) * lineSize;//上下padding
        // Adds rowGap between lines and headerTopMargin above and below; e.g. 3 lines add 2 *
        // rowGap + 2 * headerTopMargin.
        height = (int) (height + ((lineSize - 1) * rowGap + headerTopMargin * 2));
        setMeasuredDimension(width, height);
    }
}
