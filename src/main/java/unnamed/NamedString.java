/*
 * Wraps a single string set at construction and read through getText.
 */
package unnamed;

public class NamedString {

    private String text;

    public NamedString(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

}
