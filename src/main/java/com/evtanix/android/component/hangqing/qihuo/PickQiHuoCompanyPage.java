/*
 * Page for picking a futures company and account record before trading. On inflate, records from
 * the company manager are grouped by account type in a sorted map, then merged by company ID
 * within each type. Records for which isMoniYyb is true are skipped unless the server config
 * manager reports their company and broker selected. Records whose company ID equals the default
 * source also fill a recommended area. Each type becomes an always-expanded group whose single
 * child is a 3-column grid; a side list of the same titles jumps to a group when touched. Picking
 * a company opens a wheel dialog when it has several records, then gotoTrade switches to the
 * chosen one.
 */
package com.evtanix.android.component.hangqing.qihuo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.library.divider.DividerView;
import com.common.library.view.ExpandGridView;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.weituo.account.WeituoYYBInfo;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import unnamed.QihuoCompanyManager;
import unnamed.ComponentLifecycle;
import unnamed.ComponentContainer;
import unnamed.PageHeaderConfig;
import unnamed.WheelViewDialog;
import unnamed.TradeCalcUtil;
import unnamed.WTModuleManager;
import unnamed.ServerConfigManager;
import unnamed.IpPoolManager;
import unnamed.StockAction;
import unnamed.ActionArgs;

public class PickQiHuoCompanyPage extends RelativeLayout implements View.OnTouchListener, ComponentLifecycle, ComponentContainer {

    /**
     * Index of the letter row under the finger, or -1 while nothing is pressed.
     */
    private int selectedLetterPosition = -1;
    private ListView letterListView;
    private ExpandableListView companyListView;

    public PickQiHuoCompanyPage(Context context) {
        super(context);
    }

