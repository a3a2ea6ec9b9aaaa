/*
 * Dialog with a grid of selectable instruments and two tabs: one lists the unique entries built
 * from metalCodes, the other is filled by refreshData. initViews wires the tabs, the background
 * and the grid, then picks a starting tab by calling its click handler, which fills the shared
 * TypeAdapter2. Tapping the background layout closes the dialog, and grid taps are forwarded to
 * itemClickListener.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.RelativeLayout
import com.evtanix.android.futures.R

/**
 * 证券选择对话框
 */

class StockSelectDialog(private val metalCodes:List<ChiCangListModel>, context: Context, private val showZixuan:Boolean) : TransactionTypeDialog(context), View.OnClickListener {
    /**
     * Set in initViews; onClick dereferences them with !!, so it must not run before initViews.
     */
    private var selectZixuanView:View? = null
    private var selectChicangView:View? = null

    override fun initViews() {
        selectZixuanView = findViewById(R.id.tvZiXuanSelectStock)
        selectZixuanView!!.setOnClickListener(this)
        selectChicangView = findViewById(R.id.tvChiCangSelectStock)
        selectChicangView!!.setOnClickListener(this)
        val rootView = findViewById<RelativeLayout>(R.id.rl_keyboard)!!
        rootView.setOnClickListener(this)



        // Must exist before the callOnClick calls below, because onClick casts adapter to
        // TypeAdapter2 and fills it.
        adapter = TypeAdapter2(null)
        val view = findViewById<GridView>(R.id.gridview)!!
        view.adapter = adapter
        view.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            if (itemClickListener != null)
                itemClickListener?.onItemClick(parent, view, position, id)
        }

        val zixuanList = TradeCalcUtil.getSelfStockList()
        // Built here only to decide whether the held-positions tab is shown.
        val chichangList = setupDialog()
        if (chichangList.isNotEmpty()) { //持仓数据不为空 显示持仓切换按钮
            selectChicangView!!.visibility = View.VISIBLE
        } else {
            selectChicangView!!.visibility = View.GONE
        }

        // With self-selected stocks and showZixuan true, that tab starts selected; in every other
        // case the held-positions tab is selected, even when it is hidden because metalCodes gave
        // no items.
        if (!zixuanList.isNullOrEmpty()) { //判断自选数据 显示自选切换按钮
            //如果自选按钮即可显示 默认选中自选标签
            if (showZixuan) {
                selectZixuanView!!.visibility = View.VISIBLE
                // callOnClick runs onClick synchronously, selecting the tab and filling the grid.
                selectZixuanView!!.callOnClick()  //默认选择自选标签
            } else {
                //隐藏自选按钮 只显示持仓数据
                selectZixuanView!!.visibility = View.GONE
                selectChicangView!!.callOnClick()
            }
        } else {
            //无自选数据 隐藏自选按钮 选中持仓
            selectZixuanView!!.visibility = View.GONE
            selectChicangView!!.callOnClick()
        }


    }

    override fun show() {
        super.show()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvChiCangSelectStock -> {
                //选择 持仓
                selectZixuanView!!.isSelected = false
                selectChicangView!!.isSelected = true
                //切换选择按钮时移动游标
                selectChicangView!!.attachBelowId(R.id.view_index)
                // The list is rebuilt from metalCodes on every click of this tab.
                val setupDialog = setupDialog()
                (adapter as TypeAdapter2).setTypes(setupDialog)
                (adapter as TypeAdapter2).notifyDataSetChanged()
            }

            R.id.tvZiXuanSelectStock -> {
                //选择自选
                selectZixuanView!!.isSelected = true
                selectChicangView!!.isSelected = false
                //切换选择按钮时移动游标
                selectZixuanView!!.attachBelowId(R.id.view_index)
                refreshData()
            }
            R.id.rl_keyboard -> {
                if (isShowing) {
                    dismiss()
                }
            }
            else -> {
            }
        }
    }

    fun getMetalCode(position: Int): ChiCangListModel? {
        // Positions outside 0..size-1 give null: with three codes, both 3 and -1 return null.
        return if (position < 0 || metalCodes.size - 1 < position) {
            null
        } else metalCodes[position]
    }

    /**
     * 由合约列表生成去重后的选项
     */
    private fun setupDialog():ArrayList<StockItem2>{
        val types = ArrayList<StockItem2>()

        for (metalCode in metalCodes) {
            val stockItem = StockItem2(metalCode.name, metalCode.code, metalCode.marketId)
            // Deduplication relies on StockItem2 equality; the first occurrence keeps its place,
            // and each contains check scans the whole list.
            if (!types.contains(stockItem)) {
                types.add(stockItem)
            }
        }
        return types
    }

    override fun getLayoutId(): Int =
        R.layout.trade_condition_dialog_switch_stock

}
