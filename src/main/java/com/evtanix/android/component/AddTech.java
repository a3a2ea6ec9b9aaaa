/*
 * Lists technical indicators that are currently hidden so the user can tick some and add them to
 * the shown list. refreshList loads the shown and hidden entries from TechDataManager, splits the
 * hidden codes into alert, K-line, minute and other groups by id, sorts the K-line group, and
 * merges the groups into sortedCodes, which TechAdapter displays. Each row's checkbox adds or
 * removes its code in selectedCodes and updates the OK button. OK moves the ticked entries from
 * hidden to shown, saves both lists through TechDataManager and rebuilds the list.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.common.library.SuperTextView;
import com.evtanix.android.futures.R;
import com.evtanix.android.view.RedTipTextView;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import unnamed.ComponentContainer;
import unnamed.PageHeaderConfig;
import unnamed.PushSubscribeHelper;
import unnamed.RuntimeDataManager;
import unnamed.IndicatorConfig;
import unnamed.SharedPrefs;
import unnamed.TechDataManager;
import unnamed.TechDataManager.TechEntry;
import unnamed.TechDataManager.TechItem;

public class AddTech extends LinearLayout implements ComponentContainer {

    /**
     * 二级指标使用的sid
     */
    public static int LEVEL2SID = 12;

    /**
     * Codes ticked by the user, kept in tick order and without duplicates; OK appends them to the
     * shown list in this order.
     */
    private LinkedList<String> selectedCodes = new LinkedList<String>();

    private SuperTextView okButton; // 确定按钮
    private ListView listView; // 列表
    private TechAdapter adapter; // 列表适配器,指标分级放置
    /**
     * refreshList rebuilds both lists as new LinkedLists from the manager's data, and changes
     * reach TechDataManager only through setTechLists.
     */
    private LinkedList<TechEntry> subscribedItems; // 已订阅的指标
    private LinkedList<TechEntry> hiddenItems; // 可添加指标
    /**
     * Hidden codes in display order; a row position in the list view is an index into this list.
     */
    private ArrayList<String> sortedCodes;
    /**
     * Maps each code to its indicator info; every code in sortedCodes has an entry, because
     * refreshList skips codes without one.
     */
    private HashMap<String, TechItem> itemInfoMap;

    public AddTech(Context context) {
        super(context);
    }

    public AddTech(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 处理确定按钮
     */
    private void initOkButton() {
        okButton = (SuperTextView) findViewById(R.id.add_ok);
        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores the click while the button is not enabled or nothing is ticked.
                if (!okButton.isEnabled() || selectedCodes == null || selectedCodes.isEmpty()) {
                    return;
                }
                Iterator<String> iter = selectedCodes.iterator();

                // Starts from the current shown list so ticked entries are appended after it;
                // shown [A, B] with D then C ticked becomes [A, B, D, C].
                LinkedList<TechEntry> newVisible = new LinkedList<TechDataManager.TechEntry>(
                        subscribedItems); // 新的已订阅的指标列表
                RuntimeDataManager rdm = MiddlewareProxy.getmRuntimeDataManager();
                if (null != rdm) {
                    rdm.setSyncing(true);
                }
                while (iter.hasNext()) {
                    String key = iter.next();
                    // 交易信号指标需打开推送开关
                    openTransactionSignalPushSwitch(key);
                    // Only codes still in hiddenItems move; a code no longer there is passed over,
                    // though its push switch was already handled above.
                    TechEntry oneEntry = TechDataManager.findTech(hiddenItems, key);
                    if (oneEntry != null) {
                        newVisible.add(oneEntry);
                        hiddenItems.remove(oneEntry);
                    }
                }

                // Saves both lists; refreshList then reloads them from the manager, so the added
                // entries drop out of this list.
                TechDataManager.getInstance().setTechLists(newVisible, hiddenItems);
                // Cleared before refreshList so the rebuilt rows start unticked and the button
                // shows a count of zero.
                selectedCodes.clear();
                refreshList();
            }
        });
    }

    /**
     * Appends each entry's key to dest in list order; a null or empty list adds nothing.
     */
    private void collectCodes(LinkedList<TechEntry> items, LinkedList<String> dest) {
        if (items == null || items.size() <= 0) {
            return;
        }
        for (TechEntry entry : items) {
            dest.add(entry.getKey());
        }
    }

    private void updateOkButton() {
        int count = selectedCodes.size();
        // The count is formatted into the add_btn string, and a count of zero locks the button.
        okButton.setText(getResources().getString(R.string.add_btn, count));
        if (count == 0) {
            okButton.lock();
        }
        else {
            okButton.unlock();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The button must exist before refreshList runs, because refreshList ends with
        // updateOkButton.
        initOkButton();

        listView = (ListView) findViewById(R.id.hide_list);
        adapter = new TechAdapter();
        listView.setAdapter(adapter);
        refreshList();
    }

    class TechAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // Returns zero before the first refreshList has run.
            return null != sortedCodes ? sortedCodes.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_add_tech, null);
            }
            RedTipTextView logName = (RedTipTextView) convertView.findViewById(R.id.name);
            logName.setText(itemInfoMap.get(sortedCodes.get(position)).getName());
            final CheckBox box = (CheckBox) convertView.findViewById(R.id.view_touchinterceptor_removeflag);
            box.setTag(position);
            // The listener is replaced on every bind before setChecked below, so a recycled row
            // never reports changes for its previous position.
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reads sortedCodes at the moment of the change, so it follows the list as
                    // last refreshed.
                    String key = sortedCodes.get(position);
                    if (isChecked) {
                        if (!selectedCodes.contains(key)) {
                            selectedCodes.add(key);
                        }
                    }
                    else {
                        selectedCodes.remove(key);
                    }
                    updateOkButton();
                }
            });
            // Fires the new listener when the state changes; since it sets the state already
            // recorded in selectedCodes, the only effect is a button update.
            box.setChecked(selectedCodes.contains(sortedCodes.get(position)));
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap anywhere on the row toggles the checkbox, as if the box itself were
                    // tapped.
                    box.performClick();
                }
            });

            int id = itemInfoMap.get(sortedCodes.get(position)).getId();

            // K-line indicators get the red tip; INVISIBLE rather than GONE keeps the tip's layout
            // space.
            if (IndicatorConfig.klineFieldIds.contains(id)) {
                logName.setRedTipVisibility(View.VISIBLE);
            }
            else {
                logName.setRedTipVisibility(View.INVISIBLE);
            }

            return convertView;
        }

    }

    /**
     * 提取已显示和待显示的指标，将可添加的指标分组排序后提供给listview显示
     */
    private void refreshList() {
        TechDataManager techMgr = TechDataManager.getInstance();
        subscribedItems = new LinkedList<TechEntry>();
        subscribedItems.addAll(techMgr.getShowTechs());
        hiddenItems = new LinkedList<TechEntry>();
        hiddenItems.addAll(techMgr.getHideTechs());
        // Holds the hidden codes in the manager's order.
        LinkedList<String> fenduan = new LinkedList<String>();
        collectCodes(hiddenItems, fenduan);
        itemInfoMap = techMgr.getTechByKeyMap();
        sortedCodes = new ArrayList<String>();
        // 拆分四组
        ArrayList<String> alertGroup = new ArrayList<String>();
        ArrayList<String> klineGroup = new ArrayList<String>();
        ArrayList<String> minuteGroup = new ArrayList<String>();
        ArrayList<String> otherGroup = new ArrayList<String>();
        // Each code goes to the first matching group, checked in the order alert, K-line, minute,
        // so an id that appears in two lists lands in the earlier group; codes without info are
        // dropped.
        for (int i = 0; i < fenduan.size(); i++) {
            TechItem item = itemInfoMap.get(fenduan.get(i));
            if (item != null) {
                if (IndicatorConfig.alertFieldIds.contains(item.getId())) {
                    alertGroup.add(fenduan.get(i));
                }
                else if (IndicatorConfig.klineFieldIds.contains(item.getId())) {
                    klineGroup.add(fenduan.get(i));
                }
                else if (IndicatorConfig.minuteFieldIds.contains(item.getId())) {
                    minuteGroup.add(fenduan.get(i));
                }
                else {
                    otherGroup.add(fenduan.get(i));
                }
            }
        }
        // Only the K-line group is reordered; the other groups keep the hidden-list order.
        sortByRank(klineGroup);

        mergeGroups(alertGroup, klineGroup, minuteGroup, otherGroup);
        // Notified after sortedCodes is rebuilt so the rows are bound to the new order.
        adapter.notifyDataSetChanged();
        updateOkButton();
    }

    /**
     * K线指标按其在klineFieldIds中的顺序排序
     */
    private void sortByRank(ArrayList<String> arrayList) {
        if (arrayList == null || arrayList.size() == 0) {
            return;
        }
        // Ranks codes by their id's index in klineFieldIds, so ids at indexes 4 and 1 put the
        // second one first. Collections.sort is stable, so codes with equal ranks keep their
        // order.
        Collections.sort(arrayList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByOrder((String) lhs, (String) rhs);
            }

            public int compareByOrder(String lhs, String rhs) {

                // Every code here came through refreshList, which only groups codes that have an
                // itemInfoMap entry.
                int ids1 = itemInfoMap.get(lhs).getId();
                int ids2 = itemInfoMap.get(rhs).getId();
                if (IndicatorConfig.klineFieldIds.indexOf(ids1) < IndicatorConfig.klineFieldIds.indexOf(ids2)) {
                    return -1;
                }
                else if (IndicatorConfig.klineFieldIds.indexOf(ids1) > IndicatorConfig.klineFieldIds.indexOf(ids2)) {
                    return 1;
                }
                return 0;
            }
        });
    }

    private void mergeGroups(ArrayList<String> alertGroup, ArrayList<String> klineGroup,
            ArrayList<String> minuteGroup, ArrayList<String> otherGroup) {

        // Minute indicators always come last; users with the LEVEL2SID permission see alert
        // indicators first, and other users see them after the K-line and other groups.
        if (!HexinUtils.hasPermission(LEVEL2SID)) {
            sortedCodes.addAll(klineGroup);
            sortedCodes.addAll(otherGroup);
            sortedCodes.addAll(alertGroup);
            sortedCodes.addAll(minuteGroup);
        }
        else {
            sortedCodes.addAll(alertGroup);
            sortedCodes.addAll(klineGroup);
            sortedCodes.addAll(otherGroup);
            sortedCodes.addAll(minuteGroup);
        }
    }

    /**
     * Level3用户添加交易信号指标时，打开交易推送开关
     */
    public void openTransactionSignalPushSwitch(String flag) {
        // Acts only for Level3 VIPs and only for the code BY15: it stores true under the user's id
        // and opens push.
        if (HexinUtils.isLevel3Vip()) {
            if (TextUtils.equals(flag, "BY15")) {
                SharedPrefs.putBoolean("sp_name_jiaoyi_xihao_push_status",
                        MiddlewareProxy.getUserId(), true);
                PushSubscribeHelper.getInstance().openPush();
            }
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        return null;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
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
