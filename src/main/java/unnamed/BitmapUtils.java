/*
 * Decodes images scaled to a target size, downloads and caches images, reads EXIF rotation,
 * rotates and stretches bitmaps, captures views and builds cache file names. decodeFileScaled and
 * decodeResourceScaled first read only the image bounds, pass them to calculateInSampleSize,
 * decode at that subsample, and finish in scaleBitmap. downloadImage gets a stream from HttpTools
 * and either decodes it directly or writes it through saveImageToCache and decodes the saved file,
 * naming it with getPngCacheName by default. scaleBitmap, rotateBitmap and scaleBitmapByMatrix
 * recycle the bitmap passed in whenever they return a different one, so callers must switch to the
 * returned bitmap.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.view.View;

import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class BitmapUtils {

    /**
     * Log tag for the AppLog calls in downloadImage and saveImageToCache.
     */
    public static final String TAG = "bmk";

    /**
     * Decodes in two passes. The first, with inJustDecodeBounds, only fills outWidth and outHeight
     * so calculateInSampleSize can pick a power-of-two subsample. The second decodes at that
     * reduced size, and scaleBitmap then stretches the result to exactly prefWidth by prefHeight.
     * Returns null for an empty path or when decoding fails.
     */
    public static Bitmap decodeFileScaled(String path, int prefWidth, int prefHeight) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, prefWidth, prefHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        return scaleBitmap(bitmap, prefWidth, prefHeight);
    }

    /**
     * Uses the same two-pass decode as decodeFileScaled, reading by resource id. There is no early
     * return, so a failed decode reaches scaleBitmap as null and the method returns null.
     */
    public static Bitmap decodeResourceScaled(Resources resources, int resId, int prefWidth, int prefHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);

        options.inSampleSize = calculateInSampleSize(options, prefWidth, prefHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);

        return scaleBitmap(bitmap, prefWidth, prefHeight);
    }

    /**
     * Returns 1 when options is null, a preferred size is not positive, or the source already
     * fits. Otherwise it doubles the sample while both halved sides stay above the preferred size.
     * For example, a 4000x3000 source at 500x500 gives halves 2000x1500: 1 becomes 2, 2 becomes 4,
     * then 2000/4 = 500 is not above 500. So 4 is used, and the decode yields 1000x750, still at
     * least 500 on each side.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int prefWidth, int prefHeight) {

        int inSampleSize = 1;
        if (null == options || prefWidth <= 0 || prefHeight <= 0) {
            return inSampleSize;
        }

        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;

        if (srcWidth > prefWidth || srcHeight > prefHeight) {
            int halfWidth = srcWidth / 2;
            int halfHeight = srcHeight / 2;

            while ((halfWidth / inSampleSize) > prefWidth && (halfHeight / inSampleSize) > prefHeight) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Stretches to exactly prefWidth by prefHeight without keeping the aspect ratio, with
     * filtering off. createScaledBitmap may hand back the same object when no scaling is needed,
     * so the input is recycled only when a new bitmap was made.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int prefWidth, int prefHeight) {
        if (bitmap == null) {
            return null;
        }

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, prefWidth, prefHeight, false);
        if (scaledBitmap != bitmap) {
            // 显式回收
            bitmap.recycle();
        }

        return scaledBitmap;
    }

    /**
     * Returns {width, height} read from the file header only. With inJustDecodeBounds no pixels
     * are decoded, and the recycle guard covers a decoder that returns a bitmap anyway.
     */
    public static int[] getImageSize(String filePath) {
        int[] size = new int[]{0, 0};
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        size[0] = options.outWidth;
        size[1] = options.outHeight;

        if (bitmap != null) {
            bitmap.recycle();
        }
        return size;
    }

    /**
     * Returns the decoded bitmap, or null when no response or stream was received, saving failed,
     * or decoding failed. logSign is only passed on to saveImageToCache.
     */
    public static Bitmap downloadImage(String urlString, String rootPath, String cacheName, String logSign) {
        Bitmap rstBitmap = null;
        InputStream contentStream = null;
        HttpURLConnection connection = null;
        HttpTools.StreamResponse msg = HttpTools.getStreamMessage(urlString,
                null, true);
        if (null != msg) {
            contentStream = msg.stream;
            connection = msg.connection;
            if (null != contentStream) {
                // With a root path, the stream is first written to a file and the image is decoded
                // from that file. Without one, it is decoded straight from the network stream and
                // nothing is cached.
                if (!TextUtils.isEmpty(rootPath)) {
                    if (TextUtils.isEmpty(cacheName)) {
                        // The default name is the URL passed through appendEncryptedSuffix with
                        // ".png".
                        cacheName = getPngCacheName(urlString);
                    }

                    // saveImageToCache resolves this relative to the application cache directory,
                    // so even a rootPath starting with a separator ends up under that directory.
                    String filePath = rootPath + File.separator + cacheName;
                    String cachePath = BitmapUtils.saveImageToCache(contentStream, filePath, logSign);
                    AppLog.logInfo(TAG, "path:  " + cachePath);
                    if (!TextUtils.isEmpty(cachePath)) {
                        // 下载成功的话，则从文件中解析出图片
                        rstBitmap = BitmapFactory.decodeFile(cachePath);
                    }
                } else {
                    // 如果没有指定路径，则将下载文件直接返回
                    rstBitmap = BitmapFactory.decodeStream(contentStream);
                }
            } else {
                AppLog.logWarn(TAG, "BitmapUtils_downLoadImage: msg.contentStream=null, responseCode="
                        + msg.responseCode);
            }
        } else {
            AppLog.logError(TAG, "BitmapUtils_downLoadImage: msg=null");
        }

        // The connection and the stream are released on every path, whether or not a bitmap was
        // produced.
        if (connection != null) {
            connection.disconnect();
        }

        if (null != contentStream) {
            try {
                contentStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return rstBitmap;
    }

    /**
     * Returns the absolute path of the written file, or "" when an argument is missing, the file
     * cannot be opened, or the copy fails.
     */
    public static String saveImageToCache(InputStream is, String filePath, String logSign) {
        String result = "";
        if (is == null || filePath == null || filePath.length() <= 0) {
            return result;
        }

        File cacheDir = HexinApplication.getHxApplication()
                .getCacheDir();
        File file = new File(cacheDir, filePath);
        FileOutputStream fos = null;
        try {
            // Missing parent directories, such as the rootPath folder, are created first;
            // otherwise opening the output stream would fail.
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            AppLog.logWarn(TAG, "BitmapUtils_saveImageToCache: create new FileOutputStream  error" + e.getMessage());
        }

        if (null != fos) {
            // Copies in 1024-byte chunks until read returns -1 at end of stream. result is set
            // only after the whole copy and flush succeed, so it stays "" on any IOException.
            byte[] buffer = new byte[1024];
            int len = -1;
            try {
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                result = file.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
                AppLog.logWarn(TAG, "BitmapUtils_saveImageToCache: 网络流断开 ");
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // 文件在下载超时或者失败，要删除文件，不保存到缓存中
                boolean deleteSuccess = file.delete();
                AppLog.logWarn(TAG, "BitmapUtils_saveImageToCache: 删除未下载完全的文件是否成功？ " + deleteSuccess);

            } finally {
                // The input stream is closed here on both success and failure, so callers cannot
                // read it after a successful open.
                try {
                    fos.close();
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 对某个控件进行截图功能。
     */
    public static Bitmap captureView(View view) {
        if (view == null) {
            return null;
        }

        // The cache must be built before getDrawingCache can return it. The copy made by
        // createBitmap is needed because disabling the drawing cache afterwards releases the
        // cached bitmap.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap drawingCache = view.getDrawingCache();
        if (drawingCache == null) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(drawingCache);
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    public static String getPngCacheName(String filePath) {
        return appendEncryptedSuffix(filePath, ".png");
    }

    public static String getMd5CacheName(String filePath) {
        // Names the file with the codec that CipherFactory returns for "MD5_System";
        // buildCacheFileName adds the extension.
        return buildCacheFileName(filePath, CipherFactory.createDigest("MD5_System"));
    }

    /**
     * Returns "" for an empty path or one without a dot. The extension is everything from the last
     * dot, so only a path ending exactly in ".gif" keeps that suffix; any other, including ".GIF"
     * or ".jpg", gets ".png". For example, "a/b.gif" becomes encodeString("a/b.gif") + ".gif".
     */
    public static String buildCacheFileName(String filePath, Codec encoder) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }

        String cacheName = "";
        int index = filePath.lastIndexOf(".");
        if (index < 0) { // 文件没有扩展名？不处理，直接返回
            return cacheName;
        }

        String extension = filePath.substring(index);
        String suffixName = (".gif".equals(extension)) ? ".gif"
                : ".png";

        cacheName = encoder.encodeString(filePath);
        return TextUtils.isEmpty(suffixName) ? cacheName : cacheName + suffixName;
    }

    /**
     * Encrypts the whole path with the cipher from HexinUtils.getBaseAsymmetryCipher and appends
     * suffix when it is non-empty. A null or empty filePath comes back unchanged, without a
     * suffix.
     */
    public static String appendEncryptedSuffix(String filePath, String suffix) {
        if (!TextUtils.isEmpty(filePath)) {
            filePath = HexinUtils.getBaseAsymmetryCipher().encrypt(filePath);

            if (!TextUtils.isEmpty(suffix)) {
                filePath += suffix;
            }
        }
        return filePath;
    }

    /**
     * Maps the EXIF orientation to degrees for rotateBitmap. Only the three pure rotations give
     * 90, 180 or 270. Normal, missing, mirrored and transposed orientations, an empty path, and a
     * file that throws IOException all give 0.
     */
    public static int getExifRotation(String photoPath) {

        if (TextUtils.isEmpty(photoPath)) return 0;

        int rotate = 0;
        ExifInterface exif;
        try {
            exif = new ExifInterface(photoPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                default:
                    rotate = 0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Returns null for a null or already recycled bitmap. createBitmap fits the rotated result
     * into a new bitmap, so 90 or 270 degrees swaps width and height; filtering is on.
     */
    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return null;

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        if (rotateBitmap != bitmap) {
            // 显式回收
            bitmap.recycle();
        }

        return rotateBitmap;
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept: 200x100 to 100x100 gives
     * factors 0.5 and 1.0. A null bitmap or a non-positive size returns the input unchanged.
     */
    public static Bitmap scaleBitmapByMatrix(Bitmap bitmap, int dstWidth, int dstHeight) {

        if (bitmap == null || dstWidth <= 0 || dstHeight <= 0) return bitmap;

        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        float scaleWidth = ((float) dstWidth) / srcWidth;
        float scaleHeight = ((float) dstHeight) / srcHeight;

        Bitmap scaledBitmap = null;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);

        // If no distinct bitmap came back, the input is returned and not recycled. Otherwise the
        // input is recycled below, and only the new bitmap may be used.
        if (scaledBitmap == null || scaledBitmap == bitmap || bitmap.isRecycled()) {
            return bitmap;
        }

        // 释放旧的图片
        bitmap.recycle();

        return scaledBitmap;
    }

}
