/*
 * Builds SharePopWindow instances, passing type 2 for web sharing and 1 for client sharing, and
 * can attach a ShareListener. None of these methods shows the window; callers call show on the
 * result.
 */
package unnamed;

import android.content.Context;

import com.evtanix.android.component.share.ShareHXDataModel;

public class SharePopWindowFactory {

    /**
     * 创建web分享弹出窗
     * @param shareHXDataModel 分享信息
     * @param context
     * @param listener 分享监听回调
     * @return
     */
    public static SharePopWindow createWebSharePopWindowWithListener(
            ShareHXDataModel shareHXDataModel,
            Context context, SharePopWindow.ShareListener listener) {
        AppLog.log("AM_SHARE",
                "SharePopWindowFactory createWebShowPopWindow()");
        // The listener is attached before returning, so the first click already reaches it.
        SharePopWindow popWindow =  new SharePopWindow(shareHXDataModel,2,context);
        popWindow.setShareListener(listener);
        return popWindow;
    }
    
    public static SharePopWindow createWebSharePopWindow(
            ShareHXDataModel shareHXDataModel,
            Context context) {
        AppLog.log("AM_SHARE",
                "SharePopWindowFactory createWebShowPopWindow()");
        return new SharePopWindow(shareHXDataModel,2,context);
    }
    
    /**
     * 创建客户端分享的窗口
     * @param shareHXDataModel
     * @param context
     * @return
     */
    public static SharePopWindow createClientSharePopWindow(
            ShareHXDataModel shareHXDataModel,
            Context context) {
        AppLog.log("AM_SHARE",
                "SharePopWindowFactory createClientSharePopWindow");
        return new SharePopWindow(shareHXDataModel,1,context);
    }
}
