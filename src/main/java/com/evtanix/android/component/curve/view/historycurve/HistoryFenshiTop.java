/*
 * Builds the one-line header shown above a landscape or history intraday chart each time the chart
 * cursor moves. The chart calls cursorChange with the cursor's label/value items, a date string
 * and a flag. The method picks a title, reads up to five values out of the items by position, and
 * writes one coloured SpannableString into the AutoScaleTextView found at inflation.
 * onFinishInflate must run before the first cursorChange, because infoView is only assigned there.
 */
package com.evtanix.android.component.curve.view.historycurve;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evtanix.android.floatwindow.AutoScaleTextView;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.futures.R;

import java.util.List;

import unnamed.ColorTextItem;
import unnamed.CurveColorTextModel;
import unnamed.CurveData;
import unnamed.CursorChangeListener;
import unnamed.SkinManager;

/**
 * 横屏分时及历史分时顶部view类
 */
public class HistoryFenshiTop extends LinearLayout implements CursorChangeListener{

    /**
     * 切换“数值”、“收盘”两个选项的flag
     */
    public static final int VALUE_TOP_FLAG_SHUZHI = 0;
    /**
     * cursorChange only tests VALUE_TOP_FLAG_SHUZHI, so this flag and any other value get the
     * history_shoupan title.
     */
    public static final int VALUE_TOP_FLAG_ZUIXIN = 1;
    public static final int VALUE_TOP_FLAG_SHOUPAN = 2;
    
    
    public static final String DEFAULT_NULL = "";
    public static final int COUN_THREE = 3;
    public static final int COUN_FOUR = 4;
    public static final int COUN_SIXTH = 6;
    public static final int COUN_EIGHT = 8;

    private AutoScaleTextView infoView ;

    public HistoryFenshiTop(Context context) {
        super(context);
    }

