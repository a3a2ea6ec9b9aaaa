package unnamed;

/**
 * One editable row of an indicator's parameters on the indicator settings page: its position
 * (also the colour index of its line sample), label, value, unit, allowed range and tip.
 */
public class ParamItem {

    /** Row position; the line sample beside it uses this colour index. */
    public int index;
    /** Parameter name shown on the row. */
    public String label;
    /** Current value as text; tenths when seekbar is set. */
    public String value;
    public String unit;
    /** Allowed range as "min~max". */
    public String scope;
    /** Explanation shown under the row. */
    public String tip;
    /** Shows the line sample of the row. */
    public boolean drawLine;
    /** The value is a decimal edited with the slider and stored as tenths. */
    public boolean seekbar;
    public boolean editable;
}
