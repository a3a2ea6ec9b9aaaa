package unnamed;

/**
 * Holds one value; ConditionDataHolder keeps its condition list cache in it.
 */
public class DistinctObservableValue<T> {
    private T value;
}
