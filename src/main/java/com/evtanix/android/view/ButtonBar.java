/*
 * Shows a row of TextView tabs whose labels, ids and command values come from the menu group node
 * named by the linkMenuId layout attribute. The attribute constructor reads that id, then builds
 * parallel per-button lists through initNode and loadButtonData, and onFinishInflate later binds
 * entry i of those lists to child i. A click, or setButtonFocus, restyles the chosen button,
 * records the previous and new indices, and checkSelectionChanged forwards any change to the
 * OnSelectedChangeListener and the onButtonSelected hook. One index space is shared by all lists
 * and buttons, so layout child order must follow menu order.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;

import unnamed.BehaviorTracker;
import unnamed.VersionControl;
import unnamed.ComponentLifecycle;
import unnamed.OnSelectedChangeListener;
import unnamed.ManagerRegistry;
import unnamed.ActionArgs;
import unnamed.MenuNode;
import unnamed.MenuAttribute;
import unnamed.MenuAttributeEntry;
import unnamed.MenuGroupNode;
import unnamed.IntList;
import unnamed.LabelList;
import unnamed.CommonKt;

/**
 * 按钮条
 */
public class ButtonBar extends ConstraintLayout implements View.OnClickListener, ComponentLifecycle {
    public static final String TIPS_TAG = "0000001";

    /**
     * Positions of the children of menu node 3201, cleared and refilled by loadDataIdsFromNode.
     */
    private ArrayList<Integer> nodeIds = new ArrayList<Integer>();

    /**
     * These five lists run in parallel: entry i of each describes button i, and loadButtonData
     * leaves skipped menu items out of all of them.
     */
    private LabelList buttonNames;
    private IntList buttonIds;
    protected IntList dataIds;
    private LabelList commandValues;
    protected LabelList buttonCbasIds;
    private View indexView;
    /**
     * Stays 1 when loadButtonData returns early or never runs, and collectButtons then requires
     * exactly one button in the layout.
     */
    protected int count = 1; // default 1
    private OnSelectedChangeListener selectedChangeListener;

    public final static int INVALID_INDEX = -1;
    public final static String ID_STR_LINE_SEPARATOR = "101";
    /**
     * Written only by setCurrentSelectedIndex; checkSelectionChanged dispatches only when it
     * differs from currentSelectedIndex.
     */
    private int lastSelectedIndex = INVALID_INDEX;
    private int currentSelectedIndex;

    protected int linkMenuId = 0;
    protected ArrayList<String> titles;
    protected ArrayList<TextView> buttons;
    protected TextView lastSelectButton;
    /**
     * onClick sets this back to true at its end, so a false set through setIsUserAction lasts only
     * until the next click.
     */
    protected boolean userAction = true;
    protected boolean paramForAll = false;

    public final static int BUTTONBAR_MONI_INDEX = 1;

    protected String tabCbas = "";

    /**
     * Reads no attributes and builds no lists, so linkMenuId stays 0, count stays 1 and the
     * getters fall back to empty names and zero ids.
     */
    public ButtonBar(Context context) {
        super(context);
    }