    public HistoryFenshiTop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistoryFenshiTop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child with id info is looked up once here; if the layout lacks it, infoView stays
        // null and cursorChange fails at setText.
        infoView = (AutoScaleTextView)findViewById(R.id.info);
    }
    
    
    /**
     * 光标在上发生变化触发
     * 
     * @param colorTextModel
     *            cursorchange
     *            函数返回的值串
     * @param dateStr
     *            日期
     * @param value
     *            为VALUE_TOP_FLAG_SHUZHI时标题显示“数值”，否则显示“收盘”
     * @param data
     *            CurveData
     */
    @Override
    public void cursorChange(CurveColorTextModel colorTextModel, String dateStr, int value, CurveData data) {

    	String titleTextStr = getResources().getString(com.evtanix.android.futures.R.string.history_shoupan);
    	if(value == VALUE_TOP_FLAG_SHUZHI){
    		titleTextStr = getResources().getString(com.evtanix.android.futures.R.string.history_shuzhi);
    	}
        
    	
        // With no cursor model a fixed placeholder line is shown, "  <date>   <average label>--
        // <title>-- -- --", with no colour spans.
        if(colorTextModel == null){
            String infoStr1 = "  " + formatDate(dateStr) ;
            String infoStr2 = "   "+ getResources().getString(com.evtanix.android.futures.R.string.history_junjia_text);
            String infoStr3 = "   "+titleTextStr;
            String infoStr = infoStr1 + infoStr2 + "--" + infoStr3
                    + "-- -- --";
            infoView.setText(infoStr);
            return;
        }
        List<ColorTextItem> list = colorTextModel.getItems();
        int count = list.size();
        String time = DEFAULT_NULL;
        String openValue = DEFAULT_NULL;
        String highValue = DEFAULT_NULL;
        String lowValue = DEFAULT_NULL;
        String closeValue = DEFAULT_NULL;
        // Items are read by position. Five or more map to time, open, high, low, close. Exactly
        // four map to time, high, close, low (index 2 is close, index 3 is low) and leave open
        // empty. Fewer than four leave every value empty, and each later prints as "--".
        if (count > COUN_FOUR) {
            time = colorTextModel.getItem(0).getValue();
            openValue = colorTextModel.getItem(1).getValue();
            highValue = colorTextModel.getItem(2).getValue();
            lowValue = colorTextModel.getItem(3).getValue();
            closeValue = colorTextModel.getItem(4).getValue();
        } else if (count == COUN_FOUR) {
            time = colorTextModel.getItem(0).getValue();
            highValue = colorTextModel.getItem(1).getValue();
            lowValue = colorTextModel.getItem(3).getValue();
            closeValue = colorTextModel.getItem(2).getValue();
        }
        String colorTeColorStr = "grey";
        // The colour of the value run depends on how lowValue is written. A leading "-" gives
        // green, "+" followed by a zero (see isZeroChange) gives grey, and anything else,
        // including empty or null, gives red. For example "-0.5" is green, "+0.00" grey and "+1.2"
        // red.
        if (lowValue != null && lowValue.startsWith("-")) {
            colorTeColorStr = "green";
        } else if (isZeroChange(lowValue)) {
            colorTeColorStr = "grey";
        } else {
            colorTeColorStr = "red";
        }

        // Empty values become "--" only after the colour was chosen, so the placeholder never
        // affects the colour.
        if (TextUtils.isEmpty(highValue)) {
            highValue = "--";
        }

        if (TextUtils.isEmpty(lowValue)) {
            lowValue = "--";
        }

        if (TextUtils.isEmpty(closeValue)) {
            closeValue = "--";
        }

        String texts =   highValue + " " + lowValue + " "
                + closeValue;

        String infoStr1 = "  " + formatDate(dateStr) + "  " 
                + getShortTime(time);
        String infoStr3 = null;
        StringBuilder sb = new StringBuilder();
        sb.append(infoStr1);
        
        // The label comes from item 1 but the text comes from openValue. openValue is non-empty
        // only when there are more than four items, so whenever it is appended below, infoStr3 has
        // already been built.
        if( list.size() > 1){
            ColorTextItem item = list.get(1);
            infoStr3 = "   " + item.getLabel()+": "+openValue ;
        }
        
        boolean noValue = TextUtils.isEmpty(openValue);
        if(!noValue){
            sb.append(infoStr3);
        }
        String infoStr4 = "   "+titleTextStr + " " ;
        sb.append(infoStr4).append(texts);
        String infoStr5 = sb.toString();
        
        // The span offsets below are computed from the lengths of the same pieces appended to sb,
        // so changing the order or content of those pieces means changing the offsets too.
        SpannableString string = new SpannableString(infoStr5);
        
        int colorId = SkinManager.getSkinId(com.evtanix.android.futures.R.color.theme_text_222222_dddddd);

        int start = 0;
        int end = start + infoStr1.length(); 
        string.setSpan(new ForegroundColorSpan(getResources().getColor(colorId)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        int stateTime = end;
        int statePrice =stateTime + infoStr4.length();
        
        // In both branches the last span ends exactly at the end of the string. It ends at
        // stateTime plus the lengths of infoStr3, infoStr4 and texts, or at stateTime plus the
        // lengths of infoStr4 and texts.
        if(!noValue){
            int endTime = stateTime + infoStr3.length();
            
            string.setSpan(new ForegroundColorSpan(ThemeManager.getCurveColor("yellow")), stateTime, endTime, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new ForegroundColorSpan(ThemeManager.getCurveColor(colorTeColorStr)), endTime, endTime + infoStr4.length() + texts.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else{
            string.setSpan(new ForegroundColorSpan(ThemeManager.getCurveColor(colorTeColorStr)), stateTime, statePrice+texts.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        infoView.setText(string);
        
    }

    /**
     * Keeps the last five characters, so "x09:30" gives "09:30"; null, empty or shorter input
     * gives an empty string.
     */
    private String getShortTime(String time) {
    	String result = "";
    	if(time == null){
    		time = "";
    	}
        int length = time.length();
        if (length >= 5) {
            result = time.substring(length - 5, length);
        }
        return result;
    }
    
    /**
     * Returns true only for text starting with "+" whose remainder parses as a float equal to
     * zero, such as "+0.00". Text with no sign or a "-", unparsable text and empty input all give
     * false.
     */
    private boolean isZeroChange(String amountChange) {
    	boolean result = false;
        if (TextUtils.isEmpty(amountChange)) {
            result = false;
        }else if (amountChange.startsWith("+")) {
            String change = amountChange.substring(1);
            try {
                float f = Float.valueOf(change);
                if (f == 0) {
                		result =  true;
                }
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    /**
     * An 8-character string gets dashes inserted, so "abcdefgh" becomes "abcd-ef-gh". Any other
     * length, empty or null comes back unchanged.
     */
    private String formatDate(String date) {
        if (!TextUtils.isEmpty(date) && date.length() == 8) {
            date = date.substring(0, 4) + "-" + date.substring(4, 6) + "-"
                    + date.substring(6, 8);
        }
        return date;
    }

}
