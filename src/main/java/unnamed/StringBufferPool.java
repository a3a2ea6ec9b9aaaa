package unnamed;

/**
 * StringBuffer实例复用池
 */

public class StringBufferPool extends androidx.core.util.Pools.SimplePool<StringBuffer> {

    /**
     * One shared pool for the whole process, created with size 10.
     */
    private static final StringBufferPool pool = new StringBufferPool(10);

    /**
     * Instantiates a new string buffer pool.
     *
     * @param maxSize
     *            the max size
     */
    private StringBufferPool(int maxSize) {
        super(maxSize);
    }

    /**
     * Obtain.
     *
     * @return the string buffer
     */
    public static StringBuffer obtain() {
        StringBuffer buffer = pool.acquire();
        // An empty pool yields a new buffer. Pooled buffers are cleared again before reuse.
        if (buffer == null) {
            buffer = new StringBuffer();
        } else {
            buffer.setLength(0);
        }
        return buffer;

    }

    /**
     * Recycle.
     *
     * @param buffer
     *            the buffer
     */
    public static void recycle(StringBuffer buffer) {
        if (buffer == null) {
            return;
        }
        // The buffer is cleared on release; callers must not touch it after recycling.
        buffer.setLength(0);
        pool.release(buffer);
    }

}
