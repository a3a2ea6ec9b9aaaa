/*
 * Shows a table of commodity index quotes on a page whose title bar holds a search view.
 * getBaseDataCollect loads the column config from StockColumnConfigs, ties it to the id of the
 * page that currently has focus, and makes sure a default sort state exists for its control id.
 * request then buffers a real-time data request only while that same page is current.
 * onFinishInflate fixes four portrait columns and the header alignment, and applyTheme reapplies
 * colors only after the theme id changes.
 */
package com.evtanix.android.component.hangqing

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import com.evtanix.android.component.hangqing.qihuo.SelfSelectionColumnDragableTable
import com.evtanix.android.component.hangqing.tab.ViewSearch
import com.evtanix.android.futures.R
import com.evtanix.android.theme.ThemeManager
import com.evtanix.android.view.table.ColumnDragableTable
import com.evtanix.middleware.MiddlewareProxy
import unnamed.ComponentContainer
import unnamed.PageHeaderConfig
import unnamed.SortStateData
import unnamed.StockColumnConfigs

class HangQingCommodityIndexTable : SelfSelectionColumnDragableTable, ComponentContainer {

    /** Set when the table comes from its page layout. */
    private var inflatedFromXml = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflatedFromXml = true
    }

    override fun getBottomVisiable(): Boolean {
        return false
    }

    override fun getFooterView(): View? {
        return null
    }

    override fun getExtrRequestStr(isDefault: Boolean): String? = null

    /**
     * Widths come from computeColumnWidths instead of any adjustment in the parent table.
     */
    override fun adjustColumnWidths() {
        computeColumnWidths()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        setHeaderFixColumnVisisble(true)
        // Portrait mode shows four columns with the fixed column kept visible; fixed header cells
        // are left-aligned and content cells right-aligned, both vertically centered.
        setTotalColumnCountsPortrait(4)
        header.setBackgroundColorResId(R.color.color_e5e5e5_1b1b1e)
        header.setTopDividerColorResId(-1)
        header.setBottomDividerColorResId(-1)
        header.setmFixedColumnGravity(Gravity.CENTER_VERTICAL or Gravity.LEFT)
        header.setmContentColumnGravity(Gravity.CENTER_VERTICAL or Gravity.RIGHT)
    }

    override fun applyTheme() {
        // Comparing the stored themeId with the current theme makes repeated calls a no-op until
        // the theme switches; the first call with a different id applies everything.
        if (themeId != ThemeManager.getCurrentTheme()) {
            themeId = ThemeManager.getCurrentTheme()
            setBackgroundColor(ThemeManager.getColor(context, R.color.color_f5f5f5_212125))
            listView?.let {
                // Dividers are removed with a null drawable and a zero height together.
                it.setDivider(null)
            }
            listView?.let {
                it.setDividerHeight(0)
            }
            header?.let {
                it.initTheme()
            }
        }
    }

    override fun onPageFinishInflate() {

    }

    override fun getTitleStruct(): PageHeaderConfig {
        val pageHeader = PageHeaderConfig()
        // Inflated with a null parent, so the layout params on the XML root are not applied; the
        // same ViewSearch instance is set as the right view twice and the center view is cleared.
        val view = LayoutInflater.from(context).inflate(R.layout.view_title_search, null, false) as ViewSearch
        pageHeader.setRightView(view)
        pageHeader.setCenterView(null)
        pageHeader.setRightView(view)
        return pageHeader
    }

    override fun onComponentContainerForeground() {

    }

    override fun onComponentContainerBackground() {

    }

    override fun onMenuItemSelected(item: MenuItem?): Boolean {
        //do nothing
        return false
    }

    override fun onComponentContainerRemove() {

    }

    override fun getBaseDataCollect(): ColumnDragableTable.ColumnTableConfig {
        // The config must be assigned first, because both helpers below read dataCollect.
        dataCollect = StockColumnConfigs.getCommodityIndexConfig()
        setNeedHeaderrestoreButton(true)
        showConfirmDialog()
        requestListFocus()
        return dataCollect
    }

    // Binds the table config to the page that currently has focus
    private fun showConfirmDialog() {
        val uiManager = MiddlewareProxy.getUiManager()
        // Without a UI manager or a current page, the request id and page type stay as the config
        // returned them.
        if (uiManager != null && uiManager.currentPage != null) {
            val focusPage = uiManager.currentPage
            val currentPageId = focusPage.pageId
            dataCollect.setRequestId(currentPageId)
            // Page id 2353 gets page type 7 and any other id gets 6, e.g. focus on page 2353
            // yields 7.
            dataCollect.setPageType(if (currentPageId != 2353) 6 else 7)
        }
    }

    // Registers a default sort state when none exists yet for this frame
    private fun requestListFocus() {
        // Sort state is keyed by control id, so a sort already stored for this id is kept and only
        // a missing one gets the default SortStateData(0, -1, null, extra text).
        if (ColumnDragableTable.getSortStateData(dataCollect.getCtrlId()) == null) {
            val sortStateData = SortStateData(0, -1, null, dataCollect.getExtraText())
            ColumnDragableTable.addFrameSortData(dataCollect.getCtrlId(), sortStateData)
        }
    }

    override fun request() {
        val currentPageId = MiddlewareProxy.getCurrentPageId()
        // A request is buffered only when the current page id equals the request id bound in
        // showConfirmDialog; if the table was bound to page 2353 but another page is current,
        // nothing is sent.
        if (currentPageId == dataCollect.getRequestId()) {
            MiddlewareProxy.justAddRequestToBufferForRealdata(dataCollect.requestId, dataCollect.getRequestType(), getInstanceId(), getRequestText(false))
        }
    }

    companion object {
    }
}
