/*
 * Shows a three-row quote board inside a rounded, bordered box, with a label, a colored left price
 * and a right value on each row. A FieldStockRequester is asked for data by stock code in
 * request(). Its onSucces and onError callbacks replace the prices and priceColors arrays and post
 * a redraw, and clearData() puts back six "--" placeholders. Taps pass through a GestureDetector
 * to onSingleTapUp, which maps the y position to a row and, for a decimal left price, highlights
 * that row and tells the listeners. onDraw records each row's left-price position in leftEdges and
 * topEdges, and notifyFloatingText reports positions from the last drawn frame. onFinishInflate
 * must run before request() or any touch, because it creates the requester and the gesture
 * detector.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.util.HexinUtils;

import unnamed.BehaviorTracker;
import unnamed.FieldStockRequester;
import unnamed.NumberUtils;

/**
 * 买入卖出报价
 */
public class StockTradeYDMM extends View implements FieldStockRequester.Callback,
    GestureDetector.OnGestureListener {
  /**
   * The length of this array sets the row count (three) and the size of leftEdges and topEdges,
   * and it implies that prices holds two entries per row, six in all.
   */
  private static final String[] sideLabels = new String[] {"新", "卖", "买"};

  // This view has no background state, so it stays 1 and clear() resets the display at once.
  private int state = 1;

  // view
  private Paint paint;
  private Paint linePaint;
  private GestureDetector gestureDetector;
  private GradientDrawable background;

  // data
  private EQBasicStockInfo stockInfo;
  private FieldStockRequester dataRequester;
  /**
   * Entry 2*i holds row i's left price and entry 2*i+1 its right value; only element 0 of each
   * inner array is read, and priceColors follows the same layout.
   */
  private String[][] prices;
  private int[][] priceColors;
  private String selectPrice;

  // status flag
  private boolean hasData = false;
  /**
   * -1 means no row is highlighted; onSingleTapUp sets it from the tap height and onDraw fills
   * that row's background.
   */
  private int selectedIndex = -1;
  private float rowHeight;
  /**
   * x of the left edge of each row's right-aligned left price, in view coordinates, written in
   * onDraw and read by notifyFloatingText; topEdges holds the matching top y.
   */
  private float[] leftEdges;
  private float[] topEdges;
  private int horizontalPadding = 0;
  private int verticalPadding = 0;

  /**
   * Only stored and returned by its accessors in the code shown.
   */
  private boolean needSetData = true;
  private String[] labels = sideLabels;

  private StockPriceSelectListener selectListener;
  private TextFloatingListener floatingListener;

  public StockTradeYDMM(Context context) {
    super(context);
    // All three constructors size the edge arrays to the label count, one slot per row.
    leftEdges = new float[labels.length];
    topEdges = new float[labels.length];
    background = new GradientDrawable();
  }

  public StockTradeYDMM(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    leftEdges = new float[labels.length];
    topEdges = new float[labels.length];
    background = new GradientDrawable();
  }

  public StockTradeYDMM(Context context, AttributeSet attributeSet, int i) {
    super(context, attributeSet, i);
    leftEdges = new float[labels.length];
    topEdges = new float[labels.length];
    background = new GradientDrawable();
  }

  public boolean isIsNeedSetData() {
    return needSetData;
  }

  public void setIsNeedSetData(boolean needSetData) {
    this.needSetData = needSetData;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // The detector and requester are created here rather than in the constructors, so
    // onTouchEvent, request and the stop calls need inflation to have finished.
    gestureDetector = new GestureDetector(getContext(), this);
    loadDimens();

    dataRequester = new FieldStockRequester();
    dataRequester.setListener(this);
    // Placeholders give onDraw six entries to draw before the first response arrives.
    clearData();
  }

  private void loadDimens() {
    horizontalPadding = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_5dp);
    verticalPadding = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_2dp);
  }

  public void onRemove() {
    // Stops updates and drops the data; onDraw returns early while prices is null, and it creates
    // a new paint on its next run.
    dataRequester.stop();
    stockInfo = null;
    prices = null;
    paint = null;
  }

  /**
   * 按股票代码请求行情
   */
  public void request() {
    if (stockInfo != null) {
      // Nothing is requested until setStockInfo has supplied a stock.
      dataRequester.requestByStockCode(stockInfo.getCode());
    }
  }

  /**
   * 显示控件
   *
   * @param canvas
   */
  @Override
  protected void onDraw(Canvas canvas) {
    try {
      // No drawing happens until both arrays exist, for example after onRemove.
      if (prices == null || priceColors == null) {
        return;
      }
      int normalInfoColor =
          ThemeManager.getColor(getContext(), R.color.theme_text_222222_dddddd);
      int boardBorderColor =
          ThemeManager.getColor(getContext(), R.color.theme_general_4765c4_4765c4);
      float textsize = getResources().getDimension(R.dimen.dimen_14dp);
      // 绘制区域起始点
      float left = getPaddingLeft();
      float top = getPaddingTop();
      // 绘制区域的宽和高
      float width = getWidth() - left - getPaddingRight();
      float height = getHeight() - top - getPaddingBottom();
      if (null == paint) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setTextSize(textsize);
      }
      paint.setStrokeWidth(1);
      // 画边框
      float radius = getResources().getDimension(R.dimen.dimen_5dp);
      Paint digitalPaint = createTextPaint(textsize);
      float border_witdh = getWidth();
      float border_height = getHeight();
      background.setStroke(1, boardBorderColor);
      background.setCornerRadius(radius);
      background.setColor(getResources().getColor(R.color.color_transparent_transparent));
      background.setDither(true);// 尽可能调整仿真度
      // The right and bottom bounds use the full view size, so the border reaches the view's right
      // and bottom edges whatever the padding on those sides.
      background.setBounds((int) (left), (int) (top), (int) (border_witdh), (int) (border_height));
      background.draw(canvas);
      // Space for the two price columns is the inner width minus a 1px border on each side and the
      // horizontal padding on each side; for example, an inner width of 300 with 10px padding
      // gives 300 - 2 - 20 = 278.
      float price_column_width = width - 2 - horizontalPadding * 2;
      float right = left + 1 + horizontalPadding;
      int bottom = verticalPadding;
      // 设置每行的高度
      rowHeight = height / labels.length;
      if (prices == null || prices.length < 2) {
        return;
      }
      // The widest left and right strings are found by measuring with the label paint, starting
      // from row 0 and comparing rows 1 and 2 in the loop.
      String longestLeftColumn = prices[0][0];
      String longestRightColumn = prices[1][0];
      if (longestLeftColumn == null || longestRightColumn == null) {
        return;
      }
      for (int i = 1; i < labels.length; i++) {
        if (paint.measureText(prices[2 * i][0]) > paint.measureText(longestLeftColumn)) {
          longestLeftColumn = prices[2 * i][0];
        }
        if (paint.measureText(prices[2 * i + 1][0]) > paint.measureText(longestRightColumn)) {
          longestRightColumn = prices[2 * i + 1][0];
        }
      }
      int leftwidthOfstock = (int) paint.measureText(longestLeftColumn);
      int rightwidthOfStock = (int) paint.measureText(longestRightColumn);
      float mobileLength = paint.measureText(labels[0]);

      // 前一个字符串是否小于总数的一半
      boolean isleftLessHalf = true;
      // 后一个字符串是否小于总数的一半
      boolean isRightLessHalf = true;
      // 计算两列的宽度
      float allNonBlankTextLength = leftwidthOfstock + rightwidthOfStock;
      // If either widest column is more than half the price width, the gap is split in proportion
      // to the text widths; otherwise the left price ends at the middle of the column.
      if (rightwidthOfStock > price_column_width / 2 || leftwidthOfstock > price_column_width / 2) {
        isleftLessHalf = false;
        isRightLessHalf = false;
      }
      // 文字间距
      float nonHalfTextgap = 0;
      if (!isleftLessHalf || !isRightLessHalf) {
        // Example: right width 100, left width 80, price width 278 and label width 14 give 100 *
        // 264 / 180 = 146.67, cast to 146, as the gap after the label.
        nonHalfTextgap = (int) (rightwidthOfStock * (price_column_width - mobileLength) / allNonBlankTextLength);
      } else {
        nonHalfTextgap = price_column_width / 2;
      }
      // The first baseline sits half a text height below the middle of row 0.
      float offsetY = rowHeight / 2 + getTextHeight(paint) / 2;
      paint.setStyle(Paint.Style.FILL);
      Path path = new Path();
      // 画每行字段
      for (int i = 0; i < labels.length; i++) {
        // A quarter of the text height moves the boundary between row 0 and row 1 down, so it
        // matches the divider line drawn after row 0.
        float rectoffsetY = getTextHeight(paint) / 4;
        if (i == selectedIndex) {
          paint.setStyle(Paint.Style.FILL);
          paint.setColor(getResources().getColor(R.color.jiaoyi_yidang_bgcolor));
          path.reset();
          // Corner radii come as pairs in the order top-left, top-right, bottom-right,
          // bottom-left. The last row rounds its bottom corners, row 0 rounds its top corners and
          // reaches down to the divider, and the middle row starts at the divider.
          if (i == labels.length - 1) {
            path.addRoundRect(
                new RectF(getPaddingLeft(), i * (rowHeight), border_witdh, (i + 1) * rowHeight),
                new float[] {0, 0, 0, 0, radius, radius, radius, radius}, Path.Direction.CW);
          } else if (i == 0) {
            path.addRoundRect(new RectF(getPaddingLeft(), i * (rowHeight), border_witdh, (i + 1)
                * rowHeight + rectoffsetY), new float[] {radius, radius, radius, radius, 0, 0, 0,
                0}, Path.Direction.CW);
          } else {
            path.addRect(
                new RectF(getPaddingLeft(), i * (rowHeight) + rectoffsetY, border_witdh, (i + 1)
                    * rowHeight), Path.Direction.CW);
          }
          // 绘制选中的矩形，先于该行文字，文字在其上
          canvas.drawPath(path, paint);
        }
        paint.setColor(normalInfoColor);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(labels[i], right, offsetY, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        digitalPaint.setTextAlign(Paint.Align.RIGHT);
        digitalPaint.setStyle(Paint.Style.FILL);
        // The left price is drawn only when both its text and color entries are non-empty;
        // otherwise that row's saved edges keep their earlier values.
        if (prices[2 * i] != null && prices[2 * i].length > 0 && priceColors[i * 2] != null
            && priceColors[i * 2].length > 0) {
          digitalPaint.setColor(HexinUtils.getTransformedColor(priceColors[2 * i][0], getContext()));
          canvas.drawText(prices[2 * i][0], right + mobileLength + nonHalfTextgap, offsetY,
              digitalPaint);
          // The text is right-aligned at the anchor, so its left edge is the anchor minus the
          // measured width.
          leftEdges[i] = right + mobileLength + nonHalfTextgap - digitalPaint.measureText(prices[2 * i][0]);
          // The font's top metric is negative, so this gives the y of the top of the glyphs above
          // the baseline; it is measured with the label paint.
          topEdges[i] = paint.getFontMetrics().top + offsetY;
        }
        if (prices[2 * i + 1] != null && prices[2 * i + 1].length > 0
            && priceColors[2 * i + 1] != null && priceColors[2 * i + 1].length > 0) {
          digitalPaint.setColor(ThemeManager.getColor(getContext(), R.color.color_000000_ffffff));
          // Row 0 draws an empty string in the right column, so its right value never appears.
          if (i == 0) {
            canvas.drawText("", right + price_column_width, offsetY, digitalPaint);
          } else {
            canvas.drawText(prices[2 * i + 1][0], right + price_column_width, offsetY, digitalPaint);
          }
        }
        // After row 0 a divider is drawn and the next baseline becomes rowHeight plus a text
        // height plus 5dp. Each later row moves the baseline by half a row plus half a text height
        // minus the vertical padding.
        if (i == 0) {
          Paint linePaint = getLinePaint();
          float yy = rowHeight + rectoffsetY;
          canvas.drawLine(getPaddingLeft(), yy, border_witdh, yy, linePaint);
          float lineSpace = getResources().getDimensionPixelSize(R.dimen.dimen_5dp);
          offsetY = rowHeight + getTextHeight(paint) + lineSpace;
        } else {
          offsetY += rowHeight / 2 + getTextHeight(paint) / 2 - verticalPadding;
        }
      }
    } catch (Exception e) {
      // An exception during drawing is only printed, and that frame stays partly drawn.
      e.printStackTrace();
    }
  }

  /**
   * The paint is created once, but its size and color are set on every call so that a theme change
   * shows up.
   */
  private Paint getLinePaint() {
    if (linePaint == null) {
      linePaint = new Paint();
      linePaint.setAntiAlias(true);
      linePaint.setStyle(Paint.Style.STROKE);
    }
    float textsize = getResources().getDimension(R.dimen.dimen_16dp);
    int colorRect = ThemeManager.getColor(getContext(), R.color.theme_general_4765c4_4765c4);
    linePaint.setTextSize(textsize);
    linePaint.setColor(colorRect);
    return linePaint;
  }

  private Paint createTextPaint(float textSize) {
    Paint p = new Paint();
    p.setAntiAlias(true);
    p.setTypeface(HexinUtils.getDigitalFontTypeFace());
    p.setTextSize(textSize);
    return p;
  }

  /**
   * 获取整个字符串的高度
   */
  private float getTextHeight(Paint paint) {
    Paint.FontMetrics fm = paint.getFontMetrics();
    return fm.descent - fm.top;

  }

  /**
   * 清除报价信息
   */
  public void clear() {
    if (state == 1) {
      clearData();
    } else if (state == 3) {
      state = 2;
    }
  }

  public void clearData() {
    // Resetting hasData makes taps do nothing but clear the selection until onSucces brings real
    // data.
    this.hasData = false;
    this.selectedIndex = -1;
    this.prices = new String[][] {{"--"}, {"--"}, {"--"}, {"--"}, {"--"}, {"--"}};
    this.priceColors =
        new int[][] {{0xffffffff}, {0xffffffff}, {0xffffffff}, {0xffffffff}, {0xffffffff},
            {0xffffffff}};
    postInvalidate();
  }

  /**
   * 清除背景色
   */
  public void clearPriceBg() {
    // A redraw is posted only when a row was actually highlighted.
    if (selectedIndex == -1) {
      return;
    } else {
      selectedIndex = -1;
      postInvalidate();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    gestureDetector.onTouchEvent(event);
    // Every event is consumed, so the detector sees each whole gesture, including the up event
    // that calls onSingleTapUp.
    return true;
  }

  private String getSelectedPrice() {
    String selPrice = null;
    // Returns the selected row's left price, or null when no row is selected, the row lies past
    // the data, or the entry is empty.
    if (prices != null && prices.length > 0 && selectedIndex >= 0 && selectedIndex * 2 < prices.length) {
      String[] selStr = prices[selectedIndex * 2];
      if (selStr.length > 0) {
        selPrice = selStr[0];
      }
    }
    return selPrice;
  }

  private void trackPankouClick() {
    BehaviorTracker.logPageToggle("pankou", true);
  }

  // 通知订阅者选中的价格
  public void notifySelectPrice() {
    if (prices != null && prices.length > 0 && selectedIndex >= 0 && selectedIndex * 2 < prices.length) {
      String[] selStr = prices[selectedIndex * 2];
      if (selectListener != null && selStr != null && selStr.length > 0) {
        selectListener.notifySelectPrice(selStr[0]);
      }
    }
  }

  public void notifyPriceChange(boolean isAnonymous, String[][] pricesOfStock) {
    // Listeners are told only when the array is non-empty and a listener is set.
    if (pricesOfStock != null && pricesOfStock.length > 0 && selectListener != null) {
      selectListener.notifyPriceChange(isAnonymous, pricesOfStock);
    }
  }

  public void setStockInfo(EQBasicStockInfo info) {
    // The old prices stay on screen until the next response; request() must be called to fetch the
    // new stock.
    this.hasData = false;
    this.selectedIndex = -1;
    this.stockInfo = info;
  }

  /**
   * 添加监听选中价格变化的监听器
   *
   * @param listener
   */
  public void addStockWDMMSelectChangeListner(StockPriceSelectListener listener) {
    selectListener = listener;
  }

  /**
   * 移除监听选中价格变化的监听器
   */
  public void removeStockWDMMSelectChangeListner(StockPriceSelectListener listener) {
    // There is one listener slot: add replaces it, and remove clears it only when given the same
    // instance.
    if (selectListener == listener) {
      selectListener = null;
    }
  }

  /**
   * 停止发送行情数据的命令
   */
  public void requestStopRealTimeData() {
    dataRequester.stop();
    this.clearData();
  }

  public String getCurrenrPrice(int postion) {
    // The position indexes prices directly, not by row; for example, position 3 is row 1's right
    // value. A "--" placeholder returns null.
    if (postion < 0 || prices == null || !(prices.length > postion)) {
      return null;
    }
    String[] priceStr = prices[postion];
    if (priceStr == null || priceStr.length <= 0 || "--".equals(priceStr[0])) {
      return null;
    }
    return priceStr[0];
  }

  public String getSelectPrice() {
    return selectPrice;
  }

  // 设置选择的报价
  public void setSelectPrice(String selectPrice) {
    this.selectPrice = selectPrice;
  }

  // 设置请求的ID
  public void setFrameid(int iReqId) {
    dataRequester.setRequestId(iReqId);
  }

  @Override
  public void onSucces(boolean isAnonymous, String[][] priceStrings, int[][] priceColors) {
    // 设置数据
    this.prices = priceStrings;
    // Both arrays are used as given, with no copy. Setting hasData allows taps, and listeners are
    // told of the new prices after the redraw is posted.
    this.priceColors = priceColors;
    this.hasData = true;

    // 重绘
    this.postInvalidate();

    // 通知价格变化
    notifyPriceChange(isAnonymous, prices);
  }

  @Override
  public void onError(String[][] priceStrings, int[][] priceColors) {
    // Arrays from an error are still shown, but the selection is dropped and taps are disabled.
    this.hasData = false;
    this.selectedIndex = -1;
    this.prices = priceStrings;
    this.priceColors = priceColors;
    this.postInvalidate();
  }


  @Override
  public boolean onDown(MotionEvent arg0) {
    return false;
  }

  @Override
  public boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
    return false;
  }

  @Override
  public void onLongPress(MotionEvent e) {

  }

  @Override
  public boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
    return false;
  }

  @Override
  public void onShowPress(MotionEvent motionevent) {}

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    if (!hasData) {
      selectedIndex = -1;
    } else {
      trackPankouClick();
      // The row is not clamped. With rows of 30, a tap at y 95 gives 3; getSelectedPrice rejects
      // that index because 6 is not below 6, so nothing is notified and onDraw highlights no row.
      int y = (int) ((e.getY() - getPaddingTop()) / rowHeight);
      if (y != selectedIndex) {
        selectedIndex = y;
      }
      // For a row without a decimal price, such as a "--" placeholder, the index is still stored,
      // but no redraw or notification follows.
      if (NumberUtils.isDecimal(getSelectedPrice())) {
        setSelectPrice(getSelectedPrice());
        postInvalidate();
        notifyFloatingText();
        notifySelectPrice();
      }
    }
    return true;
  }

  public interface StockPriceSelectListener {
    void notifySelectPrice(String price);

    void notifyPriceChange(boolean isAnonymous, String[][] priceStrings);
  }

  public interface TextFloatingListener {
    /**
     * Receives the price's left edge, shifted by the view's x in its parent, and the top of its
     * glyphs, along with a zero size, the price and its transformed color.
     */
    void floatingText(PointF leftEdge, PointF size, String price, int color);
  }

  public TextFloatingListener getTextFloatingListener() {
    return floatingListener;
  }

  public void setTextFloatingListener(TextFloatingListener floatingListener) {
    this.floatingListener = floatingListener;
  }

  private void notifyFloatingText() {
    if (floatingListener == null) {
      return;
    }
    if (selectedIndex < 0 || selectedIndex >= leftEdges.length || selectedIndex >= topEdges.length) {
      return;
    }
    float left = leftEdges[selectedIndex];
    float top = topEdges[selectedIndex];
    // Only x is offset by the view's position in its parent; y stays in view coordinates.
    PointF leftEdge = new PointF(getLeft() + left, top);
    PointF size = new PointF(0, 0);
    String price = null;
    if (prices != null && priceColors != null && selectedIndex >= 0
        && selectedIndex * 2 < prices.length && selectedIndex * 2 < priceColors.length) {
      String[] array = prices[selectedIndex * 2];
      int[] colorArray = priceColors[selectedIndex * 2];
      if (array != null && colorArray != null && array.length > 0 && colorArray.length > 0) {
        price = array[0];
        int color = HexinUtils.getTransformedColor(colorArray[0], getContext());
        floatingListener.floatingText(leftEdge, size, price, color);
      }
    }
  }

}
