/*
 * Two helpers that read app-private files. readFileBytes loads a whole file from the app's
 * internal files area into a byte array, logging a warning for each failure. openCacheFileStream
 * opens a stream on a file in the cache directory. Both return null instead of throwing when the
 * file is missing or cannot be read.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils4 {

    public static byte[] readFileBytes(Context context, String fileName)
    {
        InputStream is = null;
        byte buffer[] = null;
        try {
            is = context.openFileInput(fileName);
        } catch (FileNotFoundException e1) {
            AuthLogger.warn("FileUtils.readFileBuffer() file not found ! fileName={}", fileName, e1);
        }
        if( is != null )
        {
            try {
                final int length;
                // The buffer is sized from available() and filled by a single read; a file
                // reporting zero bytes leaves buffer null, so an empty file returns null rather
                // than an empty array.
                if( (length=is.available()) != 0 )
                {
                    buffer = new byte[length];
                    is.read(buffer);
                }
            }
            catch( IOException ioe )
            {
                AuthLogger.warn("FileUtils.readFileBuffer() io error! fileName={}", fileName, ioe);
                // A read error discards the partly filled buffer.
                buffer = null;
            }
            finally{
                try {
                    // Closing in finally releases the stream on both paths; a close error is only
                    // logged and the buffer is still returned.
                    is.close();
                } catch (IOException e) {
                    AuthLogger.warn("FileUtils.readFileBuffer() close error! fileName={}", fileName, e);
                }
            }
        }
        return buffer;
    }

    /**
     * 打开一个文件流，读取程序缓存目录内的文件
     *
     * @param ctx
     * @param fileName
     * @return InputStream，如果无法创建文件流返回null
     */
    public static InputStream openCacheFileStream(Context ctx, String fileName) {
        InputStream is = null;
        if (fileName == null) return null;
        // A null context skips everything and returns null.
        if (ctx != null) {
            File dir = ctx.getCacheDir();
            File f = new File(dir, fileName);
            boolean bl = f.exists();
            // A missing file returns null without an exception; on success the caller owns the
            // stream and must close it.
            if (!bl)
                return null;
            try {
                is = new FileInputStream(f);

            } catch (FileNotFoundException e) {
                return null;
            }
        }
        return is;
    }

}
