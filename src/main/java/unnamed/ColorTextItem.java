/*
 * Holds one label/value text pair with an int color for each, so one entry can be drawn in two
 * colors; the four-argument constructor fills it through set and then setColors, and each field
 * can also be changed alone later.
 */
package unnamed;

/**
 * 带颜色的Item,名称+内容
 */
public class ColorTextItem {

    /**
     * 标签
     */
    private String label;
    /**
     * 内容
     */
    private String value;
    /**
     * 标签颜色
     */
    private int labelColor;
    /**
     * 内容颜色
     */
    private int valueColor;

    /**
     * Leaves both strings null and both colors 0 until the setters are called.
     */
    public ColorTextItem() {

    }

    /**
     * Arguments alternate text and color (label, labelColor, value, valueColor), unlike set, which
     * takes the two texts side by side.
     */
    public ColorTextItem(String label, int labelColor, String value, int valueColor) {
        set(label, value);
        setColors(labelColor, valueColor);
    }

    public void set(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public void setColors(int labelColor, int valueColor) {
        this.labelColor = labelColor;
        this.valueColor = valueColor;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
    }

    public int getValueColor() {
        return valueColor;
    }

    public void setValueColor(int valueColor) {
        this.valueColor = valueColor;
    }

    @Override
    public String toString() {
        return "ColorTextItem{" +
                "label='" + label + '\'' +
                ", value='" + value + '\'' +
                ", labelColor=" + labelColor +
                ", valueColor=" + valueColor +
                '}';
    }
}
