/*
 * A bottom input bar for writing a community post, with an emoji/keyboard toggle button, an album
 * button and a FuncLayout panel that holds a paged emoticon picker. The picker has a history set
 * and a full emoticon set, built from the list held by the shared EmoticonManager. Pages are built
 * when the view is inflated and again whenever a download ends successfully. Tool bar, indicator
 * and pager stay in step through the listener callbacks this class implements, and soft keyboard
 * visibility is read from changes in the view's bottom edge. Tapping an emoticon inserts its
 * description text into the EditText given to setRelativeEt and moves it to the front of an
 * 18-slot history that saveHistoryEmoji writes to AppConfigStore.
 */
package com.evtanix.community.issue

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evtanix.android.component.http.NetCallState
import com.evtanix.android.futures.R
import com.evtanix.plat.android.HexinApplication
import com.evtanix.util.HexinUtils
import java.io.File
import java.util.Collections
import sj.keyboard.adpater.EmoticonsAdapter
import sj.keyboard.adpater.PageSetAdapter
import sj.keyboard.data.EmoticonPageEntity
import sj.keyboard.data.EmoticonPageSetEntity
import sj.keyboard.data.PageEntity
import sj.keyboard.data.PageSetEntity
import sj.keyboard.interfaces.EmoticonClickListener
import sj.keyboard.interfaces.EmoticonDisplayListener
import sj.keyboard.interfaces.PageViewInstantiateListener
import sj.keyboard.utils.imageloader.ImageBase
import sj.keyboard.widget.AutoHeightLayout
import sj.keyboard.widget.EmoticonPageView
import sj.keyboard.widget.EmoticonsFuncView
import sj.keyboard.widget.EmoticonsIndicatorView
import sj.keyboard.widget.EmoticonsToolBarView
import sj.keyboard.widget.FuncLayout
import unnamed.BehaviorTracker
import unnamed.AppConfigStore
import unnamed.AppLog
import unnamed.BitmapUtils
import unnamed.EmoticonManager
import unnamed.Emoticon
import unnamed.EmoticonPageAdapter
import unnamed.GsonUtil
import unnamed.ImagePicker
import unnamed.ListUtils
import unnamed.SoftInputHelper
import unnamed.ToastUtils
import unnamed.ViewUtils

/**
 * Acts as the listener for its own buttons, its layout changes, download results, emoticon taps,
 * grid cell drawing, page paging, tool bar taps and panel changes, so every picker event is
 * handled in this class.
 */
