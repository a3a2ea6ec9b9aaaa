/*
 * Shares a web page or a local image to QQ friends or QZone through TencentApi, and reports each
 * outcome as a behavior stat and a toast. The constructor builds the API and two result listeners
 * only when QQ or TIM is installed. The share methods then save the bitmap to a PNG in the share
 * cache directory and pass its path in a Bundle to shareToQQ or shareToQzone. Type 4 picks QQ
 * friends and 5 picks QZone; any other value returns false without sharing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.evtanix.android.component.share.ShareHXDataModel;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class QqShareManager {
    private TencentUiListener qqShareListener;
    private TencentUiListener qzoneShareListener;
    /**
     * Static, so one API object serves every instance; each construction while QQ is installed
     * replaces it.
     */
    private static TencentApi tencentApi;
    private Activity activity;
    
    public QqShareManager(Activity activity ) {
        // When neither app is installed, the activity, the API and the listeners are all left
        // unset.
        if(isQqInstalled(activity)){
            tencentApi= TencentApi.createInstance("YOUR_QQ_APP_ID", activity);//分享QQ用的Api
            this.activity = activity;
            initListeners();
        }
    }
    
    /**
     * Both listeners record a success or fail stat and toast the matching message; a cancel is
     * silent, with no stat and no toast.
     */
    private void initListeners(){
        qqShareListener = new TencentUiListener() {
            @Override
            public void onError(QqUiError error) {
                MiddlewareProxy.saveBehaviorStr(ShareBehaviorKeys.STAT_QQ_FAIL);
                showToast(activity.getString(R.string.share_fail));
            }
            
            @Override
            public void onCancel() {
            }
            
            @Override
            public void onComplete(Object arg0) {
                MiddlewareProxy.saveBehaviorStr(ShareBehaviorKeys.STAT_QQ_SUCCESS);
                showToast(activity.getString(R.string.share_success));
            }
        };
        
        qzoneShareListener= new TencentUiListener() {
            @Override
            public void onError(QqUiError error) {
                MiddlewareProxy.saveBehaviorStr(ShareBehaviorKeys.STAT_QZONE_FAIL);
                showToast(activity.getString(R.string.share_fail));
            }
            @Override
            public void onCancel() {
            }
            @Override
            public void onComplete(Object arg0) {
                MiddlewareProxy.saveBehaviorStr(ShareBehaviorKeys.STAT_QZONE_SUCCESS);
                showToast(activity.getString(R.string.share_success));
            }
        };

    }
    
    /**
     * 分享网页到qq和qq空间
     * @param type 4=qq好友，5=qq空间
     * @return
     */
    public boolean shareWebToQq(ShareHXDataModel _data,final int type) {
        // A null model returns false with no toast.
        if(_data == null)
        {
            return false;
        }
        if (isQqInstalled(activity)) {
            final Bundle params = new Bundle();
            String targetUrl;
            String sharedUrl = _data.getUrl();
            // Only a null URL falls back to the configured default; an empty string is shared as
            // it is.
            if (sharedUrl!=null) {
                targetUrl=sharedUrl;
            }else {
                targetUrl = ResourceUrlManager
                        .getStringByIdStatic(R.string.weixin_firends_url);
            }
            String title;
            if (!TextUtils.isEmpty(_data.getTitle())) {
                title =_data.getTitle();
            }else {
                title = activity.getString(R.string.hexin_share_title,HexinApplication.APP_NAME);
            }
            // Returns an empty string when the bitmap is null or cannot be written, which ends the
            // share below with the no-sdcard toast.
            String imagePath = saveBitmapToFile(_data.resolveBitmap());

            String summary = _data.getContent();
            String appName = HexinApplication.APP_NAME + "YOUR_QQ_APP_ID";
            // req_type 1 is sent for this page share, while shareImageToQq sends 5 with only the
            // image and the app name.
            params.putInt("req_type",1);
            params.putString("title", title);
            params.putString("imageLocalUrl", imagePath);
            params.putString("targetUrl", targetUrl);
            params.putString("appName", appName);
            // The summary key is left out rather than sent empty.
            if (!TextUtils.isEmpty(summary)) {
                params.putString("summary",summary );
            }
            
                // This check runs after the Bundle is filled, so a missing image fails both
                // targets before any SDK call.
                if (TextUtils.isEmpty(imagePath)) {
                    showToast(activity.getString(R.string.share_fail_nosdcard));
                    return false;
                }
                    if (type == 4) {
                        tencentApi.shareToQQ(activity,params,qqShareListener);
                        return true;
                    }else if (type == 5) {
                        // QZone also gets the launcher icon, saved to its own PNG and passed as a
                        // one-item imageUrl list alongside imageLocalUrl.
                        final String imageUrl =  saveBitmapToFile(BitmapFactory.decodeResource(activity.getResources(),com.evtanix.android.push.R.mipmap.ic_launcher));
                        if (TextUtils.isEmpty(imageUrl)) {
                            showToast(activity.getString(R.string.share_fail_nosdcard));
                            return false;
                        }
                        ArrayList<String> imgUrls = new ArrayList<String>();
                        imgUrls.add(imageUrl);
                        params.putStringArrayList("imageUrl",imgUrls);
                        tencentApi.shareToQzone(activity,params,qzoneShareListener);
                        return true;
                    }
            
            // Reached for any type other than 4 or 5.
            return false;
        }else {
            showToast(HexinApplication.getHxApplication().getString(R.string.third_qq_uninstall));
        }
        return false;
    }
    
    /**
     * Toasts on the application context for 2000 ms with gravity argument 3, so it does not depend
     * on the activity.
     */
    private void showToast(String string){
        ToastUtils.showWithContextDurationGravity(
                HexinApplication.getHxApplication(),string,
                2000, 3);
    }

    /**
     * 分享图片到qq和qq空间
     * @param type 4=qq好友，5=qq空间
     * @return
     */
    public boolean shareImageToQq(ShareHXDataModel _data,final int type) {
        if(_data == null)
        {
            return false;
        }
        if (isQqInstalled(activity)) {
            final Bundle params = new Bundle();
            String appName = HexinApplication.APP_NAME + "YOUR_QQ_APP_ID";
            // The image is saved before the type is checked, so an unknown type still leaves a PNG
            // in the share directory.
            String imagePath = saveBitmapToFile(_data.resolveBitmap());
                if (TextUtils.isEmpty(imagePath)) {
                    showToast(activity.getString(R.string.share_fail_nosdcard));
                    return false;
                }
            params.putInt("req_type",5);
            params.putString("imageLocalUrl", imagePath);
            params.putString("appName", appName);
                    if (type == 4) {
                        tencentApi.shareToQQ(activity,params,qqShareListener);
                        return true;
                    }else if (type == 5) {

                        tencentApi.shareToQzone(activity,params,qzoneShareListener);
                        return true;
                    }
            
            return false;

        }else {
            showToast(HexinApplication.getHxApplication().getString(R.string.third_qq_uninstall));
        }
        return false;
    }
    

    
    
    /**
     * 分享网页到qq
     */
    public boolean shareToQq(ShareHXDataModel _data,final int type) {
       // Delegates with the same type rules, so it always shares a web page, never an image alone.
       return shareWebToQq(_data, type);
    }
    
    /**
     * 保存bitmap到sdcard
     * @param userImgBitmap
     */
    private String saveBitmapToFile(Bitmap userImgBitmap)
    {
        // Returns an empty string for a null bitmap, an unusable sdcard or no share directory;
        // callers treat an empty result as failure.
        if(userImgBitmap == null || !HexinUtils.isCanUseSdcard() || CacheStorage.getShareDir() == null)
        {
            return "";
        }
        File shareDir = new File(CacheStorage.getShareDir());
        // Creates the directory and any parents; the result is ignored, and a failure shows up
        // later when the stream cannot be opened.
        shareDir.mkdirs();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The whole PNG is encoded in memory first; PNG is lossless, so the quality argument 100
        // has no effect.
        userImgBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        // Names follow share_<millis>.png. The directory string is joined without a separator, so
        // it has to end with one.
        String imgName = "share_" + System.currentTimeMillis() + ".png";
        String sharePath = CacheStorage.getShareDir();
        String imgPath = sharePath + imgName;
        File file = new File(imgPath);
        // A file with the same name is replaced by deleting and recreating it; a create failure is
        // only printed, since FileOutputStream creates the file anyway.
        if (file.isFile()&&file.exists()) {
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A file that cannot be opened yields the empty-string failure result.
            return "";
        }

        FileOutputStream finalFileOutputStream = fileOutputStream;
        try {
            finalFileOutputStream.write(bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // Closed on both the success path and the write-failure path; a close error is only
            // printed, and the path is still returned.
            try {
                finalFileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imgPath;
    }
    
    /**
     * QQ是否安装
     * @param context
     * @return
     */
    public static boolean isQqInstalled(final Context context) {
        // Either QQ or TIM counts as installed, matched by package name.
        if (HexinUtils.isAppInstalled(context, "com.tencent.mobileqq")
               || HexinUtils.isAppInstalled(context, "com.tencent.tim")) {
            return true;
        }
        return false;
    }
    
    
}
