/*
 * Compresses a picture in one synchronous pass. The setters fill in the limits and paths; start
 * then decodes a sampled bitmap, scales it down to fit, lowers the JPEG quality until the bytes
 * fit the size limit, writes them out and calls the callback. Nothing runs until start, and start
 * works on the calling thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Compresses a picture file to a JPEG that fits the given width and height and stays under the
 * given size (in KB), written to the output path; the callback gets the written file.
 */
public class ImageCompressor {

    private int maxWidth;
    private int maxHeight;
    private int maxSize;
    private String sourcePath;
    private String outputPath;
    private CompressCallback callback;

    /**
     * Each call gives a new compressor whose limits stay 0 until set.
     */
    public static ImageCompressor create(Context context) {
        return new ImageCompressor();
    }

    public ImageCompressor setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public ImageCompressor setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public ImageCompressor setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public ImageCompressor setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
        return this;
    }

    public ImageCompressor setOutputPath(String outputPath) {
        this.outputPath = outputPath;
        return this;
    }

    public ImageCompressor setCallback(CompressCallback callback) {
        this.callback = callback;
        return this;
    }

    /** Decodes, scales and writes the picture; a source that cannot be read gives no callback. */
    public void start() {
        if (sourcePath == null || outputPath == null) {
            return;
        }
        Bitmap bitmap = BitmapUtil.decodeSampledBitmap(sourcePath, maxWidth, maxHeight);
        if (bitmap == null) {
            return;
        }
        // The larger of the two over-size ratios makes both sides fit. A 4000x3000 bitmap with
        // limits 1000x1000 gives max(4, 3) = 4 and becomes 1000x750; a ratio of 1 or less leaves
        // the bitmap as it is.
        float ratio = Math.max(1f * bitmap.getWidth() / maxWidth, 1f * bitmap.getHeight() / maxHeight);
        if (ratio > 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / ratio),
                    (int) (bitmap.getHeight() / ratio), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Each pass lowers quality by 10 while the size in whole KB is above maxSize, stopping at
        // quality 10. That is 100, 90 and so on down to 10 at most, so the written file can still
        // exceed maxSize.
        while (out.size() / 1024 > maxSize && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        File file = new File(outputPath);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.writeTo(fos);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (callback != null) {
            callback.onCompressed(file);
        }
    }

    public interface CompressCallback {
        void onCompressed(File compressedFile);
    }
}
