/*
 * Tracks a user's progress through a web account-opening flow and keeps it as a JSON record in
 * AppConfigStore. Every constructor exposes a JavaScript bridge named hXKhInterface whose methods,
 * when page JavaScript calls them, append timed title records or capture a mobile or ID card
 * number. Each bridge call then calls saveData, which refills the shared OpenAccountInfoBean and
 * reserializes it. Attaching loads the hook script and saves. Detaching closes the last record,
 * saves, asks OpenAccountManager to upload, and sends a processing log through KhElkUploader if no
 * trigger title sent it already.
 */
package com.beldavia.app.sjkh.ths

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import java.util.concurrent.CopyOnWriteArrayList

import androidx.annotation.Keep

import com.common.library.view.HXWebView
import com.evtanix.middleware.MiddlewareProxy
import com.evtanix.util.HexinUtils

import unnamed.AppConfigStore
import unnamed.GsonUtil
import unnamed.KhProcessingInfo
import unnamed.KhProcessingLog
import unnamed.PassportCacheManager
import unnamed.RsaKeyManager
import unnamed.RsaKeyManager2 as RsaPubKeyManager

@Keep
class KhWebView : HXWebView {
    /**
     * Set once the processing log is sent by a trigger title, so the title path sends it at most
     * once per view instance.
     */
    private var mAlreadyUploadToElk: Boolean = false

    private val TITLE_MY_BUSSINESS = "我的业务"
    private val TITLE_UPLOAD_IDETICAL_CARD = "上传身份证照片"

    private val MOBILE_SYSTEM = "ANDROID"
    private val JS_FILE_NAME = "kh/hook.js"
    private val JS_START_STRING = "javascript:"
    private val BROKERID = "brokerId"
    private val CHANNEL = "channel"
    private val SDK_VERSION = "20200801"

    /**
     * A mobile must be exactly 11 characters and an ID card 15 to 18 inclusive; the bridge drops
     * other lengths without any error.
     */
    internal val PHONE_NUMBER_SIZE = 11
    internal val MIN_ID_CARD_SIZE = 15
    internal val MAX_ID_CARD_SIZE = 18

    /**
     * Holds the cached script text and stays empty until the asset loads, which makes
     * loadOptMobileJs do nothing after its first success.
     */
    private var mJavaScript: String = ""
    private var mBrokerId: String = ""
    private var mChannel: String = ""
    internal var mMobileNumber: String = ""
    internal var mIdCardNumber: String = ""
    internal var mDecryptedMobileNumber: String = ""
    internal var mDecryptedIdCardNumber: String = ""
    private var mFirstWebUrl: String = ""
    /**
     * One bean is reused for every save; its device and app fields are filled on the first
     * saveData call.
     */
    private val mInfo: OpenAccountInfoBean = OpenAccountInfoBean()
    /**
     * Copy-on-write because bridge calls arrive on a WebView background thread while
     * onDetachedFromWindow runs on the UI thread, so Gson can iterate the list while a record is
     * appended.
     */
    internal val mTitleList: MutableList<OpenAccountListBean> = CopyOnWriteArrayList()

    constructor(context: Context?) : super(context) {
        // These methods run on the WebView's JavaBridge thread, not the UI thread, and any page
        // loaded in this view can call them.
        addJavascriptInterface(object {
            @JavascriptInterface
            public fun addNewRecord(outTime: String, outTitle: String) {
                // Closes the previous page at the moment the new one starts: titles A at "100"
                // then B at "250" give A.endDate "250" and B.startDate "250", with B left open
                // until the next title or detach.
                if (mTitleList.size > 0) {
                    mTitleList[mTitleList.size - 1].endDate = outTime
                }
                // Checked before the new record is added, so a matching title sends the log with
                // whatever numbers were captured so far.
                uploadKhProcessingLogIfNeeded(outTitle)
                val record = OpenAccountListBean()
                record.startDate = outTime
                record.title = outTitle
                mTitleList.add(record)
                saveData()
            }

            @JavascriptInterface
            public fun addMobile(mobile: String) {
                val mobileLength = mobile.length
                if (mobileLength == PHONE_NUMBER_SIZE) {
                    // The plain value is kept only for the processing log; the stored record gets
                    // the encrypted form.
                    mDecryptedMobileNumber = mobile
                    mMobileNumber = HexinUtils.encryptAndFormatBase64(mobile)
                    saveData()
                }
            }

            @JavascriptInterface
            public fun addIdCard(idCard: String) {
                val idCardLength = idCard.length
                // Lengths 15, 16, 17 and 18 all pass, while 14 or 19 are ignored and leave any
                // earlier number in place.
                if ((MIN_ID_CARD_SIZE <= idCardLength) && (MAX_ID_CARD_SIZE >= idCardLength)) {
                    mDecryptedIdCardNumber = idCard
                    // saveData stores this manager's keyId as idCardRsaVersion next to the
                    // ciphertext.
                    mIdCardNumber = RsaPubKeyManager.getInstance().encrypt(idCard, true)
                    saveData()
                }
            }
        }, "hXKhInterface")
    }

