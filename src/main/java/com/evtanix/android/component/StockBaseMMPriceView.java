/*
 * Draws a column of labelled price rows from quote data and lets the user tap a row to pick its
 * price. StuffTableStruct responses arrive through receive and are split into price and color
 * columns keyed by priceColumnIds. Those columns go to the UI thread, where they are stored,
 * paired into left and right PankouDataModel lists and redrawn, and the listener is told the new
 * prices. A press selects a row index; on release the row's value goes to the registered
 * PriceSelectionCallback, and a flash order may be opened through FlashOrderManager. getPageType
 * picks one of three layouts, which change the columns each row reads, touch handling and where
 * separators fall.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.PopupWindow;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionArgs;
import unnamed.ClientInstanceRegistry;
import unnamed.ComponentLifecycle;
import unnamed.DataReceiver;
import unnamed.FlashOrderManager;
import unnamed.MainContractManager;
import unnamed.NumberUtils;
import unnamed.PankouDataModel;
import unnamed.PriceSelectionCallback;
import unnamed.QuotePlaceholders;
import unnamed.TradeCalcUtil;
import unnamed.ResponseData;
import unnamed.SharedPrefs;
import unnamed.StockWdmmView;
import unnamed.ThreadUtils;
import unnamed.TradeCalcUtil;
import unnamed.WeituoAccountManager;

/**
 * Rows come from rowLabels, and each row reads an even column as its price and the next odd column
 * as its second value; a row can be selected only when one of the click or status checks in onDraw
 * allows it.
 */
