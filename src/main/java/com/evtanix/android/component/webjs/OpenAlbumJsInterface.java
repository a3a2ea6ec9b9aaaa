/*
 * Lets the page pick a photo from the album and receive it as Base64 JPEG data. onEventAction
 * stores the current activity in mActivity and starts ImagePicker with a listener. On success the
 * listener passes the result Intent into this class's own onActionCallBack override, which uses
 * mActivity's ContentResolver to decode the image down-sampled and scaled to fit 768x1280. It then
 * compresses, encodes and forwards {imgData} to the superclass callback. The override therefore
 * processes only Intent arguments and drops everything else. A picker failure or any decode error
 * sends no reply to the page.
 */
package com.evtanix.android.component.webjs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.middleware.MiddlewareProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Base643;
import unnamed.ImagePicker;

/**
 * 打开相册
 *
 */
public class OpenAlbumJsInterface extends PrinterJavaScriptInterface {

    private static final String IMAGE_DATA = "imgData";
    // 图片最大宽度
    private static final int PHOTO_MAX_WIDTH = 768;
    // 图片最大的高度
    private static final int PHOTO_MAX_HEIGHT = 1280;

    // 默认上传图片最大大小
    private static final int UPLOAD_PIC_MAX_SIZE = 100;

    /**
     * 15 * 1024 * 1024 = 15,728,640 bytes, the ceiling on the estimated pixel memory of the
     * decoded bitmap.
     */
    private static final long BITMAP_SIZE_LIMIT = 15 * 1024 * 1024;
    /**
     * Bytes per pixel in ARGB_8888, used to estimate the decoded size before decoding.
     */
    private static final int RGB_8888_LENGTH = 4;
    /**
     * Set on each event and read again when the picked image arrives, so the result is decoded
     * with the activity that started the pick.
     */
    private Activity mActivity;

    @Override
    public void onEventAction(WebView webView, String instanceId, String jsonStr) {
        super.onEventAction(webView, instanceId, jsonStr);
        mActivity = MiddlewareProxy.getCurrentActivity();
        // With no current activity or an empty request the picker is not opened and nothing is
        // returned.
        if (!TextUtils.isEmpty(jsonStr) && mActivity != null) {
            final ImagePicker.ImagePickListener listener = new ImagePicker.ImagePickListener() {
                @Override
                public void onNotifyImageReceivedSuccess(String currentPhotoPath, Intent intent) {
                    onActionCallBack(intent);
                }

                // A failed or cancelled pick sends no reply to the page.
                @Override
                public void onNotifyImageReceivedFail() {

                }
            };

            ImagePicker.getInstance().setListener(listener);
            ImagePicker.getInstance().pickImage(mActivity);
        }
    }

    @Override
    public void onActionCallBack(Object obj) {

        if (obj != null && obj instanceof Intent) {
            try {
                Intent intent = (Intent) obj;
                ContentResolver resolver = mActivity.getContentResolver();
                Bitmap bitmap = decodeSampleBitmapFromURI(resolver, intent, PHOTO_MAX_WIDTH, PHOTO_MAX_HEIGHT);
                if (bitmap != null) {
                    String dataString;
                    ByteArrayOutputStream outStream = compressBitmap(bitmap);
                    byte[] data = outStream.toByteArray();
                    dataString = Base643.encode(data, 2);
                    JSONObject jsObject = new JSONObject();
                    jsObject.put(IMAGE_DATA, dataString);
                    // The result goes to the superclass directly, because passing a JSONObject to
                    // this override would be dropped by the Intent check.
                    super.onActionCallBack(jsObject);
                    // The bitmap is recycled only after its bytes have been copied into the output
                    // stream.
                    bitmap.recycle();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes in two passes: a bounds-only pass sizes the image, then the real decode uses a
     * sample size chosen from the target box and the free heap. Returns null if anything throws,
     * including a null result from decodeUri.
     */
    public Bitmap decodeSampleBitmapFromURI(ContentResolver resolver, Intent intent, int width, int height) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            decodeUri(resolver, intent.getData(), opts);
            int scale = calculateInSampleSize(opts, width, height);
            // Free heap estimate is the maximum heap minus used memory (total minus free), halved.
            // For example, max 256 MB, total 100 MB and free 20 MB give 176 MB, then 88 MB.
            long maxSize = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory();
            maxSize /= 2;
            // Example: a 4000x3000 photo gets scale 2 from calculateInSampleSize, so 2000*1500 =
            // 3,000,000 pixels and 12,000,000 bytes at 4 per pixel. This is under both limits, so
            // no further reduction is needed.
            int numOfPixels = (opts.outHeight / scale) * (opts.outWidth / scale);
            long requiredSize = numOfPixels * RGB_8888_LENGTH;

            if (requiredSize > maxSize) {
                // RGB_565 stores 2 bytes per pixel instead of 4, halving the estimate.
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                requiredSize /= 2;// RGB_565
            }
            // Each doubling of the sample size cuts both sides in half, so the pixel memory falls
            // to a quarter.
            while (requiredSize > maxSize || requiredSize >= BITMAP_SIZE_LIMIT) {// Reduce the requirements of memory
                scale *= 2;
                requiredSize /= 4;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = scale;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            bitmap = decodeUri(resolver, intent.getData(), opts);
            int outWidth = bitmap.getWidth();
            int outHeight = bitmap.getHeight();
            // The sampled bitmap can still exceed the box, so it is shrunk by the larger ratio to
            // keep its aspect. For 2000x1500 the ratio is max(2.604, 1.172) = 2.604, giving
            // 768x576.
            if (outHeight > height || outWidth > width) {
                float ratio = Math.max(1.0f * outWidth / width, 1.0f * outHeight / height);
                bitmap = createBitmapByScale(bitmap, (int) (outWidth / ratio), (int) (outHeight / ratio));
            }
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Returns the largest power of two that keeps both half-dimensions above the requested size.
     * It returns 1 for null options, non-positive targets or an image already within bounds.
     * Example: 4000x3000 against 768x1280 stops at 2, because 1500/2 = 750 is not above 1280.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (options != null && reqWidth > 0 && reqHeight > 0) {
            int height = options.outHeight;
            int width = options.outWidth;

            if (height > reqHeight || width > reqWidth) {
                int halfHeight = height / 2;
                int halfWidth = width / 2;

                while ((halfWidth / inSampleSize) > reqWidth
                        && (halfHeight / inSampleSize) > reqHeight) {
                    inSampleSize *= 2;
                }
            }
        }

        return inSampleSize;
    }

    /**
     * Opens a fresh stream for each decode and closes it even when decoding throws, so the bounds
     * pass and the real pass each read the URI from the start.
     */
    private static Bitmap decodeUri(ContentResolver resolver, Uri uri, BitmapFactory.Options opts) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Recycles the source only when a new bitmap was created, since createScaledBitmap may return
     * the source itself when the size is unchanged.
     */
    private Bitmap createBitmapByScale(Bitmap src, int width, int height) {
        if (src == null) {
            return null;
        }
        Bitmap des = Bitmap.createScaledBitmap(src, width, height, false);
        if (src != des) {
            src.recycle();
        }
        return des;
    }

    /**
     * Always JPEG. It writes at quality 100 and, if that exceeds 100 KB by integer division,
     * discards it and re-encodes at quality 30.
     */
    private ByteArrayOutputStream compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
        if (outStream.toByteArray().length / 1024 > UPLOAD_PIC_MAX_SIZE) {
            outStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, outStream);
        }
        return outStream;
    }
}
