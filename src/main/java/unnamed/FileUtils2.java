/*
 * Static helpers for reading and writing files. Reads first strip one leading slash, then try the
 * app's private file storage and fall back to the bundled asset with the same name. Whole-file
 * reads size their buffer by available(). Writes go either to private storage through
 * openFileOutput or to any File, creating missing parent directories first. Most failures are
 * swallowed, printed through Logger only in debug mode, and show up only as a null or false
 * result.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class FileUtils2 {


    /**
     * Returns null when context is null or when neither private storage nor assets has the file. A
     * missing private file falls back to openAssetStream. openFileInput throws
     * IllegalArgumentException for names containing a path separator, and that case opens the
     * asset directly. Example: "/emoji/a.png" becomes "emoji/a.png", is rejected by openFileInput,
     * and is then read from assets.
     */
    public static InputStream openFileInputStream(Context context, String fileName) {
        InputStream is = null;
        fileName = stripLeadingSlash(fileName);
        try {
            if (context == null) {
                return null;
            }
            is = context.openFileInput(fileName);
        } catch (FileNotFoundException e) {
            is = openAssetStream(context, fileName);
        } catch (IllegalArgumentException e) {
            try {
                is = context.getAssets().open(fileName);
            } catch (FileNotFoundException ie) {
                Logger.printIfDebug(ie);
            } catch (IOException ee) {
                Logger.printIfDebug(ee);
            }
        } catch (Exception e) {
            Logger.printIfDebug(e);
        }
        return is;
    }


    /**
     * Returns null without logging when the asset does not exist; other I/O errors are printed in
     * debug mode.
     */
    public static InputStream openAssetStream(Context context, String assertName) {
        InputStream is = null;
        try {
            is = context.getAssets().open(assertName);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {

            Logger.printIfDebug(e);
        }
        return is;
    }

    /**
     * Removes only one slash, so "//a" becomes "/a"; fileName must not be null.
     */
    public static String stripLeadingSlash(String fileName) {
        if (fileName.startsWith("/")) {
            fileName = fileName.substring(1);
        }
        return fileName;
    }


    /**
     * Returns null when no stream opens, when available() reports 0 bytes, or when a read throws.
     * The stream is closed in every case once it has been opened.
     */
    public static byte[] readFileBytes(Context context, String fileName) {
        InputStream is = openFileInputStream(context, fileName);
        if (is == null) {
            return null;
        }
        byte[] buffer;
        try {
            int size = is.available();
            if (size == 0) {
                return null;
            }
            buffer = new byte[size];
            int total = 0;
            int n;
            // Reads until size bytes arrive or read stops returning bytes, then trims the buffer.
            // Example: if available() reports 100 but only 60 bytes are read, the result is a
            // 60-byte array.
            while (total < size && (n = is.read(buffer, total, size - total)) > 0) {
                total += n;
            }
            if (total < size) {
                buffer = Arrays.copyOf(buffer, total);
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        return buffer;
    }

    /**
     * Opens with MODE_PRIVATE, which replaces any existing file in private storage. Write errors
     * are ignored, and the caller gets no result either way.
     */
    public static void writeFileBytes(Context context, byte[] content, String fileName) {

        OutputStream os = null;
        try {
            os = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {

            Logger.printIfDebug(e);
        }
        if (os == null) {
            return;
        }

        try {
            os.write(content);
            os.flush();
        } catch (IOException e) {

        } finally {
            try {
                os.close();
            } catch (IOException e) {

            }
        }
    }

    /**
     * Reads the whole file decoded as UTF-8.
     */
    public static String readStringFromFile(File file) {
        return readFileToString(file, "UTF-8");
    }


    /**
     * Returns null when the file is null, missing or empty, or when reading or decoding throws.
     * Uses a single read sized by available(), so the string holds only the bytes that call
     * returned. An empty charsetName falls back to UTF-8.
     */
    public static String readFileToString(File filePath, String charsetName) {
        if (filePath == null || !filePath.exists()) {
            return null;
        }

        int len;
        byte[] buffer;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            int size = inputStream.available();
            if (size > 0) {
                buffer = new byte[size];
                len = inputStream.read(buffer);
                if (TextUtils.isEmpty(charsetName)) {
                    charsetName = "UTF-8";
                }
                if (len >= 0) {
                    return new String(buffer, 0, len, charsetName);
                }
            }
        } catch (IOException e) {
            Logger.printIfDebug(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.printIfDebug(e);
                }
            }
        }
        return null;
    }


    /**
     * Replaces the file's content instead of appending to it.
     */
    public static boolean writeString(File filePath, String content) {
        return writeStringToFile(filePath, content, false);
    }


    /**
     * Returns true only after the content has been written and flushed. A null file or null
     * content returns false at once. FileWriter uses the platform default charset.
     */
    public static boolean writeStringToFile(File filePath, String content, boolean isAppend) {
        boolean returnValue = false;

        if (filePath == null || content == null) {
            return returnValue;
        }


        BufferedWriter write = null;
        try {
            // If the directories cannot be created, opening the writer throws IOException, and the
            // method returns false.
            if (filePath.getParentFile() != null && !filePath.getParentFile().exists()) {
                filePath.getParentFile().mkdirs();
            }

            if (!filePath.exists()) {

                filePath.createNewFile();
            }

            write = new BufferedWriter(new FileWriter(filePath, isAppend));
            write.write(content);
            write.flush();
            returnValue = true;
        } catch (IOException e) {
            Logger.printIfDebug(e);
        } finally {
            if (write != null) {
                try {
                    write.close();
                } catch (IOException e) {
                    Logger.printIfDebug(e);
                }
            }
        }

        return returnValue;
    }


}
