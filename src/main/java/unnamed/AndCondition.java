/*
 * Combines two triggers into one condition: serialize joins their texts with " and ", deserialize
 * splits text and parses each half through TriggerParser.parseSingle, and of builds one directly.
 * toValue reports only the left trigger; rightValue gives the right.
 */
package unnamed;

public class AndCondition implements Trigger {

    private Trigger left;
    private Trigger right;

    private AndCondition() {
    }

    @Override
    public String serialize() {
        StringBuilder builder = new StringBuilder();
        builder.append(left.serialize());
        builder.append(" and ");
        builder.append(right.serialize());
        return builder.toString();
    }

    @Override
    public boolean deserialize(String value) {
        // The split is on the bare letters, so "x and y" yields "x " and " y" with spaces kept,
        // while any further "and" in the text makes more than two parts and fails.
        String[] parts = value.split("and");
        if (parts.length != 2) {
            return false;
        }
        left = TriggerParser.parseSingle(parts[0]);
        if (left == null) {
            return false;
        }

        right = TriggerParser.parseSingle(parts[1]);
        return right != null;
    }

    @Override
    public TriggerValue toValue() {
        return left.toValue();
    }

    public TriggerValue rightValue() {
        return right.toValue();
    }

    public static AndCondition of(Trigger left, Trigger right) {
        AndCondition condition = new AndCondition();
        condition.left = left;
        condition.right = right;
        return condition;
    }
}