    public ButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        // initNode ignores its argument; readAttributes must come first because loadButtonData
        // returns at once while linkMenuId is 0.
        initNode(new MenuAttribute(1));
        loadDataIdsFromNode();
    }

    protected void readAttributes(Context context, AttributeSet attr) {
        if (context != null && attr != null) {
            TypedArray array = context.obtainStyledAttributes(attr, R.styleable.ButtonBar);
            // Without these attributes linkMenuId stays 0, which makes loadButtonData do nothing,
            // and paramForAll stays false.
            linkMenuId = array.getInteger(15, 0);
            paramForAll = array.getBoolean(13, false);
            array.recycle();
        }
    }

    private void loadDataIdsFromNode() {
        MenuNode node = MiddlewareProxy.getNode(3201);
        if (node instanceof MenuGroupNode) {
            nodeIds.clear();
            MenuGroupNode group = (MenuGroupNode) node;
            int size = group.getChildCount();
            for (int i = 0; i < size; i++) {
                int pos = group.getChildAt(i).getPosition();
                nodeIds.add(pos);
            }
        }
    }

    public void initNode(MenuAttribute ma) {
        loadButtonData();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        collectButtons();
    }

    /**
     * 收集子视图，创建按钮集合
     */
    protected void collectButtons() {
        indexView = findViewById(R.id.buttonbar_index);
        int childCount = getChildCount();
        // The indicator is a child too, so it is hidden until a selection exists and left out of
        // the button count.
        if (indexView != null) {
            indexView.setVisibility(GONE);
            childCount--;
        }
        // The remaining children must equal count exactly; e.g. four menu items with one skipped
        // give count 3, so the layout needs three TextViews.
        if (childCount != count) {
            throw new RuntimeException("collectButtonList childCount:" + childCount + " != " + count);
        }
        int selIndex = getCurrentSelectedIndex();
        buttons = new ArrayList<TextView>(count);
        TextView selButton = null;
        // Only the first childCount children are visited and cast to TextView, so the indicator
        // has to come after every button.
        for (int i = 0; i < childCount; i++) {
            String btnName = getButtonName(i);
            String btnCbasId = getButtonCBASId(i);
            TextView tv = (TextView) getChildAt(i);
            tv.setTag(btnCbasId);// 统计用，TextView设置的TAG
            tv.setText(btnName);
            if (i == selIndex) {
                // The initial selection is announced with -1 as the previous index, and only
                // reaches a listener set before inflation finished.
                dispatchSelectedChange(-1, i);
                setTabCBAS(btnCbasId);
                selButton = tv;
            }
            tv.setOnClickListener(this);
            buttons.add(tv);
        }
        // selButton stays null when the selected index is out of range, so no button is
        // highlighted and the indicator stays hidden.
        setLastSelectButton(selButton);
    }

    /**
     * A null tv only clears the old button's bold and selected state; the indicator is shown under
     * tv only when both exist.
     */
    public void setLastSelectButton(TextView tv) {
        if (lastSelectButton != null) {
            lastSelectButton.getPaint().setFakeBoldText(false);
            lastSelectButton.setSelected(false);
        }
        lastSelectButton = tv;
        if (lastSelectButton != null) {
            lastSelectButton.getPaint().setFakeBoldText(true);
            lastSelectButton.setSelected(true);
            if (indexView != null) {
                indexView.setVisibility(View.VISIBLE);
                CommonKt.attachBelow(tv, indexView);
            }
        }
    }

    /**
     * Changes the index silently: lastSelectedIndex and the listener are untouched, and an id
     * missing from dataIds keeps the current index.
     */
    public void initSelectedIndex(int defaultId) {
        if (dataIds != null) {
            int index = dataIds.indexOf(defaultId);
            if (index > -1) {
                currentSelectedIndex = index;
            }
        }
    }

    public int getSelectedIndex(int defaultId) {
        int index = -1;
        if (dataIds != null) {
            index = dataIds.indexOf(defaultId);

            if (index > -1) {
                return index;
            }
        }

        return -1;
    }

    /**
     * 初始化皮肤，刷新视图
     */
    public void initThemeAndView() {
        initTheme();
        refreshView();
    }

    protected void initTheme() {

    }

    private void loadButtonData() {
        if (linkMenuId == 0) {
            return;
        }
        // Each early return below leaves count at 1 and the lists null.
        MenuNode node = MiddlewareProxy.getNode(linkMenuId);
        if (node instanceof MenuGroupNode) {
            MenuGroupNode group = (MenuGroupNode) node;
            if (group.isSubmenu() == false) {
                return;
            }
            final String separator = ManagerRegistry.getScene().getTradeData().getValue(ID_STR_LINE_SEPARATOR);
            if (separator == null) {
                return;
            }
            this.count = group.getChildCount();
            buttonNames = new LabelList(count);
            buttonIds = new IntList(count);
            dataIds = new IntList(count);
            commandValues = new LabelList(count);
            buttonCbasIds = new LabelList(count);
            int maxLen = 0;
            int skipped = 0;
            for (int i = 0; i < count; i++) {
                MenuAttributeEntry ma = group.getChildAt(i);
                String shortName = ma.getText();
                String value = "";
                // A text of the form name, separator, value gives the label and the command value;
                // otherwise the command value stays empty.
                if (shortName.contains(separator)) {
                    String[] values = HexinUtils.split(shortName, separator);
                    shortName = values[0];
                    value = values[1];
                }
                int id = ma.getPosition();
                int buttonId = ma.getButtonId();
                String desc = ma.getDescription();
                String nameForSwitch = ma.getKey().trim();
                // titles gets every child's key before the skip check, so its entries can
                // outnumber the buttons and its indices need not line up with theirs.
                if (titles != null) {
                    titles.add(nameForSwitch);
                }

                // 该按钮在功能未开启时不显示
                if (id == 2350 && VersionControl.isFeatureDisabled()) {
                    skipped++;
                    continue;
                }

                buttonNames.add(shortName);
                buttonIds.add(buttonId);
                dataIds.add(id);
                commandValues.add(value);
                buttonCbasIds.add(desc);
                maxLen = Math.max(maxLen, shortName.length());
            }

            this.count -= skipped;
            padButtonNames(maxLen);
            // The group's mode is used directly as the selected button index within the lists
            // built above.
            currentSelectedIndex = group.getMode();
        }
    }

    /**
     * 用空格将按钮名称两侧补齐到相同长度
     */
    private void padButtonNames(int maxLen) {
        // Centres each shorter name with spaces, an odd extra space going to the right; e.g.
        // maxLen 4 turns "ab" into " ab " and "abc" into "abc ". The count declared inside the
        // loop shadows the field only there, so the outer loop still covers every button.
        if (buttonNames != null && !buttonNames.isEmpty() && maxLen > 0) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < count; i++) {
                String item = (String) buttonNames.get(i);
                int remain = maxLen - item.length();
                if (remain > 0) {
                    int count = remain / 2;
                    for (int j = 0; j < count; j++) {
                        buffer.append(' ');
                    }
                    buffer.append(item);
                    for (int j = 0; j < count; j++) {
                        buffer.append(' ');
                    }
                    if (remain % 2 != 0) {
                        buffer.append(' ');
                    }
                    buttonNames.set(i, buffer.toString());
                    buffer.setLength(0);// clear
                }
            }
        }
    }

    public OnSelectedChangeListener getSelectedChangeListener() {
        return selectedChangeListener;
    }

    public void setSelectedChangeListener(OnSelectedChangeListener listener) {
        selectedChangeListener = listener;
    }

    public int OnNotifyProcess(String content) {
        return 0;
    }

    public int getLinkMenuId() {
        return linkMenuId;
    }

    public String getButtonName(int index) {
        // Out-of-range indices or unbuilt lists give an empty string here; the id getters below
        // give 0 in the same cases.
        if (index >= 0 && index < getCount() && buttonNames != null) {
            return (String) buttonNames.get(index);
        }
        return "";
    }

    public String getButtonCBASId(int index) {
        if (index >= 0 && index < getCount() && buttonCbasIds != null) {
            return (String) buttonCbasIds.get(index);
        }
        return "";
    }

    public int getDataId(int index) {
        if (index >= 0 && index < getCount() && dataIds != null) {
            return dataIds.get(index);
        }
        return 0;
    }

    public int getButtonId(int index) {
        if (index >= 0 && index < getCount() && buttonIds != null) {
            return buttonIds.get(index);
        }
        return 0;
    }

    /**
     * 获取按钮对应的命令值
     *
     * @param index
     * @return
     */
    public String getCommandValue(int index) {
        // Both the list size and count bound the index, and either failure gives null.
        if (commandValues == null || index >= commandValues.size() || index < 0) {
            return null;
        }
        if (index < getCount()) {
            return (String) commandValues.get(index);
        }
        return null;
    }

    /**
     * 根据命令值查找按钮索引，未找到返回-1
     *
     * @param commandValue
     * @return
     */
    public int getIndexWithCommandValue(String commandValue) {
        // commandValue must not be null, since equals is called on it; the first matching index is
        // returned.
        if (commandValues == null) {
            return -1;
        }
        int index = -1;
        int len = commandValues.size();
        for (int i = 0; i < len; i++) {
            if (commandValue.equals(getCommandValue(i))) {
                index = i;
                break;
            }
        }
        return index;

    }

    public int getCurrentSelectedIndex() {
        return currentSelectedIndex;
    }

    public void setCurrentSelectedIndex(int currentSelectedIndex) {
        lastSelectedIndex = this.currentSelectedIndex;
        this.currentSelectedIndex = currentSelectedIndex;
    }

    private void checkSelectionChanged() {
        if (lastSelectedIndex != currentSelectedIndex) {
            dispatchSelectedChange(lastSelectedIndex, currentSelectedIndex);
            refreshView();
        }
    }

    public int getCount() {
        return count;
    }

    public IntList getDataIdList() {
        return dataIds;
    }

    protected void refreshView() {
        // Apart from the zero-count check this does nothing, so the refresh calls made in this
        // class have no visible effect here.
        if (count == 0) {
            return;
        }
    }

    @Override
    public void onForeground() {
        initThemeAndView();
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public void onRemove() {
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void parseRuntimeParam(ActionArgs param) {
    }

    @Override
    public void onClick(View v) {
        if (!canSelect()) {
            return;
        }
        // Tapping the already selected button dispatches nothing.
        if (v == lastSelectButton) {
            userAction = true;
            return;
        }
        TextView tv = (TextView) v;
        setLastSelectButton(tv);
        // The index must be stored before reportClick, because reportCbas reads
        // currentSelectedIndex to pick the reported id.
        setCurrentSelectedIndex(buttons.indexOf(tv));
        reportClick(v);
        checkSelectionChanged();
        userAction = true;
    }

    /**
     * 点击时的统计
     *
     * @param v
     */
    private void reportClick(View v) {
        if (v != null && v.getTag() != null) {
            String tabTag = v.getTag().toString();
            // For these four menus the click is reported at once with the new button's id; other
            // menus only keep the tag in tabCbas.
            if (linkMenuId == 3201 || linkMenuId == 3112 || linkMenuId == 3202 || linkMenuId == 4315) {
                reportCbas(true);
            } else {
                setTabCBAS(tabTag);
            }
        }
    }

    private void reportCbas(boolean isClick) {
        BehaviorTracker.report(isClick ? 1 : 0, getButtonCBASId(currentSelectedIndex), null, true);
    }

    /**
     * 设置按钮选中状态，放在post中执行
     *
     * @param iIndex : 选中按钮的索引
     */
    public void setButtonFocus(final int iIndex) {
        // Posting defers the change to the view's message queue; buttons is built in
        // collectButtons, which must have run before this executes.
        post(new Runnable() {

            @Override
            public void run() {
                if (iIndex >= 0 && iIndex < buttons.size()) {
                    TextView view = buttons.get(iIndex);
                    if (null != view) {
                        setLastSelectButton(view);
                        setCurrentSelectedIndex(iIndex);
                        checkSelectionChanged();
                    }
                }
            }
        });
    }

    protected void onButtonSelected(int index, int id) {
    }

    protected final void dispatchSelectedChange(int lastIndex, int currentIndex) {
        // With no listener set the onButtonSelected hook is skipped too; otherwise it runs between
        // the index and id callbacks.
        if (selectedChangeListener != null) {
            selectedChangeListener.onSelectedChange(lastIndex, currentIndex);
            int id = getDataId(currentIndex);
            onButtonSelected(currentIndex, id);
            selectedChangeListener.onSelectedIdChange(id);
        }
    }

    protected void setTabCBAS(String tabCbasName) {
        this.tabCbas = tabCbasName;
    }

    public boolean isParamForAll() {
        return paramForAll;
    }

    public boolean isUserAction() {
        return userAction;
    }

    public void setIsUserAction(boolean userAction) {
        this.userAction = userAction;
    }


    private boolean canSelect() {
        return true;
    }

}
