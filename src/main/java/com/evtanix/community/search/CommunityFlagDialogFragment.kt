/*
 * Shows a full-screen dialog where the user picks a stock, a variety or a topic, either from the
 * default sections or from keyword search results, and returns the choice to a
 * CommunityIssueListener before dismissing. On activity creation it fetches request types 1 and 3
 * on ThreadPool, and each worker posts the raw result string to FragmentHandler with the request
 * type as Message.what. The handler parses the string into beans, stores them in beanMap and fills
 * the search, topic-list and topic-search adapters. Typing in the search box switches between the
 * search lists and the default sections. A push callback and the handler are set up in
 * onCreateView and released in onDestroy.
 */
package com.evtanix.community.search

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.evtanix.android.futures.R
import com.evtanix.android.theme.ThemeManager
import com.evtanix.android.view.ClearEditText
import com.evtanix.community.issue.CommunityIssueKeyBoard.CommunityIssueListener
import com.evtanix.middleware.MiddlewareProxy
import com.evtanix.util.HexinUtils

import java.lang.reflect.Type

import org.json.JSONObject

import unnamed.AppConfigStore
import unnamed.AppLog
import unnamed.ColorUtils
import unnamed.CommunitySearchAdapter
import unnamed.CommunitySearchBean
import unnamed.GsonUtil
import androidx.recyclerview.widget.DividerItemDecoration as ListDividerDecoration
import unnamed.MarketTypeUtils
import unnamed.OnItemClickListener
import unnamed.PushManager3
import unnamed.PushManager3.PushHandledCallback
import unnamed.Refreshable2
import unnamed.ResourceUrlManager
import unnamed.StockCodeUtils
import unnamed.ThreadPool
import unnamed.ThreadUtils
import unnamed.ToastUtils
import unnamed.TownTalkAdapter
import unnamed.VarietyAdapter
import unnamed.WeakHandler

/**
 * 话题/股票搜索弹窗，选中后通过回调返回结果
 */
class CommunityFlagDialogFragment : Refreshable2(), TextWatcher, PushHandledCallback, OnItemClickListener<Any> {
    // 返回消息
    private var keyBoardListener: CommunityIssueListener? = null

    /**
     * Written on the main thread in onCreateView and onDestroy and read on worker threads in
     * requestData. Once onDestroy sets it to null, late workers send nothing.
     */
    @Volatile
    private var handler: FragmentHandler? = null
    /**
     * Filled with type-1 results by dispatchResult. afterTextChanged passes it the current
     * keyword.
     */
    private val communitySearchAdapter: CommunitySearchAdapter by lazy {
        CommunitySearchAdapter(
            currentActivity,
            ArrayList(),
            this,
            0
        )
    }
    /**
     * Filled by updateSearchList with the type-3 beans, whose names are wrapped as #name#.
     */
    private val topicSearchAdapter: CommunitySearchAdapter by lazy {
        CommunitySearchAdapter(
            currentActivity,
            ArrayList(),
            this,
            1
        )
    }
    private val mTownTalkAdapter: TownTalkAdapter by lazy {
        TownTalkAdapter(
            ArrayList(),
            currentActivity,
            this
        )
    }
    /**
     * Resolved from the middleware UI manager on first use. All adapters, layout managers and the
     * divider are built with it.
     */
    private val currentActivity: Activity by lazy {
        MiddlewareProxy.getUiManager().activity
    }
    /**
     * Used as a String.format pattern that receives the request type in buildRequestUrl.
     */
    private val requestUrlModel: String by lazy {
        ResourceUrlManager.getStringByIdStatic(R.string.community_url_search)
    }

