/*
 * Static helpers for the chart views. The main job is building the legend text for each indicator
 * line at a chosen data point: buildCurveItems walks the model's line descriptors and passes each
 * matching ColorTextItem to updateItemByPoint. That method reads the value from the last series
 * the descriptor draws, formats it, and picks its label and value colours. Other helpers shrink
 * paint text to fit a width, count visible points, and map indicator ids to names, titles and an
 * intro link. saveTechSetting and getTechDisplayMode share three runtime settings slots, chosen by
 * the same overlay-type and second-kline tests.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;

import com.evtanix.android.component.curve.CurveLineParser;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import java.util.HashMap;
import java.util.List;

/**
 * Utility class for fenshi/kline chart helper methods
 */
public class CurveHelper {

    /**
     * Fit text to width by decreasing font size
     */
    public static void fitTextToWidth(Paint paint, String text, float maxWidth) {
        // Null paint or text, or a non-positive width, leaves the paint as it is.
        if (paint == null || text == null || maxWidth <= 0) {
            return;
        }
        float currentWidth = paint.measureText(text);
        // The paint is changed in place. Each recursive call lowers the size by 0.5 and measures
        // again, and stops once the text fits or the size is 5 or less, so the text can still be
        // too wide at that floor.
        if (currentWidth > maxWidth) {
            float textSize = paint.getTextSize();
            if (textSize <= 5) {
                return;
            }
            paint.setTextSize(textSize - 0.5f);
            fitTextToWidth(paint, text, maxWidth);
        }
    }

    /**
     * Updates the items of the model with the curve data at a given point index
     */
    public static List<ColorTextItem> buildCurveItems(CurveColorTextModel model, CurveData curveData, int pointIndex) {
        // Returns null when the model or its item list is null. Otherwise it returns the model's
        // own list after updating it in place, and items are matched to descriptors by position,
        // so the list needs at least getCount() entries.
        if (model != null) {
            int count = model.getCount();
            List<ColorTextItem> items = model.getItems();
            if (items != null) {
                for (int i = 0; i < count; i++) {
                    CurveLineParser.EQCurveLineDesc desc = model.getLineDesc(i);
                    // A pointIndex of -1 returns the items unchanged.
                    if (pointIndex != -1) {
                        updateItemByPoint(items.get(i), pointIndex, desc, curveData);
                    }
                }
                return items;
            }
        }
        return null;
    }

