/*
 * Shows a ten-row order table for one stock, with five rows above a divider and five below, each
 * row holding a label and two values. request() buffers a realdata request for the stock code and
 * sends it once. receive() copies the 21 fields of a StuffTableStruct into priceData and
 * colorData, redraws, and then hands the same array to the price listeners on the UI thread.
 * onDraw lays the rows out and caches where each first-column value was drawn. onTouchEvent maps a
 * tap to a row, highlights it and passes that cached position to the floating-text listener.
 * clearData() fills every field with "--".
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;

import unnamed.AppLog;
import unnamed.BehaviorTracker;
import unnamed.ClientInstanceRegistry;
import unnamed.DataReceiver;
import unnamed.ResponseData;

/**     
 * 五档买卖盘
 * 
 */
public class StockWDMMView extends View implements DataReceiver{
	
	/**
	 * Entry i is stored at priceData[i] and colorData[i]. Row r draws entry 2r in the first column
	 * and entry 2r+1 in the second, so the ten rows use entries 0 to 19 and entry 20 is not drawn.
	 */
	private static final int[] fieldIds = new int[]{
		156, 157, 152, 153, 34, 35, 32, 33, 30, 31,
		24, 25, 26, 27, 28, 29, 150, 151, 154, 155,
		10
			};
	
	/**
	 * One label per drawn row; entries 0 to 4 go above the divider and 5 to 9 below it.
	 */
	private static final String[] defaultLabels = new String[]{"卖5","卖4","卖3","卖2","卖1","买1","买2","买3","买4","买5"};
	/**
	 * Chosen by setPresType(GUOZHAI_WU). It has the same length as defaultLabels, so the position
	 * arrays never need resizing.
	 */
	private static final String[] alternateLabels = new String[]{"借出5","借出4","借出3","借出2","借出1","借入1","借入2","借入3","借入4","借入5"};
	/**
	 * clear() reads it and moves it from 3 to 2; no other shown code assigns it, so it starts at
	 * 0.
	 */
	private int mode;
	
	//WuDang的相关导航
	public static final int COMMON_WU = 1;//1代表普通的五档
	public static final int GUOZHAI_WU = 2;//2代表国债的五档
	private String[] labels = defaultLabels;
	
	//个股交易
	public static final int SELLINDEX = 8; //卖一价格之
	public static final int BUYINDEX =  10; //买一价格之
	/**
	 * The entry after the ten row pairs.
	 */
	public static final int ZUIXINJIAINDEX = 20;  //最新个价格之
	
	private ArrayList<SelectChangeListener> selectChangeListeners;
	
	/**
	 * Each entry is the String[] the response gives for that field, and only element 0 is drawn.
	 * It stays null until clearData or receive runs.
	 */
	private String[][] priceData;//索引与fieldIds的索引一致
	/**
	 * Parallel to priceData; element 0 of each entry is the color code for that field.
	 */
	private int[][] colorData;
	
	private Paint paint;
	private Paint linePaint;
	private EQBasicStockInfo stockInfo;
	
	/**
	 * -1 means no row is selected; otherwise it is a row index from 0 to 9.
	 */
	private int selectedIndex = -1;// 0代表卖五
	/**
	 * Set by receive and cleared by clearData and setStockInfo; taps are ignored while it is
	 * false.
	 */
	private boolean hasData = false;//为true时才响应点击
	/**
	 * Used as the frame for request and addRequestToRealdataBuff; setFrameid replaces it.
	 */
	private int frameId = 2250;
	// 是否更新数据的标志位
	private boolean needSetData = true;
    /**
     * loadDimens fills both paddings on inflate; they stay 0 for a view built in code.
     */
    private int horizontalPadding = 0;
    private int verticalPadding = 0;
	// 浮动气泡
	public interface  TextFloatingListener{
		public void onTextFloating(PointF pointF,PointF move,String text,int color);
	}
	