    /**
     * The last type reported by onItemClick. It keeps its value between clicks and starts at -1.
     */
    private var searchType = -1
    /**
     * The only request types that are fetched and the only ones buildRequestUrl accepts.
     */
    private val requestLimit: Array<Int> by lazy {
        arrayOf(1, 3)
    }
    /**
     * Holds the parsed beans for each request type. onActivityCreated skips types already present,
     * and onDestroy clears it.
     */
    private val beanMap: SparseArray<List<CommunitySearchBean>> by lazy {
        SparseArray()
    }
    private val viewList: Array<View> by lazy {
        arrayOf(
            requireView().findViewById<View>(R.id.flagCodeTitle)!!,
            requireView().findViewById<View>(R.id.flagCode)!!,
            requireView().findViewById<View>(R.id.topicTitle)!!,
            requireView().findViewById<View>(R.id.topicList)!!,
            requireView().findViewById<View>(R.id.viewDivider)!!
        )
    }

    /**
     * 将话题名包装为 #name# 后设置到话题搜索列表
     */
    fun updateSearchList(searchBeanList: List<CommunitySearchBean>) {
        // New beans are built so that the beans handed to mTownTalkAdapter keep their plain names.
        // For example, a topic named Foo appears as #Foo# only in the topic search list.
        val list = arrayListOf<CommunitySearchBean>()
        searchBeanList.forEach {
            val code = it.getCode()
            val name = "#${it.getName()}#"
            val img = it.getImg()
            val countId = it.getCountId()
            list.add(CommunitySearchBean(code, name, img, countId))
        }
        topicSearchAdapter.setData(list)
    }