    /**
     * Fills one legend item with the label, formatted value and colours of a line at pointIndex.
     * The clamped index is reused for the end-name check and the per-point colour lookups.
     */
    public static void updateItemByPoint(ColorTextItem colorTextItem, int pointIndex, CurveLineParser.EQCurveLineDesc desc, CurveData curveData) {
        // Collects the formatted value text, which later steps extend with a sign, percent, zero
        // padding, colon or unit.
        StringBuffer buffer = new StringBuffer();
        buffer.setLength(0);

        int digits;
        // With flag 128 the decimal count comes from the precision of curveData, otherwise from
        // the line parameter. Tech types 8213 and 8004 always use the parameter.
        if (desc.hasFlag128()) {
            digits = curveData.getPrecision();
        } else {
            digits = desc.getParamDec();
        }
        if (desc.getTechType() == 8213 || desc.getTechType() == 8004) {
            digits = desc.getParamDec();
        }
        int[] drawDataIds = desc.getDrawDataIds();
        // The last draw-data id picks the series, so drawDataIds needs at least one entry.
        CurveData.CurveSeries series = curveData.getSeries(drawDataIds[drawDataIds.length - 1]);
        if (series == null) {
            // With flag 536870912 a missing series leaves the item's previous label and value in
            // place; otherwise both are cleared.
            if (desc.hasFlag536870912()) {
                return;
            }
            colorTextItem.set(null, null);
            return;
        }
        double[] values;
        double val;
        String valueStr;
        if (desc.hasFlag32768()) {
            // This series holds one raw value rather than an array, so pointIndex is not used
            // here; a raw value that is not a Double counts as 0.
            Object obj = series.getRawValue();
            val = obj instanceof Double ? (Double) obj : 0;
        } else {
            values = series.getValues();
            // An index past the end reads the last value, e.g. pointIndex 10 with 8 values reads
            // values[7].
            if (pointIndex >= values.length) {
                pointIndex = values.length - 1;
            }
            val = values[pointIndex];
        }
        if (MathUtils.isInvalidValue(val)) {
            // An invalid value sets the plain parameter name and a placeholder, then returns
            // before any colour is changed.
            if (desc.hasFlag134217728()) {
                valueStr = "";
            } else {
                valueStr = "--";
            }
            colorTextItem.set(desc.getParamName(), valueStr);
            return;
        }
        if (!desc.isLabelHidden()) {
            String label = desc.getParamName();
            if (label != null) {
                String endName = null;
                boolean hasEndName;
                // The end name replaces the label only at the last point of curveData and only
                // when it is non-empty.
                if (curveData.getSize() - 1 == pointIndex) {
                    endName = desc.getEndName();
                    hasEndName = endName != null && !"".equals(endName);
                } else {
                    hasEndName = false;
                }
                if (hasEndName) {
                    label = endName;
                }
                colorTextItem.setLabel(label);
            }
        } else {
            colorTextItem.setLabel(null);
        }
        if (desc.getParamDiv() != 1) {
            // For example, 12500 with a divisor of 100 becomes 125.
            val /= desc.getParamDiv();
        }
        String unit;
        // The unit is appended only after a successful special format; param type 5 drops it.
        if (desc.hasParamType5()) {
            unit = null;
        } else {
            unit = desc.getUnit();
        }

        boolean hasSpecialFormat;
        if (series.hasSpecialFormat()) {
            CurveData.prepareFormat(val, val);
            // formatSpecial writes into the buffer and reports whether it handled the value. When
            // it did, the regular number formatting and the sign, percent and time handling below
            // are skipped.
            hasSpecialFormat = CurveData.formatSpecial(val, buffer);
        } else {
            hasSpecialFormat = false;
        }
        if (hasSpecialFormat) {
            if (unit != null) {
                buffer.append(unit);
            }
        } else {
            NumberFormatter.formatNumber(val, digits, true, buffer, true);
            // Param type 3 appends '%' and adds '+' for non-negative values only when flag 256 is
            // also set. Type 2 adds '+' for non-negative values.
            if (desc.hasParamType3()) {
                if (val >= 0 && desc.hasFlag256()) {
                    buffer.insert(0, '+');
                }
                buffer.append('%');
            } else if (desc.hasParamType2() && val >= 0) {
                buffer.insert(0, '+');
            } else if (desc.hasParamType5()) {
                // Param type 5 reads the formatted text back as a number. Above 10000 it is
                // formatted as a timestamp. Otherwise it is left-padded with zeros to four
                // characters and split by a colon, e.g. "930" becomes "0930", then "09:30".
                if (Double.parseDouble(buffer.toString()) / 10000 > 1) {
                    String value = buffer.toString();
                    value = DateUtils2.formatTimestamp(Double.parseDouble(value));
                    buffer.setLength(0);
                    buffer.append(value);
                } else {
                    int diff = 4 - buffer.length();
                    if (diff > 0) {
                        char[] chars = new char[diff];
                        for (int i = 0; i < diff; ++i) {
                            chars[i] = '0';
                        }
                        buffer.insert(0, chars, 0, chars.length);
                    }
                    // Only text of exactly four characters gets the colon; longer text, such as
                    // text with decimals, is left as it is.
                    boolean isAddColon = buffer.length() == 4;
                    if (isAddColon) {
                        buffer.insert(2, ':');
                    }
                }
            }
        }
        // Flag 134217728 shows an empty value while still applying the colour rules below.
        if (desc.hasFlag134217728()) {
            valueStr = "";
        } else {
            valueStr = buffer.toString();
        }
        colorTextItem.setValue(valueStr);
        // Param type 5 takes its value colour from the descriptor's first colour, which the
        // per-point colours below can override.
        if (desc.hasParamType5() && desc.getColors() != null && desc.getColors().length > 0) {
            colorTextItem.setValueColor(ThemeManager.getCurveColor(desc.getColors()[0]));
        }
        if (desc.hasFlag256()) {
            // Under flag 256 the value colour comes from the per-point colour names. An index past
            // those names logs and returns early, which also skips the "--" fallback at the end.
            String[] colorNames = series.getColorNames();
            if (colorNames == null || pointIndex >= colorNames.length) {
                AppLog.logDebug("AM_CURVE", "CurveButtomFloater_updateColorTextItemByDataPoint1:point= " + pointIndex);
                return;
            }
            String colorName = colorNames[pointIndex];
            if (colorName != null && !"".equals(colorName)) {
                colorTextItem.setValueColor(ThemeManager.getCurveColor(colorName));
            }
        } else {
            // Without flag 256, per-point colours apply only when the descriptor lists more than
            // one colour and flag 16777216 is clear. The label gets the same colour unless flag
            // 512 is set.
            boolean hasColors = desc.getColors() != null && desc.getColors().length > 1;
            if (hasColors && !desc.hasFlag16777216()) {
                String[] colorNames = series.getColorNames();
                if (colorNames == null || pointIndex >= colorNames.length) {
                    AppLog.logDebug("AM_CURVE", "CurveButtomFloater_updateColorTextItemByDataPoint2:point= " + pointIndex);
                    return;
                }
                String colorName = colorNames[pointIndex];
                if (colorName != null && !"".equals(colorName)) {
                    int color = ThemeManager.getCurveColor(colorName);
                    colorTextItem.setValueColor(color);
                    if (!desc.hasFlag512()) {
                        colorTextItem.setLabelColor(color);
                    }
                }
            }
        }
        valueStr = colorTextItem.getValue();
        // Any value left empty is shown as "--" unless flag 134217728 asks for blanks.
        if ((valueStr == null || "".equals(valueStr)) && !desc.hasFlag134217728()) {
            colorTextItem.setValue("--");
        }
    }

