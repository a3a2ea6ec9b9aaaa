/*
 * Holds a fixed-layout binary packet header, read from a byte array by parse and written back
 * through a DataWriter2 by writeTo. The parsed layout is 24 bytes: a short header size, ints for
 * magic and flags, a short count, then ints for index offset, body size and checksum. writeTo
 * emits the same fields in that order plus a trailing zero int, 28 bytes in all, which matches the
 * default headerSize of 0x1c.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class PacketHeader {

    private int headerSize = 0x1c;
    private int magic;
    private int flags;
    private int dataSize;
    private int count;
    private int indexOffset;
    private int checksum;

    /**
     * Returns null unless pos and dataLength are both non-negative (their bitwise OR is negative
     * exactly when either one is), dataLength fits in the bytes after pos, and at least 24 bytes
     * remain. dataLength is used only for this bounds check, and a read failure also yields null.
     * For a 30-byte array, pos 10 leaves 20 bytes and fails, while pos 6 leaves 24 and is read.
     */
    public static PacketHeader parse(byte[] data, int pos, int dataLength) {
        int dataSize = data.length - pos;
        PacketHeader result = null;
        if ((pos | dataLength) >= 0 && dataLength <= dataSize) {
            if (dataSize < 0x18) {
                return null;
            } else {
                ReadStream reader = new ReadStream(new ByteArrayInputStream(data, pos, 24));
                try {
                    int headerSize = reader.readUnsignedShort();
                    int magic = reader.readInt();
                    int flags = reader.readInt();
                    int count = reader.readUnsignedShort();
                    int indexOffset = reader.readInt();
                    int bodySize = reader.readInt();
                    int checksum = reader.readInt();
                    PacketHeader header = new PacketHeader();
                    header.headerSize = headerSize;
                    header.magic = magic;
                    header.flags = flags;
                    header.count = count;
                    header.indexOffset = indexOffset;
                    header.dataSize = bodySize;
                    header.checksum = checksum;
                    result = header;
                } catch (IOException e) {
                } finally {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }

                }

                return result;
            }
        } else {
            return result;
        }
    }

    /**
     * Does nothing for a null writer. An IOException partway through is swallowed, so the writer
     * may then hold only part of the header.
     */
    public void writeTo(DataWriter2 writer, int bufferSize) {
        if (writer != null) {
            try {
                writer.writeShort(headerSize);
                writer.writeInt(magic);
                writer.writeInt(flags);
                writer.writeShort(count);
                writer.writeInt(indexOffset);
                writer.writeInt(dataSize);
                writer.writeInt(checksum);
                writer.writeInt(0);
            } catch (IOException e) {
            }
        }
    }

    public int getHeaderSize() {
        return this.headerSize;
    }

    public int getMagic() {
        return this.magic;
    }

    public int getFlags() {
        return this.flags;
    }

    public int getDataSize() {
        return this.dataSize;
    }

    public int getCount() {
        return this.count;
    }

    public int getIndexOffset() {
        return this.indexOffset;
    }

    public int getChecksum() {
        return this.checksum;
    }

    /**
     * Returns the same value as getCount.
     */
    public int getEntryCount() {
        return this.count;
    }

    public void setMagic(int magic) {
        this.magic = magic;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIndexOffset(int indexOffset) {
        this.indexOffset = indexOffset;
    }

    public void setChecksum(int checksum) {
        this.checksum = checksum;
    }
}