    public PickQiHuoCompanyPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickQiHuoCompanyPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        PageHeaderConfig config = new PageHeaderConfig();
        config.setShowBottom(false);
        return config;
    }

    @Override
    public void onPageFinishInflate() {
        // TreeMap keeps account types in string order, so groups and letters appear sorted; the
        // comparator gives the same order as natural String ordering.
        Map<String, List<CompanyItem>> firstMap = new TreeMap<String, List<CompanyItem>>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        List<WeituoYYBInfo> tuijianYYBList = new ArrayList<WeituoYYBInfo>();
        QihuoCompanyManager yybManager = QihuoCompanyManager.getInstance();
        List<WeituoYYBInfo> yybInfoList = yybManager.getCompanyList();
        for (WeituoYYBInfo yybInfo : yybInfoList) {
            //不是服务器地址，不显示
            if(yybInfo.isMoniYyb() && !ServerConfigManager.getInstance().isServerSelected(yybInfo.getCompanyId() , yybInfo.getBrokerId())){
                continue;
            }
            String companyId = yybInfo.getCompanyId();
            String accountType = yybInfo.getAccountType();
            // A recommended record is still added to its type group below, so it appears in both
            // places.
            if(TextUtils.equals(companyId, TradeCalcUtil.getDefaultSource())){
                tuijianYYBList.add(yybInfo);
            }
            List<CompanyItem> companyItems = firstMap.get(accountType);
            if (companyItems == null) {
                companyItems = new ArrayList<CompanyItem>();
                firstMap.put(accountType, companyItems);
            }
            // Records sharing a company ID within one type are merged into one CompanyItem; the
            // name comes from the first such record.
            boolean companyExist = false;
            for (CompanyItem item : companyItems) {
                if(item.companyId.equals(companyId)){
                    companyExist = true;
                    item.infos.add(yybInfo);
                    break;
                }
            }
            if (!companyExist) {
                CompanyItem item = new CompanyItem();
                item.companyId = companyId;
                item.companyName = yybInfo.getName();
                item.infos.add(yybInfo);
                companyItems.add(item);
            }
        }
        // titles and list are filled in the same order from the same entries, so letter position i
        // always names group position i, which selectLetterGroup depends on.
        List<String> titles = new ArrayList<String>();
        List<Pair<String, List<CompanyItem>>> list = new ArrayList<Pair<String, List<CompanyItem>>>();
        for (Map.Entry<String, List<CompanyItem>> entry : firstMap.entrySet()) {
            List<CompanyItem> companyList = entry.getValue();
            if (!companyList.isEmpty()) {
                titles.add(entry.getKey());
                Pair<String, List<CompanyItem>> p = new Pair<String, List<CompanyItem>>(entry.getKey(), companyList);
                list.add(p);
            }
        }

        companyListView = (ExpandableListView) findViewById(R.id.company);
        companyListView.setAdapter(new CompanyGroupAdapter(list));
        companyListView.setGroupIndicator(null);
        // Consuming every group click keeps the groups from collapsing after they are all expanded
        // below.
        companyListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        for (int i = 0, count = companyListView.getExpandableListAdapter().getGroupCount(); i < count; i++) {
            companyListView.expandGroup(i);
        }
        letterListView = (ListView) findViewById(R.id.letter_list);
        letterListView.setAdapter(new LetterAdapter(titles));
        // The page's onTouch returns false, so the list still gets its own touch handling.
        letterListView.setOnTouchListener(this);

        initRecommendArea(tuijianYYBList);
    }

    /**
     * The area is hidden when there is nothing to recommend; otherwise it shows the first record's
     * name, and a click passes the whole list on.
     */
    private void initRecommendArea(final List<WeituoYYBInfo> infos){
        TextView tuijianTv = (TextView) findViewById(R.id.tuijian_future);
        LinearLayout tuijianLayout = (LinearLayout) findViewById(R.id.tuijian_area);
        if (infos == null || infos.isEmpty()) {
            tuijianLayout.setVisibility(GONE);
        } else {
            tuijianTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCompanyClick(infos);
                }
            });
            tuijianLayout.setVisibility(View.VISIBLE);
            tuijianTv.setText(infos.get(0).getName());
        }
    }

    /**
     * Expects at least one record. With several, the dialog lists their display names starting at
     * index 0, and OK trades the record at the wheel's index. With exactly one, it trades
     * directly.
     */
    protected void onCompanyClick(final List<WeituoYYBInfo> infos){
        if(infos.size() > 1){
            List<String> nameList = new ArrayList<String>();
            for (WeituoYYBInfo item : infos) {
                nameList.add(item.getDisplayName());
            }
            final WheelViewDialog dialog = new WheelViewDialog(getContext(), R.style.JiaoYiDialog);
            dialog.setCenterItems(nameList, 0);
            dialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    int index = dialog.getCenterIndex();
                    gotoTrade(infos.get(index));
                }
            });
            dialog.show();
        }else{
            gotoTrade(infos.get(0));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Down picks the row under the finger; move switches only when over a different valid row,
        // since pointToPosition gives -1 off the rows; up and every other action reset to -1.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selectedLetterPosition = letterListView.pointToPosition((int) event.getX(), (int) event.getY());
                selectLetterGroup();
                break;
            case MotionEvent.ACTION_UP:
            // default shares the ACTION_UP branch, so a cancel or any unlisted action also clears
            // the selection.
            default:
                selectedLetterPosition = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                int move = letterListView.pointToPosition((int) event.getX(), (int) event.getY());
                if (move != -1 && selectedLetterPosition != move) {
                    selectedLetterPosition = move;
                    selectLetterGroup();
                }
                break;
        }
        return false;
    }

    private void selectLetterGroup() {
        // The bound check uses the letter count, which equals the group count because both come
        // from the same entries.
        if (selectedLetterPosition >= 0 && selectedLetterPosition < letterListView.getCount()) {
            companyListView.setSelectedGroup(selectedLetterPosition);
        }
    }

    /**
     * The company's IP pool is refreshed and the record stored in the trade module before the
     * action carrying the record is handed to the middleware.
     */
    private void gotoTrade(WeituoYYBInfo info) {
        IpPoolManager.getInstance().refreshIps(new String[]{info.getCompanyId()});
        WTModuleManager.getInstance().updateYYBInfo(info);
        StockAction action = new StockAction(0, 12001);
        action.setParam(new ActionArgs(0, info));
        MiddlewareProxy.executorAction(action);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onActivity() {

    }

    @Override
    public void parseRuntimeParam(ActionArgs args) {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onRemove() {

    }

    public int OnNotifyProcess(String message) {
        // Always returns 0.
        return 0;
    }

    /**
     * One text row per account-type title, recycling the passed-in view when there is one.
     */
    public class LetterAdapter extends BaseAdapter {

        private List<String> letters;

        public LetterAdapter(List<String> list) {
            letters = list;
        }

        @Override
        public int getCount() {
            return letters.size();
        }

        @Override
        public Object getItem(int position) {
            return letters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_company_letter, null);
            }

            ((TextView) convertView.findViewById(R.id.letter_tv)).setText(letters.get(position));

            return convertView;
        }
    }

    /**
     * Lays out one type's companies three to a row, matching the 3 columns set on the grid.
     */
    public class CompanyGridAdapter extends BaseAdapter {

        List<CompanyItem> companies;

        public CompanyGridAdapter(List<CompanyItem> list) {
            companies = list;
        }

        @Override
        public int getCount() {
            return companies.size();
        }

        @Override
        public Object getItem(int position) {
            return companies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_company_text, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.text_tv);
            tv.setText(companies.get(position).companyName);
            DividerView dv = (DividerView) convertView.findViewById(R.id.divider);

            // position % 3 gives the column: left-aligned with 15dp left padding, centred, or
            // right-aligned with 25dp right padding.
            switch (position % 3) {
                case 0:
                    tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    tv.setPadding(getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_15dp), 0, 0, 0);
                    dv.setStartColor(ThemeManager.getColor(R.color.theme_line_eeeeee_1b1b1e));
                    dv.setVisibility(View.GONE);
                    break;
                case 1:
                    tv.setGravity(Gravity.CENTER);
                    dv.setStartColor(ThemeManager.getColor(R.color.theme_line_eeeeee_1b1b1e));
                    break;
                case 2:
                    tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    tv.setPadding(0, 0, getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_25dp), 0);
                    dv.setStartColor(ThemeManager.getColor(R.color.theme_line_eeeeee_1b1b1e));
                    break;
                default:
                    break;
            }

            // hide the divider on the last row
            int remainder = getCount() % 3;
            // count is the number of rows before the last one. With 7 items, remainder 1 gives
            // count 2, so index 6 (7 > 6) hides its divider. With 6 items, count 1, so indexes 3
            // to 5 hide theirs.
            int count = remainder == 0 ? (getCount() / 3 - 1) : getCount() / 3;
            if ((position + 1) > count * 3) {
                dv.setVisibility(View.GONE);
            } else {
                dv.setVisibility(View.VISIBLE);
            }

            // A cell click passes every record of that company to onCompanyClick.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CompanyItem cd = companies.get(position);
                    PickQiHuoCompanyPage.this.onCompanyClick(cd.infos);
                }
            });
            return convertView;
        }
    }

    /**
     * Each group has exactly one child, the company grid; getGroup and getChild return null, and
     * the views read the groups list directly.
     */
    public class CompanyGroupAdapter extends BaseExpandableListAdapter {

        List<Pair<String, List<CompanyItem>>> groups;

        public CompanyGroupAdapter(List<Pair<String, List<CompanyItem>>> list) {
            groups = list;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_company_group, null);
            }
            ((TextView) convertView.findViewById(R.id.text_tv)).setText(groups.get(groupPosition).first);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled child views are the ExpandGridView created here, which the GridView
                // cast relies on; each bind sets a new grid adapter.
                convertView = new ExpandGridView(getContext());
            }
            List<CompanyItem> list = groups.get(groupPosition).second;
            GridView gv = (GridView) convertView;
            gv.setNumColumns(3);
            gv.setColumnWidth(getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_80dp));
            gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gv.setVerticalSpacing(getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_5dp));
            gv.setAdapter(new CompanyGridAdapter(list));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not selectable; clicks are handled by the grid cells instead.
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }
    }

    /**
     * One company within one account type, together with all its account records.
     */
    public static class CompanyItem {
        public List<WeituoYYBInfo> infos = new ArrayList<WeituoYYBInfo>();
        public String companyId;
        public String companyName;
    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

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

    @Override
    public boolean getBottomVisiable() {
        // Always false.
        return false;
    }
}