	/**
	 * Both position arrays get one slot per label, which is 10 with either label set.
	 */
	public StockWDMMView(Context context) {
		super(context);
		xPositions = new float[labels.length];
		yPositions = new float[labels.length];
	}
	
	public StockWDMMView(Context context, AttributeSet attrs) {
		super(context, attrs);
		xPositions = new float[labels.length];
		yPositions = new float[labels.length];
	}
	
	public StockWDMMView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		xPositions = new float[labels.length];
		yPositions = new float[labels.length];
	}

	public boolean isIsNeedSetData() {
		return needSetData;
	}

	public void setIsNeedSetData(boolean isNeedSetData) {
		this.needSetData = isNeedSetData;
	}

	/**
	 * Any other value keeps the current labels. Nothing is invalidated, so the change shows on the
	 * next draw.
	 */
	public void setPresType(int type){
		if(type == GUOZHAI_WU){
			this.labels = alternateLabels;
		}else if(type == COMMON_WU){
			this.labels = defaultLabels;
		}
	}
	
	
    /**
     * clearData here gives onDraw "--" placeholders to draw, since onDraw returns early while
     * priceData is null.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadDimens();
        clearData();
    }

    private void loadDimens() {
        horizontalPadding = getContext().getResources().getDimensionPixelSize(
                R.dimen.dimen_5dp);
        verticalPadding = getContext().getResources().getDimensionPixelSize(
                R.dimen.dimen_2dp);
    }

	
	/**
	 * 获取rid
	 * @return
	 */
	private int getInstanceid(){
		// Registers this view with the registry to get the id that routes responses back to
		// receive. If the queue is full it prints the error and returns 0.
		int instanceid = 0;
		try {
			instanceid = ClientInstanceRegistry.allocateInstanceId(this);
		} catch (QueueFullException e) {
			instanceid = 0;
			e.printStackTrace();
		}
		return instanceid;
	}

	@Override
	public void receive(ResponseData data) {
		// Other response types are ignored, and so is every response while needSetData is false,
		// which leaves the shown data unchanged.
		if(data instanceof StuffTableStruct && needSetData){
			final StuffTableStruct stuffTableStruct = (StuffTableStruct)data;
			// Copied into a final local so the posted Runnable can read it.
			final boolean flag = stuffTableStruct.isCrossDay();
			// New arrays are built and then assigned as a whole, rather than written into the
			// arrays onDraw may be reading.
			final String[][] data_ = new String[fieldIds.length][];
			int[][] color = new int[fieldIds.length][];
			for(int i=0;i<fieldIds.length;i++){
				data_[i] = stuffTableStruct.getData(fieldIds[i]);
				color[i] = stuffTableStruct.getDataColor(fieldIds[i]);
			}
			priceData = data_;
			colorData = color;
			hasData = true;
			// postInvalidate and post can be called from any thread; the listeners then run on the
			// UI thread with the exact array just stored.
			postInvalidate();
			post(new Runnable() {
				@Override
				public void run() {
					notifyPriceChange(flag,data_);
				}
			});
		}
	}

    /**
     * Releases the registry id and drops the stock. With priceData null, onDraw draws nothing
     * until clearData or receive runs again; paint is rebuilt on the next draw.
     */
    public void onRemove(){
		ClientInstanceRegistry.releaseInstanceId(this);
		stockInfo = null;
		priceData = null;
		paint = null;
    }

    /**
     *联网请求 ，单发一次
     */
    public void request(){
    	// Does nothing without stock info or with an empty code. It buffers the realdata request
    	// and then sends it once; the params take the form "\r\nstockcode=" followed by the code.
    	if(stockInfo !=null){
    		String stockCode = stockInfo.getCode();
    		if(stockCode == null || "".equals(stockCode)){
    			return;
    		}
    		String params = "\r\nstockcode="+ stockCode;
    		MiddlewareProxy.justAddRequestToBufferForRealdata(frameId, 1211, getInstanceid() , params);
    		MiddlewareProxy.request(frameId, 1211, getInstanceid() , params,true,false);
    	}
    }

    /**
     * Same guard and params as request, but it only buffers the request and sends nothing.
     */
    public void addRequestToRealdataBuff() {
		if (stockInfo != null) {
			String stockCode = stockInfo.getCode();
			if (stockCode == null || TextUtils.equals("", stockCode)) {
				return;
			}
			String params = "\r\nstockcode=" + stockCode;
			MiddlewareProxy.justAddRequestToBufferForRealdata(frameId, 1211,
					getInstanceid(), params);
		}
    }


	protected void onDraw(Canvas canvas) {
        try {
            // Returns before anything is drawn, the border included, when no data has been set.
            if (priceData == null || colorData == null) {
                return;
            }
            // Colors and sizes are looked up on every draw, so a theme change shows on the next
            // redraw.
            int textColor = ThemeManager.getColor(getContext(), R.color.color_333333_dddddd);
            int boardColor = ThemeManager.getColor(getContext(), R.color.color_555555_3d3d42);
            float textSize = getResources().getDimension(R.dimen.dimen_12dp);
            float digitalTextSize = getResources().getDimension(R.dimen.dimen_13dp);

            // 边框左边距
            float frameleft = getPaddingLeft();
            // 边框上边距
            float frameTop = getPaddingTop();
            // 边框实际宽度
            float width = getWidth() - frameleft - getPaddingRight();
            // 边框实际高度
            float height = getHeight() - frameTop - getPaddingBottom();

            // The text size is set only when the paint is created; onRemove nulls the paint so it
            // is rebuilt.
            if (paint == null) {
                paint = new Paint();
                paint.setAntiAlias(true); // 开启抗锯齿
                paint.setTextSize(textSize);
            }
            // 设置画笔风格
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(boardColor);
            // 绘制边框
            Paint digitalPaint = createDigitalPaint(digitalTextSize);
            // The border runs from the left and top padding to the full width and height, so right
            // and bottom padding are not used for it.
            float boardLeft = 0 + frameleft;
            float boardRight = getWidth();
            float boardTop = 0 + frameTop;
            float boardBottom = getHeight();
            RectF border = new RectF(boardLeft, boardTop, boardRight, boardBottom);
            float boardRadius = getResources().getDimension(R.dimen.dimen_3dp);
            canvas.drawRoundRect(border, boardRadius, boardRadius, paint);

            // 计算每一行所占的高度
            float contentWidth = width - 1 * 2 - horizontalPadding * 2;
            float contentHeight = height - 1 * 2 - verticalPadding * 4;

            // 内容左侧位置
            float contentLeft = frameleft + 1 + horizontalPadding;
            // 内容起始位置
            float contentTop = frameTop + 1 + verticalPadding;
            // 每行高度
            rowHeight = contentHeight / labels.length;

            if (priceData == null || priceData.length < 2) {
                return;
            }
            // Starts from row 0's values. If either one is null, nothing but the border is drawn.
            String chars1 = priceData[0][0];
            String chars2 = priceData[1][0];
            if (chars1 != null && chars2 != null) {

                // 查找记录下买卖盘两列数据中字符宽度的最大值
                for (int i = 1; i < labels.length; i++) {
                    String[] tdata1 = priceData[i * 2];
                    String char1 = null;
                    if (tdata1 != null && tdata1.length > 0 && tdata1[0] != null && paint.measureText(tdata1[0]) > paint.measureText(chars1)) {
                        char1 = tdata1[0];
                        chars1 = char1;
                    }

                    String[] tdata2 = priceData[i * 2 + 1];
                    String char2 = null;
                    if (tdata2 != null && tdata2.length > 0 && tdata2[0] != null && paint.measureText(tdata2[0]) > paint.measureText(chars2)) {
                        char2 = tdata2[0];
                        chars2 = char2;
                    }
                }
                // The int casts drop the fractional part of each width.
                float maxChar1 = (int) paint.measureText(chars1);
                float maxChar2 = (int) paint.measureText(chars2);
                float sumChar = maxChar1 + maxChar2;
                // The width of labels[0] is used as the label column width for every row.
                float maxLabelWidth = paint.measureText(labels[0]);
                float leastContentWidth = contentWidth - maxLabelWidth;
                float averageContentWidth = leastContentWidth / 2;
                float contentWidth1 = averageContentWidth;
                // The width after the label is split equally unless either column's widest value
                // exceeds half of it. In that case the first column's right edge is set in
                // proportion to the first column's widest value. For example, leastContentWidth
                // 200, maxChar1 60 and maxChar2 140 put the edge 60 past the label.
                if (maxChar2 > averageContentWidth || maxChar1 > averageContentWidth) {// 如果字符数量大于平均字符数进行调整
                    contentWidth1 = (int) (maxChar1 * leastContentWidth / sumChar);
                }

                // Baseline of row 0, centred in the row. For example, with rowHeight 18, descent 3
                // and top -12, the text height is 15 and the baseline is contentTop + 9 + 7.5 - 3
                // = contentTop + 13.5.
                float labelTop = contentTop + rowHeight / 2 + getTextHeight(paint) / 2 - paint.getFontMetrics().descent;
                paint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < labels.length; i++) {
                    // 设置字体
                    paint.setColor(textColor);
                    paint.setTextAlign(Paint.Align.LEFT);

                    // 绘制label
                    canvas.drawText(labels[i], contentLeft, labelTop, paint);

                    paint.setTextAlign(Paint.Align.RIGHT);

                    digitalPaint.setTextAlign(Paint.Align.RIGHT);
                    digitalPaint.setStyle(Paint.Style.FILL);
                    // 绘制第一列数据
                    String[] tdata1 = priceData[i * 2];
                    int[] color1 = colorData[i * 2];
                    // The first column is right-aligned to end at the split computed above, in the
                    // server color after transformation. The row is skipped if either its value or
                    // its color is missing, and its cached position then stays as before.
                    if (tdata1 != null && tdata1.length > 0 && color1 != null && color1.length > 0) {
                        int[] colors1 = color1;

                        digitalPaint.setColor(HexinUtils.getTransformedColor(colors1[0], getContext()));
                        float startX1 = contentLeft + maxLabelWidth;
                        String value = tdata1[0];
                        canvas.drawText(value, startX1 + contentWidth1, labelTop, digitalPaint);
                        // Left edge and top of the drawn value, measured with paint.
                        // notifyTextFloating places the bubble here, and both stay 0 until a row
                        // has been drawn.
                        xPositions[i] = startX1 + contentWidth1 - paint.measureText(tdata1[0]);
                        yPositions[i] = labelTop + paint.getFontMetrics().top;
                    }

                    // 绘制第二列数据
                    String[] tdata2 = priceData[i * 2 + 1];
                    int[] color2 = colorData[i * 2 + 1];
                    // The second column is right-aligned to the content's right edge in a fixed
                    // theme color. It still needs a color entry to be present.
                    if (tdata2 != null && tdata2.length > 0 && color2 != null && color2.length > 0) {
                        digitalPaint.setColor(ThemeManager.getColor(getContext(), R.color.color_000000_ffffff));
                        float startX2 = contentLeft + contentWidth;
                        canvas.drawText(tdata2[0], startX2, labelTop, digitalPaint);
                    }
                    // After row 4 a divider goes through the middle of the padded area, and the
                    // baseline restarts below it with one extra verticalPadding. For example,
                    // height 200 with no padding puts the divider at (1 + 200 - 1) / 2 = 100.
                    if (i == 4) {
                        Paint linePaint = getLinePaint();
                        float averageY = (float) (1 + getPaddingTop() + getHeight() - 1 - getPaddingBottom()) / 2;
                        canvas.drawLine(getPaddingLeft(), averageY, getWidth(), averageY, linePaint);
                        labelTop = averageY + verticalPadding + rowHeight / 2 + getTextHeight(paint) / 2 - paint.getFontMetrics().descent;
                    } else {
                        labelTop += rowHeight;
                    }
                    // The translucent highlight is drawn after the row's text, on top of it. Rows
                    // 5 to 9 are shifted down by 1 + 2 * verticalPadding to match the gap after
                    // the divider.
                    if (i == selectedIndex) {
                        // 绘制背景
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(0x88CB3D3D);
                        if (i < 5) {
                            canvas.drawRect(getPaddingLeft(), contentTop + i * rowHeight, getWidth(), contentTop + (i + 1) * rowHeight, paint);
                        } else {
                            canvas.drawRect(getPaddingLeft(), contentTop + 1 + verticalPadding * 2 + i * rowHeight, getWidth(), contentTop + 1 + verticalPadding * 2 + (i + 1) * rowHeight, paint);
                        }
                    }
                }
            }
        }catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The paint is created once, but its size and color are reapplied on each call so theme
	 * changes take effect.
	 */
	private Paint getLinePaint() {
		if (linePaint == null) {
			linePaint = new Paint();
			linePaint.setAntiAlias(true); // 开启抗锯齿
			linePaint.setStyle(Paint.Style.STROKE); // 设置画笔风格
		}
		float textSize = getResources().getDimension(R.dimen.dimen_16dp);
		int lineColor = ThemeManager.getColor(getContext(), R.color.color_dddddd_3d3d42);
		linePaint.setTextSize(textSize);
		linePaint.setColor(lineColor);
		return linePaint;
	}

	private float []xPositions;
	private float []yPositions;
	private float rowHeight;
	private Paint createDigitalPaint(float textSize) {
		Paint digitalPaint = new Paint();
		digitalPaint.setAntiAlias(true);
		digitalPaint.setTypeface(HexinUtils.getDigitalFontTypeFace());
		digitalPaint.setTextSize(textSize);
		return digitalPaint;
	}

	/**
	 * Measures from the font's top line down to its descent; onDraw pairs it with descent to
	 * centre baselines.
	 */
	private float getTextHeight(Paint textPaint) {
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        return fontMetrics.descent - fontMetrics.top;
	}

	/**
	 * Mode 1 resets the data, mode 3 becomes 2, and any other mode does nothing.
	 */
	public void clear() {
		if (mode == 1) {
			clearData();
		}else if(mode == 3){
			mode = 2;
		}
	}

	/**
	 * Resets to one "--" value and color -1 for each of the 21 fields, and turns off taps and
	 * selection until the next receive.
	 */
	public void clearData() {
		hasData = false;
		selectedIndex = -1;
		priceData = new String[][]{
				{"--"},
				{"--"},
				{"--"},
				{"--"},
				{"--"},
				{"--"},
				{"--"},
				{"--"},
				{"--"},
				{"--"},
				{"--"},
				{"--"},
				{"--"},
				{"--"},
				{"--"},
				{"--"},
				{"--"},
				{"--"},
				{"--"},
				{"--"},
				{"--"},
		};
		colorData = new int[][]{
				{-1},{-1},{-1},{-1},{-1},{-1},{-1},{-1},{-1},{-1},{-1},
				{-1},{-1},{-1},{-1},{-1},{-1},{-1},{-1},{-1},{-1}
		};
		postInvalidate();
	}
	
	/**
	 * Without data, any selection is dropped and the event goes to View's default handling. With
	 * data, every event is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!hasData){
			selectedIndex = -1;
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			sendPankouStat();						//点击事件发送统计

			int currentIndex = -1;
			float dY = event.getY();
			// getHeight()/2 is integer division; taps above it map to rows 0 to 4.
			float displayRate = getHeight()/2;				//将控件分为上下两份（0~displayRate）（displayRate~getHeight()）
			if (dY < displayRate) {
                // Truncation toward zero maps offsets just above row 0 to 0. For example, dY 30
                // with verticalPadding 4 and rowHeight 18 gives (30 - 0 - 1 - 4) / 18 = 1.38, so
                // row 1. The statistic is sent before the index is clamped to 0 to 4.
                currentIndex = (int) ((dY-getPaddingTop() - 1 - verticalPadding) / rowHeight);
                sendSelectStat(currentIndex);
                if((currentIndex) <= 0){
                    currentIndex = 0;
                }else if((currentIndex) >= (labels.length/2)){
                    currentIndex = labels.length/2 -1;
                }
            }else{
				// The offset is measured from the middle and 5 is added. For example, height 200,
				// dY 140, verticalPadding 4 and rowHeight 18 give (140 - 100 - 5) / 18 = 1.94, so
				// 1 + 5 = row 6. The result is then clamped to 0 to 9.
				currentIndex = (int) ((dY - getHeight() / 2 - 1 - verticalPadding) / rowHeight) + labels.length/2;
				sendSelectStat(currentIndex);
				if((currentIndex) <= 0){
					currentIndex = 0;
				}else if((currentIndex) >= labels.length){
					currentIndex = labels.length-1;
				}
			}
			
			AppLog.logDebug("KOP","onTouchEvent currentIndex"+currentIndex);
			// The view is redrawn only when the row changes, but the floating text is notified on
			// every press.
			if (currentIndex != selectedIndex) {
				selectedIndex = currentIndex;
				postInvalidate();
			}
			notifyTextFloating();
			break;
		}
		
		case MotionEvent.ACTION_UP :{
			AppLog.logDebug("KOP", "MotionEvent.ACTION_UP");
			break;
		}
		
		default:
			break;
		}
		return true;
	}

	/**
	 * 发送点击档位统计
	 */
	private void sendSelectStat(int currentId){
		// Rows 0 to 4 map to sell IDs 5 down to 1, and rows 5 to 9 to buy IDs 1 to 5. For example,
		// row 3 logs "pankou.sell2" and row 6 logs "pankou.buy2".
		if(currentId < 0){
			return;
		}
		String statName = "";
		int statNameID = 0;

		//5档（0~4）卖1~5
		if(currentId < 5){
			statNameID = 5 - currentId;
			statName = "pankou" + ".sell" + statNameID;
		}else{
			statNameID = currentId - 4;
			statName = "pankou" + ".buy" + statNameID;
		}

		if(statNameID <= 0){
			return;
		}

		BehaviorTracker.logPageToggle(statName, true);
	}

	/**
	 *发送全域点击统计
     */
	private void sendPankouStat() {
		// Logged on every press made while data is shown.
		String statName = "pankou";
		BehaviorTracker.logPageToggle(statName, true);
	}


	public void notifySelectPrice(){
		// Sends the selected row's first-column value to each non-null listener; nothing is sent
		// when no row is selected.
		if(priceData == null || priceData.length <= 0){
			return;
		}
		if(selectedIndex < 0 ){
			return;
		}
		if(selectedIndex*2 < priceData.length){
			String [] data = priceData[selectedIndex * 2];
			if(selectChangeListeners!= null &&selectChangeListeners.size() > 0){
				for(SelectChangeListener listener : selectChangeListeners){
					if(listener!=null && data != null && data.length > 0){
						listener.onSelectPrice(data[0]);
					}
				}
			}
		}
	}
	
	public void notifyPriceChange(boolean isCrossDay,String[][] data){
		// Needs at least 11 entries. It reads entry 10 as the buy price and entry 8 as the sell
		// price, and calls listeners only if at least one of them is non-empty.
		if(data != null && data.length > 0 && data.length > BUYINDEX){
			String sellPrice = (data[SELLINDEX] != null && data[SELLINDEX].length > 0) ? data[SELLINDEX][0] : null;
			String buyPrice = (data[BUYINDEX] != null && data[BUYINDEX].length > 0) ? data[BUYINDEX][0] : null;
			if(selectChangeListeners != null && selectChangeListeners.size() > 0){
				for(SelectChangeListener listener : selectChangeListeners){
					if(listener != null  && (!TextUtils.isEmpty(sellPrice) || !TextUtils.isEmpty(buyPrice))){
						listener.onPriceChange(isCrossDay, buyPrice, sellPrice);
					}
				}
			}
		}
	}

	public void setStockInfo(EQBasicStockInfo stockInfo) {
		// Clears the selection and tap flag but keeps the old priceData on screen until receive or
		// clearData runs; no request is made here.
		hasData = false;
		selectedIndex = -1;
		this.stockInfo = stockInfo;
	}
	
	/**
	 * The list is created lazily. A listener added twice is notified twice.
	 */
	public void addStockWDMMSelectChangeListner(SelectChangeListener listener){
		if(selectChangeListeners == null){
			selectChangeListeners = new ArrayList<SelectChangeListener>();
		}
		selectChangeListeners.add(listener);
	}
	
	public void removeStockWDMMSelectChangeListner(SelectChangeListener listener){
		if(selectChangeListeners != null){
			selectChangeListeners.remove(listener);
		}
	}

	// 价格变化  交易相关
	public interface SelectChangeListener{
		public void onSelectPrice(String currentPrice);
		/**
		 * notifyPriceChange passes the cross-day flag, then the buy price, then the sell price.
		 */
		public void onPriceChange(boolean isDayTransform,String dekeValues,String defValues);
	}
	
	public void requestStopRealTimeData() {
		// Stops realdata for frame 2250, releases the registry id and shows placeholders again.
		MiddlewareProxy.requestStopRealTimeData(2250);
		ClientInstanceRegistry.releaseInstanceId(this);
		this.clearData();
	}

	public String getCurrenrPrice(int index) {
		// The index is a field index, such as SELLINDEX, not a row index. It returns null when the
		// index is out of range, the entry is missing, or the value is null or the "--"
		// placeholder.
		if(index >=0 && priceData != null && priceData.length > index && priceData[index] != null){
			String[] priceArray = priceData[index];
			if(priceArray != null && priceArray.length > 0){
				String sellprice = priceArray[0];
				if(sellprice != null && !"--".equals(sellprice)){
					return sellprice;
				}
			}
		}
		return null;
	}

	public void setFrameid(int id){
		// Affects only later calls to request and addRequestToRealdataBuff.
		this.frameId = id;
	}
	
	private TextFloatingListener textFloatingListener;
	public TextFloatingListener getTextFloatingListener() {
		return textFloatingListener;
	}

	public void setTextFloatingListener(TextFloatingListener textFloatingListener) {
		this.textFloatingListener = textFloatingListener;
	}

	private void notifyTextFloating(){
		if(textFloatingListener == null){
			return;
		}
		if(selectedIndex >= 0 && selectedIndex < xPositions.length && selectedIndex < yPositions.length){
			// x is the view's left in its parent plus the cached x, while y is the cached top
			// inside this view. The move point is always (0, 0), and the color is transformed as
			// in onDraw.
			PointF pointF = new PointF(getLeft() + xPositions[selectedIndex],yPositions[selectedIndex]);
			PointF move = new PointF(0,0);
			if(priceData != null && colorData != null && selectedIndex >= 0 && selectedIndex * 2 < priceData.length 
					&& selectedIndex * 2 < colorData.length){
				String[] text = priceData[selectedIndex * 2];
				int []cls = colorData[selectedIndex * 2];
				if(text != null &&  cls != null && text.length > 0 && cls.length > 0){
					textFloatingListener.onTextFloating(pointF, move, text[0], HexinUtils.getTransformedColor(cls[0], getContext()));
				}
			}
		}
	}
}
