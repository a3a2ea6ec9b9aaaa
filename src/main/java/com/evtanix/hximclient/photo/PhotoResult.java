/*
 * Holds a picked or cropped image's URI together with its target size and request id, and resolves
 * a file path, a URI and a scaled thumbnail from them. When the URI is null, the path and URI come
 * from PhotoIntent, looked up by the request id.
 */
package com.evtanix.hximclient.photo;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;

import com.evtanix.util.HexinUtils;

public class PhotoResult
{

    private Uri uri;
    private int width;
    private int height;
    private int requestId;
    private Context context;

    public PhotoResult(Context context, int requestId, int width, int height, Uri uri)
    {
        this.requestId = requestId;
        this.width = width;
        this.height = height;
        this.uri = uri;
        this.context = context;
    }

    public Bitmap getThumbnail()
    {
        return getThumbnail(getPath(), width, height);
    }

    public String getPath()
    {
        if (null != uri)
        {
            return HexinUtils.getRealFilePathFromUri(context, uri);
        } else
        {
            // Concatenation makes the result a String, which is the text "null" if PhotoIntent
            // returns null.
            return "" + PhotoIntent.getInstance().getPath(context, requestId);
        }
    }

    public Uri getUri()
    {
        if (null != uri)
        {
            return uri;
        } else
        {
            return PhotoIntent.getInstance().getUri(context, requestId);
        }
    }

    @TargetApi(8)
    private Bitmap getThumbnail(String path, int width, int height)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        // A zero in either target dimension means the original size is used for both, so the
        // sample size becomes 1.
        if (width == 0 || height == 0)
        {
            width = w;
            height = h;
        }
        int ratioWidth = w / width;
        int ratioHeight = h / height;
        // The sample size is the smaller integer ratio, and at least 1: a 4000x3000 image with a
        // 400x400 target gives ratios 10 and 7, so 7.
        options.inSampleSize = ratioWidth >= ratioHeight ? ratioHeight : ratioWidth;
        options.inSampleSize = options.inSampleSize > 0 ? options.inSampleSize : 1;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Center-crops and scales the decoded bitmap to the target size, recycling the decoded
        // one.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    @Override
    public String toString()
    {
        // The context is left out of the text.
        return "PhotoResult{" +
                "requestId=" + requestId +
                ", width=" + width +
                ", height=" + height +
                ", uri=" + uri +
                '}';
    }

    public interface Listener
    {
        void onResult(PhotoResult image);

    }

}
