/*
 * Runs the full-screen editor for a community post inside a dialog window. onCreateView copies the
 * posting context from the arguments into the CommunityIssueLayout, sizes the window and asks it
 * to resize for the keyboard, and locks the current Hexin activity to portrait after saving its
 * old orientation. onDestroy undoes those steps: it clears the push callback, restores the
 * orientation and allows changes again, then exits the layout. Send and back events from the
 * layout go to the listener given to newInstance, except a close-all back, which closes the page
 * here.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import com.evtanix.android.futures.R
import com.evtanix.community.issue.CommunityIssueKeyBoard
import com.evtanix.community.issue.CommunityIssueLayout
import com.evtanix.middleware.MiddlewareProxy
import com.evtanix.plat.android.Hexin
import com.evtanix.plat.android.HexinApplication

class CommunityIssueEditFragment :Refreshable2(), PushManager3.PushHandledCallback,
        CommunityIssueKeyBoard.CommunityIssueListener {

    private var layout: CommunityIssueLayout? = null
    private var inputEditText: EditText? = null

    private var communityListener: CommunityIssueKeyBoard.CommunityIssueListener? = null

    /**
     * Resolved once, on first access, so later changes of the current activity are not seen; it is
     * null when that activity is not a Hexin, and every call on it is then skipped.
     */
    private val hexinLazy = lazy { MiddlewareProxy.getCurrentActivity() as? Hexin }
    private val hexin by hexinLazy

    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle?, listener: CommunityIssueKeyBoard.CommunityIssueListener?): CommunityIssueEditFragment {
            val fragment = CommunityIssueEditFragment()
            fragment.arguments = bundle
            // The listener is kept only in this field and is not put into the arguments bundle.
            fragment.communityListener = listener
            return fragment
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(2, android.R.style.Theme_Black_NoTitleBar)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.page_community_issue_edit, container, false)
        layout = rootView?.findViewById(R.id.issue_layout)
        layout?.mCommunityListener = this
        layout?.setCommunityFrom(BundleUtils.getStringOrNull(arguments, "comeFrom"))
        layout?.stockCode = BundleUtils.getStringOrNull(arguments, "stockCode") ?: ""
        val topicTag = BundleUtils.getStringOrNull(arguments, "topicName")
        val stockTag = BundleUtils.getStringOrNull(arguments, "stock")
        // Topic name wins when non-empty, otherwise the stock value; only a null stock falls back
        // to the resource tip. Example: topicName "" and stock null give the tip text, but stock
        // "" gives an empty tag.
        layout?.tag = (if (topicTag.isNullOrEmpty()) stockTag else topicTag)
                ?: HexinApplication.getResString(R.string.community_add_variety_tips)
        layout?.isFuturesDisk = BundleUtils.getBoolean(arguments, "foreign", false)
        layout?.initFlagView()
        inputEditText = layout?.findViewById(R.id.edit_input)
        inputEditText?.requestFocus()
        //全屏
        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window?.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Saved before the portrait lock so that onDestroy can put it back; -1 is kept when there
        // is no Hexin activity.
        originalOrientation = hexin?.requestedOrientation ?: -1
        hexin?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        hexin?.setCanChange(false)
        // Registers this fragment as the push manager's callback; onDestroy passes null to clear
        // it.
        PushManager3.getInstance().setHandledCallback(this)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        forbidRefresh(false)
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard whenever the page leaves the foreground.
        inputEditText?.let {
            SoftInputHelper.setSoftInputVisible(it, false)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including a return from the background, so the layout is reset each
        // time the page becomes visible.
        layout?.reset()
    }

    private var originalOrientation = -1
    override fun onDestroy() {
        PushManager3.getInstance().setHandledCallback(null)
        hexin?.requestedOrientation = originalOrientation
        hexin?.setCanChange(true)
        layout?.exitIssue()
        super.onDestroy()
    }

    override fun onPushHandled() {
        //保存草稿后关闭页面
        ThreadUtils.postDelayed({
            layout?.saveDraft()
            closePage()
        }, 500)
    }

    override fun communitySend(bundle: Bundle?) {
        communityListener?.communitySend(bundle)
    }

    @SuppressLint("BundleSecurity")
    override fun communityBack(bundle: Bundle?) {
        // A missing bundle or key becomes "", which does not match the close-all value, so the
        // event is forwarded to the listener.
        val backType = bundle?.getString("communitySearchBack") ?: ""
        if (backType == "backTypeCloseAll") {
            closePage()
            return
        }
        communityListener?.communityBack(bundle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