    /**
     * Get count of visible points
     */
    public static int getVisibleCount(CurveData curveData) {
        // Returns 0 for null data or when series 32770 is absent.
        int visibleCount = 0;
        if (curveData != null) {
            CurveData.CurveSeries visibleSeries = curveData.getSeries(32770);
            if (visibleSeries != null) {
                Object obj = visibleSeries.getRawValue();
                if (obj instanceof int[]) {
                    // pairs of [start, end) ranges
                    int[] visibleIds = (int[]) obj;
                    // For example, {0, 5, 10, 13} gives 5 + 3 = 8; an odd last entry is dropped by
                    // the halved count.
                    int idCount = visibleIds.length / 2;
                    for (int i = 0; i < idCount; i++) {
                        visibleCount += visibleIds[i * 2 + 1] - visibleIds[i * 2];
                    }
                }
                // When the series exists, the result is at least the size of curveData, even if
                // its raw value is not an int array.
                visibleCount = Math.max(visibleCount, curveData.getSize());
            }
        }
        return visibleCount;
    }

    /**
     * Save tech setting to shared preferences
     */
    public static void saveTechSetting(int value, int techId, boolean isKline2) {
        // Window-type techs save nothing. For the rest, the value goes both to the runtime
        // settings and to the "sp_tech_setting" preferences, under a key chosen by the same tests
        // getTechDisplayMode uses.
        if (CurveResourceConfig.isWindowType(techId)) {
            return;
        }
        RuntimeDataManager runtime = MiddlewareProxy.getmRuntimeDataManager();
        // Without a runtime manager, nothing is written to the preferences either.
        if (runtime == null) {
            return;
        }
        if (CurveResourceConfig.isOverlayType(techId)) {
            runtime.getSettings().setEndIndex(value);
            SharedPrefs.saveInt("sp_tech_setting", "sp_fenshi_tech_setting", value);
        } else if (isKline2) {
            runtime.getSettings().setOffset(value);
            SharedPrefs.saveInt("sp_tech_setting", "sp_kline_tech_setting2", value);
        } else {
            runtime.getSettings().setStepCount(value);
            SharedPrefs.saveInt("sp_tech_setting", "sp_kline_tech_setting", value);
        }
    }

