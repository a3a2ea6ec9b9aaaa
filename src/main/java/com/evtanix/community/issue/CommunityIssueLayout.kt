/*
 * Hosts the community post composer: a text box with a live character counter, a tag or topic
 * chip, one optional uploaded image, an emoji panel and a send button. onFinishInflate restores
 * any saved draft and then wires the click and text listeners. Text edits, the upload lifecycle
 * and nickname loading all feed updateSendButton, which enables sending only when there is
 * content, the text fits the limit, no upload is running and the nickname is not loading. Back
 * presses and the flag dialog's result end in mCommunityListener, which receives either a send
 * Bundle or a back signal. Drafts are kept in SharedPrefs under three keys.
 */
package com.evtanix.community.issue

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.common.library.SuperImageView
import com.evtanix.android.futures.R
import com.evtanix.community.search.CommunityFlagDialogFragment
import com.evtanix.middleware.MiddlewareProxy
import com.evtanix.plat.android.HexinApplication.getDimensionPixelOffset
import com.evtanix.plat.android.HexinApplication.getResColor
import com.evtanix.plat.android.HexinApplication.getResString
import com.evtanix.util.HexinUtils.currentNetworkType

import java.io.File

import org.json.JSONObject

import unnamed.AppLog
import unnamed.BehaviorTracker
import unnamed.BitmapUtil
import unnamed.BundleUtils
import unnamed.EmoticonManager
import unnamed.FileUploadClient
import unnamed.FingerprintSupport
import unnamed.ImagePicker
import unnamed.NumberUtils
import unnamed.PermissionRequestManager
import unnamed.ResourceUrlManager
import unnamed.SaveDraftDialogHelper
import unnamed.SharedPrefs
import unnamed.SoftInputHelper
import unnamed.StockCodeUtils
import unnamed.ThreadUtils
import unnamed.ToastUtils
import unnamed.UserInfoManager
import unnamed.logException

/**
 * Custom ConstraintLayout that acts as its own listener for text, clicks, image picking, nickname
 * loading, permissions, the draft dialog and the flag dialog, so all state changes land in this
 * one object.
 */
class CommunityIssueLayout : ConstraintLayout, TextWatcher, View.OnClickListener, ImagePicker.ImagePickListener, UserInfoManager.NotifyListener, PermissionRequestManager.PermissionResultListener, SaveDraftDialogHelper.DismissListener, CommunityIssueKeyBoard.CommunityIssueListener {

    /**
     * Receives the finished post Bundle from sendIssue and the back or close signals; when it is
     * null, those results are dropped.
     */
    var mCommunityListener: CommunityIssueKeyBoard.CommunityIssueListener? = null
    /**
     * True while a send is waiting for the nickname; it keeps the send button disabled until
     * onNotifyUpdate clears it.
     */
    private var nickNameLoading = false

    /**
     * Holds the currently open flag dialog so that showFlagDialog can close it before opening a
     * new one.
     */
    private var flagDialogFragment: CommunityFlagDialogFragment? = null

    var isFuturesDisk = false//是否是期货页面

    var stockCode = ""//股票代码

    var tag = ""//标签或话题对应的中文名

    /**
     * Sent with the post as the single element of the "type" list; -1 means no flag is chosen.
     */
    private var flagType = -1//标签类型，1为股票标签，3为话题，跳转至后台参数：type

    /**
     * Stays Community unless setCommunityFrom is given one of the three known strings; it decides
     * whether the flag chip can be edited.
     */
    private var comeFrom = CommunityComeFrom.Community

    /**
     * Entry points of the composer; the companion constants are the strings that setCommunityFrom
     * maps onto these values.
     */
    enum class CommunityComeFrom {
        Community,
        FenshiTab,
        TOPIC;

