/*
 * Exposes stored settings and cached data as properties of a singleton. Each property carries a
 * FileConfig annotation with a Dir constant and a file name, and is backed by a delegate. Most are
 * plain strings from FileConfigs.getCachedProperty or getAsyncCachedProperty. A few use the
 * FileConfig2 builder with a Converter whose parse maps text to a byte array and whose format maps
 * a byte array back to text. Properties declared var can be assigned through their delegate, and
 * val ones can only be read from Kotlin.
 */
package unnamed

import com.common.library.file.Dir
import com.evtanix.plat.android.SecretNative

object AppConfigStore {

    @FileConfig(Dir.ExternalStorageFile, "defaultAppConfig")
    val defaultAppConfig: String by FileConfigs.getCachedProperty()

    @FileConfig(Dir.ExternalStorageFile, "qihuoMaketConfig")
    val qihuoMaketConfig: String by FileConfigs.getCachedProperty()

    @FileConfig(Dir.ExternalStorageFile, "qihuoGuoNeiConfig")
    val qihuoGuoNeiConfig: String by FileConfigs.getCachedProperty()

    @FileConfig(Dir.ExternalStorageFile, "qihuoGuoWaiConfig")
    val qihuoGuoWaiConfig: String by FileConfigs.getCachedProperty()

    @FileConfig(Dir.ExternalStorageFile, "communityDefaultSearchData")
    val communityDefaultSearchData: String by FileConfigs.getCachedProperty()

    @FileConfig(Dir.ExternalStorageFile, "tradeSettingNodeTree")
    val tradeSettingNodeTree: String by FileConfigs.getCachedProperty()

    @FileConfig(Dir.ExternalStorageFile, "tradeSetRedDotConfigData")
    val tradeSetRedDotConfigData: String by FileConfigs.getCachedProperty()

    /**
     * Unlike the neighbouring red-dot and node-tree entries, this one is var, so callers can write
     * a new record back through the delegate.
     */
    @FileConfig(Dir.ExternalStorageFile, "tradeSettingRedDotRecord")
    var tradeSettingRedDotRecord: String by FileConfigs.getCachedProperty()

    @FileConfig(Dir.ExternalStorageFile, "defaultCtpCollectionInfo")
    val defaultCtpCollectionInfo: String by FileConfig2(byteArrayOf()).withAdapter(object : Converter<ByteArray> {
        // parse only takes the UTF-8 bytes of the text. format renders bytes through Base643 with
        // flag 2, so the two directions are not mirror images of each other.
        override fun parse(content: String): ByteArray = content.toByteArray()
        override fun format(content: ByteArray): String = Base643.encodeToString(content, 2)
    }).toDelegate()

    @FileConfig(Dir.ExternalStorageFile, "popAdRecord")
    var popAdRecord: String by FileConfigs.getAsyncCachedProperty()

    @FileConfig(Dir.ExternalStorageFile, "luaCommitVersion")
    val luaCommitVersion: String by FileConfigs.getCachedProperty()

    @FileConfig(Dir.ExternalStorageFile, "luaSoCommitVersion")
    val luaSoCommitVersion: String by FileConfigs.getCachedProperty()

    @FileConfig(Dir.ExternalStorageFile, "luaCommitInfo")
    var luaCommitInfo: String by FileConfigs.getCachedProperty()

    /**
     * Unlike the entries above, this one and the next use Dir.InternalFile, and their names
     * include the ParseData/ subfolder.
     */
    @FileConfig(Dir.InternalFile, "ParseData/version.txt")
    val aaLuaVersion: String by FileConfigs.getCachedProperty()

    @FileConfig(Dir.InternalFile, "ParseData/CTPParseData.lua")
    val ctpParseLua: String by FileConfigs.getCachedProperty()

    @FileConfig(Dir.ExternalStorageFile, "luaVersion")
    val luaVersion: String by FileConfigs.getCachedProperty()

    @FileConfig(Dir.ExternalStorageFile, "yybnatureData")
    var yybnatureData: String by FileConfigs.getAsyncCachedProperty()

    @FileConfig(Dir.ExternalStorageFile, "qhDebugYybDataConfig")
    var qhDebugYybDataConfig: String by FileConfigs.getAsyncCachedProperty()

    @FileConfig(Dir.ExternalStorageFile, "openAccountFile")
    var openAccountFile: String by FileConfigs.getAsyncCachedProperty()

    @FileConfig(Dir.ExternalStorageFile, "tradeLogTmp")
    var tradeLogTmp: String by FileConfig2(byteArrayOf()).withAdapter(object : Converter<ByteArray> {
        override fun parse(content: String): ByteArray? = ResourceCodecUtil.encrypt(content)
        override fun format(content: ByteArray): String? = ResourceCodecUtil.decrypt(content)
    }).toDelegate()

    // bytes are scrambled in place by the native key holder before being stored
    @FileConfig(Dir.ExternalStorageFile, "userAccount")
    val userAccount by FileConfig2(byteArrayOf()).cache().async().withAdapter(object : Converter<ByteArray> {
        override fun parse(content: String): ByteArray {
            // toByteArray gives a fresh array, so processing it in place leaves the caller's
            // string untouched.
            val array = content.toByteArray()
            val secretNative = SecretNative.getInstance()
            // The return value of process is not used, so its effect has to land in the array
            // passed in.
            secretNative.keyHolder.process(array, 0, array.size, true)
            return array
        }

        override fun format(content: ByteArray): String? {
            val secretNative = SecretNative.getInstance()
            // Here the array being processed is the caller's own content, so after format returns
            // that array no longer holds what was passed in.
            secretNative.keyHolder.process(content, 0, content.size, false)
            return String(content)
        }
    }).toReadOnlyDelegate(suffixNameAdapter)

    @FileConfig(Dir.ExternalStorageFile, "zlreduceplan")
    val zlreduceplan by FileConfig2("").cache().async().toReadOnlyDelegate(prefixNameAdapter)

    @FileConfig(Dir.ExternalStorageFile, "historyEmoji")
    var historyEmoji: String by FileConfigs.getAsyncCachedProperty()

    @FileConfig(Dir.ExternalStorageFile, "emoticonDownload")
    var emoticonDownload: String by FileConfigs.getAsyncCachedProperty()

    @FileConfig(Dir.ExternalStorageFile, "emoticonCache")
    var emoticonCache: String by FileConfigs.getAsyncCachedProperty()

    @FileConfig(Dir.ExternalStorageFile, "communitySearchCacheData")
    var communitySearchCacheData: String by FileConfigs.getAsyncCachedProperty()

    @FileConfig(Dir.ExternalStorageFile, "CommdityInfoAssert")
    val CommdityInfoAssert: String by FileConfigs.getAsyncCachedProperty()

    @JvmStatic
    @FileConfig(Dir.ExternalStorageFile, "dingPanCodeBean")
    var dingPanCodeBean: String by FileConfigs.getAsyncCachedProperty()

    @FileConfig(Dir.ExternalStorageFile, "tradeLoadBalanceIp")
    var tradeLoadBalanceIp: String by FileConfigs.getAsyncCachedProperty()

    /**
     * Like dingPanCodeBean, it is static for Java callers and is read and written through the
     * async cached delegate.
     */
    @JvmStatic
    @FileConfig(Dir.ExternalStorageFile, "grayscaleTest")
    var grayscaleTest: String by FileConfigs.getAsyncCachedProperty()

    @FileConfig(Dir.ExternalStorageFile, "customFutureList")
    var customFutureList: String by FileConfigs.getCachedProperty()

}