public class StockBaseMMPriceView extends View implements StockWdmmView, ComponentLifecycle, DataReceiver,
        StockPriceMMPopupView.PopupEventListener {
    /**
     * Data ids whose first values are kept apart from the row columns; getPriceValues reads them
     * by position, with the two index constants below naming those positions.
     */
    public static final int[] PRICE_IDS = {69, 70};
    public static final int PRICE_INDEX_UPPERLIM = 0;
    public static final int PRICE_INDEX_LOWERLIM = 1;
    /**
     * Column ids read from each response in this order; they are not set in this class and must be
     * set before the first response, since applyStuffTable sizes its arrays from this array.
     */
    protected int[] priceColumnIds;
    protected String[][] priceIdValues = new String[PRICE_IDS.length][];
    protected float downX;
    protected float downY;
    protected EQBasicStockInfo stockInfo;
    protected Paint paint;
    protected float textSize;
    protected float rowHeight;
    /**
     * Row under the last press, clamped to the label range; -1 means no row is selected.
     */
    protected int selectedIndex = -1;
    protected int state;

    protected boolean inBackground = false;
    protected boolean forceHighlight = false;

    /**
     * Parallel arrays indexed by column, where only element 0 of each column is ever read, both
     * for drawing and for pairing into list items.
     */
    protected String[][] priceStrings;
    protected int[][] priceColors;

    protected PopupWindow popupWindow;

    protected PriceSelectionCallback selectChangeListener;
    protected VelocityTracker velocityTracker;

    protected String[] rowLabels = new String[0];

    protected List<PankouDataModel> displayItems;
    protected List<PankouDataModel> leftItems;
    protected List<PankouDataModel> rightItems;

    protected boolean clickEnabled = false;

    /**
     * Makes the view focusable in touch mode before asking for focus, because requestFocus is
     * refused for a view that cannot take focus in touch mode.
     */
    private Runnable requestFocusRunnable = new Runnable() {
        @Override
        public void run() {
            setFocusableInTouchMode(true);
            setFocusable(true);
            requestFocus();
        }
    };

    public StockBaseMMPriceView(Context context) {
        super(context);
    }

    public StockBaseMMPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns 0 when the registry throws QueueFullException, so callers get 0 rather than an
     * exception.
     */
    protected int getInstanceid() {
        int instanceId = 0;
        try {
            instanceId = ClientInstanceRegistry.allocateInstanceId(this);
        } catch (QueueFullException e) {
            e.printStackTrace();
        }
        return instanceId;
    }

    @Override
    public void handleBuyEvent() {
        dismissPopup();
    }

    @Override
    public void handleSellEvent() {
        dismissPopup();
    }

    public void sendCbasWhenClick() {
    }

    /**
     * The hook runs before any check, so it fires on every release even when no price is selected;
     * only decimal strings reach the listener, either wrapped in a guide animation or passed
     * straight through.
     */
    public void notifySelectPrice(MotionEvent event) {
        String select = getCurrentSelectValueString();
        sendCbasWhenClick();
        if (selectChangeListener != null && !TextUtils.isEmpty(select)) {
            if (TextUtils.isEmpty(select) || !NumberUtils.isDecimal(select)) {
                return;
            }
            if (selectChangeListener.needShowGuideAnimation()) {
                selectChangeListener.notifyRunGuideAnimatin(event, getContext(), select, textSize, rowHeight, this);
            } else {
                selectChangeListener.notifySelectPrice(select);
            }
        }
    }

    @Override
    public void receive(ResponseData responseData) {
        applyStuffTable(responseData);
    }

    /**
     * Responses of any other type are ignored.
     */
    protected void applyStuffTable(ResponseData responseData) {
        if (responseData instanceof StuffTableStruct) {
            StuffTableStruct data = (StuffTableStruct) responseData;
            for (int i = 0; i < PRICE_IDS.length; i++) {
                int priceType = PRICE_IDS[i];
                priceIdValues[i] = data.getData(priceType);
            }

            // Both temp arrays are sized from priceColumnIds, so column i of prices and column i
            // of colors always come from the same id.
            String[][] priceDataTmp = new String[priceColumnIds.length][];
            int[][] priceColorTmp = new int[priceColumnIds.length][];

            for (int i = 0; i < priceDataTmp.length; i++) {
                priceDataTmp[i] = data.getData(priceColumnIds[i]);
                priceColorTmp[i] = data.getDataColor(priceColumnIds[i]);
            }
            if ((priceDataTmp.length) > 0 && (priceDataTmp.length == priceColorTmp.length)) {
                updatePriceData(priceDataTmp, priceColorTmp);
            }
        }
    }

    /**
     * Returns the first value stored for PRICE_IDS position i, or null for an index outside the
     * array or a column that is missing or empty.
     */
    public String getPriceValues(int i) {
        if (priceIdValues == null || priceIdValues.length <= 0 || i < 0 || i >= priceIdValues.length) {
            return null;
        }
        String[] temp = priceIdValues[i];
        if (temp == null || temp.length <= 0) {
            return null;
        }
        return temp[0];
    }

    /**
     * Values and colors are swapped in together on the UI thread, so onDraw never sees prices from
     * one response and colors from another.
     */
    protected void updatePriceData(final String[][] values, final int[][] colors) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                priceStrings = values;
                priceColors = colors;
                changeArraysToList(priceStrings, priceColors, priceStrings.length);
                postInvalidate();
                notifyPriceChanged();
            }
        });
    }

    /**
     * Walks columns two at a time because the body's i++ adds to the loop's own step; with 20
     * columns the left list gets pairs 0-1 through 8-9 and the right list pairs 10-11 through
     * 18-19, five items each.
     */
    public void changeArraysToList(String[][] priceStringArrs, int[][] priceColorArrs, int vlen) {
        if (priceStringArrs == null || priceColorArrs == null || vlen <= 0) {
            return;
        }
        List<PankouDataModel> listLeft = new ArrayList<>();
        List<PankouDataModel> listRight = new ArrayList<>();

        for (int i = 0; i < vlen / 2; i++) {
            PankouDataModel data;
            // A pair with any null or empty column still takes its slot as a placeholder, so list
            // positions stay aligned with rows.
            if (priceStringArrs[i] == null || priceStringArrs[i + 1] == null || priceColorArrs[i] == null
                    || priceColorArrs[i + 1] == null || priceStringArrs[i].length == 0
                    || priceStringArrs[i + 1].length == 0 || priceColorArrs[i].length == 0
                    || priceColorArrs[i + 1].length == 0) {
                data = QuotePlaceholders.buildPlaceholderValues(200);
            } else {
                String[] s = {priceStringArrs[i][0], priceStringArrs[i + 1][0]};
                int[] c = {priceColorArrs[i][0], priceColorArrs[i + 1][0]};
                data = new PankouDataModel(s, c);
            }
            listLeft.add(data);
            i++;
        }
        // Starts at the half point, so the right list holds the pairs from the second half of the
        // columns.
        for (int i = vlen / 2; i < vlen; i++) {
            PankouDataModel data;
            if (priceStringArrs[i] == null || priceStringArrs[i + 1] == null || priceColorArrs[i] == null
                    || priceColorArrs[i + 1] == null || priceStringArrs[i].length == 0
                    || priceStringArrs[i + 1].length == 0 || priceColorArrs[i].length == 0
                    || priceColorArrs[i + 1].length == 0) {
                data = QuotePlaceholders.buildPlaceholderValues(200);
            } else {
                String[] s = {priceStringArrs[i][0], priceStringArrs[i + 1][0]};
                int[] c = {priceColorArrs[i][0], priceColorArrs[i + 1][0]};
                data = new PankouDataModel(s, c);
            }
            listRight.add(data);
            i++;
        }
        updateViewWithNewData(listLeft, listRight, true);
    }

    /**
     * Empty or null lists on either side leave the current items untouched.
     */
    public void updateViewWithNewData(final List<PankouDataModel> left, final List<PankouDataModel> right,
            final boolean callback) {
        if (left == null || left.size() == 0 || right == null || right.size() == 0) {
            return;
        }

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                leftItems = left;
                rightItems = right;
                // Page type 3 shows every left item followed by every right item, with no trimming
                // to the label count.
                if (getPageType() == 3) {
                    List<PankouDataModel> listDoubleChilds = new ArrayList<>();
                    listDoubleChilds.addAll(left);
                    listDoubleChilds.addAll(right);
                    displayItems = listDoubleChilds;
                    postInvalidate();
                    return;
                }
                List<PankouDataModel> listLeftDisplayChilds = new ArrayList<>();
                // Other layouts show the last half-label-count items of the left list and then the
                // first half of the right list; with 10 labels and 5 left items, startPos is 0, so
                // all 5 left and right items 0 to 4 are shown.
                int labelMiddlePos = rowLabels.length / 2;
                int leftCount = leftItems.size();
                int startPos = leftCount - labelMiddlePos;
                // If the left list is shorter than half the labels, startPos is negative and
                // displayItems keeps its old contents.
                if (startPos >= 0 && startPos < leftCount && rightItems.size() >= labelMiddlePos) {
                    listLeftDisplayChilds.addAll(leftItems.subList(startPos, leftCount));
                    listLeftDisplayChilds.addAll(rightItems.subList(0, labelMiddlePos));
                    displayItems = listLeftDisplayChilds;
                    postInvalidate();
                }
            }
        });
    }

    /**
     * Sends one price per pair, taken from each even column; 20 columns give 10 prices from
     * columns 0, 2, ..., 18, and an empty column sends null at its place.
     */
    protected void notifyPriceChanged() {
        if (selectChangeListener != null && priceStrings != null) {
            String[] prices = new String[priceStrings.length / 2];
            for (int i = 0; i < prices.length; i++) {
                String[] column = priceStrings[i * 2];
                prices[i] = (column != null && column.length > 0) ? column[0] : null;
            }
            selectChangeListener.notifyPriceChange(prices);
        }
    }

    /**
     * Clearing the selection here means the view comes back with no highlighted row.
     */
    @Override
    public void onBackground() {
        inBackground = true;
        selectedIndex = -1;
        state = 3;
        if (popupWindow != null && popupWindow.isShowing()) {
            dismissPopup();
        }
    }

    @Override
    public void onForeground() {
        inBackground = false;
    }

    /**
     * The popup is dismissed and nulled only when it is showing; velocityTracker is recycled and
     * nulled so that onTouchEvent obtains a new one.
     */
    @Override
    public void onRemove() {
        ClientInstanceRegistry.releaseInstanceId(this);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * clear runs while state reads 1, and the previous state is put back afterwards, so the
     * override sees that value only for this call.
     */
    @Override
    public void onActivity() {
        removeRequestStruct();
        int oldState = state;
        state = 1;
        clear();
        state = oldState;
    }

    /**
     * Resets the selection only when a new stock arrives, so a row picked for the old stock is not
     * kept highlighted.
     */
    @Override
    public void parseRuntimeParam(ActionArgs paramActionArgs) {
        if (paramActionArgs != null) {
            Object obj = paramActionArgs.getPayload();
            if (obj instanceof EQBasicStockInfo) {
                stockInfo = (EQBasicStockInfo) obj;
                selectedIndex = -1;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when FlashOrderManager reports it handled the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && FlashOrderManager.getInstance().handleBackKey(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void addStockWDMMSelectChangeListner(PriceSelectionCallback cb) {
        selectChangeListener = cb;
    }

    @Override
    public void removeStockWDMMSelectChangeListner() {
        selectChangeListener = null;
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void request() {
    }

    @Override
    public void onPageFinishInflate() {
    }

    /**
     * Returns at once when the view is not visible and does nothing else.
     */
    @Override
    public void notifyGetNewStockPrice(int type) {
        if (getVisibility() != VISIBLE) {
            return;
        }
    }

    public int OnNotifyProcess(String str) {
        return 0;
    }

    public void removeRequestStruct() {
    }

    @Override
    public boolean isValid() {
        return isShown();
    }

    public void clear() {
    }

    /**
     * Base implementation selects nothing, so notifySelectPrice stops early and the flash order
     * gets a null price.
     */
    public String getCurrentSelectValueString() {
        return null;
    }

    public float getAverageH() {
        return rowHeight;
    }

    @Override
    public void notifyFlashOrderStatus(boolean canFlashOrder) {
        if (!canFlashOrder) {
            selectedIndex = -1;
            postInvalidate();
        }
    }

    public void clearSelectedBg() {
        selectedIndex = -1;
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int currentIndex;
        // The tracker is created on demand and fed every event, because isTapGesture reads its
        // velocity on release.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // In landscape, a press selects no row and the event goes to the View default
                // handling.
                if (HexinUtils.isLandscape()) {
                    break;
                }
                int paddingTop = getPaddingTop();
                // With paddingTop 4 and rowHeight 40, a press at y=130 gives (130-4)/40 = 3.15, so
                // row 3; results outside 0 to rowLabels.length-1 are clamped to the nearest end.
                currentIndex = (int) ((event.getY() - paddingTop) / rowHeight);
                Log.d("KOP", "onTouchEvent currentIndex=" + currentIndex);
                if (currentIndex <= 0) {
                    currentIndex = 0;
                } else if (currentIndex >= rowLabels.length) {
                    currentIndex = rowLabels.length - 1;
                }
                if (currentIndex != selectedIndex) {
                    selectedIndex = currentIndex;
                }
                postInvalidate();
                // Consuming the down event is what makes this view receive the later up event.
                return true;
            case MotionEvent.ACTION_UP:
                notifySelectPrice(event);
                // With no current account, the highlight is cleared right after the price is
                // reported.
                if (WeituoAccountManager.getInstance().getCurrentAccount() == null) {
                    clearSelectedBg();
                }
                if (tryFlashOrder(event)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                // Other actions, such as cancel, are consumed except on page type 2, where they go
                // to the View default handling.
                if (getPageType() == 2) {
                    break;
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Returns true when a tap was handled, either because item clicks are allowed or because a
     * flash order was tried; the condition reads as isSpecialStatus OR (stock info present AND
     * main contract).
     */
    protected boolean tryFlashOrder(MotionEvent event) {
        if (isTapGesture(event)) {
            if (!isCanClickItem()) {
                if (isSpecialStatus() || getStockInfo() != null
                        && MainContractManager.isMainContractStock(getStockInfo().getCode(), getStockInfo().getMarket())) {
                    if (FlashOrderManager.getInstance().tryShowFlashOrder(getContext(), getStockInfo(), this)) {
                        // The price and the stored flag are set only when the popup actually
                        // opened, but the tap is consumed either way.
                        FlashOrderManager.getInstance().setOrderPrice(getCurrentSelectValueString());
                        SharedPrefs.saveBoolean("flashorder", "sp_key_wudang_flashorder", true);
                    }
                    return true;
                }
                return false;
            }
            return true;
        }
        return false;
    }

    protected boolean handleLongClickEvent() {
        return false;
    }

    /**
     * A tap moves under 30 px across, at most 15 px down or up (twice the distance must be within
     * 30), and has horizontal speed under 500 px per second, the unit set by
     * computeCurrentVelocity(1000); dy=14 passes and dy=16 fails.
     */
    protected boolean isTapGesture(MotionEvent event) {
        float upX = event.getX();
        float upY = event.getY();
        velocityTracker.computeCurrentVelocity(1000);
        float velocityX = velocityTracker.getXVelocity();
        return (Math.abs(upX - downX) < 30.0F)
                && (2 * Math.abs(upY - downY) <= 30.0F)
                && (Math.abs(velocityX) < 500.0F);
    }

    /**
     * Default layout 1; values 2 and 3 change the touch cancel handling, the columns each row
     * reads and where separators fall.
     */
    public int getPageType() {
        return 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            int paddingLeft = getPaddingLeft();
            int paddingTop = getPaddingTop();
            int width = getWidth() - paddingLeft - getPaddingRight();
            int height = getHeight() - paddingTop - getPaddingBottom();
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // textSize is reloaded on every draw, and notifySelectPrice passes it on to the guide
            // animation.
            textSize = getResources().getDimension(R.dimen.dimen_11dp);
            paint.setTextSize(textSize);
            Paint digitalPaint = createDigitalPaint(textSize);
            int right = paddingLeft + width;

            width -= 2;
            int currentColor;
            int labelRight = paddingLeft + 1;

            // Integer division, so a content height of 402 with 10 labels gives rowHeight 40;
            // rowHeight is set before the early return below, so touch mapping works even without
            // data.
            rowHeight = (height - 2) / rowLabels.length;

            if (priceStrings == null || priceStrings.length < 2) {
                return;
            }

            float labelWidth = paint.measureText(rowLabels[0]);

            // Space left for each of the two value columns; with width 300 after the -2 and a 30
            // px label, valueW is (300-4-30-10)/2 = 128.
            int valueW = (int) ((width - 4 - labelWidth - 10) / 2);

            // Centers the text in the first row, and each row then moves the baseline down by
            // rowHeight.
            float baseLine = rowHeight / 2 + getTextHeight(paint) / 2.0F - paint.getFontMetrics().descent;
            currentColor = ThemeManager.getColor(getContext(), R.color.theme_text_666666_aaaaaa);

            for (int i = 0; i < rowLabels.length; i++) {
                int index = i;
                if (getPageType() == 3) {
                    // Page type 3 starts four pairs in, so row 0 reads columns 8 and 9.
                    index = i + 4;
                }
                // highlight selected slot
                if (i != -1 && i == selectedIndex && (forceHighlight || isCanClickItem() || clickEnabled
                        || isSpecialStatus())) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(getResources().getColor(R.color.jiaoyi_yidang_bgcolor));
                    // The band is offset by 3 px from the top and does not include paddingTop.
                    float selectedRectTop = i * rowHeight + 3;
                    float selectedRectBottom = (i + 1) * rowHeight + 3;
                    canvas.drawRect(labelRight, selectedRectTop, right, selectedRectBottom, paint);
                }
                paint.setColor(currentColor);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(textSize);
                // draw label
                canvas.drawText(rowLabels[i], labelRight + 2, baseLine, paint);
                digitalPaint.setTextAlign(Paint.Align.RIGHT);

                String[] pvalues = priceStrings[index * 2];
                int[] pcolor = priceColors[index * 2];
                if (pvalues != null && (pvalues.length) > 0 && pcolor != null && (pcolor.length) > 0) {
                    int r = pcolor[0];
                    // A color of -1 falls back to the theme text color; any other value is passed
                    // through HexinUtils.getTransformedColor.
                    digitalPaint.setColor(r == -1 ? currentColor : HexinUtils.getTransformedColor(r, getContext()));
                    digitalPaint.setTextSize(HexinUtils.getFitTextSize(valueW, pvalues[0], textSize, digitalPaint));
                    // Right-aligned at width - valueW - 2, so the price ends just left of the
                    // second value column.
                    canvas.drawText(pvalues[0], width - valueW - 2, baseLine, digitalPaint);
                }

                pvalues = priceStrings[index * 2 + 1];
                pcolor = priceColors[index * 2 + 1];
                if (pvalues != null && (pvalues.length) > 0 && pcolor != null && (pcolor.length) > 0) {
                    digitalPaint.setColor(ThemeManager.getColor(getContext(), R.color.stock_headline_color));
                    digitalPaint.setTextSize(HexinUtils.getFitTextSize(valueW, pvalues[0], textSize, digitalPaint));
                    // The second value always uses the headline color, not its own color column,
                    // and is shown after formatWanUnit.
                    canvas.drawText(TradeCalcUtil.formatWanUnit(pvalues[0]), width, baseLine, digitalPaint);
                }
                // Reads as (type 2 and row 9) or (type 1 and row 4), drawing a separator under
                // that row.
                if (getPageType() == 2 && i == 9 || i == 4 && getPageType() == 1) {
                    Paint linePaint = createLinePaint();
                    float curY = (int) ((i + 1) * rowHeight + 3);
                    canvas.drawLine(labelRight, curY, right + 4, curY, linePaint);
                }
                // On page type 3, index 4 is row 0, so the separator falls under the first row.
                if (getPageType() == 3 && index == 4) {
                    Paint paintx = createLinePaint();
                    float curY = (i + 1) * rowHeight + 1;
                    canvas.drawLine(labelRight, curY, right + 4, curY, paintx);
                }
                baseLine += rowHeight;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("StockBaseMMPriceView", "onDraw():e=" + e.getMessage());
        }
    }

    /**
     * Nulling the field means a later popup has to be created again rather than reshown.
     */
    protected final void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public EQBasicStockInfo getStockInfo() {
        return stockInfo;
    }

    protected int getTextHeight(Paint p) {
        Paint.FontMetrics fm = p.getFontMetrics();
        // Rounds the descent-to-top span up and adds 2 px; 13.2 gives 14 + 2 = 16.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    private Paint createLinePaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(getResources().getDimension(R.dimen.font_large));
        paint.setColor(ThemeManager.getColor(getContext(), R.color.theme_line_eeeeee_3d3d42));
        paint.setFakeBoldText(true);
        return paint;
    }

    private Paint createDigitalPaint(float pt) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(HexinUtils.getDigitalFontTypeFace());
        paint.setTextSize(pt);
        return paint;
    }

    /**
     * Delegates to the listener and is false when none is registered.
     */
    protected boolean isCanClickItem() {
        if (selectChangeListener != null) {
            return selectChangeListener.isCanClickItemView();
        }
        return false;
    }

    /**
     * Without stock info this is false; otherwise TradeCalcUtil.isValidTradeCode decides from the
     * market and code.
     */
    protected boolean isSpecialStatus() {
        if (stockInfo == null) {
            return false;
        }
        return TradeCalcUtil.isValidTradeCode(stockInfo.getMarket(), stockInfo.getCode());
    }
}
