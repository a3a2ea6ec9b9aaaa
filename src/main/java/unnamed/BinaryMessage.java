/*
 * Keeps one int and two byte arrays from its constructor in public fields. Each int getter returns
 * type and each byte-array getter returns buffer, so the getters are interchangeable names for two
 * values.
 */
package unnamed;

/** A raw reply (code 3): a type (the flag the receivers test) and the bytes that follow it. */
public class BinaryMessage extends ResponseData {

    public int type;
    public byte[] buffer;
    /**
     * No getter reads this; only the public field exposes it.
     */
    public byte[] cacheBuffer;

    public BinaryMessage(int type, byte[] buffer, byte[] cacheBuffer) {
        this.type = type;
        this.buffer = buffer;
        this.cacheBuffer = cacheBuffer;
    }

    public int getType() {
        return type;
    }

    /**
     * All eight int getters return type, so assigning the field changes every one of them.
     */
    public int getFlag() {
        return type;
    }

    public int getDataType() {
        return type;
    }

    public int getActionType() {
        return type;
    }

    public int getStatusCode() {
        return type;
    }

    public int getMsgType() {
        return type;
    }

    public int getMessageType() {
        return type;
    }

    public int getFrameType() {
        return type;
    }

    /**
     * Returns the buffer array itself, not a copy, so writes through any of the five byte-array
     * getters show in all.
     */
    public byte[] getBuffer() {
        return buffer;
    }

    public byte[] getBody() {
        return buffer;
    }

    public byte[] getPayload() {
        return buffer;
    }

    public byte[] getData() {
        return buffer;
    }

    public byte[] getBytes() {
        return buffer;
    }
}
