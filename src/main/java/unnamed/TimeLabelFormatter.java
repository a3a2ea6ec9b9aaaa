/*
 * Turns x positions into time text using keyed time labels, and falls back to the parent formatter
 * when none are set. The plain labels are kept for the x-axis renderer to read and draw.
 */
package unnamed;

import android.util.SparseArray;

/**
 * 分时坐标数据
 */

public class TimeLabelFormatter extends LabelFormatter {

    private SparseArray<String> labels;
    private SparseArray<String> timeLabels;
    private StringBuffer buffer = new StringBuffer(5);

    public void setLabels(SparseArray<String> labels) {
        this.labels = labels;
    }

    public SparseArray<String> getLabels() {
        return labels;
    }

    public void setTimeLabels(SparseArray<String> times) {
        this.timeLabels = times;
    }

    @Override
    public String format(float value) {
        if (timeLabels != null) {
            int size = timeLabels.size();
            int timeSecond = 0;
            int intValue = (int) value;
            // Scans keys in ascending order for the first key not below the truncated value that
            // has non-null text. It takes the integer before the first "/" and shifts it back by
            // key minus value; key 120 with text starting "570/" and value 100 give 550. No match
            // leaves 0, and non-numeric text throws NumberFormatException.
            for (int i = 0; i < size; i++) {
                int key = timeLabels.keyAt(i);
                if (key >= intValue) {
                    String time = timeLabels.valueAt(i);
                    if (time != null) {
                        timeSecond = Integer.parseInt(time.split("/")[0]) + intValue - key;
                        break;
                    }
                }
            }
            // The same buffer field is passed on every call.
            return CurveScaleModel.formatTime(timeSecond, buffer);
        }
        return super.format(value);
    }

}