        companion object {

            const val TYPE_COME_FROM_COMMUNITY = "normal"

            const val TYPE_COME_FROM_FEN_SHI = "ften"

            const val TYPE_COME_FROM_TOPIC = "topic"

        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    /**
     * Maximum post length in characters; the counter shows textLimit minus the current length, and
     * a longer text disables sending.
     */
    private var textLimit = 1000

    /**
     * Each of these getters calls findViewById on every access rather than caching the view, and
     * the !! throws if the layout lacks the id.
     */
    private val pbCommunityBar: ProgressBar get() = findViewById<ProgressBar>(R.id.pbCommunityBar)!!
    private val etIssueContent: EditText get() = findViewById<EditText>(R.id.etIssueContent)!!
    private val emojiKeyboard: CommunityIssueKeyBoard get() = findViewById<CommunityIssueKeyBoard>(R.id.emojiKeyboard)!!
    private val removeFlagImg: LinearLayout get() = findViewById<LinearLayout>(R.id.removeFlagImg)!!
    private val addFlagBtn: TextView get() = findViewById<TextView>(R.id.addFlagBtn)!!
    private val ivPrePic: ImageView get() = findViewById<ImageView>(R.id.ivPrePic)!!
    private val ivRemovePic: ImageView get() = findViewById<ImageView>(R.id.ivRemovePic)!!
    private val ivCommunityBack: SuperImageView get() = findViewById<SuperImageView>(R.id.ivCommunityBack)!!
    private val ivCommunitySend: TextView get() = findViewById<TextView>(R.id.ivCommunitySend)!!
    private val tvLimit: TextView get() = findViewById<TextView>(R.id.tvLimit)!!
    private val llUploadProgress: RelativeLayout get() = findViewById<RelativeLayout>(R.id.llUploadProgress)!!
    private val ivUploadProgress: ImageView get() = findViewById<ImageView>(R.id.ivUploadProgress)!!

    /**
     * initViews runs before bindListeners, so the text set by loadDraft does not reach
     * onTextChanged; that is why initViews refreshes the counter and send button itself.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initViews()
        bindListeners()
        getNickName()
    }

    /**
     * Returns the cached nickname, or null after starting a load that reports back through
     * onNotifyUpdate. With isSend true, it also shows the progress bar and locks the send button
     * until that callback arrives.
     */
    private fun getNickName(isSend: Boolean = false): String? {
        val nickName = MiddlewareProxy.getUserInfoManager().cachedNickName
        if (TextUtils.isEmpty(nickName)) {
            if (isSend) {
                //当前时用户点击发送触发的，则提示用户等待昵称
                nickNameLoading = true
                pbCommunityBar.visibility = View.VISIBLE
                updateSendButton()
            }
            //触发昵称加载，结果在onNotifyUpdate回调中返回
            MiddlewareProxy.getUserInfoManager().loadNickName(this)
            return null
        }
        return nickName
    }

    /**
     * Restores the flag chip and the draft, brings the counter and send button in line with the
     * restored text, and links the emoji keyboard to the input field and back to this layout.
     */
    private fun initViews() {
        initFlagView()
        loadDraft()
        updateTextLimit(etIssueContent.length())
        updateSendButton()
        emojiKeyboard.setRelativeEt(etIssueContent)
        emojiKeyboard.communityLayout = this
    }

    /**
     * Reads comeFrom, isFuturesDisk and tag at the moment it is called, so values set after
     * inflation take effect only when it is called again. From FenshiTab on a non-futures page
     * with a tag, the chip is fixed and shows the tag, and flagType becomes 1. From TOPIC, it
     * shows "#tag#" with flagType 3. Every other case shows the default chip.
     */
    fun initFlagView() {
        removeFlagImg.visibility = View.GONE
        when (comeFrom) {
            CommunityComeFrom.FenshiTab -> {
                if (isFuturesDisk) {
                    showDefaultFlag()
                } else {
                    if (TextUtils.isEmpty(tag.trim())) {
                        showDefaultFlag()
                    } else {
                        addFlagBtn?.let {
                            it.setBackgroundResource(R.drawable.community_issue_page_bg_flag_no_delete)
                            it.setOnClickListener(null)
                            it.text = tag
                        }
                        // Converts the code passed in to the market-category form through
                        // StockCodeUtils before it goes into the post.
                        stockCode = StockCodeUtils.toMarketCategory(this.stockCode)
                        flagType = 1
                    }
                }
            }

            CommunityComeFrom.TOPIC -> {
                addFlagBtn?.setBackgroundResource(R.drawable.community_issue_page_bg_flag_no_delete)
                addFlagBtn?.text = String.format("#%s#", tag)
                //话题，变成标签
                stockCode = ""
                flagType = 3
            }

            else -> showDefaultFlag()
        }
    }

    /**
     * Resets the chip to the tappable "add" prompt and clears tag and stockCode; it leaves
     * flagType as it is.
     */
    private fun showDefaultFlag() {
        addFlagBtn?.let {
            it.setBackgroundResource(R.drawable.community_issue_page_bg_text_num_limit)
            it.setOnClickListener(this@CommunityIssueLayout)
            it.text = getResString(R.string.community_add_variety_tips)
        }
        tag = ""
        stockCode = ""
    }

    /**
     * The image preview is restored only when both the local path and the uploaded URL were saved,
     * so a draft whose upload never returned a URL shows text only.
     */
    private fun loadDraft() {
        val savedContent = SharedPrefs.getString("sp_name_community", "sp_key_content_draft", "")
        etIssueContent.setText(savedContent)
        etIssueContent.setSelection(etIssueContent.length())
        imagePath = SharedPrefs.getString("sp_name_community", "sp_key_image_draft", "")
        imageUrl = SharedPrefs.getString("sp_name_community", "sp_key_image_url_draft", "")
        if (!TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(imageUrl)) {
            showDraftImage()
        }
    }

    /**
     * Also marks an image as selected, which counts as content for updateSendButton and blocks
     * picking a second image.
     */
    private fun showDraftImage() {
        Glide.with(context).load(imagePath).into(ivPrePic)
        ivRemovePic.visibility = View.VISIBLE
        isHasSelectImage = true
    }

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
        val textLength = charSequence?.length ?: 0
        updateTextLimit(textLength)
        updateSendButton()
    }

