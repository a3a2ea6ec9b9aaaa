package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evtanix.android.component.share.ShareHXDataModel;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Shares a web page or a picture to WeChat through the WeChat open SDK: target 1 is a chat
 * (session), 2 the moments (timeline).
 */
public class WeiXinShareManager {

    /** The app id the WeChat SDK is registered with, as in WXPayEntryActivity. */
    private static final String APP_ID = "YOUR_WX_APP_ID";

    /** The thumbnail side, in pixels; WeChat rejects thumbnails over 32 KB. */
    private static final int THUMB_SIZE = 120;

    /**
     * A share that WeChat handed to the app and that has not been shown yet; null when there is
     * none. ServerTimeManager refreshes the current page only while it is null.
     */
    public static volatile ShareHXDataModel shareStore;

    private final IWXAPI api;

    public WeiXinShareManager(Context context) {
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
    }

    /** Whether WeChat is installed and can take a share. */
    public boolean isWxAvailable() {
        return api.isWXAppInstalled();
    }

    /** Shares the model's URL with its title, content and image (or the app icon) as thumbnail. */
    public boolean shareWebPage2(ShareHXDataModel shareData, int target) {
        if (shareData == null || !isWxAvailable()) {
            return false;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareData.getUrl();
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = shareData.getTitle();
        message.description = shareData.getContent();
        Bitmap thumb = shareData.resolveBitmap();
        if (thumb != null) {
            message.thumbData = toThumbBytes(thumb);
        }
        return send(message, "webpage", target);
    }

    /** Shares the picture at the model's image path. */
    public boolean sharePic2(ShareHXDataModel shareData, int target) {
        if (shareData == null || shareData.hasNoImage() || !isWxAvailable()) {
            return false;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(shareData.getImagePath());
        if (bitmap == null) {
            return false;
        }
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        message.thumbData = toThumbBytes(bitmap);
        return send(message, "img", target);
    }

    private boolean send(WXMediaMessage message, String type, int target) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = type + System.currentTimeMillis();
        req.message = message;
        req.scene = target == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return api.sendReq(req);
    }

    private static byte[] toThumbBytes(Bitmap bitmap) {
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    /** The app's launcher icon as a bitmap, the image of a share that has none; null without an activity. */
    public static Bitmap loadAppIcon(Activity activity) {
        if (activity == null) {
            return null;
        }
        Drawable icon = activity.getApplicationInfo().loadIcon(activity.getPackageManager());
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        if (icon == null || icon.getIntrinsicWidth() <= 0 || icon.getIntrinsicHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return bitmap;
    }
}
