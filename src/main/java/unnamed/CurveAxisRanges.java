/*
 * Keeps two ranges for a curve's axis. One is derived from server-supplied middle, upper and lower
 * values and made symmetric around the middle. The other is a fallback centred on zero that widens
 * to the largest absolute value fed to it. clear resets both.
 */
package unnamed;

import com.evtanix.middleware.data.mobile.StuffCurveStruct;

public class CurveAxisRanges {

    private CurveRange range = new CurveRange();
    private CurveRange fallbackRange = new CurveRange();

    /**
     * 根据服务器返回的数据，设置范围
     *
     * @param stuffCurveStruct the stuff curve struct
     */
    public void updateFromStruct(StuffCurveStruct stuffCurveStruct) {
        // Returns with range unchanged if the middle, upper or lower value is missing or not a
        // Double, or if the middle is invalid.
        Object obj = stuffCurveStruct.getValue(6);
        if (!(obj instanceof Double)) {
            return;
        }
        float middle = ((Double) obj).floatValue();// 中值
        if (CurveDataUtil.isInvalid(middle)) {
            return;
        }

        Object maxObj = stuffCurveStruct.getValue(8);
        if (!(maxObj instanceof Double)) {
            return;
        }
        Object minObj = stuffCurveStruct.getValue(9);
        if (!(minObj instanceof Double)) {
            return;
        }

        float max = ((Double) maxObj).floatValue();// 上界
        float min = ((Double) minObj).floatValue();// 下界

        float deviation = 0;// 偏差
        // For example, middle 10 with bounds 12 and 9 gives deviation max(2, 1) = 2 and a range of
        // 8 to 12. With unusable bounds the deviation is 1% of |middle|, giving 9.9 to 10.1.
        if (max + min == 0 || CurveDataUtil.isInvalid(max) || CurveDataUtil.isInvalid(min)) {// 服务器返回的上下界有误，或者没有返回。需要自己计算上下界。
            deviation = (0.01F) * Math.abs(middle);
        } else {
            deviation = Math.max(max - middle, middle - min);
        }

        max = middle + deviation;
        min = middle - deviation;

        // A zero deviation with a nonzero middle would give an empty range, so it is widened to
        // ±0.06%; middle 100 gives 99.94 to 100.06.
        if (max == min && min == middle && middle != 0) {
            max = 1.0006F * middle;
            min = 0.9994F * middle;
        }

        range.setRange(max, min);// 设置（max-min）
        range.setMiddle(middle);// 设置中值
    }

    /**
     * Feeding 3, -5 and 2 in turn leaves the range at -5 to 5.
     */
    public void updateFallbackRange(float value) {
        fallbackRange.setMiddle(0);
        float max = Math.max(fallbackRange.getMax(), Math.abs(value));
        fallbackRange.setMax(max);
        fallbackRange.setMin(-max);
    }

    public void clear() {
        range.reset();
        fallbackRange.reset();
    }

    public CurveRange getRange() {
        return range;
    }

    public CurveRange getFallbackRange() {
        // A range whose three values coincide is widened to middle ± 1; the change is stored, so
        // later calls see it too.
        if (fallbackRange.getMax() == fallbackRange.getMiddle() && fallbackRange.getMiddle() == fallbackRange.getMin()) {
            fallbackRange.setRange(fallbackRange.getMiddle() + 1, fallbackRange.getMiddle() - 1);
        }
        return fallbackRange;
    }

}
