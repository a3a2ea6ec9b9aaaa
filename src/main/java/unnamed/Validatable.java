package unnamed;

/**
 * A model parsed from JSON that checks itself and fills in derived values; GsonUtil drops one
 * that reports false.
 */
public interface Validatable {

    /**
     * @return false when the model is not usable
     */
    boolean normalize();
}
