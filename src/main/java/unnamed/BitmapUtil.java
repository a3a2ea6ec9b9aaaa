/*
 * Decodes image files into bitmaps shrunk toward a target size, turns them upright using their
 * EXIF orientation, and writes them as JPEG files under the external cache directory.
 * compressImageToCache drives the path: decodeSampledBitmap reads the bounds first and asks
 * calculateInSampleSize for a sampling factor, then readExifRotation and rotateBitmap fix the
 * orientation, and the bitmap's byte count picks the JPEG quality. When decoding or writing fails,
 * the caller gets back the original path. loadDecryptedBitmap stands apart: it turns a string into
 * bytes with Base643.decode and decodes those bytes.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.evtanix.util.HexinUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    /**
     * Takes the smaller of the two rounded side ratios, so the sampled image stays at least about
     * as large as the request on one side. For a 3000x4000 image and a 720x1280 request,
     * heightRatio is round(3.125)=3 and widthRatio is round(4.17)=4, giving 3. When only one side
     * is too large, the other ratio can round to 0 (800x600 against 720x1280 gives 0), and
     * BitmapFactory treats any value of 1 or less as no sampling.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round(((float) height) / ((float) reqHeight));
            int widthRatio = Math.round(((float) width) / ((float) reqWidth));
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            AppLog.logDebug("BitmapUtil", "calculateInSampleSize:height:" + height + " reqHeight:" + reqHeight + " width:" + width + " reqWidth:" + reqWidth + " heightRatio:" + heightRatio + " widthRatio:" + widthRatio);
        }
        AppLog.logDebug("BitmapUtil", "calculateInSampleSize:oldwidth:" + width + " oldheight:" + height + " inSampleSize:" + inSampleSize);
        return inSampleSize;
    }

    /**
     * Returns null when the file is missing or BitmapFactory cannot decode it.
     */
    public static Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        if (new File(filePath).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only fills outWidth and outHeight and returns no pixels, so the
            // flag must be cleared before the second decode or that decode would also return null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(filePath, options);
        }
        return bitmap;
    }

    /**
     * Returns null if Base643.decode, called with flag value 2, or the bitmap decode throws or
     * fails.
     */
    public static Bitmap loadDecryptedBitmap(String path_of_chatgroup) {
        Bitmap bm = null;
        try {
            byte[] inputByte = Base643.decode(path_of_chatgroup, 2);
            bm = BitmapFactory.decodeByteArray(inputByte, 0, inputByte.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    @TargetApi(12)
    public static String compressImageToCache(String path, String mimeType) {
        int quality;
        // The byte count below is measured on this sampled bitmap, not on the file.
        Bitmap bm = decodeSampledBitmap(path, 720, 1280);
        if (bm == null) {
            return path;
        }
        int byteCount = bm.getByteCount();
        // Bitmaps up to 1 MiB keep quality 100. All get their EXIF rotation applied, and larger
        // ones get quality 50, or 30 above 5 MiB. For example, a 720x1280 ARGB_8888
        // bitmap is 3,686,400 bytes, which gives quality 50.
        if (!(bm.isRecycled() || byteCount <= 1048576)) {
            AppLog.logDebug("BitmapUtil", "getHXIMCompressImage:bm.getByteCount():" + byteCount + "bm.width:" + bm.getWidth() + "bm.getheight:" + bm.getHeight());
            int rotation = readExifRotation(path);
            if (rotation != 0) {
                bm = rotateBitmap(bm, rotation);
            }
            quality = 50;
            if (byteCount > 5242880) {
                quality = 30;
            }
        } else {
            int rotation = readExifRotation(path);
            if (rotation != 0) {
                bm = rotateBitmap(bm, rotation);
            }
            quality = 100;
        }
        // Without usable external storage, nothing is written and the input path is returned.
        if (HexinUtils.isCanUseSdcard()) {
            File dir;
            File file;
            StringBuilder stringBuilder = new StringBuilder();
            // The name is the current time in milliseconds with mimeType as its extension, but the
            // content is always JPEG.
            stringBuilder.append(System.currentTimeMillis());
            stringBuilder.append(".");
            stringBuilder.append(mimeType);
            String fileName = stringBuilder.toString();
            FileOutputStream outputStream = null;
            try {
                stringBuilder = new StringBuilder();
                stringBuilder.append(HexinUtils.getExternalCacheDir());
                stringBuilder.append(File.separator);
                stringBuilder.append("hximimage");
                stringBuilder.append(File.separator);
                dir = new File(stringBuilder.toString());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                file = new File(dir, fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                if (file.exists()) {
                    outputStream = new FileOutputStream(file);
                    bm.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                }
                AppLog.logDebug("BitmapUtil", "getHXIMCompressImage:filesize " + file.length() + " bm.compress:" + bm.getByteCount());
                // The bitmap is recycled after writing, so only the returned path stays usable; on
                // FileNotFoundException or IOException the input path comes back instead.
                if (bm != null) {
                    bm.recycle();
                }
                path = file.getPath();
            } catch (FileNotFoundException e3) {
                e3.printStackTrace();
                return path;
            } catch (IOException e4) {
                e4.printStackTrace();
                return path;
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return path;
    }

    /**
     * Maps EXIF orientation 3, 6 and 8 to 180, 90 and 270 degrees; the default 1, other values and
     * unreadable files give 0.
     */
    public static int readExifRotation(String path) {
        int rotate = 0;
        try {
            switch (new ExifInterface(path).getAttributeInt("Orientation", 1)) {
                case 3:
                    return 180;
                case 6:
                    return 90;
                case 8:
                    return 270;
                default:
                    return rotate;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return rotate;
        }
    }

    /**
     * Recycles the source, so callers must drop their reference to it. createBitmap can return the
     * source itself when nothing changes, and the identity check keeps that bitmap from being
     * recycled.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        if (bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate((float) rotate);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (newBitmap == bitmap) {
            return newBitmap;
        }
        bitmap.recycle();
        return newBitmap;
    }
}
