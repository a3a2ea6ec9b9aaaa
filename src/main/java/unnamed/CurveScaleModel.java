/*
 * Builds the text labels for a curve's scale axis and keeps them as a list of colored entries.
 * Labels come from one of three paths: dates from a curve's time series (updateTimeRange,
 * updateTimeLabels), clock times from an int array of minutes (updateScaleLabels), or values
 * spread between max, reference and min (setScaleRange, which runs generateScaleItems and
 * buildScaleText). Each path clears the entries and appends through addLabel, so entries and
 * entryCount stay in step. Colors, decimal places, scaleCount and the percent flags are read while
 * labels are generated, so they must be set before setScaleRange. A static drawable list is shared
 * by every instance.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.evtanix.android.component.curve.CurveLineParser;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.plat.android.HexinApplication;

import java.util.ArrayList;
import java.util.List;

public class CurveScaleModel extends TechLineHolder
{
    /**
     * Appended after each formatted value label when not null; dropped when showPercent replaces
     * the text with a percent.
     */
    private String suffix;
    /**
     * A value other than 0 and 1 divides each value label when neither percentMode nor showPercent
     * is on.
     */
    private int divisor;
    private boolean showPercent; // 是否显示涨跌幅
    /**
     * When on, value labels get a second line with a percentage; generateScaleItems turns it off
     * if refValue is 0 or percentAllowed is false.
     */
    private boolean percentMode; 
    private boolean percentAllowed;
    /**
     * Set by setScaleRange; formatDisplayValue then prefixes non-negative decimal values with "+"
     * and appends "%".
     */
    public boolean showPlusSign;
    /**
     * Mirrors entries.size(): addEntry increments it, clearEntries and setScaleRange reset it to
     * 0, and getEntry bounds-checks against it.
     */
    private int entryCount;
    private double refValue, maxValue, minValue;
    
    private int colorRef;

    private int colorLower;
    private int colorUpper;
    private int decimalPlaces;
    /**
     * Number of labels the value scale should have; setScaleRange does nothing while it is 0 or
     * less, and updateScaleLabels overwrites it for some time layouts, so the new value persists.
     */
    private int scaleCount;
    private int percentDecimals = 2;
    /**
     * One-shot flag: makes the next setScaleRange rebuild labels even with an unchanged range,
     * then is reset.
     */
    private boolean forceRegenerate = false;
    /**
     * When true generateScaleItems emits only the reference label, and buildScaleText prints "--"
     * for its sentinel value.
     */
    private boolean emptyValueMode = false;
    /**
     * Share of the axis taken by the first of two time segments; 0.5 unless updateScaleLabels
     * receives four times.
     */
    private float splitRatio = 0.5f;
    private boolean useDefaultColors = true;
    /**
     * Static, so all instances share one list; the constructor fills it only while it is empty,
     * and addDrawable appends to this shared list.
     */
    private static List<Drawable> drawableCache = new ArrayList<Drawable>();

    private List<ColorTextItem> entries = new ArrayList<ColorTextItem>();
    private CurveLineParser.EQCurveLineDesc lineDesc;

    public CurveScaleModel()
    {
        // 图标缓存只加载一次
        if (drawableCache.isEmpty())
        {
            Resources resources = HexinApplication.getHxApplication().getResources();
            // The order here fixes the indexes getDrawable uses: 0, 1 and 2 for these three
            // resources.
            addDrawable(resources.getDrawable(R.drawable.dpqyb_qing));
            addDrawable(resources.getDrawable(R.drawable.dpqyb_yun));
            addDrawable(resources.getDrawable(R.drawable.dpqyb_yu));
        }
    }

    /**
     * Turns a minute count into "HH:mm" in the given buffer, which is cleared first and so can be
     * reused. Negative values wrap into one day, e.g. -30 becomes 1410 and prints "23:30"; 24
     * hours or more wrap as well, so 1500 prints "01:00".
     */
    public static String formatTime(int time, StringBuffer buffer)
    {
        if (time < 0)
        {
            time = time % 1440 + 1440;
        }
        int hour, minute;
        hour = time / 60;
        if (hour >= 24)
        {
            hour = hour % 24;// 第二天
        }
        minute = time % 60;
        buffer.setLength(0);
        if (hour < 10)
        {
            buffer.append('0');
        }
        buffer.append(hour);
        buffer.append(':');
        if (minute < 10)
        {
            buffer.append('0');
        }
        buffer.append(minute);
        return buffer.toString();
    }

    public boolean isShowPercent()
    {
        return showPercent;
    }

    public void setShowPercent(boolean showPercent)
    {
        this.showPercent = showPercent;
    }
    
    public int getEntryCount()
    {
        return entryCount;
    }
    
    /**
     * Reports the size of the shared cache, not anything specific to this instance.
     */
    public int getDrawableCount()
    {
        return drawableCache != null ? drawableCache.size() : 0;
    }
    
    /**
     * Replaces the entries with two labels from time series 1: the timestamp at endIndex - 1
     * first, then the one at startIndex + offset, so entries run from latest to earliest. The
     * offset shifts only the start; an index outside the series logs a debug dialog and leaves the
     * existing entries untouched.
     */
    public void updateTimeRange(CurveData curveData, CurveLineSet timeScaleLine,int offset){
        if(curveData != null && timeScaleLine != null){
            double[] time = null;
            CurveData.CurveSeries timeSerie = curveData.getSeries(1);
            if(timeSerie != null){
                time = timeSerie.getData();
            }
            
            if(time == null){
                return;
            }
            
            int start = timeScaleLine.getStartIndex() + offset;
            int end = timeScaleLine.getEndIndex();
            if(start < 0 || end - 1 < 0 || start>=time.length || end-1>=time.length){
                AppLog.showDebugDialog("CurveTimeScale updateModelData start=" + start + ", end=" + end +
                        ", time.length=" + time.length);
                return;
            }
            setDecimalPlaces(0);
            clearEntries();
            
            addLabel(DateUtils2.formatTimestamp(time[end-1]), colorRef);
            addLabel(DateUtils2.formatTimestamp(time[start]), colorRef);
        }
    }
    
    /**
     * 更新刻度为时间
     * @param curveData
     * @param xLine
     */
    public void updateTimeLabels(CurveData curveData, CurveLineSet xLine){
        if(curveData != null && xLine != null){
            double[] time = null;
            CurveData.CurveSeries timeSerie = curveData.getSeries(1);
            if(timeSerie != null){
                time = timeSerie.getData();
            }
            
            if(time == null || time.length <= 0){
                return;
            }
            
            // The line's start and end indexes only gate the update here; the labels themselves
            // come from the params' start point and offsets.
            int start = xLine.getStartIndex();
            int end = xLine.getEndIndex();
            if(start < 0 || end - 1 < 0 || start>=time.length || end-1>=time.length){
                return;
            }
            
            setDecimalPlaces(0);
            clearEntries();
            
            int periodCount = curveData.getParams().getPeriodCount();
            int[] datumOffsets = curveData.getParams().getOffsets();
            if(periodCount <= 0 || datumOffsets == null || periodCount > datumOffsets.length){
                return;
            }
            
            // The first label is at startPoint; each further label steps back by one offset, taken
            // from the end of the offsets array for periodCount entries. With offsets {5, 10, 20},
            // periodCount 2 and startPoint 100, labels come from indexes 100, 80 and 70.
            int dataIndex = curveData.getParams().getStartPoint();
            if(dataIndex >= 0 && dataIndex < time.length)
            {
                addLabel(formatValue((long)time[dataIndex]), colorRef);
            }
            
            int arrayLength = datumOffsets.length;
            int startOffsetUsed = arrayLength - periodCount;
            if(startOffsetUsed >= 0 && startOffsetUsed < arrayLength)
            {
                for(int i=arrayLength-1; i>=startOffsetUsed; --i)
                {
                    // dataIndex keeps decreasing even when a label is skipped, so an out-of-range
                    // step still shifts all the labels after it.
                    dataIndex -= datumOffsets[i];
                    if(dataIndex >= 0 && dataIndex < time.length) // <index=-1, 就不会有刻度了
                    addLabel(formatValue((long)time[dataIndex]), colorRef);
                }
            }
        }
    }

    /**
     * Keeps only the text before the first space of the formatted timestamp; if that part is
     * empty, or the timestamp is null, the whole result is returned as it is.
     */
    private String formatValue(long t)
    {
        String value = DateUtils2.formatTimestamp(t);
        if (value != null)
        {
            String[] array = value.split(" ");
            if (array != null && array.length > 0)
            {
                if (!TextUtils.isEmpty(array[0]))
                {
                    value = array[0];
                }
            }
        }
        return value;
    }
    
    /**
     * 根据曲线数据更新刻度标签
     * @param curveData 曲线数据对象
     */
    public void updateScaleLabels(CurveData curveData)
    {
        if(curveData == null){
            return;
        }
        
        // Skips rebuilding once labels exist, so clearEntries or setScaleRange must empty the list
        // before a new time layout can be applied.
        if(entries.size() == entryCount && entryCount > 0){
            return;
        }
        
        clearEntries();
        
        splitRatio = 0.5f; // 默认比例
        int color = ThemeManager.getCurveColor("curve_scale_color_default");
        // Read as an int array of minute values that formatTime prints; any other type, or a
        // length other than 2, 4, 6 or 8, leaves the entries empty.
        Object obj = curveData.getParam(32770);
        if(obj instanceof int[]){
            int[] times = (int[]) obj;
            StringBuffer buffer = new StringBuffer(5);
            switch(times.length){
            case 2:
                // Labels run from times[1] down to times[0] with scaleCount - 2 evenly spaced ones
                // between; a span of 600 minutes or less forces scaleCount to 2, so only the ends
                // remain. With times {540, 1260} and scaleCount 3, dlt is 720 and the labels are
                // "21:00", "15:00", "09:00".
                int dlt = times[1] - times[0];
                if(dlt <= 10*60){
                    scaleCount = 2;
                }
                addLabel(formatTime(times[1], buffer), color);
                int count = scaleCount - 1;
                for(int i=1; i<count; ++i){
                    addLabel(formatTime(times[1] - i*dlt/count, buffer), color);
                }
                addLabel(formatTime(times[0], buffer), color);
                break;
            case 4:
                splitRatio = computeSplitRatio(times);
                // With scaleCount set to 3 the labels are times[3], times[1] and times[0]: the end
                // of the second segment, the end of the first, and the start.
                scaleCount = 3;
                addLabel(formatTime(times[3], buffer), color);
                if(scaleCount > 3){
                    int count2 = (scaleCount - 3)/2+1;
                    dlt = times[3] - times[2];
                    for(int i=1; i<count2; ++i){
                        addLabel(formatTime(times[3] - i*dlt/count2, buffer), color);
                    }
                    
                    addLabel(formatTime(times[1], buffer), color);
                    dlt = times[1] - times[0];
                    for(int i=1; i<count2; ++i){
                        addLabel(formatTime(times[1] - i*dlt/count2, buffer), color);
                    }
                }else{
                    addLabel(formatTime(times[1], buffer), color);
                }
                addLabel(formatTime(times[0], buffer), color);

                break;
            case 6:
                // Six or eight times give only the last and first time, and scaleCount becomes 2.
                scaleCount = 2;
                addLabel(formatTime(times[5], buffer), color);
                addLabel(formatTime(times[0], buffer), color);
                break;
            case 8:
                scaleCount = 2;
                addLabel(formatTime(times[7], buffer), color);
                addLabel(formatTime(times[0], buffer), color);
                break;
            }
        }
    }
    
    /**
     * Returns the first segment's share of the combined length, a / (a + b): {570, 690, 780, 900}
     * gives 120 / 240 = 0.5, and {0, 120, 180, 420} gives 120 / 360, about 0.333. The
     * do-while(false) lets each invalid case (null, fewer than four times, a segment of zero or
     * negative length) break out to the 0.5 default.
     */
    public static float computeSplitRatio(int[] time){
    	float ratio = 0.5f;
    	do {
	        if(time == null || time.length<4){
	            break;
	        }
	        
	        int a = time[1] - time[0];
	        int b = time[3] - time[2];
	        // 时间差无效时取默认值
	        if(a<=0||b<=0){
	            break;
	        }
	        ratio = (float)((a*1.0)/(a+b));// transfer to float type
    	} while (false);
    	return ratio;
    }

    public void setColors(int colorU, int colorL, int colorRef){
        this.colorUpper = colorU;
        this.colorLower = colorL;
        this.colorRef = colorRef;
    }
    
    /**
     * 
     * @param maxValue
     * @param minValue
     * @param ref 参考线值
     * @param alignAxis 是否对齐两端
     */
    public void setScaleRange(double maxValue, double minValue, double ref, boolean alignAxis, boolean showPlusSign){
        // Without a positive scaleCount nothing is stored either, so the previous range stays.
        if(scaleCount <= 0){
            return;
        }
        double max0 = this.maxValue;
        double min0 = this.minValue;
        double ref0 = this.refValue;
        // A flat range would put max, ref and min on one value; multiplying ref by one factor just
        // above 1 and one just below 1 spreads them apart. Zero ref is excluded because both
        // products would stay 0.
        if(alignAxis && maxValue==minValue && minValue==ref && ref!=0){
            maxValue = 1.000599980354309*ref;
            minValue = 0.9994000196456909*ref;
        }
        this.maxValue = maxValue;
        this.minValue = minValue;
        this.showPlusSign = showPlusSign;
        this.refValue = ref;
        
        // Labels are rebuilt only when the range changed, none exist yet, or a rebuild was forced;
        // changes to colors, decimals or percent flags alone don't show until one of these holds.
        if(max0 != maxValue || min0 != minValue || ref0 != ref || entryCount == 0 || forceRegenerate){
            entries.clear();
            entryCount = 0;// 重新生成时自动更新
            forceRegenerate = false;
            AppLog.logInfoWithCaller("AM_CURVE","CurveDataScaleModel_generate():max=" + this.maxValue + ", min=" + this.minValue +", ref=" + this.refValue);
            generateScaleItems();
        }
    }

    /**
     * Formats a value string for display next to the scale. A "--" first label marks an empty
     * scale and is returned as it is; otherwise the value is formatted and possibly signed.
     */
    public String formatDisplayValue(String value, boolean isForceFormat)
    {
        if ("--".equals(getEntryText(0))) 
        {
            return "--";
        }
        else
        {
            StringBuffer buffer = new StringBuffer();
            // In plain value mode the value and the first and last labels are parsed as doubles,
            // so all must be numeric or parseDouble throws NumberFormatException; the first and
            // last labels give the range passed to CurveData.
            if (!isPercentMode() && !isShowPercent())
            {
                double data = Double.parseDouble(value);
                
                if(getEntryText(0) != null)
                {
                    CurveData.setRange(Double.parseDouble(getEntryText(0)), 
                            Double.parseDouble(getEntryText(entryCount - 1)));
                    CurveData.formatValue(data, buffer);
                }
                
                if(CurveData.displayMode == 1 || isForceFormat)
                {
                    // Values of 10000 or more drop their decimals; smaller ones keep
                    // decimalPlaces.
                    if (data >= 10000) 
                    {
                        NumberFormatter.formatNumber(data, 0, true, buffer, true);
                        
                    }
                    else
                    {
                        NumberFormatter.formatNumber(data, getDecimalPlaces(), true, buffer, true);
                    }
                }
                
                value = buffer.toString();
            }
            
            // Only non-negative decimal text gets "+" and "%"; negative values and non-numeric
            // text are returned unchanged.
            if(showPlusSign)
            {
                if (NumberUtils.isDecimal(value))
                {
                    double data = Double.parseDouble(value);
                    if (data >= 0)
                    {
                        value = "+" + value + "%";
                    }
                }
            }

            return value;
        }
    }
    
    /**
     * In default mode upper, lower and reference labels share the default theme color; otherwise
     * upper labels take the theme's red, lower labels its green, and the reference label the
     * default. Goes through setColors, so it affects only labels generated afterwards.
     */
    public void applyCurveColors(){
        int upper, lower, normal;
        if(useDefaultColors){
            normal = upper = lower = ThemeManager.getCurveColor("curve_scale_color_default");
        }else{
            HexinApplication.getHxApplication();
            upper = ThemeManager.getCurveColor("curve_scale_color_red");
            lower = ThemeManager.getCurveColor("curve_scale_color_green");
            normal = ThemeManager.getCurveColor("curve_scale_color_default");
        }
        setColors(upper, lower, normal);
    }

    /**
     * Lays out labels top to bottom: max, half - 1 values stepping down to ref, ref, half - 1
     * values stepping down to min, then min, stopping as soon as scaleCount labels exist. With
     * scaleCount 5, max 110, ref 100, min 90, half is 2 and the labels are 110, 105, 100, 95, 90.
     * With scaleCount 4 the count is reached at 95, so min gets no label; with scaleCount 1 only
     * max is shown.
     */
    private void generateScaleItems(){
        if(refValue == 0 || !percentAllowed)
        {
            percentMode = false;
        }
        StringBuffer formatBuffer = new StringBuffer();
        StringBuffer valueBuffer = new StringBuffer();
        
        double fullPercent = 0;
        if(percentMode || showPercent){
            // Percent distance of max from ref; the min label uses its negation, so percent labels
            // read symmetric even when max and min lie at different distances from ref. With max
            // 110 and ref 100 this is 10.
            fullPercent = Math.abs(maxValue-refValue)*100/refValue;// 均应选择相对于参考线的值
        }
        double minPercent = -fullPercent;
        
        int half = scaleCount / 2;
        if(scaleCount == 0){
            // something wrong
            AppLog.logError("AM_CURVE", "generateScaleItem(): scaleCount is 0!!!");
            return;
        }
        
        if(emptyValueMode){// 只显示参考线上的即可
            int idx = -1;
            String text = buildScaleText(refValue, idx, scaleCount, formatBuffer, valueBuffer, fullPercent, minPercent);
            addLabel(text, colorRef);
            return;
        }
        
        int idx = 0;
        String text = buildScaleText(maxValue, idx, scaleCount, formatBuffer, valueBuffer, fullPercent, minPercent);
        addLabel(text, colorUpper);
        
        int itemCount = 1;
        if(itemCount >= scaleCount){
            return;
        }
        // 上半部分
        double halfValue = Math.abs(maxValue - refValue);
        // The upper step is (max - ref) / half and the lower step (ref - min) / half, so each half
        // is spaced evenly even when the two spans differ.
        for(int i=1; i<half; ++i){// 最后一个值尚未显示
            double value = maxValue - i*halfValue/half;
            idx = -1;// 中间的刻度
            text = buildScaleText(value, idx, scaleCount, formatBuffer, valueBuffer, fullPercent, minPercent);
            addLabel(text, colorUpper);
            if(++itemCount >= scaleCount){
                return;
            }
        }
        
        // 参考线
        idx = -1;
        text = buildScaleText(refValue, idx, scaleCount, formatBuffer, valueBuffer, fullPercent, minPercent);
        addLabel(text, colorRef);
        if(++itemCount >= scaleCount){
            return;
        }
        halfValue = Math.abs(refValue - minValue);
        // 下半部分
        for(int i=1; i<half; ++i){
            double value = refValue - i*halfValue/half;
            idx = -1;// 中间的刻度
            text = buildScaleText(value, idx, scaleCount, formatBuffer, valueBuffer, fullPercent, minPercent);
            addLabel(text, colorLower);
            if(++itemCount >= scaleCount){
                return;
            }
        }
        
        // 最后一个值
        idx = scaleCount - 1;
        text = buildScaleText(minValue, idx, scaleCount, formatBuffer, valueBuffer, fullPercent, minPercent);
        addLabel(text, colorLower);
    }

    /**
     * 生成刻度文本
     * @param value 绝对值
     * @param idx 索引位 0：最大值；scaleCount-1：最小值
     * @param scaleCount 刻度个数
     * @param formatBuffer 
     * @param valueBuffer 
     * @param fullPercent 最大值对应的百分比
     * @param minPercent 最小值对应的百分比
     * @return
     */
    public String buildScaleText(double value, int idx, int scaleCount, StringBuffer formatBuffer, StringBuffer valueBuffer, double fullPercent, double minPercent){
        String text;
        // In empty-value mode this sentinel value prints "--" instead of a number.
        if(emptyValueMode && value == -2.147483648E9){
            valueBuffer.append("--");
            text = valueBuffer.toString();
        }else{
            NumberFormatter.formatNumber(value, decimalPlaces, true, valueBuffer);
            formatBuffer.setLength(0);
            formatBuffer.append(valueBuffer);
            if(suffix != null){
                formatBuffer.append(suffix);
            }
            // showPercent replaces the value text and suffix with a percent: fullPercent with a
            // "+" at idx 0, minPercent at the last index, and (value - ref) / ref * 100 elsewhere,
            // each with 2 decimals; ref 100 and value 105 gives 5, and the reference line gives 0.
            if(showPercent){
                if(idx==0){// 最大值
                    NumberFormatter.formatNumber(fullPercent, 2, true, valueBuffer);
                    formatBuffer.setLength(0);
                    formatBuffer.append('+');
                    formatBuffer.append(valueBuffer);
                    formatBuffer.append('%');
                }else if(idx == scaleCount - 1){// 最小值
                    NumberFormatter.formatNumber(minPercent, 2, true, valueBuffer);
                    formatBuffer.setLength(0);
                    formatBuffer.append(valueBuffer);
                    formatBuffer.append('%');
                }else{
                    double percent = (value-refValue)/refValue*1.0;
                    NumberFormatter.formatNumber(100*percent, 2, true, valueBuffer);
                    formatBuffer.setLength(0);
                    formatBuffer.append(valueBuffer);
                    formatBuffer.append('%');
                }
            }
            // percentMode keeps the value and adds a second line with fullPercent, signed "+" for
            // the max, "-" for the min and unsigned for middle labels; the reference line gets no
            // second line.
            if(percentMode){
                // 只显示非参考线的百分比
                if(value != refValue){
                    NumberFormatter.formatNumber(fullPercent, percentDecimals, true, valueBuffer);
                    formatBuffer.append('\n');// 另起一行
                    if(idx==0){// 最大值
                        formatBuffer.append('+');
                    }else if(idx == scaleCount - 1){// 最小值
                        formatBuffer.append('-');
                    }
                    formatBuffer.append(valueBuffer);
                    formatBuffer.append('%');
                }
            }else{
                // The text built so far, suffix included, is parsed back as a number before the
                // division, so it must stay numeric when a divisor is set; e.g. 12000 with divisor
                // 1000 is reformatted as 12 with decimalPlaces.
                if(!showPercent && divisor != 1 && divisor != 0){// 百分比不需要转换
                    double tmp;
                    tmp = Double.valueOf(formatBuffer.toString()).doubleValue()/divisor;
                    NumberFormatter.formatNumber(Double.valueOf(tmp).doubleValue(), decimalPlaces, true, valueBuffer);
                    formatBuffer.setLength(0);
                    formatBuffer.append(valueBuffer.toString());
                }
            }
            text = formatBuffer.toString();
        }
        return text;
    }
    
    /**
     * Every label path ends here, which keeps entryCount equal to entries.size().
     */
    public void addEntry(String head, int headColor, String text, int textColor){
        ColorTextItem item = new ColorTextItem(head, headColor, text, textColor);
        entries.add(item);
        ++entryCount;
    }
    
    public void addDrawable(Drawable drawable)
    {
        drawableCache.add(drawable);
    }
    
    /**
     * Negative indexes give null; indexes refer to the shared cache, where 0 to 2 are the
     * constructor's icons.
     */
    public Drawable getDrawable(int index)
    {
        if(index >= 0)
        {
            return drawableCache.get(index);
        }
        else
        {
            return null;
        }
    }
    
    public void addLabel(String text, int textColor){
        addEntry(null, 0, text, textColor);// No header needed, as it's for scale
    }

    public void setDecimalPlaces(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    public void setScaleCount(int scaleCount) {
        this.scaleCount = scaleCount;
    }
    
    public boolean isPercentMode(){
        return percentMode;
    }

    public void setPercentDecimals(int percentDecimals) {
        this.percentDecimals = percentDecimals;
    }

    /**
     * Null for an index outside 0 to entryCount - 1, which formatDisplayValue relies on to detect
     * a scale with no labels.
     */
    public String getEntryText(int idx){
        ColorTextItem entry = getEntry(idx);
        if(entry != null){
            return entry.getValue();
        }
        return null;
    }

    public ColorTextItem getEntry(int idx){
        if(idx >= 0 && idx < entryCount){
            return entries.get(idx);
        }
        return null;
    }

    /**
     * Returns 0 when the index is out of range.
     */
    public int getEntryColor(int idx){
        ColorTextItem entry = getEntry(idx);
        if(entry != null){
            return entry.getValueColor();
        }
        return 0;
    }

    public CurveLineParser.EQCurveLineDesc getLineDesc()
    {
        return lineDesc;
    }

    /**
     * Resets the list and the count together, so updateScaleLabels rebuilds on its next call.
     */
    public void clearEntries(){
        entries.clear();
        entryCount = 0;
    }

    public void setForceRegenerate(boolean forceRegenerate)
    {
        this.forceRegenerate = forceRegenerate;
    }

    public int getDivisor()
    {
        return divisor;
    }

    public void setDivisor(int divisor)
    {
        this.divisor = divisor;
    }

    public int getDecimalPlaces()
    {
        return decimalPlaces;
    }

    public int getScaleCount()
    {
        return scaleCount;
    }

    /**
     * Read only by applyCurveColors, so it has no effect until that method runs.
     */
    public void setDefaultColorMode(boolean useDefault){
        useDefaultColors = useDefault;
    }
    
    public boolean isEmptyValueMode() {
        return emptyValueMode;
    }

    public float getSplitRatio() {
        return splitRatio;
    }

    /**
     * When false, generateScaleItems turns percentMode off on its next run.
     */
    public void setPercentFlag(boolean percentAllowed) {
        this.percentAllowed = percentAllowed;
    }

    public void setEmptyValueMode(boolean emptyValueMode) {
        this.emptyValueMode = emptyValueMode;
    }

    /** A scale of one row has its label drawn in the middle of the scale's height. */
    public boolean isCentered() {
        return scaleCount == 1;
    }
}