    /**
     * Registers the same bridge as the one-argument constructor; the copied bodies have to be
     * changed together.
     */
    constructor(context: Context?, attributes: AttributeSet?) : super(context, attributes) {
        addJavascriptInterface(object {
            @JavascriptInterface
            public fun addNewRecord(outTime: String, outTitle: String) {
                if (mTitleList.size > 0) {
                    mTitleList[mTitleList.size - 1].endDate = outTime
                }
                uploadKhProcessingLogIfNeeded(outTitle)
                val record = OpenAccountListBean()
                record.startDate = outTime
                record.title = outTitle
                mTitleList.add(record)
                saveData()
            }

            @JavascriptInterface
            public fun addMobile(mobile: String) {
                val mobileLength = mobile.length
                if (mobileLength == PHONE_NUMBER_SIZE) {
                    mDecryptedMobileNumber = mobile
                    mMobileNumber = HexinUtils.encryptAndFormatBase64(mobile)
                    saveData()
                }
            }

            @JavascriptInterface
            public fun addIdCard(idCard: String) {
                val idCardLength = idCard.length
                if ((MIN_ID_CARD_SIZE <= idCardLength) && (MAX_ID_CARD_SIZE >= idCardLength)) {
                    mDecryptedIdCardNumber = idCard
                    mIdCardNumber = RsaPubKeyManager.getInstance().encrypt(idCard, true)
                    saveData()
                }
            }
        }, "hXKhInterface")
    }

    /**
     * Registers the same bridge again, for inflation with a default style.
     */
    constructor(context: Context?, attributes: AttributeSet?, defStyle: Int) : super(context, attributes, defStyle) {
        addJavascriptInterface(object {
            @JavascriptInterface
            public fun addNewRecord(outTime: String, outTitle: String) {
                if (mTitleList.size > 0) {
                    mTitleList[mTitleList.size - 1].endDate = outTime
                }
                uploadKhProcessingLogIfNeeded(outTitle)
                val record = OpenAccountListBean()
                record.startDate = outTime
                record.title = outTitle
                mTitleList.add(record)
                saveData()
            }

            @JavascriptInterface
            public fun addMobile(mobile: String) {
                val mobileLength = mobile.length
                if (mobileLength == PHONE_NUMBER_SIZE) {
                    mDecryptedMobileNumber = mobile
                    mMobileNumber = HexinUtils.encryptAndFormatBase64(mobile)
                    saveData()
                }
            }

            @JavascriptInterface
            public fun addIdCard(idCard: String) {
                val idCardLength = idCard.length
                if ((MIN_ID_CARD_SIZE <= idCardLength) && (MAX_ID_CARD_SIZE >= idCardLength)) {
                    mDecryptedIdCardNumber = idCard
                    mIdCardNumber = RsaPubKeyManager.getInstance().encrypt(idCard, true)
                    saveData()
                }
            }
        }, "hXKhInterface")
    }

