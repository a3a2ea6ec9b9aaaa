/*
 * Carries out one share request. share(channel) may first rebuild the share image on disk, records
 * the channel, then calls one handler per channel, which picks a call by the model's share type.
 * Channels 1 and 2 go through WeiXinShareManager, 3 starts SinaWeiBoShare, 4 uses QqShareManager
 * and 6 copies the URL. The handlers for 1 to 3 write the companion field lastShareType, shared by
 * all instances. The rebuild crops the screenshot at the model's image path, tops it with a drawn
 * status bar, joins the model's bitmap below and writes the result back to that path.
 */
package unnamed

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.common.library.file.Dir
import com.evtanix.android.component.share.ShareHXDataModel
import com.evtanix.android.component.share.SinaWeiBoShare
import com.evtanix.android.futures.R
import com.evtanix.android.futures.sp.SpUserActionPersistence
import com.evtanix.middleware.MiddlewareProxy
import com.evtanix.plat.android.HexinApplication
import com.evtanix.util.HexinUtils

import java.text.SimpleDateFormat

import kotlin.math.roundToInt

/** 分享动作处理器：处理不同渠道的分享分发与渠道记录。 */
class ShareActionHandler(private val shareData: ShareHXDataModel, private val context: Context) {


    /**
     * 分享入口，根据渠道分发到具体处理方法
     *
     * @param channel 分享渠道
     */
    fun share(channel: Int): Boolean {
        // The composed image is written to getBitmapPath() before the channel handler runs, so the
        // file at that path already holds it. The channel is recorded in either case.
        val shareType = shareData.getShareType()
        // The image is rebuilt before the channel is examined, so even channel 6 or an unknown
        // channel pays for the rebuild.
        if (shareType == ShareBehaviorKeys.SHARE_MODE_WEIXIN_CIRCLE && shareData.getBitmap() != null) {
            saveScreenshot()
        }
        // The channel is recorded before dispatch, whether or not the handler later succeeds.
        reportShareAction(channel)

        // Channel 5 and any unlisted number return false.
        return when (channel) {
            1 -> shareToSession()
            2 -> shareToTimeline()
            3 -> shareToWeibo()
            4 -> shareToThirdParty(channel)
            6 -> copyLink()
            else -> false
        }
    }




