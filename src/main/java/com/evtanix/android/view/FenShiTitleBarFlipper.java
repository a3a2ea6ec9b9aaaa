/*
 * Shows one of two stored texts in a single TextView, the first child, and moves between them with
 * showNext and showPrevious, which stop at either end instead of wrapping. textMap and colorMap
 * keep the text and raw colour per index. setViewText writes them to the view and sets
 * displayedChild, and refreshSigns then updates two badge views. The badges are shown only while
 * the first text is displayed and a valid stockInfo is set, so setStockInfo should come before the
 * text calls. All views are looked up in onFinishInflate, so the widget must be inflated from a
 * layout before use.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpFunctionConfig;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.plat.android.HexinApplication;

import java.util.HashMap;

import unnamed.MarketTypeUtils;
import unnamed.TradeCalcUtil;
import unnamed.TradePermission;

/**
 * 
 * 分时标题栏文字左右滑动提供容器；
 */
public class FenShiTitleBarFlipper extends LinearLayout {

    public static final String TAG = "FenShiTitleBarFlipper";

    public static final int VIEW_FIRST = 0;

    public static final int VIEW_SECOND = 1;

    /**
     * Public and not final; totalViewNum copies it when each instance is created.
     */
    public static int TOTAL_VIEW_NUM = 2;

    private EQBasicStockInfo stockInfo;

    private int displayedChild = VIEW_FIRST;

    /**
     * Last text per index, used to restore the view when switching.
     */
    private HashMap<Integer, String> textMap = new HashMap<Integer, String>();

    /**
     * Raw colour per index; getViewColor turns it into the colour that is actually shown.
     */
    private HashMap<Integer, Integer> colorMap = new HashMap<Integer, Integer>();

    /**
     * Upper bound on indexes; setViewText ignores any flag at or above it.
     */
    private int totalViewNum = TOTAL_VIEW_NUM;

    private TextView showTextView;

    private TextView stockFlagView;

    private TextView levelSignView;

    public FenShiTitleBarFlipper(Context context) {
        super(context);
    }

    public FenShiTitleBarFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child is the shared text view; the two badges are found by id and may be
        // nested.
        showTextView = (TextView) getChildAt(0);