    /**
     * Get the stored tech setting
     */
    public static int getTechDisplayMode(boolean useEndIndex, boolean isKline2) {
        // Reads only the runtime settings, not the preferences, and returns 0 when the runtime
        // manager or its settings are missing.
        RuntimeDataManager runtime = MiddlewareProxy.getmRuntimeDataManager();
        if (runtime != null) {
            CurvePageInfo settings = runtime.getSettings();
            if (settings != null) {
                if (useEndIndex) {
                    return settings.getEndIndex();
                } else if (isKline2) {
                    return settings.getOffset();
                } else {
                    return settings.getStepCount();
                }
            }
        }
        return 0;
    }

    public static int getTechDisplayModeForIndex(int techId, boolean isKline2) {
        // Overlay-type techs read the end-index slot, the same slot saveTechSetting writes for
        // them.
        boolean isOverlay = CurveResourceConfig.isOverlayType(techId);
        return getTechDisplayMode(isOverlay, isKline2);
    }

    /**
     * Get index names list
     */
    public static String[] getIndexNames(List<Integer> list, boolean translate) {
        // Returns null when the list or the tech map is null. Otherwise it returns one entry per
        // id in list order, with "--" for unknown ids or blank names.
        HashMap<Integer, TechDataManager.TechItem> map = TechDataManager.getInstance().getTechById();
        Resources res = HexinApplication.getHxApplication().getResources();
        String[] resultStr = null;
        if (list != null && map != null) {
            int count = list.size();
            resultStr = new String[count];
            for (int i = 0; i < count; i++) {
                int indexId = list.get(i);
                TechDataManager.TechItem item = map.get(indexId);
                if (item != null) {
                    String name = item.getName();
                    if (name != null && !"".equals(name)) {
                        if (translate) {
                            // Only ids known to localizeIndexName change; the rest keep the name
                            // from the tech map.
                            name = localizeIndexName(res, name, indexId);
                        }
                        resultStr[i] = name;
                    } else {
                        resultStr[i] = "--";
                    }
                } else {
                    resultStr[i] = "--";
                }
            }
        }
        return resultStr;
    }

    /**
     * Listed ids map to a string resource; any other id returns the name it was given.
     */
    private static String localizeIndexName(Resources res, String name, int indexId) {
        switch (indexId) {
        case 7093:
            return res.getString(R.string.fenshi_MACD);
        case 7094:
            return res.getString(R.string.fenshi_KDJ);
        case 7095:
            return res.getString(R.string.fenshi_RSI);
        case 7030:
            return res.getString(R.string.fenshi_BBD);
        case 7031:
            return res.getString(R.string.fenshi_DDJL);
        case 7032:
            return res.getString(R.string.fenshi_DDJE);
        case 1001:
            return res.getString(R.string.kline_ZLLD);
        case 7131:
            return res.getString(R.string.kline_ddjl);
        case 7132:
            return res.getString(R.string.kline_ddje);
        case 7133:
            return res.getString(R.string.kline_zlmm);
        case 7134:
            return res.getString(R.string.kline_sqdb);
        case 7135:
            return res.getString(R.string.kline_sunshine);
        case 7136:
            return res.getString(R.string.kline_MACD_CLOUD);
        case 7137:
            return res.getString(R.string.kline_KDJ_CLOUD);
        case 7138:
            return res.getString(R.string.kline_WR_CLOUD);
        case 7139:
            return res.getString(R.string.kline_RSI_CLOUD);
        case 7140:
            return res.getString(R.string.kline_dxb_hptp);
        case 7102:
            return res.getString(R.string.kline_VOL);
        default:
            break;
        }
        return name;
    }

