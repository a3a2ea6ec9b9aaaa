/*
 * Shows a list of title entries and, when one is tapped, saves sort and selection settings in the
 * "_sp_hexin_table" preferences before a page switch. Each entry is an ItemData held by the inner
 * TitleAdapter, and onItemClick reads its page number, style, market id and index. Entries with
 * page -1 stay on the current page and notify the OnTcClickListener and the OnZjlxClickListener;
 * any other entry saves its settings and runs a StockAction for its page. handleSortType picks one
 * of four save routines by actionType, while style 5 stores only the dbxg_page_id entry.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.view.table.HexinAbsListView;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;

import unnamed.SharedPrefs;
import unnamed.StockAction;

public class TitleByOnClickList extends HexinAbsListView implements AdapterView.OnItemClickListener {

    /**
     * Created in onFinishInflate; before that clicks are ignored and getAdapter returns null.
     */
    private TitleAdapter adapter;
    private LinearLayout viewGroup;
    private OnZjlxClickListener zjlxListener;
    private OnTcClickListener tcListener;
    
    public TitleByOnClickList(Context context) {
        this(context, null);
    }

    public TitleByOnClickList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleByOnClickList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A 1-pixel divider in the popup line colour separates the entries.
        this.setDivider(new ColorDrawable(getResources().getColor(R.color.popup_view_line_color)));
        this.setDividerHeight(1);
        adapter = new TitleAdapter();
        this.setAdapter(adapter);
        this.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks at positions past the adapter's end are dropped.
        if(adapter != null && adapter.getCount()!= 0 && adapter.getCount() > position) {
            Object object = adapter.getItem(position);
            if(object instanceof ItemData) {
                ItemData item = ((ItemData)object);
                int type = item.type;
                int bankuai_index = ((ItemData)object).bankuaiIndex;
                int bankuaiId = item.marketId;
                int actionType = item.actionType;
                // A page of -1 keeps the current page: the sort settings are saved, then the TC
                // listener gets the title and flag and the Zjlx listener gets the index and id, in
                // that order.
                if(type == -1){
                    //处理排序
                    handleSortType(type,item.title,bankuaiId, actionType);
                    //通知TC切换
                    if(tcListener != null){
                        tcListener.onTcClick(-1,item.title,item.flag);
                    }
                    
                    //通知列表页切换数据
                    if(zjlxListener != null){
                        zjlxListener.onZjlxClick(bankuai_index, bankuaiId);
                    }
                }else{
                	// Style 5 stores bankuaiIndex as dbxg_page_id and skips the sort routines.
                	if(actionType==5){//定制选股，保存进入定制选股的页号
                		saveDbxgPage(bankuai_index);
                	}else{
                		//处理排序
                		handleSortType(type,item.title,bankuaiId, actionType);
                	}
                    //跳转到对应页面
                    MiddlewareProxy.executorAction(new StockAction(1,type,false));
                }
            }
        }

    }

    /**
     * 根据样式处理并保存排序类型
     * @param type 页号
     * @param title 标题
     * @param marketId 市场或板块ID
     * @param actionType 样式
     */
    private void handleSortType(int type,String title,int marketId, int actionType){
        // Styles other than 1 to 4 save nothing.
        switch(actionType){
            case 1:
                //处理资金流向到个股时的排序情况
                saveZjlxGgSort(type,title,marketId);
                break;
            case 2:
                //处理其它市场到个股时的排序
                saveMarketSort(type,title,marketId);
                break;
            case 3:
                //处理资金流向板块时的排序
                saveZjlxBankuaiSort(type,title,marketId);
                break;
            case 4:
            	//处理板块页到个股页时保存板块ID和板块名称
            	saveGgBankuai(type,title,marketId);
            	break;
        }
    }
    
    /**
     * 处理其他市场到个股的排序
     */
    private void saveMarketSort(int type,String title,int marketId){
        // Builds a newline-separated key=value string from the stored sort order, the stored sort
        // id and the given market id; with nothing stored and market 5 it is
        // "sortorder=0\nmarketid=5\nsortid=34818".
        int sortOrderId = SharedPrefs.getInt(getContext(),
                "_sp_hexin_table", "market_sort_order_id", 0);
        int sortId = SharedPrefs.getInt(getContext(),
                "_sp_hexin_table", "market_order_by_id", 34818);
        
        StringBuffer sb = new StringBuffer();
        sb.append("sortorder=" + sortOrderId);
        sb.append("\nmarketid=" + marketId);
        sb.append("\nsortid=" + sortId);
        
        SharedPrefs.putString(getContext(), "_sp_hexin_table",
                "marketOrder", sb.toString());
        SharedPrefs.putString(getContext(), "_sp_hexin_table",
                "market_name", title);
        
        // The market id is also saved on its own under gg_market_id, and the title under
        // market_name.
        SharedPrefs.putInt(getContext(), "_sp_hexin_table",
                "gg_market_id", marketId);
    }
    
    /**
     * 资金流向股票排序
     */
    private void saveZjlxGgSort(int type,String title,int marketId){
        StringBuffer title_sb = new StringBuffer();
        StringBuffer sb = new StringBuffer();
        // Only checks whether zjlx_gg_order_by has any text; the value is never parsed. This
        // method never writes that key, so while it stays empty every call writes the defaults
        // again.
        String zjlx_gg_order_by = SharedPrefs.getString(getContext(),
                "_sp_hexin_table",
                "zjlx_gg_order_by");
        //没有排序规则，取默认规则
        if(zjlx_gg_order_by == null || zjlx_gg_order_by.length() <= 0) {
            // Defaults: sort id 34370, order 0, the dadanjingliang text as zjlx_gg_name and a
            // selection index of 0.
            sb.append("sortorder=0\nsortid=34370");
            title_sb.append(getContext().getResources().getString(R.string.dadanjingliang));
            SharedPrefs.putString(getContext(),
                    "_sp_hexin_table",
                    "zjlx_gg_name", title_sb.toString());
            SharedPrefs.putInt(getContext(),
                    "_sp_hexin_table",
                    "zjlx_gg_order_by_id", 34370);
            SharedPrefs.putInt(getContext(),
                    "_sp_hexin_table",
                    "gg_dde_group1_select_index", 0);
        }else{
            // Here sortid comes first and every pair ends with a newline; sort id 34370 with index
            // 1 gives "sortid=34370\nsortorder=1\n".
            int selectIndex = SharedPrefs.getInt(getContext(),
                    "_sp_hexin_table",
                    "gg_dde_group1_select_index", 0);
            int sortId = SharedPrefs.getInt(getContext(),
                    "_sp_hexin_table",
                    "zjlx_gg_order_by_id", 34370);
            sb.append("sortid=");
            sb.append(sortId);
            sb.append("\n");
            sb.append("sortorder=");
            sb.append(selectIndex);
            sb.append("\n");
        }
        
        // The assembled string goes to zjlxGgOrder, with the market title and id saved beside it.
        SharedPrefs.putString(getContext(),
                "_sp_hexin_table",
                "zjlxGgOrder", sb.toString());
        //保存市场信息
        SharedPrefs.putString(getContext(),
                "_sp_hexin_table",
                "zjlx_gg_market_name", title);
        SharedPrefs.putInt(getContext(),
                "_sp_hexin_table",
                "zjlx_gg_market_id", marketId);
    }
    
    /**
     * 保存个股的板块ID和板块名称
     */
    private void saveGgBankuai(int type,String title,int bankuaiId){
    	// The item's marketId arrives here as bankuaiId and is stored under gg_bankuai_id.
    	SharedPrefs.putInt(this.getContext(), "_sp_hexin_table", "gg_bankuai_id", bankuaiId);
    	SharedPrefs.putString(this.getContext(), "_sp_hexin_table", "gg_bankuai_name", title);
    }
    
    /**
     * 定制选股时，存储从哪一页跳转到的定制选股
     * @param bankuai_index 板块对应的页号
     */
    private void saveDbxgPage(int bankuai_index){
    	SharedPrefs.putInt(this.getContext(), "_sp_hexin_table", "dbxg_page_id", bankuai_index);
    }
    
    /**
     * 资金流向板块的排序
     */
    private void saveZjlxBankuaiSort(int type,String title,int bankuaiId){
        StringBuffer title_sb = new StringBuffer();
        StringBuffer sb = new StringBuffer();
        // Same shape as saveZjlxGgSort for bankuai sorting, but the default branch does write
        // zjlx_bankuai_order_by, so the defaults apply only on the first call; later calls read
        // the stored id and selection index.
        String zjlx_bankuai_order_by = SharedPrefs.getString(getContext(),
                "_sp_hexin_table",
                "zjlx_bankuai_order_by");
        //没有排序规则，取默认规则
        if(zjlx_bankuai_order_by == null || zjlx_bankuai_order_by.length() <= 0) {
            sb.append("sortorder=0\nsortid=34385\n");
            title_sb.append(getContext().getResources().getString(R.string.dadanjingliang));
            SharedPrefs.putString(getContext(),
                    "_sp_hexin_table",
                    "zjlx_bankuai_order_by", title_sb.toString());
            SharedPrefs.putInt(getContext(),
                    "_sp_hexin_table",
                    "zjlx_bankuai_order_by_id", 34385);
            //保存对应的选择排序的位置
            SharedPrefs.putInt(getContext(),
                    "_sp_hexin_table",
                    "bankuai_dde_group1_select_index", 0);
        }else{
            int selectIndex = SharedPrefs.getInt(getContext(),
                    "_sp_hexin_table",
                    "bankuai_dde_group1_select_index", 0);
            int sortId = SharedPrefs.getInt(getContext(),
                    "_sp_hexin_table",
                    "zjlx_bankuai_order_by_id", 34370);
            sb.append("sortid=");
            sb.append(sortId);
            sb.append("\n");
            sb.append("sortorder=");
            sb.append(selectIndex);
            sb.append("\n");
        }
        
        // The string goes to zjlxBankuaiOrder, with the title and id under zjlx_gg_bankuai_name
        // and zjlx_gg_bankuai_id.
        SharedPrefs.putString(getContext(),
                "_sp_hexin_table",
                "zjlxBankuaiOrder", sb.toString());
        //保存市场信息
        SharedPrefs.putString(getContext(),
                "_sp_hexin_table",
                "zjlx_gg_bankuai_name", title);
        SharedPrefs.putInt(getContext(),
                "_sp_hexin_table",
                "zjlx_gg_bankuai_id", bankuaiId);
    }

    /**
     * Returns the TitleAdapter type, so callers need no cast.
     */
    @Override
    public TitleAdapter getAdapter() {
        return adapter;
    }

    public void setlViewGroup(LinearLayout lViewGroup) {
        this.viewGroup = lViewGroup;
    }

    public void setZjlxListener(OnZjlxClickListener listener) {
        this.zjlxListener = listener;
    }

    public void setTcListeners(OnTcClickListener listener) {
        this.tcListener = listener;
    }

    /**
     * Backs the list with an ArrayList of ItemData that starts empty.
     */
    public class TitleAdapter extends BaseAdapter {
        private ArrayList<ItemData> items;

        public TitleAdapter() {
            items = new ArrayList<ItemData>();
        }

        @Override
        public int getCount() {
            if(items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for positions at or past the end rather than throwing.
            if(getCount() >= 0 && position < getCount()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so an id does not follow its entry when the list
            // changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is passed in, and inflates view_bankuai_title_item
            // only otherwise.
            if(convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.view_bankuai_title_item, null);
            }
            // The id comes from com.evtanix.android.futures.R, so view_bankuai_title_item must contain a view
            // with that id.
            TextView titleView = (TextView) convertView.findViewById(com.evtanix.android.futures.R.id.title);
            Object object = getItem(position);
            if(object instanceof ItemData) {
                ItemData item = ((ItemData)object);
                if(item != null) {
                    titleView.setText(item.title);
                }
            }

            return convertView;
        }
    }

    /**
     * 当重复点击资金流向时的接口
     *
     */
    public interface OnZjlxClickListener{
        /**
         * 
         * @param bankuaiIndex 板块指数的页号
         * @param clickBankuaiId 点击的板块ID
         */
        public void onZjlxClick(int bankuaiIndex, int clickBankuaiId);
    }
    
    /**
     * 点击标题项切换TC时的接口
     * 
     */
    public interface OnTcClickListener {
        /**
         * Called with typePage -1, the entry's title as entryStyle and its flag as isSuper.
         */
        public void onTcClick(int typePage, String entryStyle, boolean isSuper);
    }

    
    /**
     * Plain holder filled by callers; onItemClick reads all of its fields, and marketId reaches
     * the save routines as a market or bankuai id.
     */
    public class ItemData {
        /**
         * 页号
         */
        public int type;
        /**
         * 标题
         */
        public String title;
        
        /**
         * Passed as isSuper to onTcClick for entries whose type is -1.
         */
        public boolean flag;
        /**
         * 板块或市场ID，用于保存资金流向板块、市场的信息
         */
        public int marketId;
        /**
         * 板块指数的页号，主要在定制选股时使用
         */
        //板块指数页号
        public int bankuaiIndex;
        
        /**
         * 样式
         * 1 资金流向个股排序
         * 2 市场排序
         * 3 资金流向板块排序
         * 4 板块个股
         * 5 定制选股
         */
        public int actionType;
    }
}