class CommunityIssueKeyBoard : AutoHeightLayout, View.OnClickListener, View.OnLayoutChangeListener, EmoticonManager.EmoticonDownloadListener,
        EmoticonClickListener<Emoticon>, EmoticonDisplayListener<Emoticon>,
        EmoticonsFuncView.OnEmoticonsPageViewListener, EmoticonsToolBarView.OnToolBarItemClickListener, FuncLayout.OnFuncChangeListener {

    private lateinit var ivAlbum: ImageView                                 //相册
    private lateinit var ivEmoji: ImageView                                 //表情
    private lateinit var flFunc: FuncLayout
    private lateinit var emoticonsFuncView: EmoticonsFuncView
    private lateinit var emoticonsIndicatorView: EmoticonsIndicatorView
    /**
     * Holds one tab per page set, in adapter order; setFunAdapter clears and refills it on every
     * rebuild.
     */
    private lateinit var emoticonsToolBarView: CommunityEmoticonsToolBarView

    /**
     * Written only by onLayoutChange: true after the bottom edge moves up, false after it moves
     * down.
     */
    var systemKeyboardIsShow: Boolean = false

    /**
     * Target for inserted text, delete key events and soft input toggling; until setRelativeEt is
     * called, those steps are skipped.
     */
    private var editText: EditText? = null

    var communityLayout: CommunityIssueLayout? = null

    /**
     * Elements are nullable because updateHistory pads the list with null up to 18 entries so the
     * history grid is always full.
     */
    private var historyEmoticons:ArrayList<Emoticon?> = ArrayList<Emoticon?>()

    /**
     * The lazy helpers are first touched inside the constructors, through initKeyboardBar, so they
     * can receive this keyboard once the superclass constructor has run.
     */
    private val imageSelectManager: ImagePicker by lazy {createImageSelectManager()}        //选择图片工具类
    /**
     * First access also registers this keyboard as the shared manager's download listener.
     */
    private val emoticonLoad: EmoticonManager by lazy { createEmoticonLoad(this) }          //表情控件数据实现工具类
    private val pageViewInstantiateListener: PageViewInstantiateListener<EmoticonPageEntity<Emoticon>> by lazy { createPageViewInstantiateListener(this) }
    private val inflater: LayoutInflater by lazy { createInflater(this) }                   //加载Layout

    /**
     * Set after construction; the first successful panel open selects the set at index 1 (the full
     * set, since history is index 0) and then clears it.
     */
    private var needSelectDefault: Boolean = false

    /**
     * Order matters: initKeyboardBar binds the lateinit views that bindListeners and
     * initFuncLayout use, and reading them earlier would throw.
     */
    constructor(context: Context) : super(context) {
        initKeyboardBar()
        bindListeners()
        initFuncLayout()
        needSelectDefault = true
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initKeyboardBar()
        bindListeners()
        initFuncLayout()
        needSelectDefault = true
    }

    private fun initKeyboardBar(){
        // Passing this as root attaches the bar layout to the keyboard, so later findViewById
        // calls on this find its views.
        val view = inflater.inflate(R.layout.community_issue_edit_keyboard_bar, this)
        bindBarViews(view)
    }

    private fun bindBarViews(view: View){
        // The !! calls throw at construction if the layout lacks one of these ids.
        ivEmoji = view.findViewById<ImageView>(R.id.ivEmoji)!!
        ivAlbum = view.findViewById<ImageView>(R.id.ivAlbum)!!
        flFunc = view.findViewById<FuncLayout>(R.id.flFunc)!!
    }

    private fun initFuncLayout(){
        val customView  = createCustomView()
        // Key -1 is the same key that onClick opens and that onFuncChange reads as "emoji panel
        // shown".
        flFunc.addFuncView(-1, customView)
        //初始化emoji表情的func布局
        emoticonsFuncView = findViewById<EmoticonsFuncView>(R.id.view_epv)!!
        emoticonsIndicatorView = findViewById<EmoticonsIndicatorView>(R.id.view_eiv)!!
        emoticonsToolBarView = findViewById<CommunityEmoticonsToolBarView>(R.id.view_etv)!!
        emoticonsFuncView.setOnIndicatorListener(this)
        emoticonsToolBarView.setOnToolBarItemClickListener(this)
        flFunc.setOnFuncChangeListener(this)
    }

    private fun createCustomView(): View {
        // With a null root, the layout_ attributes of the XML root are not applied; placement is
        // left to FuncLayout.addFuncView.
        return inflater.inflate(R.layout.layout_keyboard_custom, null)
    }

    private fun bindListeners(){
        ivEmoji.setOnClickListener(this)
        ivAlbum.setOnClickListener(this)
        // findViewById searches only this keyboard's subtree, so the image picker listener is null
        // unless a clIssue view sits inside it.
        imageSelectManager.setListener(findViewById<CommunityIssueLayout>(R.id.clIssue))
        // Drives onLayoutChange, which infers soft keyboard state from this view's bottom edge.
        addOnLayoutChangeListener(this)

    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Called by the framework after XML inflation; a keyboard built in code gets its pages
        // only when a later download ends.
        loadEmoticonData()
        // The emoji tag makes the first tap on ivEmoji take the open-panel branch of onClick.
        ivEmoji.tag = R.drawable.emoji
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Re-registers after each attach because onDetachedFromWindow clears the listener; the
        // shared manager keeps one listener, so downloads are reported to the keyboard attached
        // last.
        emoticonLoad.listener = this
    }

    override fun onDetachedFromWindow() {
        // Clears the listener only while it is still this keyboard, so a keyboard that registered
        // later keeps its callbacks.
        if (emoticonLoad.listener === this) {
            emoticonLoad.listener = null
        }
        super.onDetachedFromWindow()
    }

    /**
     * 处理数据
     */
    private fun loadEmoticonData() {
        // The list is read straight after loadEmoticons; if it is not an ArrayList (for instance
        // null), nothing is built here and the pages wait for emoticonDownloadEnd.
        emoticonLoad.loadEmoticons()
        val emoticonList = emoticonLoad.getEmoticonList()
        (emoticonList as? ArrayList<Emoticon>)?.let { list ->
            setupEmoticonPages(list)
            emoticonLoad.requestState = NetCallState.Succ
        }
    }

    /**
     * Each call builds a fresh PageSetAdapter with history at index 0 and the full set at index 1;
     * onClick, emoticonSetChanged and updateHistory depend on that order.
     */
    private fun setupEmoticonPages(list: ArrayList<Emoticon>) {
        val adapter = PageSetAdapter()
        addHistoryPage(adapter)
        // Three lines of six cells; the page factory uses row as the column count, giving a
        // 6-column grid of 18 cells, the same size updateHistory keeps the history at.
        adapter.add(EmoticonPageSetEntity.Builder<Emoticon>().setLine(3).setRow(6)
            .setEmoticonList(list)
            .setIPageViewInstantiateItem(pageViewInstantiateListener)
            .setShowDelBtn(EmoticonPageEntity.DelBtnStatus.LAST)
            .setIconUri(ImageBase.Scheme.DRAWABLE.toUri("icon_emoji"))
            .build())
        setFunAdapter(adapter)
        // With the state at Succ, a click that finds no local cache skips the download branches in
        // onClick and goes on to check the adapter.
        emoticonLoad.requestState = NetCallState.Succ
    }

    private fun addHistoryPage(adapter: PageSetAdapter) {
        // An empty or missing value keeps the in-memory list, which is empty after construction or
        // after saveHistoryEmoji.
        val cachedEmoticonListJson = AppConfigStore.historyEmoji

        if (!TextUtils.isEmpty(cachedEmoticonListJson)) {
            val cachedEmoticonList = GsonUtil.fromJsonList(cachedEmoticonListJson, Emoticon::class.java)
            historyEmoticons = cachedEmoticonList as ArrayList<Emoticon?>
        }

        adapter.add(EmoticonPageSetEntity.Builder<Emoticon>().setLine(3).setRow(6)
                .setEmoticonList(historyEmoticons)
                .setIPageViewInstantiateItem(pageViewInstantiateListener)
                .setShowDelBtn(EmoticonPageEntity.DelBtnStatus.LAST)
                .setIconUri(ImageBase.Scheme.DRAWABLE.toUri("icon_history_emoji"))
                .setPageCount(1).build())
    }

    /**
     * 如果希望使用些库，在AutoHeightLayout中添加该部分的View，
     * 但是又想对该类型的View进行数量限制，可以通过重写该方法进行监听的添加
     *
     * @param childSum 当前AutoHeightLayout内包含的子View的数量
     * @param child    当前被添加的View
     */
    override fun addViewLimit(childSum: Int, child: View?) {

    }

    /**
     * Zero bottoms are skipped so the first layout pass does not count as a change. For example,
     * bottom 1200 against oldBottom 1920 is read as the soft keyboard opening, and the reverse as
     * it closing.
     */
    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (oldBottom != 0 && bottom != 0) {
            if (bottom < oldBottom) {
                systemKeyboardIsShow = true
                // onFuncChange shows the keyboard icon only for key -1, so the icon follows
                // whatever DEF_KEY is.
                onFuncChange(flFunc.DEF_KEY)
            }
            if (bottom > oldBottom) {
                systemKeyboardIsShow = false
                if (flFunc.isOnlyShowSoftKeyboard) {//处理一种特殊情况，即自定义功能的View彻底不想让它显示，只通过弹出系统键盘效果来呈现
                    reset()
                } else {
                    // Keeps the toggle icon in line with the panel FuncLayout has selected.
                    onFuncChange(flFunc.currentFuncKey)
                }
            }
        }
    }

    override fun onToolBarItemClick(pageSetEntity: PageSetEntity<*>) {
        // Moves the pager to the first page of the tapped set.
        emoticonsFuncView.setCurrentPageSet(pageSetEntity)
    }

    override fun onSoftKeyboardHeightChanged(height: Int) {
        // Keeps the emoticon panel as tall as the soft keyboard, so switching between them does
        // not change the layout height.
        flFunc.updateHeight(height)//更新自定义功能内容布局高度
    }

    override fun playTo(position: Int, pageSetEntity: PageSetEntity<*>) {
        // After moving the indicator, the first page's grid is redrawn so that data changed in
        // place, such as history updates, shows up.
        emoticonsIndicatorView.playTo(position, pageSetEntity)
        // An empty page list makes the [0] access throw; the exception is caught and only printed.
        try {
            val rootView = pageSetEntity.pageEntityList[0]?.rootView

            (rootView as? EmoticonPageView)?.getEmoticonsGridView()?.getAdapter().let {
                (it as? EmoticonPageAdapter<*>)?.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun playBy(oldPosition: Int, newPosition: Int, pageSetEntity: PageSetEntity<*>) {
        emoticonsIndicatorView.playBy(oldPosition, newPosition, pageSetEntity)
    }

    override fun emoticonSetChanged(pageSetEntity: PageSetEntity<*>) {
        // Highlights the tab of the new set. The grid of its second page is then redrawn, and only
        // when the set has at least two pages.
        emoticonsToolBarView.setToolBtnSelect(pageSetEntity.getUuid())
        pageSetEntity.pageEntityList ?: return
        if (pageSetEntity.pageEntityList.size < 2){
            return
        }
        try {
            val rootView = pageSetEntity.pageEntityList[1]?.rootView
            (rootView as? EmoticonPageView)?.getEmoticonsGridView()?.getAdapter().let {
                (it as? EmoticonPageAdapter<*>)?.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Draws one grid cell: the delete cell gets a fixed icon, default emoticons use their resource
     * id, and other emoticons load from files in the emoticon_cache_path cache folder. A null
     * model, as used for history padding, sets no image here.
     */
    override fun onBindView(position: Int, parent: ViewGroup?, viewHolder: EmoticonsAdapter.ViewHolder?, model: Emoticon?, isDelBtn: Boolean) {
        if(isDelBtn){
            viewHolder?.iv_emoticon?.setImageResource(R.mipmap.icon_del)
        }else{
            if (model != null) {
                if(model.isDefault){
                    viewHolder?.iv_emoticon?.setImageResource(model.resId)
                }else{
                    // Primary cache name, built by BitmapUtils.buildCacheFileName from the
                    // emoticon URL and a cipher.
                    val emoticonPath = HexinApplication.getHxApplication().cacheDir.path + File.separator + "emoticon_cache_path" + File.separator + BitmapUtils.buildCacheFileName(model.emojiUrl, HexinUtils.getBaseAsymmetryCipher())
                    val file = File(emoticonPath)
                    var path = emoticonPath
                    AppLog.logInfo("CommunityIssueKeyBoard", "path1: " + path)
                    if(!file.exists()){ //回退到以MD5命名的缓存文件
                        AppLog.logInfo("CommunityIssueKeyBoard", "不存在")
                        // Falls back to the MD5-based cache name; this second path is not checked
                        // for existence before loading.
                        path = HexinApplication.getHxApplication().cacheDir.path + File.separator + "emoticon_cache_path" + File.separator + BitmapUtils.getMd5CacheName(model.emojiUrl)
                        AppLog.logInfo("CommunityIssueKeyBoard", "path2: " + path)
                        AppLog.logInfo("CommunityIssueKeyBoard", "文件存在： " + file.exists())
                    }

                    // DiskCacheStrategy.NONE stops Glide from writing its own disk copy of a file
                    // that is already on local storage.
                    Glide.with(parent?.context).load(File(path)).diskCacheStrategy(DiskCacheStrategy.NONE).into(viewHolder?.iv_emoticon)
                }
            }
        }
    }

    private fun setFunAdapter(pageSetAdapter: PageSetAdapter?) {
        // Tabs are cleared first so a rebuild leaves no stale set behind; a null adapter leaves no
        // tabs and is passed on as null.
        emoticonsToolBarView.clear()
        pageSetAdapter?.pageSetEntityList?.let {
            for (pageSetEntity in it) {
                emoticonsToolBarView.addToolItemView(pageSetEntity)
            }
        }
        emoticonsFuncView.setAdapter(pageSetAdapter)
    }

    fun setRelativeEt(editText: EditText){
        // Touching the editor hides the panel and resets the icon. Returning false lets the
        // EditText still handle the touch, so cursor placement and the soft keyboard work as
        // usual.
        editText.setOnTouchListener{ view: View, motionEvent: MotionEvent ->
            this@CommunityIssueKeyBoard.performClick()
            flFunc.visibility = View.GONE
            onFuncChange(flFunc.DEF_KEY)
            false
        }
        this.editText = editText
    }

    /**
     * Hides every function view, updates the icon for the current key, moves focus to the keyboard
     * and hides the soft input of the bound editor.
     */
    fun reset(){
        flFunc.hideAllFuncView()
        onFuncChange(flFunc.currentFuncKey)
        ViewUtils.requestFocusable(this)
        editText?.let {
            SoftInputHelper.setSoftInputVisible(it, false)
        }
    }

    fun funcIsShow(): Boolean{
        return flFunc.isShown
    }

    /**
     * Key -1 (emoji panel open) shows the keyboard icon, so the next tap returns to typing. The
     * tag mirrors the drawable because onClick reads the tag, not the image.
     */
    override fun onFuncChange(key: Int) {
        if (-1 == key) {
            ivEmoji.setImageResource(R.drawable.keyboard)
            ivEmoji.tag = R.drawable.keyboard
        } else {
            ivEmoji.setImageResource(R.drawable.emoji)
            ivEmoji.tag = R.drawable.emoji
        }
    }

    override fun onClick(v: View) {
        when(v){
            ivEmoji -> {
                // The emoji tag means the panel is closed: make sure data and pages exist, then
                // open it. The keyboard tag hides the panel and brings back the soft input.
                if (ivEmoji.tag == R.drawable.emoji) {
                    BehaviorTracker.logPageToggle("bianjiqi.biaoqing", false)
                    // With no local data, the request state decides: Requesting only shows a
                    // toast, Error shows a toast and retries, Idle starts a download; in those
                    // three cases the click ends. Any other state falls through.
                    if(!emoticonLoad.readCache()){
                        AppLog.logInfo("CommunityIssueKeyBoard", "本地无数据")
                        AppLog.logInfo("CommunityIssueKeyBoard", "current mEmoticonLoad.mRequestState  " + emoticonLoad.requestState.name)
                        when(emoticonLoad.requestState){
                            NetCallState.Requesting -> {
                                ToastUtils.showResId(R.string.downloading_emoticon)
                                return@onClick
                            }
                            NetCallState.Error -> {
                                ToastUtils.showResId(R.string.download_emoticon_fail)
                                emoticonLoad.loadEmoticons()    //尝试下载
                                return@onClick
                            }
                            NetCallState.Idle -> {
                                emoticonLoad.loadEmoticons()    //下载
                                ToastUtils.showResId(R.string.download_emoticon_start)
                                return@onClick
                            }
                            else -> {
                            }
                        }
                    }

                    //鉴定数据真实性
                    AppLog.logInfo("CommunityIssueKeyBoard", emoticonsFuncView.adapter?.javaClass?.simpleName ?: "null")
                    // If the pager has no PageSetAdapter (including null), no pages were built, so
                    // the cached data is wiped and a fresh request is made.
                    val adapter = emoticonsFuncView.adapter as? PageSetAdapter
                    if(adapter == null){
                        //本地保存的表情数据有问题，重新下载
                        AppLog.logDebug("CommunityIssueKeyBoard", "本地保存的表情数据有问题，重新下载")
                        AppConfigStore.emoticonCache = ""
                        EmoticonManager.getInstance().requestEmoticonData(0L)
                        ToastUtils.showResId(R.string.download_emoticon_start)
                        return@onClick
                    }

                    //鉴定是否携带有表情页
                    if(needSelectDefault){
                        // The default selection needs both the history set and the full set. With
                        // fewer than two, pages are rebuilt and needSelectDefault stays true for
                        // the next click.
                        if(adapter.pageSetEntityList.size < 2){
                            //表情数据不全，重新下载
                            ToastUtils.showResId(R.string.community_init)
                            loadEmoticonData()
                            return@onClick
                        }
                        val entity = adapter.pageSetEntityList[1]
                        onToolBarItemClick(entity)
                        needSelectDefault = false
                    }

                    // The panel opens only when an editor is bound; the soft input is hidden
                    // first, then function view -1 is shown.
                    editText?.let {
                        SoftInputHelper.setSoftInputVisible(it, false)
                        flFunc.showFuncView(-1)
                    }
                } else {
                    flFunc.visibility = View.GONE
                    editText?.let {
                        SoftInputHelper.setSoftInputVisible(it, true)
                        onFuncChange(flFunc.DEF_KEY)
                    }
                }
            }
            //图片选择
            ivAlbum -> {
                // Image choosing is left to communityLayout; when it is null the tap does nothing.
                communityLayout?.chooseLocalImage()
            }
        }
    }

    override fun emoticonDownloadStart() {
    }

    /**
     * A successful download rebuilds all pages from the manager's current list; a failure is only
     * logged.
     */
    override fun emoticonDownloadEnd(isSuccess: Boolean, msg: String) {
        if (isSuccess) {
            val emoticonList = emoticonLoad.getEmoticonList()
            (emoticonList as? ArrayList<Emoticon>)?.let { list ->
                setupEmoticonPages(list)
            }
        } else {
            AppLog.logInfo("CommunityIssueKeyBoard", "emoticonDownloadEnd:  " + msg)
        }
    }

    override fun emotionCancelDownload() {
    }

    /**
     * The delete cell sends a KEYCODE_DEL down event straight to the editor, which removes text
     * before the cursor like a backspace. Other cells insert emojiDesc at selectionStart, and a
     * null emoticon inserts an empty string.
     */
    override fun onEmoticonClick(emoticon: Emoticon?, isDelBtn: Boolean) {
        var key: KeyEvent? = null
        if (isDelBtn) {
            key = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)
            editText?.onKeyDown(KeyEvent.KEYCODE_DEL, key)
        } else {
            val sequence = emoticonText(emoticon)
            editText?.let {
                val edtFilters = it.text
                edtFilters?.insert(it.selectionStart, sequence)
            }
            if (emoticon != null) {
                try {
                    updateHistory(emoticon)
                } catch (e: IndexOutOfBoundsException) {
                    e.printStackTrace()
                }
            }

        }
    }

    private fun emoticonText(emoticon: Emoticon?): CharSequence {
        return emoticon?.emojiDesc ?: ""
    }

    /**
     * Works on the list held by the history grid adapter (set 0, page 0). If that page view has
     * not been created yet, the tap is not recorded. Matching uses Emoticon equality.
     */
    private fun updateHistory(emoticon: Emoticon) {
        (emoticonsFuncView.adapter as? PageSetAdapter).let {
            val pageSetEntity = it?.pageSetEntityList?.get(0)

            val pageEntity = pageSetEntity?.pageEntityList?.get(0) as? PageEntity
            val emoticonPageView = pageEntity?.rootView as? EmoticonPageView

            val epv = emoticonPageView ?: return
            val adapter = epv.getEmoticonsGridView()?.adapter as? EmoticonPageAdapter<Emoticon?> ?: return

            // Example with list [A,B,C,null...] of 18: tapping C gives index 2, and the swaps
            // (2,1) then (1,0) produce [C,A,B,...]. Tapping a new D inserts it at the front,
            // making 19 entries, and the trim loop brings the list back to 18.
            var list = adapter.getData()

            list?.let {
                // From here, historyEmoticons is the same list object the adapter returned, so the
                // changes below apply to that list directly.
                historyEmoticons = list as ArrayList<Emoticon?>
                var index = historyEmoticons.indexOf(emoticon)
                val lastIndex = historyEmoticons.lastIndexOf(emoticon)

                AppLog.logInfo("CommunityIssueKeyBoard", "updateHistory: index " + index + "  lastIndex " + lastIndex)

                //如果存在这个元素
                if (index > 0) {
                    //将该元素逐位前移到队列头
                    for (i in index downTo 1) {
                        Collections.swap(historyEmoticons, i, i - 1)
                    }

                    //如果有重复元素，删掉最后一个位置的相同元素
                    if (index != lastIndex) {
                        ListUtils.removeElement(historyEmoticons, emoticon, true)
                    }
                    //如果不存在这个元素，将该元素放在队列头
                } else if (index < 0) {
                    historyEmoticons.add(0, emoticon)
                }

                //移除超过预设长度的元素
                while (historyEmoticons.size > 18) {
                    ListUtils.removeElement(historyEmoticons, historyEmoticons[historyEmoticons.size - 1])
                }
                // Pads with null cells so the single history page always has 18 entries.
                while (historyEmoticons.size < 18) {
                    historyEmoticons.add(null)
                }
                // Index 0 means the emoticon was already first and nothing moved, so the adapter
                // is not reset.
                if (index != 0) {
                    adapter.setData(historyEmoticons)
                }
            }
        }
    }

    fun saveHistoryEmoji(){
        // Serialises the history, null padding included, for addHistoryPage to read back; the
        // in-memory list is then emptied.
        val cachedEmoticonListJson = GsonUtil.toJson(historyEmoticons)
        AppConfigStore.historyEmoji = cachedEmoticonListJson
        historyEmoticons.clear()
    }

    /**
     * Callbacks for leaving and sending a post; communityBack defaults its bundle to null.
     */
    interface CommunityIssueListener{
        fun communityBack(bundle: Bundle? = null)
        fun communitySend(bundle: Bundle?)
    }

    companion object {
        /**
         * Returns the shared picker instance, not a new one.
         */
        private fun createImageSelectManager(): ImagePicker = ImagePicker.getInstance()

        /**
         * The shared manager reports its downloads to the keyboard that asked for it last.
         */
        private fun createEmoticonLoad(keyBoard: CommunityIssueKeyBoard): EmoticonManager =
            EmoticonManager.getInstance().apply { listener = keyBoard }

        /**
         * Each page is a grid with one column per row cell; taps and cell drawing go to the keyboard.
         */
        private fun createPageViewInstantiateListener(keyBoard: CommunityIssueKeyBoard): PageViewInstantiateListener<EmoticonPageEntity<Emoticon>> =
            PageViewInstantiateListener { container, _, pageEntity ->
                val pageView = EmoticonPageView(container.context)
                // The entity's row value becomes the column count, so setRow(6) gives six columns.
                pageView.setNumColumns(pageEntity.row)
                // The keyboard is passed as the adapter's click target, so cell taps reach
                // onEmoticonClick.
                val adapter = EmoticonPageAdapter<Emoticon>(container.context, pageEntity, keyBoard)
                // Cell drawing is routed to onBindView.
                adapter.setOnDisPlayListener(keyBoard)
                pageView.emoticonsGridView.adapter = adapter
                pageView
            }

        /**
         * Uses the keyboard's own context, which is available once the superclass constructor has
         * run.
         */
        private fun createInflater(keyBoard: CommunityIssueKeyBoard): LayoutInflater = LayoutInflater.from(keyBoard.context)
    }
}