    /**
     * Get fenshi index title
     */
    public static String getIndexTitle(int id) {
        Resources res = HexinApplication.getHxApplication().getResources();
        String res_string = "";
        // Ids not listed give an empty string. 7004 and 7005 share one title, and 7093 to 7095 use
        // fixed text rather than resources.
        switch (id) {
        case 7003:
            res_string = res.getString(R.string.fenshi_VOL);
            break;
        case 7004:
        case 7005:
            res_string = res.getString(R.string.fenshi_liangbi);
            break;
        case 7006:
            res_string = res.getString(R.string.fenshi_zjby);
            break;
        case 7007:
            res_string = res.getString(R.string.fenshi_chicangvolume);
            break;
        default:
            switch (id) {
            case 7093:
                res_string = "MACD";
                break;
            case 7094:
                res_string = "KDJ";
                break;
            case 7095:
                res_string = "RSI";
                break;
            case 7030:
                res_string = res.getString(R.string.fenshi_dp_bbd);
                break;
            case 7031:
                res_string = res.getString(R.string.fenshi_ddjl);
                break;
            case 7032:
                res_string = res.getString(R.string.fenshi_ddje);
                break;
            case 7033:
                res_string = res.getString(R.string.fenshi_zljg);
                break;
            }
            break;
        }
        return res_string;
    }

    /**
     * Get the intro url of a fenshi tech, or null if it has none
     */
    public static String getTechIntroUrl(int techId) {
        String url = ResourceUrlManager.getStringByIdStatic(R.string.fenshi_tech_intro_url);
        String techName;
        // Only tech 7006 has a name; it replaces "%s" in the configured url, and every other id
        // returns null.
        if (techId != 7006) {
            techName = "";
        } else {
            techName = "zjby";
        }
        if (!TextUtils.isEmpty(techName)) {
            return url.replace("%s", techName);
        }
        return null;
    }

    /**
     * Binary search over values[start..end], which must be sorted ascending. It returns an exact
     * match, or the first value above the target whose predecessor is not above it; when that
     * predecessor equals the target, its index is returned instead, stepping back by one place
     * only. It returns -1 for a null array, a bad range, end past the array, or no match.
     */
    public static int findIndexOfValue(final int start, final int end, final double[] values, final double target) {
        if (values == null) {
            return -1;
        }
        if (start < 0 || end < start) {
            return -1;
        }
        if (end >= values.length) {
            return -1;
        }
        // mid leans to the upper half: start 0 and end 3 give 2. Tracing {1, 3, 5, 7} with target
        // 4: values[2] is 5, above 4, and values[1] is 3, not above it, so the result is 2.
        int mid = (end - start + 1) / 2 + start;
        int high = end;
        int low = start;
        while (mid >= 1 && mid <= high) {
            double value = values[mid];
            // Reading values[mid - 1] here is why the loop keeps mid at 1 or more.
            if (value == target || value > target && values[mid - 1] <= target) {
                if (values[mid - 1] == target) {
                    return mid - 1;
                } else {
                    return mid;
                }
            }
            if (value < target) {
                // Each branch moves one bound past mid and recomputes mid in the remaining range;
                // the loop ends when mid passes high or drops below 1.
                low = mid + 1;
                mid = (high + 1 - low) / 2 + low;
            } else if (value > target) {
                high = mid - 1;
                mid = low + (high + 1 - low) / 2;
            }
        }
        return -1;
    }

    /**
     * Get the point count for curve display
     * @param defaultCount default return value
     */
    public static int getPointCount(int index, int id, int defaultCount, EQBasicStockInfo basicStockInfo, CurveData curveData) {
        // Without stock info or curve data the default is returned. Only ids 7001, 7002 and 7101
        // use the precision of curveData.
        if (basicStockInfo == null) {
            return defaultCount;
        }
        if (curveData != null) {
            switch (id) {
            case 7001:
            case 7002:
            case 7101:
                // For these three ids the point count is the precision of curveData.
                return curveData.getPrecision();
            default:
                return defaultCount;
            }
        }
        return defaultCount;
    }
}