    /**
     * Sizes the counter by the digit count of the remaining characters, with wider slots for
     * negative values. For example, 995 typed characters leave 5, which is one digit, so the width
     * is 44dp in grey. At 1003 characters the remainder is -3, so the 52dp width is used and the
     * text turns red.
     */
    private fun updateTextLimit(length: Int) {
        val reminderLen = textLimit - length
        val reminderTxt = reminderLen.toString()
        val layoutParams = tvLimit.layoutParams ?: ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.height = getDimensionPixelOffset(R.dimen.dimen_23dp)
        tvLimit.visibility = View.VISIBLE
        val digitCount = NumberUtils.countDigits(reminderLen)
        if (reminderLen < 0) {
            when(digitCount) {
                // A digit count of 0 hides the counter completely.
                0 -> tvLimit.visibility = View.GONE
                1 -> layoutParams.width = getDimensionPixelOffset(R.dimen.dimen_52dp)
                2 -> layoutParams.width = getDimensionPixelOffset(R.dimen.dimen_59dp)
                else -> layoutParams.width = getDimensionPixelOffset(R.dimen.dimen_67dp)
            }
        } else {
            when(digitCount) {
                0 -> tvLimit.visibility = View.GONE
                1 -> layoutParams.width = getDimensionPixelOffset(R.dimen.dimen_44dp)
                2 -> layoutParams.width = getDimensionPixelOffset(R.dimen.dimen_51dp)
                else -> layoutParams.width = getDimensionPixelOffset(R.dimen.dimen_59dp)
            }
        }
        tvLimit.layoutParams = layoutParams
        tvLimit.text = reminderTxt
        tvLimit.setTextColor(getResColor(if (length > textLimit) R.color.new_color_ff0012 else R.color.new_color_888888))
    }

    /**
     * Evaluates as not ((blank text and no image) or text longer than textLimit), and then also
     * requires no running upload and no nickname load. Detaching the click listener means a
     * disabled button ignores taps, and the colour shows the state.
     */
    internal fun updateSendButton() {
        val contentLength = etIssueContent.text.toString()
        var isEnable = !(TextUtils.isEmpty(contentLength.trim()) && !isHasSelectImage || contentLength.length > textLimit)
        isEnable = isEnable && currentUploadStatus == 1 && !nickNameLoading
        ivCommunitySend.isClickable = isEnable
        ivCommunitySend.setOnClickListener(if (isEnable) this else null)
        ivCommunitySend.setTextColor(if (isEnable) getResColor(R.color.new_color_4765c4) else getResColor(R.color.new_color_dddddd))
    }

    companion object {
        private val TAG = CommunityIssueLayout::class.java.simpleName
    }

    /**
     * Created on first use, and it registers this layout as the pick listener at that time.
     */
    private val mImageSelectManager: ImagePicker by lazy {
        ImagePicker.getInstance().apply { setListener(this@CommunityIssueLayout) }
    }

