/*
 * Shows a ten-row bid/ask table and draws one horizontal divider between the sell half and the buy
 * half. initTable fixes the twenty requested field ids and the row titles. receive first copies
 * the pushed StuffTableStruct into a rows-by-fields matrix, then refolds it into ten rows, each
 * holding a title and two values. drawContent lets the superclass draw and then adds the line.
 * request registers this view for an instance id and passes a realtime request to MiddlewareProxy,
 * so responses are expected to reach receive.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.evtanix.android.view.AndroidSelfDrawTable;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionArgs;
import unnamed.ClientInstanceRegistry;
import unnamed.ComponentLifecycle;
import unnamed.DataReceiver;
import unnamed.ResponseData;

/**
 * 买卖五档盘口表格，在卖盘与买盘之间绘制一条分割线
 */
public class AndroidHorizontalDivideTable extends AndroidSelfDrawTable implements ComponentLifecycle, DataReceiver {
    
    // 分割线颜色
    public static final int DIVIDE_LINE_COLOR = 0xff4d4d4d;
    
    /**
     * 分割线画笔
     */
    Paint dividePaint = new Paint();
    
    public AndroidHorizontalDivideTable(Context context) {
        
        super(context);
    }
    
    public AndroidHorizontalDivideTable(Context context, AttributeSet attrs) {
        
        super(context, attrs);
    }
    
    public AndroidHorizontalDivideTable(Context context, AttributeSet attrs, int defStyle) {
        
        super(context, attrs, defStyle);
    }
    
    /**
     * 初始化请求的数据字段和每行的标题
     */
    @Override
    public void initTable() {
        
        super.initTable();
        // The ids are read in pairs by the refold in receive: row i shows the fields at positions
        // 2i and 2i+1. The order here therefore decides which field lands in which row; for
        // example, row 0 ("卖⑤") gets 156 and 157.
        columnIds = new int[] { 156, 157, 152, 153, 34, 35, 32, 33, 30, 31, 24, 25, 26, 27, 28, 29,
                150, 151, 154, 155};
        // 每行第1列单元格显示的文字
        rowTitles = new String[] { "卖⑤", "卖④", "卖③", "卖②", "卖①", "买①", "买②", "买③", "买④", "买⑤" };
        
    }
    
    /**
     * @param pagedata 收到的数据
     */
    @Override
    public void receive(ResponseData pagedata) {
        
        // When this check fails, the table keeps its current values, and the reshaping below is
        // skipped.
        if (pagedata != null && pagedata instanceof StuffTableStruct && columnIds != null) {
            String[][] strv;
            int[][] col;
            int r = 0;
            int c = 0;
            StuffTableStruct infotable = (StuffTableStruct) pagedata;
            // rowNum sizes both matrices, and column c always holds the field columnIds[c], so
            // each matrix is indexed [received row][field position].
            int rowNum = infotable.getRow(); // 表格行数
            strv = new String[rowNum][columnIds.length];
            col = new int[rowNum][columnIds.length];
            String[] names = infotable.getTableHead();
            for (c = 0; c < columnIds.length && c < columnIds.length; ++c) {
                int id = columnIds[c];
                String[] strs = infotable.getData(id);
                int[] colors = infotable.getDataColor(id);
                // A field with no data or no colors is skipped, which leaves null strings and zero
                // colors in that column instead of failing.
                if (strs != null && colors != null) {
                    for (r = 0; r < rowNum; ++r) {
                        strv[r][c] = strs[r];
                        col[r][c] = colors[r];
                    }
                }
            }
            // The raw matrix and the header names go to the superclass first; the refold below
            // reads them back through getValues and getColors.
            this.setValues(strv, col);
            this.setColumnNames(names);
        } else {
            return;
        }
        
        /**
         * 将数据重排为每行三列：行标题和两个数值
         */
        int columnNum = 3;
        // Twenty ids divided by two gives ten display rows, each with one title cell and two value
        // cells.
        int columnRowNum = columnIds.length / 2;
        String stringValues[][] = new String[columnRowNum][columnNum];
        int[][] valueColors = new int[columnRowNum][columnNum];
        // With zero received rows there is nothing to refold, and the raw matrix set above stays
        // in place.
        if (getColors().length > 0 && getValues().length > 0) {
            // Colors are boxed into Integer[][] so they can go through the same Object[][]
            // flattening as the strings.
            Integer colorSrc[][] = new Integer[getColors().length][getColors()[0].length];
            
            for (int i = 0; i < colorSrc.length; i++) {
                for (int j = 0; j < colorSrc[i].length; j++) {
                    colorSrc[i][j] = getColors()[i][j];
                }
            }
            // Flattening is row by row, so entries 0 to 19 are the twenty fields of the first
            // received row, in columnIds order. The loop below consumes exactly columnRowNum * 2
            // entries, so later received rows are never displayed.
            List<?> stringSrcList = flattenToList(getValues());
            List<?> colorSrcList = flattenToList(colorSrc);
            int index = 0;
            for (int i = 0; i < columnRowNum; i++) {
                for (int j = 0; j < columnNum; j++) {
                    if (j == 0) {
                        if (rowTitles != null && i < rowTitles.length) {
                            stringValues[i][j] = rowTitles[i];
                        } else {
                            stringValues[i][j] = "";
                        }
                        // Title cells get color -1 rather than a field color.
                        valueColors[i][j] = -1;
                    } else {
                        // index advances only on value cells, so row i, cells 1 and 2, take
                        // flattened entries 2i and 2i+1. For example, row 4 ("卖①") takes entries 8
                        // and 9, which are fields 30 and 31.
                        stringValues[i][j] = (String) stringSrcList.get(index);
                        valueColors[i][j] = ((Integer) colorSrcList.get(index)).intValue();
                        index++;
                    }
                }
            }
            setValues(stringValues, valueColors);
        }
    }
    
