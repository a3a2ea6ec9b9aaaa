/*
 * A trigger holding only a MAC value, written as "f181(<value without colons>)". Reading
 * "f181(AABB)" stores "AA:BB" because MacValue.setText inserts colons, and serialize strips them
 * again, so the two round-trip.
 */
package unnamed;

/**
 * Mac值触发。没有其他子项的Mac值触发。
 */
public class MacTrigger181 extends TriggerValue.MacValue implements Trigger {
    @Override
    public TriggerValue toValue() {
        return asMacValue();
    }

    /**
     * Kept as a no-arg constructor because TriggerParser creates the instance by reflection.
     */
    private MacTrigger181() {
    }

    @Override
    public String serialize() {
        return "f181(" + getRawValue() + ")";
    }

    @Override
    public boolean deserialize(String text) {
        if (!text.startsWith("f181(")) {
            return false;
        }

        setText(text.replace("f181(", "").replace(")", ""));

        return true;
    }

    public static MacTrigger181 create() {
        return new MacTrigger181();
    }

    public TriggerValue.MacValue asMacValue() {
        return this;
    }
}