    /**
     * Registers the same bridge as the other constructors and keeps the given broker id in
     * mBrokerId.
     */
    constructor(context: Context?, brokerId: String) : super(context) {
        addJavascriptInterface(object {
            @JavascriptInterface
            public fun addNewRecord(outTime: String, outTitle: String) {
                if (mTitleList.size > 0) {
                    mTitleList[mTitleList.size - 1].endDate = outTime
                }
                uploadKhProcessingLogIfNeeded(outTitle)
                val record = OpenAccountListBean()
                record.startDate = outTime
                record.title = outTitle
                mTitleList.add(record)
                saveData()
            }

            @JavascriptInterface
            public fun addMobile(mobile: String) {
                val mobileLength = mobile.length
                if (mobileLength == PHONE_NUMBER_SIZE) {
                    mDecryptedMobileNumber = mobile
                    mMobileNumber = HexinUtils.encryptAndFormatBase64(mobile)
                    saveData()
                }
            }

            @JavascriptInterface
            public fun addIdCard(idCard: String) {
                val idCardLength = idCard.length
                if ((MIN_ID_CARD_SIZE <= idCardLength) && (MAX_ID_CARD_SIZE >= idCardLength)) {
                    mDecryptedIdCardNumber = idCard
                    mIdCardNumber = RsaPubKeyManager.getInstance().encrypt(idCard, true)
                    saveData()
                }
            }
        }, "hXKhInterface")

        mBrokerId = brokerId
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The processing log reports the URL current at attach time; a null URL is stored as
        // empty.
        mFirstWebUrl = url ?: ""
        // The script is injected only after the view is attached, and only once per instance.
        loadOptMobileJs()
        // Fills the static device fields in mInfo before any processing log reads them.
        saveData()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (mTitleList.size > 0) {
            // Closes the last open page with the detach time, written as epoch milliseconds in a
            // string.
            mTitleList[mTitleList.size - 1].endDate = System.currentTimeMillis().toString()
        }
        // Must run before the upload below, which sends the stored JSON rather than reading mInfo.
        saveData()
        OpenAccountManager.upBeldaviaRecord()
        // When no trigger title was seen, the log is sent here instead.
        if (!mAlreadyUploadToElk) {
            uploadKhProcessingLog()
        }
    }

    /**
     * Synchronized because both the bridge thread and the UI thread call it; each call overwrites
     * the whole stored JSON.
     */
    @Synchronized
    internal fun saveData() {
        // Static device and app details are filled in only once
        if (mInfo.brokerId == null) {
            // The once-only check keys on brokerId, so this block runs again on later calls for as
            // long as mInfo.brokerId stays null.
            mInfo.brokerId = KhQiBaoUtils.sBrokerId
            mInfo.channel = KhQiBaoUtils.sChannel
            mInfo.mobileSystem = MOBILE_SYSTEM
            mInfo.userId = MiddlewareProxy.getUserId()
            mInfo.rsaVersion = RsaKeyManager.getInstance().keyVersion

            mInfo.appVersion = PassportCacheManager.appVersion
            mInfo.mobileType = Build.MODEL
            mInfo.sdkVersion = SDK_VERSION
            mInfo.mobileSdk = Build.VERSION.RELEASE
            mInfo.idCardRsaVersion = RsaPubKeyManager.getInstance().keyId
        }
        mInfo.mobile = mMobileNumber
        mInfo.idCard = mIdCardNumber
        // Assigns the live list, so the JSON holds every record added up to the moment of
        // serialization.
        mInfo.list = mTitleList
        AppConfigStore.openAccountFile = GsonUtil.toJson(mInfo)
    }

    private fun loadOptMobileJs() {
        try {
            // A failed read leaves the script empty, so the next attach tries again.
            if (TextUtils.isEmpty(mJavaScript)) {
                val fileInfoBuffer = resources.assets.open(JS_FILE_NAME).use { assetFile ->
                    val buffer = ByteArray(assetFile.available())
                    assetFile.read(buffer)
                    buffer
                }
                // Decodes the bytes with the platform default charset and adds the javascript:
                // scheme before evaluating.
                mJavaScript = JS_START_STRING + String(fileInfoBuffer)

                evaluateJavascript(mJavaScript)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun uploadKhProcessingLogIfNeeded(title: String?) {
        // Only the two title constants trigger the log, and only before it has been sent once.
        if (!mAlreadyUploadToElk
            && (TITLE_MY_BUSSINESS == title
                    || TITLE_UPLOAD_IDETICAL_CARD == title)) {
            uploadKhProcessingLog()
            mAlreadyUploadToElk = true
        }
    }

    private fun uploadKhProcessingLog() {
        // The device fields come from mInfo, so they are null if saveData has not run yet.
        val info = KhProcessingInfo(
            mInfo.appVersion,
            mInfo.mobileType,
            mInfo.sdkVersion,
            mInfo.mobileSdk,
            mInfo.mobileSystem)
        // Unlike the stored record, this log carries the plain mobile and ID numbers plus the
        // first URL.
        val khProcessingLog = KhProcessingLog(mDecryptedMobileNumber, mDecryptedIdCardNumber, mFirstWebUrl, info)
        KhElkUploader.getInstance().uploadKhProcessingLog(khProcessingLog)
    }
}