    /**
     * 按行把二维数组展开为列表
     */
    private List<?> flattenToList(Object[][] listArray) {
        // Returns a new list that keeps the row-major order the refold relies on.
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < listArray.length; i++) {
            for (int j = 0; j < listArray[i].length; j++) {
                list.add(listArray[i][j]);
            }
        }
        return list;
    }
    
    @Override
    public void request() {
        
        int instanceId = -1;
        try {
            // If no id can be allocated, the exception is only printed and the request is still
            // passed on with the id left at -1.
            instanceId = ClientInstanceRegistry.allocateInstanceId(this);
        } catch (QueueFullException e) {
            e.printStackTrace();
        }
        MiddlewareProxy.justAddRequestToBufferForRealdata(2205, 1211, instanceId,
                "stockcode=600000");
        
    }
    
    @Override
    public void onFinishInflate() {
        
        super.onFinishInflate();
    }
    
    public int OnNotifyProcess(String s) {
        
        return 0;
    }
    
    /**
     * 在卖盘与买盘之间绘制分割线
     * 
     * @param canvas
     * @param top 显示的图形顶边Y坐标
     * @param left 画图x起始点
     * @param right 画图x结束点
     */
    @Override
    public void drawContent(Canvas canvas, int top, int left, int right) {
        
        super.drawContent(canvas, top, left, right);
        float bias = 1;
        // The divider starts just right of the grid border, at the border paint's stroke width
        // plus one pixel.
        float startx = linePaint.getStrokeWidth() + bias;
        dividePaint.setStrokeWidth(0.5f);
        dividePaint.setARGB(Color.alpha(DIVIDE_LINE_COLOR), Color.red(DIVIDE_LINE_COLOR),
                Color.green(DIVIDE_LINE_COLOR), Color.blue(DIVIDE_LINE_COLOR)); // 设置画笔颜色和Alpha通道
        // With a header, the base sits one row gap below top; without one it is 0, not top.
        float divideBasey = showHeader ? (top + rowGap) : 0;
        // Places the line halfway down the rows. Example: rowCount 10, rowHeight 40, rowGap 2,
        // header shown, top 0 gives y = 2 + 5 * 42 - 2 - 1 = 209.
        float drawDivideLineHeight = divideBasey + rowCount / 2 * (rowHeight + rowGap) - rowGap - 1;// 分割线高度
        float divideLineHeight = drawDivideLineHeight;
        canvas.drawLine(startx, divideLineHeight, right, divideLineHeight, dividePaint);
    }
    
    /**
     * This hook and the lifecycle hooks below do nothing for this table.
     */
    @Override
    public void onActivity() {
        
    }
    
    @Override
    public void onBackground() {
        
    }
    
    @Override
    public void onForeground() {
        
    }
    
    @Override
    public void onPageFinishInflate() {
        
    }
    
    @Override
    public void onRemove() {
        
    }
    
    @Override
    public void lock() {
        
    }
    
    @Override
    public void unlock() {
        
    }
    
    @Override
    public void parseRuntimeParam(ActionArgs arg0) {
        
    }
    
}
