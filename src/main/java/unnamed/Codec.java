/*
 * Abstract encoder for strings and bytes, each codec identified by an integer id.
 */
package unnamed;

public abstract class Codec {

    public abstract String encodeString(String content);

    public abstract byte[] encodeBytes(byte[] bytes);

    public static final byte[] EMPTY_BYTES = new byte[0];

    public abstract int getId();

}
