/*
 * Shows a numbered list of news columns, each with a title and its today value, and opens the
 * chosen column on tap. The first onForeground after attribute parsing requests newsUrl with a
 * loading message, and later foregrounds refetch only after five minutes. parseStruct rebuilds the
 * items list from the response, and status 2 copies that list into ColumnAdapter while error
 * statuses show toasts. A tap logs a category record and executes a StockAction whose pending
 * action carries the ColumnItem, the payload type NewsColumnLm.parseRuntimeParam looks for.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.ActionArgs;
import unnamed.AppLog;
import unnamed.BehaviorTracker;
import unnamed.CbasJumpPageModel;
import unnamed.ClientHtmlJump;
import unnamed.ComponentContainer;
import unnamed.ComponentLifecycle;
import unnamed.ExtDataTable;
import unnamed.NewsStructImpl;
import unnamed.PageHeaderConfig;
import unnamed.PendingAction;
import unnamed.StockAction;
import unnamed.StringArrayDataTable;
import unnamed.ToastUtils;

public class NewsColumn extends NewsBase implements AdapterView.OnItemClickListener, ComponentLifecycle, ComponentContainer {
    /**
     * Set true in onAttributesParsed and cleared by the first request in onForeground.
     */
    protected boolean initialLoad;
    /**
     * Filled by parseStruct and copied into the adapter's own list only on success status 2.
     */
    private List<ColumnItem> items;

    private ColumnAdapter adapter;

    protected int groupType;
    public static final String TAG = "NewsColumn";
    private int itemCount;

    /**
     * Starts at 0, so the five-minute check passes on the first foreground that skips the initial
     * branch.
     */
    private long lastLoadTime = 0;

    public NewsColumn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NewsColumn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsColumn(Context context) {
        this(context, null);
    }

    @Override
    protected void onAttributesParsed(Context context, AttributeSet attrs) {
        super.onAttributesParsed(context, attrs);

        if (context != null && attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NewsGroup);
            groupType = a.getInt(0, -1);
            a.recycle();
        }
        // All setup happens here because parseAttributes calls this hook from the constructor. The
        // adapter starts with its own empty list, separate from items.
        setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new ColumnAdapter();
        setOnItemClickListener(this);
        setAdapter(adapter);
        items = new ArrayList<ColumnItem>();
        initialLoad = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Negative positions and positions past the adapter's count are ignored.
        if (position < 0) {
            return;
        }
        if (adapter != null && adapter.getCount() > position) {
            reportItemClick(position);
            ColumnItem item = adapter.getItemAt(position);
            // The request code is set and committed on the pending action before it is attached to
            // the StockAction.
            StockAction action = new StockAction(0, 2707);
            PendingAction pendAction = new PendingAction(19, item);
            pendAction.requestCode = 2707;
            pendAction.commit();
            action.setParam(pendAction);
            MiddlewareProxy.executorAction(action);
        }
    }

    /**
     * 上报点击子条目的统计
     * 
     * @param position
     */
    private void reportItemClick(int position) {
        if (position < 0) {
            return;
        }
        // Looks up the web id for 2707, falling back to "2707" itself, to build the jump model for
        // the record.
        String sid = ClientHtmlJump.getWebIdOrDefault(null, String.valueOf(2707));
        CbasJumpPageModel jumpModel = new CbasJumpPageModel(sid, null, null);
        // Positions 0 to 15 map to category codes; higher positions log an empty code.
        BehaviorTracker.logRecord(ColumnItem.getCategoryCode(position), jumpModel);
    }

    /**
     * 对此组件的显示风格做设置
     */
    private void applyListStyle() {
        // Theme colors and the selector are re-read each time the view comes to the foreground.
        int dividerColor = ThemeManager.getColor(getContext(), R.color.list_divide_color);
        setDivider(new ColorDrawable(dividerColor));
        setDividerHeight(1);
        setSelector(ThemeManager.getDrawableRes(getContext(), R.drawable.list_item_pressed_bg));
        setCacheColorHint(getResources().getColor(com.beldavia.picture.R.color.transparent));
    }

    @Override
    public void onForeground() {
        applyListStyle();
        // Taken once, on the first foreground with a URL. The default loader is created lazily
        // here and reused by later refetches.
        if (newsUrl != null && initialLoad) {
            initialLoad = false;
            if (dataLoader == null) {
                dataLoader = new NewsStructImpl();
            }
            AppLog.logDebug(TAG, newsUrl);
            lastLoadTime = new Date().getTime();
            requestDataWithMessage(newsUrl, dataLoader, "正在加载数据...");
        } else {// 距上次加载超过5分钟时重新加载数据
            // 300000 ms is five minutes. Returning after four minutes sends nothing, while
            // returning after six refetches without a loading message.
            if (new Date().getTime() - lastLoadTime >= 300000) {
                lastLoadTime = new Date().getTime();
                requestData(newsUrl, dataLoader);
            }
        }
    }

    @Override
    protected void onRequestStatus(int type) {
        super.onRequestStatus(type);
        // Only statuses routed through statusHandler reach this method here. LOAD_CACHE_SUCCESS
        // (8) falls to default.
        switch (type) {
        case 4:
        case 5:
        case 7:
            ToastUtils.showWithContextDurationGravity(getContext(),
                    getResources().getString(R.string.data_request_error), 2000, 3);
            break;
        case 2:
            refreshItems();
            break;
        case 6:
            ToastUtils.showWithContextDurationGravity(getContext(), getResources().getString(R.string.network_not_avaliable),
                    2000, 3);
            break;
        default:
            break;
        }
    }

    private void refreshItems() {
        // An empty items list leaves the adapter untouched, so a failed or empty response keeps
        // the previous rows.
        if (items != null && items.size() > 0) {
            int size = items.size();
            // clearItems does not notify, but each addItem does, so the list is notified once per
            // copied item.
            adapter.clearItems();
            for (int i = 0; i < size; i++) {
                ColumnItem item = items.get(i);
                adapter.addItem(item);
            }
        }
    }

    @Override
    protected void parseStruct(ExtDataTable real) {
        // Any other table type is ignored. The name, today and url arrays are indexed up to
        // getItemCount, so each must be at least that long.
        if (real instanceof StringArrayDataTable) {
            StringArrayDataTable data = (StringArrayDataTable) real;
            String[] title = data.getArray("name");
            String[] upate = data.getArray("today");
            String[] url = data.getArray("url");
            itemCount = data.getItemCount();
            // The old items are dropped only when the response has rows; a zero count keeps them.
            if (itemCount > 0) {
                items.clear();
            }
            String[] name = new String[itemCount];
            for (int i = 0; i < itemCount; i++) {
                ColumnItem item = new ColumnItem();
                item.setBaseUrl(url[i]);
                item.setTitle(title[i]);
                item.setTodayUpdate(upate[i]);
                items.add(item);
                name[i] = title[i];
            }
        }
    }

    /**
     * Holds its own copy of the rows, filled from items by refreshItems.
     */
    class ColumnAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private ArrayList<ColumnItem> items = new ArrayList<ColumnItem>();

        public ColumnAdapter() {
            inflater = LayoutInflater.from(getContext());
        }

        public void clearItems() {
            items.clear();
        }

        public void addItem(ColumnItem item) {
            if (item == null) {
                return;
            }
            items.add(item);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public ColumnItem getItemAt(int index) {
            return items.get(index);
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View mView = convertView;
            if (mView == null) {
                // Rows are inflated from the styleId layout given in NewsBase's attributes and
                // reused through convertView.
                mView = inflater.inflate(styleId, null);
            }
            ColumnItem item = getItemAt(position);
            // The 1-based index is written back into the item on each bind. NewsColumnLm subtracts
            // 1 to get the category position again.
            item.setIndex(position + 1);
            int colorOrange = ThemeManager.getColor(getContext(), R.color.text_dark_color);
            TextView textView = (TextView) mView.findViewById(R.id.newscolumn_item_text);
            // Title and today value are HTML-escaped so markup in feed data shows as text.
            // String.valueOf turns a null into "null".
            textView.setText(Html.fromHtml("<font color=\"" + colorOrange + "\">" + item.getIndex() + "."
                    + TextUtils.htmlEncode(String.valueOf(item.getTitle())) + "</font>" + "<font color=\"" + colorOrange + "\">"
                    + getResources().getString(R.string.today_update_text) + TextUtils.htmlEncode(String.valueOf(item.getTodayUpdate()))
                    + getResources().getString(R.string.item_text) + "</font>"));
            return mView;
        }
    }

    /**
     * 频道条目数据
     */
    public static class ColumnItem {
        private String title;
        private int index;
        private String todayUpdate;
        private String url;
        private String baseUrl;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getTodayUpdate() {
            return todayUpdate;
        }

        public void setTodayUpdate(String todayUpdate) {
            this.todayUpdate = todayUpdate;
        }

        public void setBaseUrl(String baseUrl) {
            // The fixed suffix is appended and url is set to the same value, so "a/" becomes
            // "a/0_0_1_1/".
            this.baseUrl = baseUrl + "0_0_1_1/";
            this.url = this.baseUrl;
        }

        public String getUrl() {
            return url;
        }

        /**
         * Positions 0 to 15 each return a code, and any other value, including -1, returns an
         * empty string.
         */
        public static String getCategoryCode(int index) { // 获取CBAS分类统计码
            String category = "";
            switch (index) {
            case 0:
                category = "zijin";
                break;
            case 1:
                category = "zhengquan";
                break;
            case 2:
                category = "gongsi";
                break;
            case 3:
                category = "yanjiu";
                break;
            case 4:
                category = "caopan";
                break;
            case 5:
                category = "dapan";
                break;
            case 6:
                category = "xingu";
                break;
            case 7:
                category = "quanqiu";
                break;
            case 8:
                category = "cjpinglun";
                break;
            case 9:
                category = "guoji";
                break;
            case 10:
                category = "cjkx";
                break;
            case 11:
                category = "cjyaowen";
                break;
            case 12:
                category = "jjxinwen";
                break;
            case 13:
                category = "jjpinglun";
                break;
            case 14:
                category = "jjzhongcang";
                break;
            case 15:
                category = "souniu";
                break;
            }
            return category;
        }
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        // Hides the page title for this component.
        PageHeaderConfig headerStruct = new PageHeaderConfig();
        headerStruct.setShowTitle(false);
        return headerStruct;
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    public int OnNotifyProcess(String message) {
        return 0;
    }

    @Override
    public boolean getBottomVisiable() {
        return true;
    }

    @Override
    protected String getClassName() {
        // Used as the name given to the LetterRequester in NewsBase's constructor.
        return TAG;
    }

    @Override
    public void parseRuntimeParam(ActionArgs param) {
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public boolean onMenuItemSelected(android.view.MenuItem menuItem) {
        return false;
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onRemove() {
    }

    @Override
    public void onComponentContainerForeground() {
    }

    @Override
    public void onComponentContainerBackground() {
    }

    @Override
    public void onComponentContainerRemove() {
    }
}
