/*
 * Shows live search results with the typed keyword highlighted in each row. setData swaps in the
 * result list and keyword together and refreshes. The base class reads the list through
 * getStockList and asks the three overrides for a row's code, subtitle and title. Each override
 * returns an empty string when its text or the keyword is empty, and otherwise marks the keyword
 * through a HexinUtils helper: by explicit span when the text contains the keyword exactly, by the
 * helper's own keyword search otherwise.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.util.HexinUtils;

import java.util.List;

public class StockSearchHighlightAdapter extends StockSearchAdapterBase {
    private String keyword;

    private List<EQBasicStockInfo> stockList;

    public StockSearchHighlightAdapter(Context context, OnItemSelectListener listener) {
        super(context, listener);
    }

    @Override
    public List<EQBasicStockInfo> getStockList() {
        return stockList;
    }

    @Override
    protected CharSequence getShowCode(EQBasicStockInfo info) {
        CharSequence showCode = "";
        // The display code falls back to the plain code when showcode is missing or empty.
        String code = info.getMoreParam("showcode", "");
        if (TextUtils.isEmpty(code)) {
            code = info.getCode();
        }
        int highLightColor = context.getResources().getColor(R.color.theme_main_color);
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(keyword)) {
            if (code.contains(keyword)) {
                // contains() is case-sensitive, yet the start is found on upper-cased copies, so
                // the span covers keyword.length() characters from the first case-insensitive
                // match.
                int start = code.toUpperCase().indexOf(keyword.toUpperCase());
                showCode = HexinUtils.getHighLightTextValue(code, start, start + keyword.length(), highLightColor);
            } else {
                showCode = HexinUtils.getHighLightTextValue(code, keyword, highLightColor);
            }
        }
        return showCode;
    }

    @Override
    protected CharSequence getSubtitle(EQBasicStockInfo info) {
        CharSequence subtitle = "";
        // Pinyin uses the secondary theme color and getHighLightValue, while code and title use
        // the main color with getHighLightTextValue.
        int highLightColor = context.getResources().getColor(R.color.theme_minor_second_color);
        if (!TextUtils.isEmpty(info.getPinYin()) && !TextUtils.isEmpty(keyword)) {
            if (info.getPinYin().contains(keyword)) {
                int start = info.getPinYin().toUpperCase().indexOf(keyword.toUpperCase());
                subtitle = HexinUtils.getHighLightValue(info.getPinYin(), start, start + keyword.length(), highLightColor);
            } else {
                subtitle = HexinUtils.getHighLightValue(info.getPinYin(), keyword, highLightColor);
            }
        }
        return subtitle;
    }

    @Override
    protected CharSequence getTitle(EQBasicStockInfo info) {
        CharSequence title = "";
        int highLightColor = context.getResources().getColor(R.color.theme_main_color);
        String name = info.getName();
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(keyword)) {
            if (name.contains(keyword)) {
                int start = name.indexOf(keyword);
                title = HexinUtils.getHighLightTextValue(name, start, start + keyword.length(), highLightColor);
            } else {
                // When the name lacks the keyword but the pinyin has it, the span start comes from
                // the keyword's position in the pinyin and is applied to the name.
                if (info != null && info.getPinYin() != null &&
                        info.getPinYin().contains(keyword)) {
                    int start = info.getPinYin().toUpperCase().indexOf(keyword.toUpperCase());
                    title = HexinUtils.getHighLightTextValue(name, start, start + keyword.length(), highLightColor);
                } else
                    title = HexinUtils.getHighLightTextValue(name, keyword, highLightColor);
            }
        }
        return title;
    }

    public void setData(List<EQBasicStockInfo> data, String keyword) {
        this.stockList = data;
        this.keyword = keyword;
        notifyDataSetChanged();
    }
}