        stockFlagView = (TextView) findViewById(R.id.tvFenshiStockFlag);
        levelSignView = (TextView) findViewById(R.id.tvFenshiFlag);
    }

    public void setStockInfo(EQBasicStockInfo info) {
        stockInfo = info;
    }

    /**
     * A colorFirst of 0 shows colorNormal now, but 0 is what gets stored. Switching back later
     * therefore uses the theme colour from getViewColor, not colorNormal.
     */
    public void showFirstText(String text, int colorFirst, int colorNormal) {
        textMap.put(VIEW_FIRST, text);
        colorMap.put(VIEW_FIRST, colorFirst);
        int color = colorFirst == 0 ? colorNormal : colorFirst;
        setViewText(text, color, VIEW_FIRST);
        refreshSigns();
    }

    public void showSecondText(String text, int colorSecond, int colorNormal) {
        textMap.put(VIEW_SECOND, text);
        colorMap.put(VIEW_SECOND, colorSecond);
        // For the second text, Color.WHITE means use colorNormal. The stored white is mapped to
        // the theme text color by getViewColor on later switches.
        int color = colorSecond == Color.WHITE ? colorNormal : colorSecond;
        setViewText(text, color, VIEW_SECOND);
        refreshSigns();
    }

    /**
     * The code tests set a flag type of 10 or 11, and -1 hides the flag. When stockInfo is null or
     * invalid while the first text shows, both badges stay as they were.
     */
    private void refreshSigns() {
        if (displayedChild == VIEW_FIRST) {
            if (stockInfo != null && stockInfo.isValid()) {
                int type = -1;
                // 主力
                if (MarketTypeUtils.isEndsWith8888(stockInfo.getCode())) {
                    type = 10;
                }
                // 延时分钟
                else if (MarketTypeUtils.isDelayStock(stockInfo.getMarket(), stockInfo.getCode())) {
                    type = 11;
                }

                updateStockFlag(type);
                showLevelSign(stockInfo.getMarket());
            }

        } else {
            updateStockFlag(-1);
            showLevelSign(null);
        }
    }

    private void setViewText(String text, int color, int flag) {
        if (flag >= totalViewNum)
            return;
        showTextView.setText(text);
        showTextView.setTextColor(color);
        displayedChild = flag;
    }

    /*
     * 显示股标志 如主力
     */
    private void updateStockFlag(int type) {

        // The cast needs LinearLayout.LayoutParams, so the flag view must sit in a LinearLayout.
        LayoutParams params = (LayoutParams) stockFlagView.getLayoutParams();
        switch (type) {
        case 10:
            stockFlagView.setText(R.string.qihuo_flag_zhuli);
            stockFlagView.setBackgroundResource(R.drawable.flag_zhuli_bg);
            params.height = HexinApplication.getDimensionPixelOffset(R.dimen.dimen_11dp);
            params.width = HexinApplication.getDimensionPixelOffset(R.dimen.dimen_13dp);
            stockFlagView.setLayoutParams(params);
            stockFlagView.setVisibility(VISIBLE);
            break;
        case 11:
            stockFlagView.setText(R.string.str_delay);
            stockFlagView.setBackgroundResource(R.drawable.flag_delay_bg);
            params.height = HexinApplication.getDimensionPixelOffset(R.dimen.dimen_11dp);
            params.width = HexinApplication.getDimensionPixelOffset(R.dimen.dimen_23dp);
            stockFlagView.setLayoutParams(params);

            stockFlagView.setVisibility(VISIBLE);

            // Runs every time the delay flag is refreshed, which includes each text update or
            // switch back to the first text.
            SpFunctionConfig.showDelayTip(getContext());

            break;

        default:
            stockFlagView.setVisibility(GONE);
            break;
        }

    }

    /*
     * 显示等级
     */
    public void showLevelSign(String marketId) {
        // The visibility test uses the stockInfo field, not marketId; marketId only chooses
        // between the two level strings.
        if (marketId != null) {
            boolean sholdShowFlag = MarketTypeUtils.shouldShowLevelSign(stockInfo);
            if (sholdShowFlag) {
                if (TradePermission.hasFuturesPermission(marketId)) {
                    levelSignView.setText(R.string.str_sign_leveltwo);
                } else {
                    levelSignView.setText(R.string.str_sign_levelone);
                }
                levelSignView.setBackgroundResource(R.drawable.flag_level_bg);
                levelSignView.setVisibility(VISIBLE);
            } else {
                levelSignView.setVisibility(GONE);
            }
        } else {
            levelSignView.setVisibility(GONE);
        }

    }

    /**
     * 获取第一行titlebar文本控件
     * 
     */
    public TextView getShowTextView() {
        return showTextView;
    }

    public void showPrevious() {
        // From index 0 the view stays at 0; otherwise it steps back by one, so with 2 views, 1
        // becomes 0.
        int flag = displayedChild <= VIEW_FIRST ? VIEW_FIRST : ((displayedChild - 1 + totalViewNum) % totalViewNum);
        setViewText(textMap.get(flag), getViewColor(flag), flag);
        refreshSigns();
    }

    public void showNext() {
        // Index 0 becomes 1, and at the last index the modulo result of 0 is replaced by 1, so the
        // view stays put.
        int flag = (displayedChild + 1) % totalViewNum;
        if (displayedChild == totalViewNum - 1)
            flag = totalViewNum - 1;
        // A text never stored comes back as null, which a TextView shows as empty.
        setViewText(textMap.get(flag), getViewColor(flag), flag);
        refreshSigns();
    }

    private int getViewColor(int flag) {
        Integer resColor = colorMap.get(flag);
        // A missing or 0 color, or white for the second text, falls back to the theme text color.
        if (resColor == null || 0 == resColor.intValue()
                || (flag == VIEW_SECOND && Color.WHITE == resColor.intValue())) {
            return ThemeManager.getColor(getContext(), R.color.theme_text_222222_dddddd);
        } else {
            return resColor.intValue();
        }
    }

    /**
     * clear text of all view
     */
    public void clearAllText() {
        // Clears direct TextView children only. The maps are kept, so if the second text was
        // showing, setDisplayedChild writes the stored first text back at once.
        for (int i = 0, len = getChildCount(); i < len; i++) {
            View view = getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setText("");
            }
        }

        setDisplayedChild(VIEW_FIRST);
    }

    /**
     * get current displayed view text
     * 
     * @return current displayed view text
     */
    public String getCurrentShowText() {
        // Always checks showTextView; null is returned only before inflation, when that view is
        // still null.
        View view = getCurrentView();
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        else {
            return null;
        }
    }

    public int getCurrentViewIndex() {
        return getDisplayedChild();
    }

    public TextView getCurrentView() {
        return showTextView;
    }

    /**
     * Rewrites the view only when the index changes. It does not check the bound or call
     * refreshSigns, so the badges stay as they were.
     */
    public void setDisplayedChild(int index) {
        if (displayedChild != index) {
            if (showTextView != null) {
                showTextView.setText(textMap.get(index));
                showTextView.setTextColor(getViewColor(index));
            }
        }
        displayedChild = index;
    }

    public int getDisplayedChild() {
        return displayedChild;
    }

    /**
     * Stores the values only; they appear the next time that index is switched to from another
     * one.
     */
    public void updateShowTextData(String text, int color, int index){
    	textMap.put(index, text);
    	colorMap.put(index, color);
    }
}