    /** 保存分享截图为图片文件 */
    private fun saveScreenshot() {
        // 保存分享图片到sd卡
        val scrrnshot = loadScreenshotWithStatusBar(shareData.getImagePath())
        // The model's bitmap is joined below the screenshot. It was checked non-null in share(),
        // the only caller.
        val targetBitmap: Bitmap = shareData.getBitmap()
        val findShareImage: Bitmap = composeShareImage(scrrnshot, targetBitmap)
        val path: String = shareData.getImagePath()
        // The file is opened with append false, so the composed JPEG replaces the screenshot file
        // it was read from.
        val outputStream = Dir.ExternalStorageFile.getFileOutputStream(path, false)
        // A null stream (the file cannot be opened) is skipped here and below.
        outputStream?.let { findShareImage.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        // use() closes the stream after flushing.
        outputStream?.use { it.flush() }
    }

    /** 加载截图并叠加状态栏后返回拼图Bitmap */
    private fun loadScreenshotWithStatusBar(scrrnshotPath: String): Bitmap {
        // Any exception along the way, such as a file name without the expected pattern, returns
        // the screenshot decoded unchanged instead of the composed image.
        return try {
            val view: View = MiddlewareProxy.getResumingActivity().findViewById<View>(android.R.id.content)!!
            val coords = IntArray(2)
            view.getLocationOnScreen(coords)
            val offsetX = coords[0]
            val offsetY = coords[1]
            val statusHeight: Int = HexinUtils.getStatusBarHeight()
            var contentHeight: Int = view.getHeight()
            // A content view that starts at screen top 0 lies under the status bar, so the bar's
            // height is removed from the crop. For example, a 60 px status bar and a view 2340 px
            // high at y 0 give contentHeight 2280.
            if (offsetY == 0) {
                contentHeight -= statusHeight
            }
            val original = BitmapFactory.decodeFile(scrrnshotPath)
            val targetStatusHeight: Int = statusHeight
            // The crop always starts below the status bar rows. With the numbers above, it takes
            // rows 60 to 2339 of the screenshot at full width.
            val contentBitmap = Bitmap.createBitmap(
                original,
                0,
                targetStatusHeight,
                original.getWidth(),
                contentHeight
            )

            val prefix = "_"
            val fileSuffix = ".jpg"
            // The time to show is read from the file name: the text after the first underscore up
            // to .jpg is parsed as epoch milliseconds and formatted as HH:mm. With no underscore,
            // indexOf returns -1 and start becomes 0, so toLong fails and the catch fallback is
            // used.
            val start = scrrnshotPath.indexOf(prefix) + prefix.length
            val end = scrrnshotPath.indexOf(fileSuffix)
            val targetTimeStamp = scrrnshotPath.substring(start, end)
            val format = "HH:mm"
            val formatter = SimpleDateFormat(format)
            val time = formatter.format(targetTimeStamp.toLong())

            val statusBarLayoutId = R.layout.view_screenshot_status_bar_view
            val statusBar: View = LayoutInflater.from(context).inflate(statusBarLayoutId, null, false)

            // The drawn status bar is measured at exactly the real screen width and 40dp high,
            // whatever the screenshot's width.
            val spec: Int = android.view.View.MeasureSpec.makeMeasureSpec(
                ScreenSizeUtils.getRealScreenWidth(context),
                android.view.View.MeasureSpec.EXACTLY
            )
            val heightId: Int = R.dimen.dimen_40dp
            statusBar.measure(
                spec,
                android.view.View.MeasureSpec.makeMeasureSpec(
                    context.getResources().getDimensionPixelSize(heightId),
                    android.view.View.MeasureSpec.EXACTLY
                )
            )
            val nameViewId: Int = R.id.screen_shot_status_bar_name
            val nameView: TextView = statusBar.findViewById<View>(nameViewId) as TextView
            val timeViewId: Int = R.id.screen_shot_status_bar_time
            val timeView: TextView = statusBar.findViewById<View>(timeViewId) as TextView
            timeView.setText(time)
            val skinManager: SkinManager = SkinManager.getInstance()
            val skinResId: Int = R.color.date_pick_bg
            // Background and text colors come from the current skin, so the drawn bar follows the
            // active theme.
            statusBar.setBackgroundColor(skinManager.getSkinResources().getColorById(skinResId))
            val textColorResId: Int = R.color.theme_text_000000_ffffff
            val textColor: Int = SkinManager.getInstance().getSkinResources().getColorById(textColorResId)
            nameView.setTextColor(textColor)
            timeView.setTextColor(textColor)
            val statusBarWidth: Int = statusBar.getMeasuredWidth()
            val statusBarHeight: Int = statusBar.getMeasuredHeight()
            val width: Int = original.getWidth()
            // The result has the screenshot's width and a height of the cropped content plus the
            // bar. The bar is laid out by hand before draw because it is never attached to a
            // window.
            val totalHeight: Int = contentHeight + statusBarHeight
            val config: Bitmap.Config = Bitmap.Config.ARGB_8888
            val full = Bitmap.createBitmap(width, totalHeight, config)
            val canvas = Canvas(full)
            statusBar.layout(0, 0, statusBarWidth, statusBarHeight)
            statusBar.draw(canvas)
            // The cropped content is drawn directly below the bar.
            canvas.drawBitmap(contentBitmap, 0f, statusBarHeight.toFloat(), null)
            full
        } catch (e: Exception) {
            e.logException()
            BitmapFactory.decodeFile(scrrnshotPath)
        }
    }

    /** 将截图与二维码拼接为最终分享图 */
    private fun composeShareImage(bitmapTop: Bitmap, bitmapBottom: Bitmap): Bitmap {
        val height: Int = bitmapTop.getHeight()
        val width: Int = bitmapTop.getWidth()
        val bottomWidth: Int = bitmapBottom.getWidth()
        val bottomHeight: Int = bitmapBottom.getHeight()
        val realWidth: Int = ScreenSizeUtils.getRealScreenWidth(context)
        val realHeight: Int = ScreenSizeUtils.getRealScreenHeight(context)
        val config: Bitmap.Config = Bitmap.Config.ARGB_8888
        // The output always has the real screen size. It is filled first with the skin background,
        // so the side margins left by scaling get that color.
        val newBM = Bitmap.createBitmap(realWidth, realHeight, config)
        val canvas = Canvas(newBM)
        val flags = 1
        val paint = Paint(flags)
        paint.style = Paint.Style.FILL
        val skinManager: SkinManager = SkinManager.getInstance()
        val skinResId: Int = R.color.date_pick_bg
        val skinResources = skinManager.skinResources
        val skinColor: Int = skinResources.getColorById(skinResId)
        paint.color = skinColor
        val rect = Rect(0, 0, newBM.getWidth(), newBM.getHeight())
        canvas.drawRect(rect, paint)
        // The bottom bitmap is scaled to the top's width, keeping its aspect ratio. A top 1080
        // wide and a 540 by 270 bottom give 1080 by 540.
        val bitmap = Bitmap.createScaledBitmap(
            bitmapBottom, width, (width * 1.0f / bottomWidth * bottomHeight).roundToInt(), false
        )
        // The top and the scaled bottom are stacked into one column bitmap.
        val bitmap2 = Bitmap.createBitmap(width, bitmap.getHeight() + height, config)
        val canvas2 = Canvas(bitmap2)
        canvas2.drawBitmap(bitmapTop, 0f, 0f, null)
        canvas2.drawBitmap(bitmap, 0f, height.toFloat(), null)
        // The column is scaled to the full screen height and centered horizontally. A realHeight
        // of 2400 and a column height of 3000 give scale 0.8, so a width of 1080 becomes 864,
        // drawn at x 108. A column wider than the screen after scaling gets a negative x offset
        // and is clipped on both sides.
        val scale: Float = (realHeight * 1.0f / bitmap2.getHeight())
        val finalBitmap = Bitmap.createScaledBitmap(
            bitmap2,
            (bitmap2.getWidth() * scale).roundToInt(),
            realHeight,
            false
        )
        canvas.drawBitmap(
            finalBitmap,
            ((realWidth - finalBitmap.getWidth()) / 2).toFloat(),
            0f,
            null
        )
        canvas.save()
        canvas.restore()
        return newBM
    }





    private fun shareToSession(): Boolean {
        // A null behavior tag returns false before lastShareType is written or any share call is
        // made.
        if (shareData.getBehaviorTag() == null) return false
        lastShareType = 1
        val shareManager = WeiXinShareManager(context)
        val shareType = shareData.getShareType()
        if (shareType == ShareBehaviorKeys.SHARE_MODE_SINA) {
            val strContent = shareData.getContent()
            if (strContent != null) {
                // This loop trims by hand. start skips leading characters up to and including the
                // space, then len walks back over trailing ones, so "  hi " gives start 2, len 3
                // and content "hi". Content made only of whitespace ends with start past len and
                // an empty result.
                var start = 0
                var len = strContent.length - 1
                var startFlag = false
                while (start <= len) {
                    val itemAt = if (!startFlag) strContent[start] else strContent[len]
                    if (!startFlag) {
                        if (itemAt <= ' ') {
                            start++
                        } else {
                            startFlag = true
                        }
                    } else {
                        if (itemAt <= ' ') {
                            len--
                        } else {
                            break
                        }
                    }
                }
                val content = strContent.subSequence(start, len + 1).toString()
                // The title gets a space and the content appended only when the trimmed content is
                // non-empty. This changes the model passed to the constructor, so a second share
                // appends again.
                if ("" != content) {
                    shareData.setTitle(shareData.getTitle() + " " + shareData.getContent())
                }
            }
            // Both WeiXinShareManager calls here receive 1, where shareToTimeline passes 2. The
            // picture type uses sharePic2 and the other two types use shareWebPage2.
            return shareManager.shareWebPage2(shareData, 1)
        } else if (shareType == ShareBehaviorKeys.SHARE_MODE_WEIXIN) {
            return shareManager.shareWebPage2(shareData, 1)
        } else if (shareType == ShareBehaviorKeys.SHARE_MODE_WEIXIN_CIRCLE) {
            return shareManager.sharePic2(shareData, 1)
        }
        return false
    }


    private fun shareToTimeline(): Boolean {
        if (shareData.getBehaviorTag() == null) return false
        // The flow matches shareToSession, except that it writes 2 to lastShareType and passes 2
        // to WeiXinShareManager.
        lastShareType = 2
        val shareManager = WeiXinShareManager(context)
        val shareType = shareData.getShareType()
        if (shareType == ShareBehaviorKeys.SHARE_MODE_SINA) {
            val strContent = shareData.getContent()
            if (strContent != null) {
                var start = 0
                var len = strContent.length - 1
                var startFlag = false
                while (start <= len) {
                    val itemAt = if (!startFlag) strContent[start] else strContent[len]
                    if (!startFlag) {
                        if (itemAt <= ' ') {
                            start++
                        } else {
                            startFlag = true
                        }
                    } else {
                        if (itemAt <= ' ') {
                            len--
                        } else {
                            break
                        }
                    }
                }
                val content = strContent.subSequence(start, len + 1).toString()
                if ("" != content) {
                    shareData.setTitle(shareData.getTitle() + " " + shareData.getContent())
                }
            }
            return shareManager.shareWebPage2(shareData, 2)
        } else if (shareType == ShareBehaviorKeys.SHARE_MODE_WEIXIN) {
            return shareManager.shareWebPage2(shareData, 2)
        } else if (shareType == ShareBehaviorKeys.SHARE_MODE_WEIXIN_CIRCLE) {
            return shareManager.sharePic2(shareData, 2)
        }
        return false
    }


    private fun shareToWeibo(): Boolean {
        // When the package com.sina.weibo is not installed, a toast shows for 2000 ms and false is
        // returned.
        if (!HexinUtils.isAppInstalled(context, "com.sina.weibo")) {
            ToastUtils.showWithContextDuration(
                context,
                context.getResources().getString(R.string.third_weibo_uninstall_unsupport),
                2000
            )
            return false
        }
        // When the app is installed but the behavior tag is null, nothing is started, yet true is
        // still returned.
        if (shareData.getBehaviorTag() != null) {
            lastShareType = 3
            val weiboIntent = Intent(context, SinaWeiBoShare::class.java)
            // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity.
            weiboIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            weiboIntent.putExtra("INTENT_OPERATION", 1)
            val bundle = Bundle()
            // The whole model travels as a Parcelable under the key sina, with operation 1 in
            // INTENT_OPERATION.
            bundle.putParcelable("sina", shareData)
            weiboIntent.putExtras(bundle)
            context.startActivity(weiboIntent)
        }
        return true
    }

    /**
     * 调企鹅第三方分享
     */
    private fun shareToThirdParty(channel: Int): Boolean {
        // QqShareManager is built on the object from MiddlewareProxy.getHexin(), not on context.
        // The cast throws if that object is not an Activity.
        val middlewareProxy = MiddlewareProxy.getHexin() as Activity
        val qqShareManager = QqShareManager(middlewareProxy)
        val shareMode = shareData.getShareType()

        // channel is passed through unchanged, and it is always 4 when reached from share().
        if (shareMode == ShareBehaviorKeys.SHARE_MODE_SINA) {
            return qqShareManager.shareToQq(shareData, channel)
        } else if (shareMode == ShareBehaviorKeys.SHARE_MODE_WEIXIN) {
            return qqShareManager.shareWebToQq(shareData, channel)
        } else if (shareMode == ShareBehaviorKeys.SHARE_MODE_WEIXIN_CIRCLE) {
            return qqShareManager.shareImageToQq(shareData, channel)
        }
        return false
    }

    /**
     * 复制链接
     */
    private fun copyLink(): Boolean {
        val cmb =
            HexinApplication.getHxApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // An empty or null URL shows an error toast and leaves the clipboard alone. Both paths
        // return true.
        if (!TextUtils.isEmpty(shareData.getUrl())) {
            ToastUtils.showResId(R.string.copy_link_tip)

            cmb.setPrimaryClip(ClipData.newPlainText("url", shareData.getUrl()))
        } else {
            ToastUtils.showResId(R.string.copy_link_error_tip)
        }
        return true
    }

    /**
     * 记录分享的渠道
     */
    private fun reportShareAction(channel: Int) {
        // Only channels 1 to 4 are persisted, so copying a link (6) leaves the last recorded
        // channel unchanged.
        when (channel) {
            1,
            2,
            3,
            4 -> {
                SpUserActionPersistence.setLastShareChannelAndNotify(channel)
            }
            else -> {
            }
        }
    }

    fun getShareUrl(): String? {
        return shareData.getChannel()
    }

    /** 分享回调 */
    interface ShareCallback {
        fun onShare(shareData: ShareHXDataModel?)
    }

    /** 分享能力支持判断 */
    companion object {
        /**
         * Shared by all instances, this starts at 1. The handlers for channels 1 to 3 write it
         * just before their share call, and only after their behavior tag check passes.
         */
        @JvmField
        var lastShareType: Int = 1

        /** 判断是否支持通过QQ分享 */
        fun isShareSupported(): Boolean {
            // These checks use the application context, so they work without a handler instance.
            val context: Context = HexinApplication.getHxApplication()
            return QqShareManager.isQqInstalled(context)
        }

        /** 判断微博是否安装 */
        fun isWeiboInstalled(): Boolean {
            val context: Context = HexinApplication.getHxApplication()
            return HexinUtils.isAppInstalled(context, "com.sina.weibo")
        }

        /** 判断微信是否可用 */
        fun isSendReady(): Boolean {
            val context: Context = HexinApplication.getHxApplication()
            val shareManager = WeiXinShareManager(context)
            return shareManager.isWxAvailable()
        }
    }
}
