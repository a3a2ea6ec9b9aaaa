/*
 * Reads and writes a 34-byte variant of the mini packet header: the 24 leading fields that
 * MiniDataHead also parses, a 4-byte word at offset 24 that parsing skips, then a 4-byte int and a
 * 2-byte short. Parsing builds a new object from a byte array. Writing goes through either parent
 * write method, which emits the first 28 bytes and then calls writeExtraFields for the last 6.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * 扩展的数据头结构
 *
 */
public class ExtendedMiniDataHead extends MiniDataHead {
    private int extraInt;
    private int extraShort;

    /**
     * Sets the defaults that differ from the parent, a 34-byte header length and its own pageId
     * value; parseExtended overwrites both with the values read from the buffer.
     */
    public ExtendedMiniDataHead() {
        headLength = 34;
        pageId = -253;
    }

    public static MiniDataHead parseExtended(byte[] buffer, int offset, int length) {
        ExtendedMiniDataHead result = null;
        int available = buffer.length - offset;
        if ((offset | length) < 0 || length > available) {
            return result;
        }
        // Requires 34 bytes to be available, all of which the reads below consume.
        if (available < 34) {
            return result;
        }
        // The stream is limited to exactly 34 bytes from offset, so the reads never run into data
        // that follows the header.
        ReadStream rs = new ReadStream(new ByteArrayInputStream(buffer, offset, 34));
        try {
            // 协议头
            // 0 //headLength 2
            int headLength = rs.readUnsignedShort();// goto 2
            // 2 //id 4
            int id = rs.readInt();// goto 6
            // 6 //type 4
            int type = rs.readInt();// goto 10
            // 10 //pageid 2
            int pageId = rs.readUnsignedShort();// goto 12
            // 12 //dataLength 4
            int dataLength = rs.readInt();// goto 16
            // 16 //frameid 4
            int frameid = rs.readInt();// goto 20
            // 20 //textLength 4
            int textLength = rs.readInt();// goto 24

            // 扩展字段
            // 24 //reserved 4
            rs.readInt();// goto 28
            // 28 //extraInt 4
            int extInt = rs.readInt();// goto 32
            // 32 //extraShort 2
            short extShort = rs.readShort();// goto 34

            result = new ExtendedMiniDataHead();
            result.headLength = headLength;
            result.id = id;
            result.type = type;
            result.pageId = pageId;
            result.dataLength = dataLength;
            result.frameId = frameid;
            result.textLength = textLength;

            // 扩展字段
            result.extraInt = extInt;
            // The short is widened to int with its sign, so a negative short such as -1 stays -1
            // here and is written back unchanged by writeShort.
            result.extraShort = extShort;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                rs.close();
            } catch (IOException ignored) {
            }
        }
        return result;
    }

    @Override
    protected void writeExtraFields(DataWriter2 wstream) {
        try {
            // These 6 bytes follow the 28 written by the parent, so a full header is 28 + 4 + 2 =
            // 34 bytes, the headLength set in the constructor.
            wstream.writeInt(extraInt);
            wstream.writeShort(extraShort);
        } catch (IOException e) {
        	e.printStackTrace();
        }
    }
}
