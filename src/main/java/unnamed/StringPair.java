package unnamed;

/**
 * There is no constructor or setter, so both fields stay null within this class.
 */
public class StringPair {
    private String first;
    private String second;

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
