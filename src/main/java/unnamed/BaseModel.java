package unnamed;

/**
 * A value of the condition-order model (direction, operation, status, price type) that is saved
 * and read back by its key. GsonUtil writes every BaseModel through ModelTypeAdapter.
 */
public interface BaseModel {
    /**
     * Text that identifies this value when it is saved; by default its description.
     */
    default String getKey() {
        return describe();
    }

    /**
     * Readable text of this value; by default toString().
     */
    default String describe() {
        return toString();
    }

    /**
     * Value sent to the server; by default the key.
     */
    default String getValue() {
        return getKey();
    }
}
