/*
 * Decides whether the app may draw overlay windows, and opens a device permission screen where
 * that right can be granted. From Android O the platform check Settings.canDrawOverlays decides.
 * Below O the answer comes from two vendor content providers queried by package name, where mode 0
 * means allowed. openVivoPermissionPage tries three settings activities in turn and starts the
 * first one that canResolveIntent accepts.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.Settings

import com.evtanix.android.futures.R

/**
 * 悬浮窗权限帮助类
 */
object FloatWindowPermissionHelper : AbstractPermissionUtils() {
    @JvmStatic
    fun canDrawOverlays(context: Context): Boolean {
        val result: Boolean
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // 兼容旧版本
            val mode = getOverlayPermissionMode(context)
            // Any other mode counts as denied, including the default 1 that is used when no
            // provider answers.
            result = mode == 0
        } else {
            // 系统版本不低于 O 时,使用系统接口来判断权限
            result = Settings.canDrawOverlays(context)
        }
        return result
    }

    /**
     * 获取悬浮窗权限模式
     *
     * 判断是否可绘制悬浮窗请使用 [canDrawOverlays]
     *
     * @return allow: 0 deny: 1
     */
    @JvmStatic
    fun getOverlayPermissionMode(context: Context): Int {
        val cursor: Cursor? = queryPermissionProvider(
            context,
            "content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp"
        )
        if (cursor != null) {
            cursor.getColumnNames()
            val mode: Int
            if (cursor.moveToFirst()) {
                // This provider's column is currentlmode, while the fallback reads currentmode. An
                // empty result closes the cursor and falls back, as does a missing provider, so a
                // number is always returned.
                mode = cursor.getInt(cursor.getColumnIndex("currentlmode"))
                cursor.close()
            } else {
                cursor.close()
                mode = queryVivoOverlayMode(context)
            }
            return mode
        } else {
            return queryVivoOverlayMode(context)
        }
    }

    private fun queryVivoOverlayMode(context: Context): Int {
        val cursor = queryPermissionProvider(
            context,
            "content://com.vivo.permissionmanager.provider.permission/float_window_apps"
        )
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                val mode = cursor.getInt(cursor.getColumnIndex("currentmode"))
                cursor.close()
                return mode
            }
            cursor.close()
        }
        // 默认不允许
        return 1
    }

    /**
     * Selects rows whose pkgname equals this app's package, with no projection. The cursor may be
     * null, and the callers close it.
     */
    private fun queryPermissionProvider(context: Context, uriString: String): Cursor? {
        val packageName: String = context.getPackageName()
        val uri: Uri = Uri.parse(uriString)
        val selectionArgs = arrayOf<String?>(packageName)
        return context.getContentResolver()
            .query(uri, null, "pkgname = ?", selectionArgs, null)
    }

    /**
     * 打开vivo 浮窗悬浮权限
     *
     * @return 是否成功打开
     */
    @JvmStatic
    @SuppressLint("intentSecurity")
    fun openVivoPermissionPage(context: Context): Boolean {
        // setFlags returns the same object, so intent and intentFlag are one instance. All three
        // attempts reuse it, and it carries the package name extra and FLAG_ACTIVITY_NEW_TASK.
        val intent: Intent = Intent()
        intent.putExtra("packagename", context.getPackageName())
        val intentFlag: Intent = intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The detail page is tried only when the permission manager's tab activity resolves.
        if (tryVivoPermissionPage(context)) {
            intentFlag.setClassName(
                "com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"
            )
            intentFlag.setAction("permission.intent.action.softPermissionDetail")
            if (AbstractPermissionUtils.canResolveIntent(intentFlag, context)) {
                // com.vivo.permissionmanager.activity.SoftPermissionDetailActivity
                AbstractPermissionUtils.startIntentSafely(context, intentFlag)
                return true
            }
        }
        if (tryIqooPermissionPage(context)) {
            // No component or action is set here, so the shared intent is checked as it stands,
            // with any component and action left over from the first branch.
            if (AbstractPermissionUtils.canResolveIntent(intentFlag, context)) {
                AbstractPermissionUtils.startIntentSafely(context, intentFlag)
                return true
            }
        }
        // vivo 安全中心
        intentFlag.setClassName("com.iqoo.secure", "com.iqoo.secure.MainActivity")
        intentFlag.setAction("com.iqoo.secure")
        if (AbstractPermissionUtils.canResolveIntent(intentFlag, context)) {
            AbstractPermissionUtils.startIntentSafely(context, intentFlag)
            ToastUtils.showResId(R.string.dingpan_vivo_below23_permission_page_tip)
            return true
        }
        return false
    }

    private fun tryIqooPermissionPage(context: Context): Boolean {
        val intent: Intent = Intent()
        val intentFlag: Intent = intent.setClassName(
            "com.iqoo.secure",
            "com.iqoo.secure" + ".safeguard.PurviewTabActivity"
        )
        return AbstractPermissionUtils.canResolveIntent(intentFlag, context)
    }

    private fun tryVivoPermissionPage(context: Context): Boolean {
        val intent: Intent = Intent()
        val intentFlag: Intent = intent.setClassName(
            "com.vivo.permissionmanager",
            "com" + ".vivo.permissionmanager.activity.PurviewTabActivity"
        )
        return AbstractPermissionUtils.canResolveIntent(intentFlag, context)
    }
}