    /**
     * 构建请求地址，不支持的类型返回空串
     */
    private fun buildRequestUrl(requestType: Int): String {
        // For example, type 3 formats the pattern with 3, while type 2 yields "" and is never sent
        // by onActivityCreated.
        return if (requestLimit.contains(requestType)) {
            String.format(requestUrlModel, requestType)
        } else ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set here, before the dialog is created.
        setStyle(2, android.R.style.Theme_Black_NoTitleBar)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Created before onActivityCreated starts any request, so worker results have a target.
        handler = FragmentHandler(this)
        val view = inflater.inflate(R.layout.page_community_flag_window, container, false)
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        // The white window fills the whole screen.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The soft keyboard stays hidden when the dialog opens.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // Registered here and cleared in onDestroy. onPushHandled closes the dialog.
        PushManager3.getInstance().setHandledCallback(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setCancelable(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
        // Requests only the types without cached beans, so a type whose last result parsed to
        // nothing is requested again.
        requestLimit.forEach {
            if (beanMap[it] == null) {
                requestData(it)
            }
        }
    }

    private fun initViews() {
        requireView().findViewById<ClearEditText>(R.id.stock_search_editview)!!.setHint(R.string.search_topic_or_stock)
        initSearchBox(true)
        // Null entries and entries whose market fails isFundA are dropped.
        val list = MiddlewareProxy.getSelfStockInfoList().filter { it != null && MarketTypeUtils.isFundA(it.market) }
        val idList1: ArrayList<CommunitySearchBean> = arrayListOf()
        // Each entry becomes a bean with an empty image and a null countId. The contains check
        // drops duplicates according to the bean's equals.
        list.map { CommunitySearchBean(StockCodeUtils.toMarketCategory(it.code), StockCodeUtils.cleanStockName(it.name), "", null) }
            .forEach {
                if (!idList1.contains(it)) {
                    idList1.add(it)
                }
            }
        requireView().findViewById<RecyclerView>(R.id.flagCode)!!.apply {
            adapter = VarietyAdapter(idList1, currentActivity, this@CommunityFlagDialogFragment)
            // The manager is chosen by whether the filtered list is empty: a single column if
            // empty, otherwise a 4-column grid. Neither scrolls vertically by itself.
            layoutManager = if (list.isEmpty()) UnableScrollLinearLayoutManager(currentActivity) else UnableScrollGridManager(currentActivity, 4)
        }
        requireView().findViewById<RecyclerView>(R.id.topicList)!!.apply {
            adapter = mTownTalkAdapter
            layoutManager = UnableScrollLinearLayoutManager(currentActivity)
        }
        requireView().findViewById<RecyclerView>(R.id.lvSearchStock)!!.adapter = communitySearchAdapter
        // One decoration instance is added to both search result lists.
        val divider = ListDividerDecoration(currentActivity, LinearLayoutManager.VERTICAL)
        val searchItemDivider = ColorUtils.getDrawable(currentActivity, R.drawable.community_search_item_divider)
        divider.setDrawable(searchItemDivider!!)
        requireView().findViewById<RecyclerView>(R.id.lvSearchStock)!!.addItemDecoration(divider)
        requireView().findViewById<RecyclerView>(R.id.lvSearchStock)!!.layoutManager = LinearLayoutManager(currentActivity)
        requireView().findViewById<RecyclerView>(R.id.lvSearchTopic)!!.adapter = topicSearchAdapter
        requireView().findViewById<RecyclerView>(R.id.lvSearchTopic)!!.addItemDecoration(divider)
        requireView().findViewById<RecyclerView>(R.id.lvSearchTopic)!!.layoutManager = LinearLayoutManager(currentActivity)
        // The topic section stays hidden until dispatchResult receives type-3 beans.
        setTopicVisibility(false)
    }

    private fun requestData(requestType: Int) {
        // Network access and JSON parsing run off the main thread. Results return through handler.
        ThreadPool.getInstance().execute {
            val requestUrl = buildRequestUrl(requestType)
            // A null or empty response becomes "". JSONObject("") then throws, jsonObject stays
            // null and errorCode becomes -1, so the failure path runs.
            val requestString = HexinUtils.requestJsonString(requestUrl) ?: ""
            if (TextUtils.isEmpty(requestString)) AppLog.logDebug(TAG, "requestType: $requestType  requestString is empty")
            var jsonObject: JSONObject? = null
            try {
                jsonObject = JSONObject(requestString)
            } catch (e: Exception) {
            }
            // A missing errorcode also counts as -1 and therefore as a failure.
            val errorCode = jsonObject?.optInt("errorcode", -1) ?: -1

            var obj: String? = null
            if (errorCode != 0) {
                AppLog.logDebug(TAG, "requestType: $requestType  errorCode is $errorCode")
                val errorMsg = jsonObject?.optString("errormsg") ?: ""
                if (errorMsg.trim().isNotEmpty()) ToastUtils.show(errorMsg)

                // 请求失败时使用缓存或默认数据
                if (requestType == 1) obj = resolveSearchBaseUrl()
            } else {
                // A successful type-1 result is cached so that a later failure can fall back to
                // it.
                obj = jsonObject?.optString("result") ?: ""
                if (requestType == 1) {
                    //缓存数据源2   搜索栏
                    AppConfigStore.communitySearchCacheData = obj
                }
            }
            AppLog.logDebug(TAG, "requestType: $requestType  dataStr is " + (obj ?: ""))
            // Message.what carries the request type, which dispatchResult uses to choose the
            // target list.
            handler?.apply {
                val message: Message = Message.obtain(this)
                message.what = requestType
                message.obj = obj
                message.sendToTarget()
            }
        }
    }

    /**
     * 解析数据源  优先取缓存数据源2，为空则取默认数据源
     */
    private fun resolveSearchBaseUrl(): String? { //缓存数据源2优先
        // TextUtils.isEmpty treats null and "" alike. For example, an empty cache falls through to
        // communityDefaultSearchData, which may itself be null or empty.
        var defaultData = AppConfigStore.communitySearchCacheData
        if (TextUtils.isEmpty(defaultData)) { //默认数据源
            defaultData = AppConfigStore.communityDefaultSearchData
        }
        return defaultData
    }


    /**
     * 初始化搜索框
     * @param showIcon 是否展示左侧的icon图标
     */
    private fun initSearchBox(showIcon: Boolean) {
        // setCompoundDrawables uses the drawable's existing bounds, so the icon is first sized to
        // 16dp square.
        val dimension = resources.getDimensionPixelSize(R.dimen.dimen_16dp)
        val searchIcon = ColorUtils.getDrawable(currentActivity, R.drawable.seach_icon)!!
        searchIcon.setBounds(0, 0, dimension, dimension)
        val drawable = if (showIcon) searchIcon else null
        requireView().findViewById<ClearEditText>(R.id.stock_search_editview)!!.setCompoundDrawables(drawable, null, null, null)
        requireView().findViewById<ClearEditText>(R.id.stock_search_editview)!!.compoundDrawablePadding =
            resources.getDimensionPixelOffset(R.dimen.dimen_6dp)
        requireView().findViewById<ClearEditText>(R.id.stock_search_editview)!!.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.theme_stock_search))
        // Each call adds another watcher. initViews calls it once.
        requireView().findViewById<ClearEditText>(R.id.stock_search_editview)!!.addTextChangedListener(this)
    }

