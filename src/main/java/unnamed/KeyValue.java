/*
 * Holds a string key and value; the setters return this so calls chain, e.g. new
 * KeyValue().setKey(k).setValue(v).
 */
package unnamed;

public class KeyValue {

    private String key;

    private String value;

    public String getKey() {
        return key;
    }

    public KeyValue setKey(String key) {
        this.key = key;
        return this;
    }

    public String getValue() {
        return value;
    }

    public KeyValue setValue(String value) {
        this.value = value;
        return this;
    }
}
