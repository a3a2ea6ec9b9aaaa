/*
 * Page indicator laid out like PageIndex, except that the selected page is always drawn as a wide
 * oval in currentPaint while the other pages use the configured type in defaultPaint. To fit the
 * oval, onDraw lengthens the step just before and just after the selected mark by one extra width.
 * initStyle takes sizes and colours from resources, and the setters store values without
 * requesting a redraw.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

/**
 * 页指示
 *
 */
@Deprecated
public class PageIndex2 extends View {
    
    public final static int CENTER = 1;//居中
    
    public final static int LEFT = 2;//居左
    
    public final static int RIGHT = 3;//居右
    
    public final static int TYPE_RECT = 1;//矩形
    public final static int TYPE_CIRCLE = 2;//圆形
    public final static int TYPE_OVAL = 3;//椭圆形
    
    private int count;//有多少页
    
    private int currentIndex; //当前页索引
    
    /**
     * The initial 16, 8 and 8 are replaced by resource values in initStyle, which every
     * constructor reaches.
     */
    private float width = 16;//默认宽度
    
    private float height = 8;//高度
    
    private float space = 8;//间距
    
    private Paint currentPaint = new Paint();//当前画笔
    
    private Paint defaultPaint = new Paint();//默认画笔
    
    private int position = CENTER;//排列位置
    
    private int type = TYPE_RECT;//类型
    
    public PageIndex2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyle();
    }
    
    public PageIndex2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public PageIndex2(Context context) {
        this(context, null);
    }
    
    private void initStyle() {
        height = getResources().getDimension(R.dimen.dimen_3dp);
        int intValue = getResources().getDimensionPixelOffset(R.dimen.dimen_5dp);
        // An odd pixel offset is rounded up to even, so 15 becomes 16 and 14 stays 14; width and
        // space share that value.
        int flag = intValue % 2 == 0 ? 0 : 1;
        width = intValue + flag;
        space = intValue + flag;
        currentPaint.setColor(getResources().getColor(R.color.theme_bg_4765c4_3d3d42));
        defaultPaint.setColor(ThemeManager.getColor(R.color.theme_line_dddddd_3d3d42));
        currentPaint.setAntiAlias(true);
        defaultPaint.setAntiAlias(true);
    }
    
    /**
     * @param position CENTER 居中 LEFT居左 RIGHT 居右
     */
    public void setPosition(int position) {
        this.position = position;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        float startX = 0;
        if (position == CENTER)  {//定位在正中
            // Same centring sum as PageIndex: a canvas 200 wide with width 16, space 16 and count
            // 3 gives a start of 60. Positions other than CENTER start at 0.
            startX = (canvas.getWidth() - (width * 2 + width * (count - 1) + space * (count - 1))) / 2 + width / 2 ;
        }else{
            startX = 0;
        }
        for (int i = 0; i < count; i++) {
            
            if (i == currentIndex ) {
                // The type argument is fixed to TYPE_OVAL here, so setType only affects the
                // unselected marks.
                drawShape(TYPE_OVAL, startX, 0, width, height, canvas, currentPaint);
            } else {
                drawShape(type, startX, 0, width, height, canvas, defaultPaint);
            }
            // Trace with width 16, space 16, currentIndex 1 and start 60: mark 0 sits at 60 and
            // the step is 48, to 108, because the next mark is selected. The oval centred at 108
            // spans 84 to 132, and the step is 48 again, to 156, for mark 2. Everywhere else the
            // step is width + space = 32.
            if(i == currentIndex || i + 1 == currentIndex){
                startX += space + width + width;
            }else {
                startX += width + space;
            }
            
        }
    }
    
    /**
     * startX is a left edge for TYPE_RECT but a centre for circles and ovals; an oval covers 3 *
     * width by width around (startX, startY), and unknown types draw nothing.
     */
    private void drawShape(int type, float startX, float startY, float width, float height, Canvas canvas, Paint paint) {
        
        switch (type) {
            case TYPE_CIRCLE://圆形
                canvas.drawCircle(startX, startY, width / 2, paint);
                break;
            case TYPE_OVAL://椭圆形
                canvas.drawCircle(startX - width, startY, width / 2, paint);
                canvas.drawRect(startX - width, startY - width / 2, startX + width, startY + width / 2, paint);
                canvas.drawCircle(startX + width, startY, width / 2, paint);
                break;
            case TYPE_RECT://矩形
                canvas.drawRect(startX, startY, startX + width, startY + height, paint);
                break;
            default:
                break;
                
        }
    }
    
    /**
     * @return 总页数
     */
    public int getCount() {
        return count;
    }
    
    public void setCount(int count) {
        this.count = count;
    }
    
    /**
     * @return 当前选中的索引
     */
    public int getCurrentIndex() {
        return currentIndex;
    }
    
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
    
    /**
     * @return 显示样式
     * @see #TYPE_CIRCLE
     * @see #TYPE_RECT
     * @see #TYPE_OVAL
     */
    public int getType() {
        return type;
    }
    
    /**
     *
     * @param type
     *        <li>{@link #TYPE_CIRCLE}
     *        <li>{@link #TYPE_RECT}
     *        <li>{@link #TYPE_OVAL}
     */
    public void setType(final int type) {
        this.type = type;
    }
    
    public void setCurrentColor(final int color) {
        currentPaint.setColor(color);
    }
    
    public void setDefaultColor(final int color) {
        defaultPaint.setColor(color);
    }
}
