/*
 * Puts the communication service into the foreground with an ongoing notification while a float
 * window exists, and takes it out again. bindCommunicationService binds the service and records
 * the outcome in shared flags. bindService gates startForeground, while isBound, set by the
 * connection callbacks, gates stopForeground. isForegrounded turns a repeated startForeground or
 * stopForeground into a no-op.
 */
package unnamed

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat

import com.evtanix.android.push.R
import com.evtanix.plat.android.CommunicationService
import com.evtanix.plat.android.HexinApplication

/**
 * 前台服务通知助手，控制服务前台化/后台化状态。
 */
object ForegroundNotifier {

    /** 绑定服务调用是否成功 */
    private var bindService = false
    /** 服务是否已连接 */
    private var isBound = false
    /** 通知是否已前台化 */
    private var isForegrounded = false
    /** 当前服务连接 */
    private var connection: ServiceConnection? = null

    /** 处理服务连接状态变化 */
    private fun handleServiceState(connected: Boolean) {
        isBound = connected
    }

    /** 绑定通信服务 */
    @JvmStatic
    fun bindCommunicationService(activity: Activity?) {
        if (activity == null) return
        val communicationIntent = Intent(activity, CommunicationService::class.java)
        val conn: ServiceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                handleServiceState(true)
            }
            override fun onServiceDisconnected(name: ComponentName?) {
                // A disconnect from a connection that has since been replaced is ignored, so a
                // stale callback cannot clear isBound for the current binding.
                if (connection === this) handleServiceState(false)
            }
        }
        val appContext = activity.applicationContext
        val previous = connection
        // The new binding is made before the previous one is released. If the new bind succeeds,
        // the service, bound with BIND_AUTO_CREATE, keeps a binding throughout the swap.
        bindService = appContext.bindService(communicationIntent, conn, Context.BIND_AUTO_CREATE)
        // A failed bind leaves connection null, and the previous connection is still unbound
        // below.
        connection = if (bindService) conn else null
        if (previous != null) appContext.unbindService(previous)
    }

    /** 将服务切入前台 */
    @JvmStatic
    fun startForeground() {
        val communicationService: CommunicationService? = CommunicationService.getInstance()
        // Nothing happens unless the service instance exists and SelfStockFloatManager reports a
        // float window. The check uses only the fact that bindService() returned true, not that
        // onServiceConnected has run.
        if (communicationService != null && SelfStockFloatManager.hasFloatWindow()) {
            val hasBindService = bindService
            if (hasBindService && !isForegrounded) {
                val context: Context = HexinApplication.getHxApplication()
                val notificationId = 99
                val notification: Notification = buildNotification(context)
                communicationService.startForeground(notificationId, notification)
                isForegrounded = true
            }
        }
    }

    /** 结束前台状态 */
    @JvmStatic
    fun stopForeground() {
        if (CommunicationService.getInstance() != null) {
            val communicationService = CommunicationService.getInstance()
            val hasBound = isBound
            if (hasBound && isForegrounded) {
                // Passing true removes the notification as the service leaves the foreground
                // state.
                communicationService.stopForeground(true)
                isForegrounded = false
            }
        }
    }

    private fun buildNotification(context: Context): Notification {
        val manager = context
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "com.evtanix.android.futures.dingpan"
        val builder = NotificationCompat.Builder(context, channelId)
        // Android O and later require a channel. Creating a channel with an id that already exists
        // does not add a duplicate, so this runs safely on every build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                "com.evtanix.android.futures.dingpan",
                HexinApplication.APP_NAME,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            manager.createNotificationChannel(notificationChannel)
            builder.setChannelId("com.evtanix.android.futures.dingpan")
        }

        builder.setSmallIcon(R.mipmap.ic_launcher)
        builder.setContentTitle(HexinApplication.APP_NAME as CharSequence)
        val resources: Resources = context.getResources()
        val resId = com.evtanix.android.futures.R.drawable.push_big_icon
        val largeIcon = BitmapFactory.decodeResource(resources, resId)
        builder.setLargeIcon(largeIcon)
        builder.setAutoCancel(false)
        // Being ongoing and not auto-cancelled, the notification cannot be swiped away while the
        // service is in the foreground.
        builder.setOngoing(true)
        builder.setShowWhen(false)
        val text = context.getResources().getString(com.evtanix.android.futures.R.string.dingpan_floatwindow_notification)
        builder.setContentText(text as CharSequence)
        val notification = builder.build()
        return notification
    }
}
