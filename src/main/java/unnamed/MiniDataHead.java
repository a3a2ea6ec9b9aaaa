/*
 * Holds the fields of a mini packet header and converts them to and from a fixed byte layout.
 * parseHead decodes the first 24 bytes of a buffer into a new object. writeHead and
 * writeHeadWithStatus emit the same 24 bytes, a 4-byte word at offset 24, and then whatever a
 * subclass adds through writeExtraFields. That word is zero in writeHead and a packed status code
 * and duration in writeHeadWithStatus. isComplete uses the header's lengths to tell whether a
 * buffer holds the whole packet.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * 迷你包协议数据头结构
 * 
 */
public class MiniDataHead {
    /**
     * 协议头字段
     */
    protected int headLength = 28;
    protected int id;
    protected int type;
    protected int frameId;
    protected int pageId = -256;
    protected int dataLength;
    protected int textLength;

    /**
     * 数据头反向解析
     */
    public static MiniDataHead parseHead(byte[] buffer, int offset, int length) {
        MiniDataHead result = null;
        int available = buffer.length - offset;
        if ((offset | length) < 0 || length > available) {
            return result;
        }
        // Only 24 bytes are decoded and the word at offset 24 is not read, so the returned
        // headLength comes from the buffer rather than being assumed to be 28.
        if (length < 24) {
            return result;
        }
        MiniDataHead temp = null;
        // The stream is limited to 24 bytes from offset, so reads stop at the end of the fixed
        // fields.
        ReadStream rs = new ReadStream(new ByteArrayInputStream(buffer, offset, 24));
        try {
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

            temp = new MiniDataHead();
            temp.headLength = headLength;
            temp.id = id;
            temp.type = type;
            temp.pageId = pageId;
            temp.dataLength = dataLength;
            temp.frameId = frameid;
            temp.textLength = textLength;

            // result is set only after every read succeeded, so an IOException leaves null to be
            // returned, with nothing logged.
            result = temp;
        } catch (IOException e) {
        } finally {
            try {
                rs.close();
            } catch (IOException ignored) {
            }
        }
        return result;
    }

    public void writeHead(DataWriter2 wstream) {
        try {
            wstream.writeShort(headLength);//0-2
            wstream.writeInt(id);//2-6
            wstream.writeInt(type);//6-10
            wstream.writeShort(pageId);//10-12
            wstream.writeInt(dataLength);//12-16
            wstream.writeInt(frameId);//16-20
            wstream.writeInt(textLength);//20-24
            // The word at offset 24 is written as zero, which brings the base header to its
            // default 28 bytes before any subclass fields.
            wstream.writeInt(0);
            writeExtraFields(wstream);
        } catch (IOException e) {
        	e.printStackTrace();
        }
    }

    /**
     * 把客户端的状态码和耗时写入到协议头里面
     */
    public void writeHeadWithStatus(DataWriter2 wstream, int reserved) {
        if (wstream == null) {
            return;
        }
        FrameIdResolver resolver = FrameIdResolver.getInstance();
        try {
            wstream.writeShort(headLength);
            wstream.writeInt(id);
            wstream.writeInt(type);
            wstream.writeShort(pageId);
            wstream.writeInt(dataLength);
            wstream.writeInt(frameId);
            wstream.writeInt(textLength);

            // Both stay 0 when there is no resolver or counter, so the status word is then 0.
            int code = 0;
            int time = 0;
            if (resolver != null) {
                TimeoutCounter counter = resolver.getTimeoutCounter();
                if (counter != null) {
                    code = counter.getCode();
                    int dura = counter.getElapsedMillis();
                    time = dura;
                }
            }
            // 低16位为状态码，高16位为耗时
            wstream.writeInt(code & 0xffff | (time & 0xffff) << 16);
            writeExtraFields(wstream);
        } catch (IOException e) {
        }

    }

    public int getHeadLength() {
        return headLength;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getFrameId() {
        return frameId;
    }

    public int getPageId() {
        return pageId;
    }

    public int getDataLength() {
        return dataLength;
    }

    public int getTextLength() {
        return textLength;
    }

    /**
     * <p>
     * 获取pageId字段的真实值
     * </p>
     * @return pageId的真实值
     */
    public int getPageIdField() {
        return pageId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFrameId(int frameId) {
        this.frameId = frameId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public void setTextLength(int textLength) {
        this.textLength = textLength;
    }
    
    /**
     * Hook called at the end of both write methods; the base header adds nothing, and subclasses
     * append their extra fields here.
     */
    protected void writeExtraFields(DataWriter2 wstream) {
    }

    @Override
    public String toString() {
        return "MiniDataHead [headLength=" + headLength + ", id=" + id
                + ", type=" + type + ", frameId=" + frameId + ", pageId="
                + pageId + ", dataLength=" + dataLength + ", textLength="
                + textLength + "]";
    }

    /**
     * True when the header claims at least 24 bytes and header, body and text all fit in len; e.g.
     * headLength 28, dataLength 100 and textLength 0 fit in len 128 but not in 127.
     */
    public boolean isComplete(int len) {
        return getHeadLength() >= 24
                && (getHeadLength() + getDataLength() + getTextLength() <= len);
    }

}