    // 1: no upload running, 0: image upload in progress
    private var currentUploadStatus = 1
    /**
     * Built from the picked path and used by cancelUpload as the key to stop that specific upload
     * in uploadClient.
     */
    private var uploadFileName = ""
    private var imagePath = ""
    /**
     * Server URL of the uploaded image; sendIssue posts it as "img", and it stays empty until an
     * upload succeeds.
     */
    private var imageUrl = ""
    private var isHasSelectImage = false
    private val permissionWriteAndReadFile by lazy { arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE) }

    private val uploadClient: FileUploadClient by lazy { FileUploadClient() }

    /**
     * Callbacks for the upload started in uploadImage. onSuccess stores the URL only when
     * errorcode is 0. Any other code, or JSON that cannot be parsed, goes to onFail, which clears
     * the preview and shows the server tip or a default message with the code.
     */
    private val mOnFileUploadListener: FileUploadClient.FileUploadListener by lazy {
        object : FileUploadClient.FileUploadListener {

            override fun onStart() {
            }

            override fun onSuccess(result: String) {

                try {
                    val jsonObject = JSONObject(result)
                    val errorcode = jsonObject.optInt("errorcode", -1)
                    val resultObj = jsonObject.optJSONObject("result")
                    if (errorcode == 0) {
                        imageUrl = resultObj.optString("url")
                    } else {
                        val tipInfo = resultObj.optString("tip")
                        onFail(errorcode, tipInfo)
                    }
                } catch (e: Exception) {
                    e.logException()
                    // -10000 marks a parse failure, so the toast reads the upload-failed text
                    // followed by " errorCode : -10000".
                    onFail(-10000, "")
                }
            }

            override fun onFinish() {
                // The status is set to 1 before cancelUpload is called, so cancelUpload only hides
                // the spinner and does not call uploadClient.cancel on an upload that has already
                // finished.
                currentUploadStatus = 1
                cancelUpload()
                updateSendButton()
            }

            override fun onFail(errorCode: Int, tipInfo: String?) {
                ivPrePic.setImageResource(R.drawable.add_pic)
                ivRemovePic.visibility = View.GONE
                isHasSelectImage = false
                val defaultInfo = getResString(R.string.upload_fail) + " errorCode : ${errorCode}"
                ToastUtils.show(if (tipInfo.isNullOrEmpty()) defaultInfo else tipInfo)
            }
        }
    }

    /**
     * 选择本地图片
     */
    fun chooseLocalImage() {
        BehaviorTracker.logPageToggle("bianjiqi.tupian", false)
        if (isHasSelectImage) {
            ToastUtils.showResId(R.string.community_has_selected_image)
            return
        }
        // Image picking continues in onPermissionRequestResult once the user has answered the
        // storage permission request.
        PermissionRequestManager.getInstance().requestPermissions(permissionWriteAndReadFile, this)
    }