    override fun onPushHandled() {
        // After 500 ms it sends a bundle with communitySearchBack set to backTypeCloseAll, then
        // dismisses.
        ThreadUtils.postDelayed({
            val bundle = Bundle()
            bundle.putString("communitySearchBack", "backTypeCloseAll")
            keyBoardListener?.communityBack(bundle)
            dismiss()
        }, 500)
    }

    override fun afterTextChanged(s: Editable?) {
        // Clearing the text brings back the default sections and hides both result lists.
        if (s == null || s.isEmpty()) {
            setSearchVisible(false)
            return
        }
        // Both search adapters get the same keyword before the result lists are shown.
        communitySearchAdapter.setKeyword(s.toString())
        topicSearchAdapter.setKeyword(s.toString())
        setSearchVisible(true)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    private fun setSearchVisible(visible: Boolean) {
        requireView().findViewById<RecyclerView>(R.id.lvSearchStock)!!.visibility = if (visible) View.VISIBLE else View.GONE
        requireView().findViewById<RecyclerView>(R.id.lvSearchTopic)!!.visibility = if (visible) View.VISIBLE else View.GONE
        // The default flag-code section is always the opposite of the search lists.
        val visible2 = if (!visible) View.VISIBLE else View.GONE
        val views = arrayOf(
            requireView().findViewById<TextView>(R.id.flagCodeTitle),
            requireView().findViewById<RecyclerView>(R.id.flagCode)
        )
        views.forEach { it!!.visibility = visible2 }
        // The topic title, list and divider are shown only when not searching and when topicList
        // has items. For example, typing "a" hides all three, and clearing the text with zero
        // topics keeps them gone.
        val visible1 = if (requireView().findViewById<RecyclerView>(R.id.topicList)!!.adapter!!.itemCount <= 0) {
            View.GONE
        } else {
            visible2
        }
        val listRecyclerView = arrayOf(
            requireView().findViewById<TextView>(R.id.topicTitle),
            requireView().findViewById<RecyclerView>(R.id.topicList),
            requireView().findViewById<View>(R.id.viewDivider)
        )
        listRecyclerView.forEach { it!!.visibility = visible1 }
    }

    override fun onItemClick(adapter: RecyclerView.Adapter<*>, o: Any?, view: View?, position: Int) {
        val bundle = Bundle()
        // Stock and variety clicks report type 1 and topic clicks report 3. topicSearchAdapter is
        // matched before the CommunitySearchAdapter check, so its clicks report 3. Any other adapter
        // reuses the previous searchType, which starts at -1.
        when (adapter) {
            is VarietyAdapter -> searchType = 1
            is TownTalkAdapter -> searchType = 3
            topicSearchAdapter -> searchType = 3
            is CommunitySearchAdapter -> searchType = 1
        }
        // Only bean clicks add tag and code. Otherwise the bundle holds only the type.
        if (o is CommunitySearchBean) {
            bundle.putString("tag", o.getName())
            bundle.putString("code", o.getCode())
        }
        // The listener receives the bundle before the dialog closes.
        bundle.putInt("type", searchType)
        keyBoardListener?.communityBack(bundle)
        dismiss()
    }

    /**
     * Leaves viewDivider alone. Only setSearchVisible changes it.
     */
    private fun setTopicVisibility(visible: Boolean) {
        arrayOf(
            requireView().findViewById<TextView>(R.id.topicTitle),
            requireView().findViewById<RecyclerView>(R.id.topicList)
        ).forEach { it!!.visibility = if (visible) View.VISIBLE else View.GONE }
    }

    override fun onDestroy() {
        // The push callback is removed, pending messages are dropped and handler is nulled so that
        // running workers post nothing. The cached beans are then cleared.
        PushManager3.getInstance().setHandledCallback(null)
        handler?.removeCallbacksAndMessages(null)
        handler = null
        beanMap.clear()
        super.onDestroy()
    }

    /**
     * Used for the topic list and for an empty flag-code list.
     */
    class UnableScrollLinearLayoutManager(context: Context): LinearLayoutManager(context) {
        override fun canScrollVertically(): Boolean {
            return false
        }
    }

    /**
     * Used for the 4-column flag-code grid when the filtered stock list is not empty.
     */
    class UnableScrollGridManager(context: Context, spanCount: Int): GridLayoutManager(context, spanCount) {
        override fun canScrollVertically(): Boolean {
            return false
        }
    }

    /**
     * Passes the fragment to WeakHandler and later reads it through isReferenceAlive and
     * getReferent.
     */
    private class FragmentHandler(mCommunityFlagDialogFragment: CommunityFlagDialogFragment) :
        WeakHandler<CommunityFlagDialogFragment?>(mCommunityFlagDialogFragment) {
        /**
         * Built once per handler, with GsonUtil.StringAdapter registered for String fields.
         */
        private val gson: Gson by lazy {
            val map = hashMapOf<Type, Any?>()
            map[String::class.java] = GsonUtil.StringAdapter()
            GsonUtil.newGson(map)
        }


        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Messages that arrive after the fragment reference is gone are ignored.
            if (!isReferenceAlive()) {
                return
            }
            val fragment = getReferent()
            if (fragment == null || msg == null) {
                return
            }
            val what = msg.what
            // A non-String payload is treated as null.
            val obj = msg.obj as? String
            AppLog.logDebug(TAG, "obj :  " + (obj ?: "null"))
            dispatchResult(obj, what, fragment)
        }

        private fun parseSearchBeans(obj: String?): List<CommunitySearchBean> {
            val signBeans = GsonUtil.fromJsonList(gson, obj, CommunitySearchBean::class.java)
            // Beans that fail isValid are dropped before caching and display.
            return signBeans.filter { it.isValid() }
        }

        private fun dispatchResult(obj: String?, requestType: Int, fragment: CommunityFlagDialogFragment) {
            val signBeans: List<CommunitySearchBean> = parseSearchBeans(obj)
            // An empty result leaves the adapters and beanMap unchanged, so the previous data
            // stays on screen.
            if (signBeans.isEmpty()) {
                return
            }
            AppLog.logDebug(TAG, "mCommunitySearchBeanList  size :  " + signBeans.size)
            // Type 1 fills the stock search list. Type 3 fills the topic list, shows its section
            // and sends #name# copies to the topic search list.
            fragment.beanMap.put(requestType, signBeans)
            when (requestType) {
                1 -> {
                    fragment.communitySearchAdapter.setData(signBeans)
                }
                3 -> {
                    fragment.mTownTalkAdapter.replaceData(signBeans)
                    fragment.setTopicVisibility(true)
                    fragment.updateSearchList(signBeans)
                }
            }
        }
    }

    companion object {
        /**
         * Tag used for the debug logs in requestData and FragmentHandler.
         */
        private val TAG = CommunityFlagDialogFragment::class.java.simpleName
        @JvmStatic
        fun newInstance(bundle: Bundle?, listener: CommunityIssueListener?): CommunityFlagDialogFragment {
            val fragment = CommunityFlagDialogFragment()
            fragment.arguments = bundle
            fragment.keyBoardListener = listener
            return fragment
        }
    }
}
