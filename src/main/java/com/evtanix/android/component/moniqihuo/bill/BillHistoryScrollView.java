/*
 * Shows a horizontally scrolling row of text tabs, one per entry in a list of channel names, and
 * marks one tab as selected. initToolBarModel stores the list in a static field, so every instance
 * shares it, and then rebuilds the tabs, tagging each tab with its list index. Taps,
 * onSelectedIndexChange and pageQueueFocusPageChange all end in selectChannel. That method unmarks
 * the other tabs, reports the index to the registered listener, marks the tab and scrolls it to
 * the middle of the window.
 */
package com.evtanix.android.component.moniqihuo.bill;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.evtanix.android.component.ZiXunToolBar;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.ParamSettingToolBar;
import com.evtanix.android.zx.channel.ZXChannelItemView;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.ToolBarView;

public class BillHistoryScrollView extends HorizontalScrollView implements ToolBarView {
    /**
     * Receives the index of every selection made through selectChannel; while it is null,
     * selections are shown but not reported.
     */
    ParamSettingToolBar.IndexChangeListener selectionListener;
    /** 标签文字的大小 */
    private int textSize;

    /**
     * Static, so replacing it through any instance changes the names that every instance builds
     * its tabs from on its next rebuild.
     */
    public static ArrayList<String> mSelectedChannels;
    /**
     * Left margin given to the first tab only.
     */
    public static final int DIMEN_15 = HexinApplication.getHxApplication().getResources().getDimensionPixelOffset(
            R.dimen.dimen_15dp);
    /**
     * Right margin after every tab, including the last.
     */
    public static final int PADDING_BIG = HexinApplication.getHxApplication().getResources().getDimensionPixelOffset(
            R.dimen.dimen_20dp);
    private final String tabKey = "l";
    List<ZXChannelItemView> channelViews = new ArrayList<>();

    /**
     * Builds the tabs at once from the shared list; textSize stays 0 here because no attributes
     * are read.
     */
    public BillHistoryScrollView(Context context) {
        super(context);
        rebuildChannels();
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);

    }

    /**
     * textSize must be read before rebuildChannels, because each tab takes its text size when it
     * is created.
     */
    public BillHistoryScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ToolBar);
        textSize = typedArray.getDimensionPixelSize(7, 0);
        typedArray.recycle();
        rebuildChannels();
    }


    @Override
    public void addTabExitsNewsCallBack(ZiXunToolBar.TabNewsCallback callback) {

    }

    @Override
    public void addStateChangeListener(ParamSettingToolBar.IndexChangeListener listener) {
        this.selectionListener = listener;
    }

    public void onSelectedIndexChange(int index) {
        // Indexes at or beyond the tab count are ignored; for example, index 5 with three tabs
        // does nothing.
        if (channelViews != null && index < channelViews.size()) {
            ZXChannelItemView v = channelViews.get(index);
            selectChannel(v);
        }
    }

    private void selectChannel(final ZXChannelItemView v) {
        // The tag is the list index set in rebuildChannels, so position also indexes channelViews.
        int position = Integer.parseInt(String.valueOf(v.getTag()));
        for (int i = 0; i < channelViews.size(); i++) {
            if (i != position) {
                channelViews.get(i).setChannelUnSelect();
            }
        }
        // The listener is told before the tab itself is marked selected.
        if (selectionListener != null) {
            selectionListener.onSelectedIndexChange(position);
        }
        v.setChannelSelected();
        // Posted so that the tab's left edge and measured width are read after pending layout has
        // run.
        post(new Runnable() {
            @Override
            public void run() {
                final int left = v.getLeft();
                final int halfScreen = HexinUtils.getWindowWidth() / 2;
                final int halfItem = v.getMeasuredWidth() / 2;
                // Centers the tab: with left 600, a 1080-pixel window and a 200-pixel tab, the
                // scroll is 600 - (540 - 100) = 160. HorizontalScrollView clamps values below zero
                // or past the end, so the first tabs stay at the start.
                scrollTo(left - (halfScreen - halfItem), 0);
            }
        });
    }

    @Override
    public void pageQueueFocusPageChange(int oldIndex, int curIndex, int curPage) {
        // Only curPage picks the tab; oldIndex and curIndex are not used.
        if (channelViews != null && channelViews.size() > curPage) {
            ZXChannelItemView v = channelViews.get(curPage);
            selectChannel(v);
        }
    }

    @Override
    public void changeTheme() {
        // Only this view's background is recolored; the tab row and the tabs keep the color set
        // when they were last built.
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.color_ffffff_27272c));
    }

    @Override
    public void initToolBarModel(ArrayList mSelectedChannels) {
        // Assigns the shared static list, not a field of this instance.
        BillHistoryScrollView.mSelectedChannels = mSelectedChannels;
        rebuildChannels();
    }

    private void rebuildChannels() {

        // HorizontalScrollView holds a single child, so the old row is removed and a fresh
        // LinearLayout holds all the tabs.
        removeAllViews();
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setBackgroundColor(ThemeManager.getColor(R.color.color_ffffff_27272c));
        addView(linearLayout);

        channelViews.clear();
        if (mSelectedChannels != null) {
            for (int i = 0; i < mSelectedChannels.size(); i++) {
                final ZXChannelItemView v = new ZXChannelItemView(getContext());

                v.setBackgroundColor(ThemeManager.getColor(R.color.color_ffffff_27272c));

                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT);
                v.setText(mSelectedChannels.get(i));
                v.setTextSize(textSize);
                // The first tab starts selected and gets an extra left margin; later tabs get only
                // the right margin.
                if (i == 0) {
                    v.setChannelSelected();
                    layoutParam.setMargins(DIMEN_15, 0, PADDING_BIG, 0);
                } else {
                    v.setChannelUnSelect();
                    layoutParam.setMargins(0, 0, PADDING_BIG, 0);
                }
                v.setLayoutParam(layoutParam);
                linearLayout.addView(v);
                v.setTag(i);
                v.setGravity(Gravity.CENTER);
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Checked again against the current shared list, which another instance
                        // may have replaced after this tab was built.
                        int position = Integer.parseInt(String.valueOf(view.getTag()));
                        if (mSelectedChannels != null) {
                            if (mSelectedChannels.size() > position) {
                                selectChannel((ZXChannelItemView) view);
                            }
                        }
                    }
                });
                channelViews.add(v);
            }
        }
    }

    /**
     * @return 返回name所对应的tab索引
     */
    public int indexOfName(String name) {
        // Linear search that returns the first matching index. TextUtils.equals treats two nulls
        // as equal, and -1 means either no list or no match.
        if (mSelectedChannels == null) {
            return -1;
        }
        for (int i = 0; i < mSelectedChannels.size(); i++) {
            if (TextUtils.equals(mSelectedChannels.get(i), name)) {
                return i;
            }
        }
        return -1;
    }
}
