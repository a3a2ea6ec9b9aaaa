/*
 * Sends the current user's avatar to the page as a Base64 image. onEventAction parses the request
 * JSON, and only reqType "avatar" goes on to handleAvatarEvent. That method takes the avatar
 * bitmap from the user info manager and gets the string from getBase64StringFromBitmap, which
 * scales and compresses through compressBitmap. It then posts {iconData, userId} back through
 * onActionCallBack on the WebView's UI thread. The image is encoded only when the request's userId
 * equals the logged-in user's id; otherwise iconData is an empty string, but the reply is still
 * sent.
 */
package com.evtanix.android.component.webjs;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.middleware.MiddlewareProxy;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.Base643;
import unnamed.BitmapUtils;
import unnamed.NumberUtils;

/**
 * h5获取客户端资源中的icon图片
 */
public class ObtainClientIcon extends PrinterJavaScriptInterface {

    private static final String TAG = "ObtainClientIcon";
    // type
    private static final String REQ_TYPE_AVATAR = "avatar";

    // 返回值
    private static final String JSON_RES_KEY_DATA = "iconData";

    // 入参key
    private static final String JSON_KEY_REQTYPE = "reqType";
    private static final String JSON_KEY_USERID = "userId";
    private static final String JSON_KEY_MIME = "iconMiMe";
    private static final String JSON_KEY_WIDTH = "width";
    private static final String JSON_KEY_HEIGHT = "height";

    // 压缩相关
    private static final int UPLOAD_PIC_MAX_SIZE = 100;
    private static final int QUALITY_100 = 100;
    private static final int QUALITY_30 = 30;

    // 图片格式
    private static final String MIME_TYPE_JPG = "jpg";
    private static final String MIME_TYPE_PNG = "png";

    @Override
    public void onEventAction(WebView webView, String s, String jsonStr) {
        super.onEventAction(webView, s, jsonStr);
        // A null or empty request gets no reply at all.
        if(!TextUtils.isEmpty(jsonStr)){
            try {
                final JSONObject jObject = new JSONObject(jsonStr);
                String type = jObject.optString(JSON_KEY_REQTYPE);
                // Any reqType other than "avatar", including a missing one, is ignored without a
                // reply.
                if(TextUtils.equals(type, REQ_TYPE_AVATAR)){
                    handleAvatarEvent(jObject, webView);
                }
            }catch (JSONException e){
                AppLog.logThrowable(e);
            }
        }
    }

    private void handleAvatarEvent(final JSONObject jObject, WebView webView){
        try{
            final JSONObject jObjectTemp = new JSONObject();
            Bitmap bitmap = MiddlewareProxy.getUserInfoManager().getAvatar();
            String dataString = getBase64StringFromBitmap(jObject, bitmap);
            jObjectTemp.put(JSON_RES_KEY_DATA, dataString);
            jObjectTemp.put(JSON_KEY_USERID, MiddlewareProxy.getUserId());

            AppLog.logInfo(TAG, "ObtainClientIcon_handleAvatarEvent() called with: jObject = [" + jObjectTemp.toString() + "]");
            // With a null WebView the reply is built and logged but never delivered.
            if(webView != null){
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        ObtainClientIcon.this.onActionCallBack(jObjectTemp);
                    }
                });
            }
        }catch (final JSONException e){
            AppLog.logThrowable(e);
        }
    }

    private String getBase64StringFromBitmap(JSONObject jObject, Bitmap bitmap){
        String dataString = "";
        final String userId = jObject.optString(JSON_KEY_USERID);
        String mimeString = jObject.optString(JSON_KEY_MIME);
        String widthStr = jObject.optString(JSON_KEY_WIDTH);
        String heightStr = jObject.optString(JSON_KEY_HEIGHT);
        // A missing avatar or a userId that differs from the logged-in user leaves dataString as
        // "", so the page learns the result only from an empty iconData.
        if(bitmap != null && TextUtils.equals(userId, MiddlewareProxy.getUserId())){
            // JPEG is the default, so an empty iconMiMe or an unrecognised value such as "gif"
            // still produces JPEG bytes.
            Bitmap.CompressFormat mimeType = Bitmap.CompressFormat.JPEG;
            if(!TextUtils.isEmpty(mimeString)){
                if(TextUtils.equals(mimeString, MIME_TYPE_JPG)){
                    mimeType = Bitmap.CompressFormat.JPEG;
                }else if(TextUtils.equals(mimeString, MIME_TYPE_PNG)){
                    mimeType = Bitmap.CompressFormat.PNG;
                }
            }

            ByteArrayOutputStream outStream;
            // Scaling happens only when both width and height pass the digit check, e.g. "64" and
            // "64"; a value such as "64px" keeps the avatar at its stored size.
            if(NumberUtils.isDigits(widthStr) && NumberUtils.isDigits(heightStr)){
                Bitmap newBitmap = BitmapUtils.scaleBitmap(bitmap, Integer.parseInt(widthStr), Integer.parseInt(heightStr));
                outStream = compressBitmap(newBitmap, mimeType);
            }else{
                outStream = compressBitmap(bitmap, mimeType);
            }
            byte[] data = outStream.toByteArray();
            dataString = Base643.encode(data, 2);
        }
        return dataString;
    }

    private ByteArrayOutputStream compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format){
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        bitmap.compress(format, QUALITY_100, outStream);
        // Integer division: 150,000 bytes gives 146 KB, above 100, so the stream is cleared and
        // refilled at quality 30; 102,400 bytes gives exactly 100 and is kept at quality 100.
        if(outStream.toByteArray().length / 1024 > UPLOAD_PIC_MAX_SIZE){
            outStream.reset();
            bitmap.compress(format, QUALITY_30, outStream);
        }
        return outStream;
    }

}
