package unnamed;

/**
 * Definition of one indicator parameter: its key in the parameter map, its default and the range
 * a user's value is clamped to.
 */
public class ParamDef {

    public final String name;
    public final int defaultValue;
    public final int minValue;
    public final int maxValue;

    public ParamDef(String name, int defaultValue, int minValue, int maxValue) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }
}
