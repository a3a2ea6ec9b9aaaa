/*
 * Builds share data from a JSON description and delivers it to a ShareCallback. The share image
 * comes either from a snapshot of a view, saved with a drawable appended below it, or from a
 * network image cached in a share folder under the app cache directory. When the network image is
 * not cached yet, a download starts, a waiting dialog is shown, and the callback is kept.
 * onNotifyfinish then fills in the image path and delivers the data if the dialog is still showing
 * and the file matches the latest request. One shared instance keeps this per-share state, and
 * each share call resets it first.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import com.evtanix.android.component.share.ShareHXDataModel;
import com.evtanix.android.futures.R;
import com.evtanix.android.service.update.EQSiteInfoBean;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class ShareManager implements DownloadListener2 {
    private static ShareManager instance;
    /**
     * The path ends with a separator, so file names are appended to it directly.
     */
    private String shareDir;
    private ShareHXDataModel shareData;
    private ProgressDialog2 shareDialog;
    private ShareActionHandler.ShareCallback shareCallback;
    /**
     * This is the context passed when the instance was first created; it supplies resources and
     * toasts for every later share.
     */
    private Context context;
    private Context dialogContext;
    /**
     * Name of the image most recently sent for download; finish events for any other file name are
     * ignored.
     */
    private String pendingPicName;
    /**
     * Set by onNotifyDownLoadError. A download that fails to start reports its error before
     * getSharePicPath returns, so the share methods can check this flag right afterwards and skip
     * the dialog.
     */
    private boolean downloadFailed;

    /**
     * 构造方法，创建分享图片缓存目录
     */
    public ShareManager(Context context) {
        shareDir = context.getCacheDir() + File.separator + "share" + File.separator;
        File file = new File(shareDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        this.context = context;
    }

    /**
     * Synchronized so only one instance is created; the context passed on later calls is ignored.
     */
    public static synchronized ShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new ShareManager(context);
        }
        return instance;
    }

    /**
     * 开始分享资讯
     */
    public void shareFromJson(JSONObject json, View view, ShareActionHandler.ShareCallback shareCallback) {
        if (json == null || view == null) {
            return;
        }
        // Clearing the previous data, callback and failure flag keeps state from an earlier share
        // out of this one.
        shareData = null;
        this.shareCallback = null;
        downloadFailed = false;

        // Missing keys fall back to the given defaults for type and bmpRes; optString yields an
        // empty string for missing text keys.
        int type = json.optInt("type", ShareBehaviorKeys.SHARE_MODE_WEIXIN_CIRCLE);
        // 分享title
        String title = json.optString("title");
        // 分享内容
        String content = json.optString("content");
        // 分享链接
        String url = json.optString("url");
        // 分享的图片类型
        int bmpRes = json.optInt("bmpRes", ShareBehaviorKeys.AUTH_TYPE_WEIXIN);
        // 分享图片地址
        String bmpUrl = json.optString("bmpUrl");
        String actionKey = json.optString("actionKey");

        // 获取分享图片
        String imagePath = getSharePicPath(bmpRes, bmpUrl, view);
        // 实例分享数据实体
        shareData = new ShareHXDataModel(type, title, content, imagePath, url, null, actionKey);
        shareData.setBehaviorParam(json.optString("seq", ""));
        shareData.setChannel(json.optString("buryingPoint", ""));

        // Three outcomes: an image path, or any bmpRes other than the network type, delivers to
        // the callback at once, even with a null path. A pending download shows the dialog and
        // keeps the callback. A failed start returns without calling the callback.
        if (bmpRes == ShareBehaviorKeys.AUTH_TYPE_QQ && imagePath == null) {
            if (downloadFailed) {
                return;
            }
            // 图片下载中，下载完成后再回调
            dialogContext = view.getContext();
            showWaitingDialog(context.getResources().getString(R.string.waiting_dialog_notice));
            this.shareCallback = shareCallback;
        } else {
            if (shareCallback != null) {
                shareCallback.onShare(shareData);
            }
        }
    }

    /**
     * 开始分享资讯（扩展）
     */
    public void shareFromJsonExtra(JSONObject json, View view, Boolean fromThumb, ShareActionHandler.ShareCallback shareCallback) {
        if (json == null || view == null) {
            return;
        }
        shareData = null;
        this.shareCallback = null;
        downloadFailed = false;

        // 分享链接
        String url = json.optString("url");
        // 分享title
        String title = json.optString("title");
        String actionKey = json.optString("actionKey");
        String seq = json.optString("seq");
        String buryingPot = json.optString("buryingPoint");
        String thumbImageUrl = "";
        // 分享内容
        String content = "";
        // fromThumb is a Boolean that is unboxed here, so passing null throws a
        // NullPointerException.
        if (fromThumb) {
            thumbImageUrl = json.optString("thumbImageUrl");
            content = json.optString("content");
        } else {
            // Without a thumbnail, the image URL and content come from extraData.shareContent; if
            // either level is missing, both stay empty.
            JSONObject extraData = json.optJSONObject("extraData");
            if (extraData != null) {
                JSONObject shareContent = extraData.optJSONObject("shareContent");
                if (shareContent != null) {
                    thumbImageUrl = shareContent.optString("thumbImageUrl");
                    content = shareContent.optString("content");
                }
            }
        }

        // 没有图片地址时截取 view，否则下载网络图片
        int bmpType;
        // An empty image URL means the view is snapshotted; any other value is treated as a
        // network image.
        if ("".equals(thumbImageUrl)) {
            bmpType = ShareBehaviorKeys.AUTH_TYPE_SINA;
        } else {
            bmpType = ShareBehaviorKeys.AUTH_TYPE_QQ;
        }

        String imagePath = getSharePicPath(bmpType, thumbImageUrl, view);
        // The share type is always the WeChat mode here, while shareFromJson reads it from the
        // JSON.
        shareData = new ShareHXDataModel(ShareBehaviorKeys.SHARE_MODE_WEIXIN, title, content, imagePath, url, null, actionKey);
        shareData.setBehaviorParam(seq);
        shareData.setChannel(buryingPot);

        if (bmpType == ShareBehaviorKeys.AUTH_TYPE_QQ && imagePath == null) {
            if (downloadFailed) {
                return;
            }
            this.shareCallback = shareCallback;
            dialogContext = view.getContext();
            showWaitingDialog(context.getResources().getString(R.string.waiting_dialog_notice));
        } else {
            if (shareCallback != null) {
                shareCallback.onShare(shareData);
            }
        }
    }

    private void showWaitingDialog(String msg) {
        // Any open dialog is dismissed first. Its dismiss listener clears the dialog, the stored
        // callback and the dialog context, so dismissing the dialog for any reason cancels a
        // pending delivery.
        dismissWaitingDialog();
        if (shareDialog == null) {
            shareDialog = new ProgressDialog2(dialogContext);
            shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    shareDialog = null;
                    shareCallback = null;
                    dialogContext = null;
                }
            });
        }
        shareDialog.setMessage(msg);
        shareDialog.show();
    }

    private void dismissWaitingDialog() {
        // Exceptions from dismiss are caught and printed, so closing the dialog never propagates
        // an error to the caller.
        if (shareDialog != null) {
            try {
                shareDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取分享的图片
     *
     * @param bmpType 图片类型：AUTH_TYPE_SINA 截取 view，AUTH_TYPE_QQ 读取或下载网络图片
     * @param bmpPath 图片类型为 AUTH_TYPE_QQ 时为下载地址
     */
    private String getSharePicPath(int bmpType, String bmpPath, View view) {

        AppLog.logInfo("AM_SHARE", "BuildShareHXData getShareBitmapPath");
        String picPath = null;
        // 取回分享图片
        if (bmpType == ShareBehaviorKeys.AUTH_TYPE_SINA) {
            // The snapshot comes from the view's drawing cache, which stays enabled afterwards.
            // saveBitmap is asked to append the drawable below it.
            if (view != null) {
                view.setDrawingCacheEnabled(true);
                picPath = saveBitmap(view.getDrawingCache(), true);
            }
        } else if (bmpType == ShareBehaviorKeys.AUTH_TYPE_QQ) {
            //网络图片：从缓存中读取图片，没有则后台下载
            String bitmapName = HexinUtils.createBitmapName(bmpPath);
            Bitmap bitmap = BitmapFactory.decodeFile(shareDir + bitmapName);
            // The cached file counts only if it decodes as an image; only its path is returned,
            // not the decoded bitmap.
            if (bitmap != null) {
                picPath = shareDir + bitmapName;
            } else {
                EQSiteInfoBean bean = new EQSiteInfoBean();
                bean.setFilePath(shareDir);
                bean.setSiteUrl(bmpPath);
                bean.setFileName(bitmapName);
                // The name is recorded before the download starts so onNotifyfinish can match its
                // event to this request.
                pendingPicName = bitmapName;
                downloadShareImage(bean, this);
            }
        }
        // The result is null while a download is pending, after a failed start, and for any type
        // other than the two handled.
        return picPath;
    }

    /***
     * 图片后台下载，启动失败时回调下载错误
     */
    public void downloadShareImage(EQSiteInfoBean p, DownloadListener2 listener) {
        boolean result = false;
        try {
            // A false result and a thrown exception are both reported to the listener as error -1,
            // on the calling thread.
            result = DownloadManager.getInstance().download(p, listener);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        if (!result) {
            listener.onNotifyDownLoadError(-1, p);
        }
    }

    /**
     * 构建分享实体
     */
    public ShareHXDataModel createShareData(Context context, int type, String title, String content,
                                            String bmpPath, String url, String thumbPath, String actionKey) {

        AppLog.logInfo("AM_SHARE", "BuildShareHXData createClientShareHXData");
        // Builds the model directly from its arguments, with no image handling and no change to
        // the shared share state.
        return new ShareHXDataModel(type, title, content, bmpPath, url, thumbPath, actionKey);
    }

    @Override
    public void onNotifyStoped(boolean arg0) {
        // A stopped download just closes the dialog, which also drops the stored callback through
        // the dismiss listener.
        dismissWaitingDialog();
    }

    @Override
    public void onNotifyProgress(String arg0, boolean arg1, long arg2, long arg3) {

    }

    @Override
    public void onNotifyfinish(EQSiteInfoBean eqSiteInfoBean) {
        String shareFilePath = eqSiteInfoBean.getFilePath();
        String sharePicName = eqSiteInfoBean.getFileName();
        // Delivery needs all of these: built share data, a dialog still showing (not dismissed by
        // the user), and a file name matching the latest request. The image path is the directory
        // followed by the name.
        if (shareData != null && shareDialog != null && shareDialog.isShowing()
                && sharePicName != null && sharePicName.equals(pendingPicName)) {
            shareData.setImagePath(shareFilePath + sharePicName);
            if (shareCallback != null) {
                shareCallback.onShare(shareData);
            }
            // The dialog is closed after the callback runs, and its dismiss listener then clears
            // the callback.
            dismissWaitingDialog();
        }
    }

    @Override
    public void onNotifyDownLoadError(int arg0, EQSiteInfoBean arg1) {
        // The flag is set before the toast so a share method running on the same call stack sees
        // the failure and returns without showing the dialog.
        downloadFailed = true;
        dismissWaitingDialog();
        ToastUtils.showWithContextDurationGravity(context, context.getResources().getString(R.string.data_request_error), 2000, 4);
    }

    public String saveBitmap(Bitmap bit, boolean isResize) {
        String path = null;
        // File names come from the current time in milliseconds, so each save normally gets a new
        // file, and an existing file with the same name is deleted first.
        String picName = HexinUtils.createBitmapName(String.valueOf(System.currentTimeMillis()));
        File f = new File(shareDir + picName);
        if (f.exists()) {
            f.delete();
        }
        try {
            Bitmap targetBit = bit;
            if (isResize) {
                Bitmap twoCodeBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.hx_two_dimension_code);
                // With resizing on, the drawable is appended below; if either bitmap is null or
                // recycled, joinBitmaps returns the input unchanged.
                targetBit = joinBitmaps(bit, twoCodeBit);
            }
            if (targetBit == null) {
                // A null input gives a null result and no file is written, with or without
                // resizing.
                return null;
            }
            FileOutputStream fos = new FileOutputStream(f);
            try {
                // PNG is lossless, so the quality argument 0 has no effect on the output.
                targetBit.compress(Bitmap.CompressFormat.PNG, 0, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            // The bitmap that was written is recycled; when nothing was joined, that is the input
            // bitmap itself. After an IO error it is not recycled and the path stays null.
            targetBit.recycle();
            path = shareDir + picName;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        AppLog.logInfo("AM_SHARE", "BuildShareHXData saveSharePic picPath=" + path);
        return path;
    }

    /**
     * 纵向拼接两张bitmap，第二张缩放为与第一张同样宽度
     */
    private Bitmap joinBitmaps(Bitmap top, Bitmap bottom) {
        AppLog.logInfo("AM_SHARE", "BuildShareHXData jointTwoBitmap");
        // A missing or recycled image returns top unchanged, so nothing is appended.
        if (top == null || bottom == null || top.isRecycled() || bottom.isRecycled()) {
            return top;
        }
        AppLog.logInfo("AM_SHARE", "BuildShareHXData jointTwoBitmap 11");
        int width = top.getWidth();
        int height1 = top.getHeight();
        // The bottom image is scaled to the top's width, keeping its proportions.
        Bitmap scaledBottom = scaleBitmap(bottom, width);
        int height2 = scaledBottom.getHeight();
        // For example, a 1080-by-1500 top and a 360-by-360 bottom scale by 3.0, giving a
        // 1080-by-1080 bottom and a 1080-by-2580 result.
        Bitmap bitmap = Bitmap.createBitmap(width, height1 + height2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = null;
        canvas.drawBitmap(top, 0, 0, paint);
        // The second image is drawn at a y offset equal to the top's height, directly under it
        // with no gap.
        canvas.drawBitmap(scaledBottom, 0, top.getHeight(), paint);
        return bitmap;
    }

    /**
     * 按目标宽度等比缩放bitmap
     */
    private Bitmap scaleBitmap(Bitmap src, int scaleValue) {
        int width = src.getWidth();
        int height = src.getHeight();

        // The cast makes this floating-point division; for example, a target of 1080 and a width
        // of 360 give a rate of 3.0 for both axes.
        float scaleRate = (float) scaleValue / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleRate, scaleRate);
        return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
    }

    /**
     * 返回不同分享渠道的标识（数字码）
     */
    public static int toChannelCode(int shareMode) {
        int channelCode = 0;
        // Only share modes 1, 2, 3 and 6 map to codes; any other mode returns 0.
        switch (shareMode) {
            case 1:
                channelCode = 2205;
                break;
            case 2:
                channelCode = 2216;
                break;
            case 3:
                channelCode = 2214;
                break;
            case 6:
                channelCode = 2223;
                break;
        }
        return channelCode;
    }
}
