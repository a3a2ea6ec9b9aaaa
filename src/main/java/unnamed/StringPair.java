/*
 * Mutable holder of two strings; both start null, and the setters accept any value.
 */
package unnamed;

public class StringPair {
    private String first;
    private String second;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
