package unnamed

import com.evtanix.plat.android.SecretNative

object AppConfigStore {

    val defaultAppConfig: String by FileConfigs.getCachedProperty()

    val qihuoMaketConfig: String by FileConfigs.getCachedProperty()

    val qihuoGuoNeiConfig: String by FileConfigs.getCachedProperty()

    val qihuoGuoWaiConfig: String by FileConfigs.getCachedProperty()

    val communityDefaultSearchData: String by FileConfigs.getCachedProperty()

    val tradeSettingNodeTree: String by FileConfigs.getCachedProperty()

    val tradeSetRedDotConfigData: String by FileConfigs.getCachedProperty()

    var tradeSettingRedDotRecord: String by FileConfigs.getCachedProperty()

    val defaultCtpCollectionInfo: String by FileConfig2(byteArrayOf()).withAdapter(object : Converter<ByteArray> {
        override fun parse(content: String): ByteArray = content.toByteArray()
        override fun format(content: ByteArray): String = Base643.encodeToString(content, 2)
    }).toDelegate()

    var popAdRecord: String by FileConfigs.getAsyncCachedProperty()

    val luaCommitVersion: String by FileConfigs.getCachedProperty()

    val luaSoCommitVersion: String by FileConfigs.getCachedProperty()

    var luaCommitInfo: String by FileConfigs.getCachedProperty()

    val aaLuaVersion: String by FileConfigs.getCachedProperty()

    val ctpParseLua: String by FileConfigs.getCachedProperty()

    val luaVersion: String by FileConfigs.getCachedProperty()

    var yybnatureData: String by FileConfigs.getAsyncCachedProperty()

    var qhDebugYybDataConfig: String by FileConfigs.getAsyncCachedProperty()

    var openAccountFile: String by FileConfigs.getAsyncCachedProperty()

    var tradeLogTmp: String by FileConfig2(byteArrayOf()).withAdapter(object : Converter<ByteArray> {
        override fun parse(content: String): ByteArray? = ResourceCodecUtil.encrypt(content)
        override fun format(content: ByteArray): String? = ResourceCodecUtil.decrypt(content)
    }).toDelegate()

    // bytes are scrambled in place by the native key holder before being stored
    val userAccount by FileConfig2(byteArrayOf()).cache().async().withAdapter(object : Converter<ByteArray> {
        override fun parse(content: String): ByteArray {
            val array = content.toByteArray()
            val secretNative = SecretNative.getInstance()
            secretNative.keyHolder.process(array, 0, array.size, true)
            return array
        }

        override fun format(content: ByteArray): String? {
            val secretNative = SecretNative.getInstance()
            secretNative.keyHolder.process(content, 0, content.size, false)
            return String(content)
        }
    }).toReadOnlyDelegate(suffixNameAdapter)

    val zlreduceplan by FileConfig2("").cache().async().toReadOnlyDelegate(prefixNameAdapter)

    var historyEmoji: String by FileConfigs.getAsyncCachedProperty()

    var emoticonDownload: String by FileConfigs.getAsyncCachedProperty()

    var emoticonCache: String by FileConfigs.getAsyncCachedProperty()

    var communitySearchCacheData: String by FileConfigs.getAsyncCachedProperty()

    val CommdityInfoAssert: String by FileConfigs.getAsyncCachedProperty()

    @JvmStatic
    var dingPanCodeBean: String by FileConfigs.getAsyncCachedProperty()

    var tradeLoadBalanceIp: String by FileConfigs.getAsyncCachedProperty()

    @JvmStatic
    var grayscaleTest: String by FileConfigs.getAsyncCachedProperty()

    var customFutureList: String by FileConfigs.getCachedProperty()

}
