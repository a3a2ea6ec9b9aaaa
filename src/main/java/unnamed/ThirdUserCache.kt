/*
 * Keeps the last third-party login profile in memory and in the file "third_userinfo.dat", stored
 * as UTF-8 JSON. Saving replaces the in-memory copy and writes the file through FileUtils2.
 * Reading returns the in-memory copy if set, otherwise it reads and parses the file. Building and
 * parsing must use the same JSON keys, for example the access token under "token" and the tencent
 * union id under "new_tencentunionid", or saved fields read back empty.
 */
package unnamed

import android.content.Context
import com.zenvivo.android.b2c.securityauth.third.models.AuthUserInfo
import org.json.JSONObject

class ThirdUserCache {

    companion object

    private var cachedUserInfo: AuthUserInfo? = null

    fun getLastThirdUserInfo(context: Context): AuthUserInfo? {
        AuthServiceProvider.getAuthService().debug("ThirdCacheHelper", "getLastThirdUserInfo")
        // A profile parsed from the file is returned without being stored here, so each call
        // without a saved copy reads the file again.
        cachedUserInfo?.let { return cachedUserInfo }

        val thirdUserBytes = readThirdUserBytes(context)
        if (thirdUserBytes != null) {
            parseCacheThirdUserInfo2(thirdUserBytes)?.let { return it }
        }
        return null
    }

    fun saveThirdUserInfo(context: Context?, userInfo: AuthUserInfo?) {
        AuthServiceProvider.getAuthService().debug("ThirdCacheHelper", "saveThirdUserInfo")
        // A null profile clears the in-memory copy but leaves the file, so a later read in a fresh
        // instance can still return the old profile. Nothing is written without a context.
        cachedUserInfo = userInfo
        if (userInfo != null && context != null) {
            buildThirdUserBytes2(userInfo)?.let { bytes ->
                FileUtils2.writeFileBytes(context, bytes, "third_userinfo.dat")
            }

        }
    }

    /**
     * Returns null for a null profile or when building the JSON throws. org.json drops a key given
     * a null value, and parsing then reads it as an empty string.
     */
    private fun buildThirdUserBytes2(authUserInfo: AuthUserInfo?): ByteArray? {
        try {
            authUserInfo?.also { userInfo ->
                val obj = JSONObject()
                obj.put("token", userInfo.accessToken)
                obj.put("expiresIn", userInfo.expiresIn)
                obj.put("username", userInfo.userName)
                obj.put("thirdopenid", userInfo.thirdUid)
                obj.put("profileUrl", userInfo.profileUrl)
                obj.put("gender", userInfo.gender)
                obj.put("location", userInfo.location)
                obj.put("type", userInfo.type)
                obj.put("thsusername", userInfo.thsUserName)
                obj.put("thsuserid", userInfo.thsUserId)
                obj.put("weixinunionid", userInfo.weixinUnionId)
                obj.put("new_tencentunionid", userInfo.getTencentUnionId())
                AuthServiceProvider.getAuthService().debug("ThirdCacheHelper", "buildThirdUserBytes str= {}", obj)
                return obj.toString().toByteArray()
            }
        } catch (e: Exception) {
            AuthServiceProvider.getAuthService().debug("ThirdCacheHelper", "buildThirdUserBytes()", e)
        }
        return null
    }

    private fun readThirdUserBytes(context: Context): ByteArray? {
        return FileUtils2.readFileBytes(context, "third_userinfo.dat")
    }

    /**
     * Missing keys read back as "" for strings and 0 for expiresIn and type. Bytes that are not
     * valid JSON are logged and give null.
     */
    private fun parseCacheThirdUserInfo2(fileBytes: ByteArray): AuthUserInfo? {
        AuthServiceProvider.getAuthService().debug("ThirdCacheHelper", " parseCacheThirdUserInfo()")
        try {
            val userInfo = AuthUserInfo()
            val str = String(fileBytes, charset("utf-8"))
            val obj = JSONObject(str)
            userInfo.accessToken = obj.optString("token")
            userInfo.expiresIn = obj.optLong("expiresIn", 0L)
            userInfo.userName = obj.optString("username")
            userInfo.thirdUid = obj.optString("thirdopenid")
            userInfo.profileUrl = obj.optString("profileUrl")
            userInfo.gender = obj.optString("gender")
            userInfo.location = obj.optString("location")
            userInfo.type = obj.optInt("type")
            userInfo.thsUserName = obj.optString("thsusername")
            userInfo.thsUserId = obj.optString("thsuserid")
            userInfo.weixinUnionId = obj.optString("weixinunionid")
            userInfo.tencentUnionId =
                obj.optString("new_tencentunionid")

            return userInfo
        } catch (e: Exception) {
            AuthServiceProvider.getAuthService().debug("ThirdCacheHelper", "parseCacheThirdUserInfo()", e)
        }
        return null
    }
}