    /**
     * Rotates the upload spinner about its centre, one full turn every 1000 ms, and repeats
     * indefinitely because a repeatCount of -1 is Animation.INFINITE.
     */
    private val rotateAnimation: RotateAnimation by lazy {
        RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 1000
            repeatCount = -1
        }
    }

    /**
     * The send button is missing from this list because updateSendButton attaches and removes its
     * listener. Because this runs after initFlagView, it also reattaches the chip listener that
     * FenshiTab had removed, so onClick has to guard the chip itself.
     */
    private fun bindListeners() {
        ivPrePic.setOnClickListener(this)
        ivRemovePic.setOnClickListener(this)
        ivCommunityBack.setOnClickListener(this)
        etIssueContent.addTextChangedListener(this)
        removeFlagImg.setOnClickListener(this)
        addFlagBtn.setOnClickListener(this)
    }

    private fun isImageReady(): Boolean {
        return isHasSelectImage && currentUploadStatus == 1
    }

    /**
     * Back key-down events go to handleBack, and only when it returns false does the normal
     * dispatch run. Key-up events always take the normal path.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                return super.dispatchKeyEvent(event)
            }
            return handleBack() || super.dispatchKeyEvent(event)
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Handles back in layers, one per press: first it hides the system keyboard, then the emoji
     * panel. When there is neither text nor a finished image, it clears everything, reports back
     * and returns false. Otherwise it opens the save-draft dialog, whose choice arrives in
     * onDismiss.
     */
    private fun handleBack(): Boolean {
        val inputText = etIssueContent.text.toString()
        if (emojiKeyboard.systemKeyboardIsShow) {
            SoftInputHelper.setSoftInputVisible(etIssueContent, false)
            return true
        }
        if (emojiKeyboard.funcIsShow()) {
            emojiKeyboard.reset()
            return true
        }
        if (TextUtils.isEmpty(inputText) && !isImageReady()) {
            exitIssue()
            clearDraft()
            mCommunityListener?.communityBack()
            return false
        }
        //弹出是否保存草稿的对话框
        SaveDraftDialogHelper(this).show3()
        return true
    }

    fun reset() {
        emojiKeyboard.reset()
    }

    override fun onClick(v: View?) {
        when (v) {
            ivPrePic -> {
                //上传图片
                chooseLocalImage()
            }
            ivRemovePic -> {
                //移除图片
                cancelUpload()
                resetImage()
                updateSendButton()
            }
            addFlagBtn -> {
                // A tag that arrives from the FenshiTab entry on a non-futures page is fixed, and
                // so is a topic; in both cases the tap is ignored.
                if (comeFrom == CommunityComeFrom.FenshiTab && !isFuturesDisk) {
                    //不是期货标签，不让修改
                    return
                }
                if (comeFrom == CommunityComeFrom.TOPIC) {
                    return@onClick
                }
                //添加标签
                BehaviorTracker.logPageToggle("bianjiqi.biaoqian", false)
                showFlagDialog()
            }
            // Returns the chip to the "add" prompt, restores the 19dp right padding used without
            // the delete icon, and clears all flag values.
            removeFlagImg -> {
                removeFlagImg.visibility = View.GONE
                addFlagBtn.setPadding(addFlagBtn.paddingLeft, addFlagBtn.paddingTop, getDimensionPixelOffset(R.dimen.dimen_19dp), addFlagBtn.paddingBottom)
                addFlagBtn.setBackgroundResource(R.drawable.community_issue_page_bg_text_num_limit)
                addFlagBtn.setText(R.string.community_add_variety_tips)
                tag = ""
                stockCode = ""
                flagType = -1
            }
            ivCommunityBack -> {

                // The return value is ignored here because a button click has no key event to pass
                // on.
                handleBack()
            }
            ivCommunitySend -> {
                //发送消息
                BehaviorTracker.logPageToggle("bianjiqi.fabu", false)
                //网络
                if (currentNetworkType(context) == 0) {
                    ToastUtils.showResId(R.string.network_not_avaliable)
                    return
                }
                sendIssue()
            }
        }
    }

    /**
     * Opens the flag dialog with this layout as its listener, so the choice comes back through
     * communityBack. It is shown only when the current activity is a FragmentActivity.
     */
    private fun showFlagDialog() {
        //关闭表情盘
        if (emojiKeyboard.funcIsShow()) {
            emojiKeyboard.reset()
        }
        flagDialogFragment?.closePage()
        flagDialogFragment = CommunityFlagDialogFragment.newInstance(null, this)
        val activity = MiddlewareProxy.getUiManager().getCurrentActivity()
        if (activity is FragmentActivity) {
            flagDialogFragment?.show(activity.supportFragmentManager, "")
        }
    }

    /**
     * Runs on the UI thread whatever the result code is, and unlocks the send button. If the
     * nickname is still empty, the next tap on send fails again with a toast.
     */
    override fun onNotifyUpdate(type: String?, code: Int, resultMsg: String?) {
        ThreadUtils.runOnUiThread {
            pbCommunityBar.visibility = View.GONE
            nickNameLoading = false
            updateSendButton()
        }
    }

    /**
     * When the nickname is not cached yet, the load is started and this attempt stops with a
     * toast. Code, tag and type each go out as single-element lists, even when they are empty, and
     * content made only of whitespace is sent as "". The draft is cleared before the Bundle is
     * passed on.
     */
    private fun sendIssue() {
        val nickname = getNickName(true)
        if (TextUtils.isEmpty(nickname)) {
            AppLog.logInfo(TAG, "本地没有昵称")
            ToastUtils.showResId(R.string.community_get_nick_name_fail)
            return
        }
        val bundle = Bundle()
        val userId = MiddlewareProxy.getUserId()
        bundle.putString("userid", userId)
        bundle.putString("username", nickname)
        bundle.putString("useravatar", UserInfoManager.getAvatarCachePath(userId))
        bundle.putString("img", imageUrl)
        bundle.putStringArrayList("code", arrayListOf(stockCode))
        bundle.putStringArrayList("tag", arrayListOf(tag))
        bundle.putIntegerArrayList("type", arrayListOf(flagType))
        val contentText = etIssueContent.text.toString()
        bundle.putString("content", if (TextUtils.isEmpty(contentText.trim())) "" else contentText)

        bundle.putInt("sendType", 1)

        SoftInputHelper.setSoftInputVisible(etIssueContent, false)
        clearDraft()
        mCommunityListener?.communitySend(bundle)
    }

    /**
     * Paths ending in "gif" are uploaded unchanged and limited to 2 * 1024 * 1024 = 2,097,152
     * bytes. Any other path is compressed to a cached JPEG first. Setting the status to 0 disables
     * sending until the upload listener's onFinish runs.
     */
    override fun onNotifyImageReceivedSuccess(imagePath: String?, data: Intent?) {
        if (TextUtils.isEmpty(imagePath)) {
            return
        }
        uploadFileName = "community_${imagePath}"
        //读取上传jpg，gif
        val imageType = if (imagePath!!.endsWith("gif")) "gif" else "jpg"
        if ("gif" == imageType && File(imagePath).length() > 2 * 1024 * 1024) {
            ToastUtils.showResId(R.string.community_gif_limit)
            return
        }
        this.imagePath = imagePath
        val uploadPath = if (imageType == "jpg") BitmapUtil.compressImageToCache(imagePath, imageType) else imagePath
        uploadImage(uploadPath)
        currentUploadStatus = 0
        updateSendButton()
        showDraftImage()
        llUploadProgress.visibility = View.VISIBLE
        ivUploadProgress.startAnimation(rotateAnimation)
    }

    /**
     * The remote file name follows this.imagePath, the original picked path, while the uploaded
     * bytes come from the parameter, which can be the compressed copy.
     */
    private fun uploadImage(imagePath: String) {
        val format = ResourceUrlManager.getResourceUrlString(R.string.community_upload_image)
        val fileName = if (this.imagePath.endsWith("gif")) "uploadFile.gif" else "uploadFile.jpg"
        val url = String.format(format, "sns", "0", "2")
        uploadClient.upload(uploadFileName, url, imagePath, "upfile", fileName, mOnFileUploadListener)
    }

    override fun onNotifyImageReceivedFail() {
    }

    /**
     * On a grant, it opens the picker on the current activity. On a denial that the system can no
     * longer ask about, it shows a dialog pointing to the settings page; any other denial shows a
     * toast.
     */
    override fun onPermissionRequestResult(isGranted: Boolean, couldShowSystemDialog: Boolean) {
        if (isGranted) {
            mImageSelectManager.pickImage(MiddlewareProxy.getCurrentActivity())
        } else {
            if (!couldShowSystemDialog) {
                FingerprintSupport.showPermissionSettingDialog(getResString(R.string.notice),
                        getResString(R.string.permission_tosettingpage_request_storage),
                        permissionWriteAndReadFile, this)
            } else {
                ToastUtils.showResId(R.string.not_has_storge_permission)
            }
        }
    }

    /**
     * Stops emoticon downloads, keeps recent emoji, aborts any upload and empties the editor. The
     * saved draft stays as it is, so callers clear or save it separately.
     */
    fun exitIssue() {
        EmoticonManager.getInstance().cancelDownload()
        emojiKeyboard.saveHistoryEmoji()
        cancelUpload()
        clearInput()
    }

    /**
     * setText("") goes through the text watcher, which also refreshes the counter and the send
     * button.
     */
    private fun clearInput() {
        etIssueContent.setText("")
        resetImage()
    }

    /**
     * Resets only the preview and the image fields; callers refresh the send button themselves.
     */
    private fun resetImage() {
        ivPrePic.setImageResource(R.drawable.add_pic)
        ivRemovePic.visibility = View.GONE
        isHasSelectImage = false
        imagePath = ""
        imageUrl = ""
    }

    private fun clearDraft() {
        //清除草稿
        SharedPrefs.remove("sp_name_community", "sp_key_content_draft")
        SharedPrefs.remove("sp_name_community", "sp_key_image_draft")
        SharedPrefs.remove("sp_name_community", "sp_key_image_url_draft")
    }

    /**
     * Stores the text, local path and URL exactly as they are, including empty values, which
     * loadDraft treats as having no image.
     */
    fun saveDraft() {
        //保存草稿
        SharedPrefs.putString("sp_name_community", "sp_key_content_draft", etIssueContent.text.toString())
        SharedPrefs.putString("sp_name_community", "sp_key_image_draft", imagePath)
        SharedPrefs.putString("sp_name_community", "sp_key_image_url_draft", imageUrl)
    }

    /**
     * Always hides the spinner, but asks uploadClient to cancel only while an upload is still
     * marked as running.
     */
    internal fun cancelUpload() {
        llUploadProgress.visibility = View.GONE
        ivUploadProgress.clearAnimation()
        if (currentUploadStatus == 0) {
            uploadClient.cancel(uploadFileName)
            currentUploadStatus = 1
        }
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * Type 0 saves the draft and type 1 discards it, and both then report back. Any other type
     * leaves the composer open.
     */
    override fun onDismiss(type: Int) {
        when (type) {
            0 -> {
                //保存草稿
                saveDraft()
                mCommunityListener?.communityBack()
            }
            1 -> {
                //不保存草稿
                clearDraft()
                mCommunityListener?.communityBack()
            }
        }
    }

    override fun communitySend(bundle: Bundle?) {
    }

    @SuppressLint("BundleSecurity")
    override fun communityBack(bundle: Bundle?) {
        val closeType = BundleUtils.getString(bundle, "communitySearchBack", "")
        if (closeType == "backTypeCloseAll") {
            //代表搜索直接关闭
            saveDraft()
            mCommunityListener?.communityBack(bundle)
            return
        }
        var topicName = bundle?.getString("tag", "") ?: ""
        stockCode = bundle?.getString("code") ?: ""
        flagType = bundle?.getInt("type") ?: -1
        //无标签，显示添加标签，置为默认flag值
        if (TextUtils.isEmpty(topicName)) {
            topicName = getResString(R.string.community_add_variety_tips)
            flagType = -1
            tag = ""
            stockCode = ""
            addFlagBtn.setBackgroundResource(R.drawable.community_issue_page_bg_text_num_limit)
            addFlagBtn.setPadding(addFlagBtn.paddingLeft, addFlagBtn.paddingTop, getDimensionPixelOffset(R.dimen.dimen_19dp), addFlagBtn.paddingBottom)
            addFlagBtn.text = topicName
            removeFlagImg.visibility = View.GONE
            return
        } else {
            tag = topicName
        }
        addFlagBtn?.let {
            it.setBackgroundResource(R.drawable.community_issue_page_bg_flag_can_delete)
            // Uses a narrower 8dp right padding to make room for the delete control that is shown
            // next to the chip.
            it.setPadding(it.paddingStart, it.paddingTop, getDimensionPixelOffset(R.dimen.dimen_8dp), it.paddingBottom)
            it.text = formatFlagText(topicName, flagType)
        }
        removeFlagImg?.visibility = View.VISIBLE
    }

    /**
     * Only topics, which have type 3, are wrapped in hashes: "Gold" with type 3 becomes "#Gold#",
     * and any other type shows the name as it is.
     */
    private fun formatFlagText(topicName: String, flagType: Int): String {
        when (flagType) {
            3 -> return String.format("#%1\$s#", topicName)
            else -> return topicName
        }
    }

    /**
     * Maps the entry string onto comeFrom. A null or unknown value leaves the previous value, so
     * it must be called before initFlagView is run for it to take effect.
     */
    fun setCommunityFrom(communityFrom: String?) {
        AppLog.logDebug(TAG, "setCommunityFrom: $communityFrom")
        when (communityFrom) {
            CommunityComeFrom.TYPE_COME_FROM_FEN_SHI -> {
                comeFrom = CommunityComeFrom.FenshiTab
            }

            CommunityComeFrom.TYPE_COME_FROM_TOPIC -> {
                comeFrom = CommunityComeFrom.TOPIC
            }

            CommunityComeFrom.TYPE_COME_FROM_COMMUNITY -> {
                comeFrom = CommunityComeFrom.Community
            }
        }
    }
}
