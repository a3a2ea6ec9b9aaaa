/*
 * Lists ListItemData rows on HexinAbsListView, each drawn with a layout chosen by the item's show
 * type. The inner ShowTypeAdapter owns the item list, reports which rows are enabled and what view
 * type each has, and inflates the row views. setItems swaps in a new list and refreshes the view.
 * Divider and selector come from ThemeManager. The first visible position is saved on detach and
 * restored on attach on Ice Cream Sandwich and later.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.table.HexinAbsListView;

import java.util.ArrayList;

import unnamed.ListItemData;

public class CustomShowTypeList extends HexinAbsListView implements AdapterView.OnItemClickListener {
    /**
     * Show types are returned unchanged as view types; ZHUANQU has no layout of its own and falls
     * to the placeholder case in getView.
     */
    public static final int ITEM_SHOW_TYPE_TITLELABEL = 0;
    public static final int ITEM_SHOW_TYPE_SINGLELINE = 1;
    public static final int ITEM_SHOW_TYPE_DOUBLELINE = 2;
    public static final int ITEM_SHOW_TYPE_ZHUANQU = 3;
    /**
     * Values of getClickable; only ITEM_CLICKABLE_TRUE enables a row.
     */
    public static final int ITEM_CLICKABLE_FALSE = 0;
    public static final int ITEM_CLICKABLE_TRUE = 1;

    public CustomShowTypeList(Context context) {
        super(context);
        setupList();
    }

    public CustomShowTypeList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupList();
    }

    public CustomShowTypeList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupList();
    }

    /**
     * Created once in setupList; later calls to setItems replace only its list.
     */
    protected ShowTypeAdapter adapter;

    /**
     * Every constructor calls this after super, so the adapter and theme styling exist before any
     * data arrives.
     */
    private void setupList() {
        adapter = new ShowTypeAdapter();
        setAdapter(adapter);
        this.setOnItemClickListener(this);
        setDivider(new ColorDrawable(ThemeManager.getColor(getContext(), R.color.list_divide_color)));
        setDividerHeight(1);
        setSelector(ThemeManager.getDrawableRes(getContext(), R.drawable.list_item_pressed_bg));
    }

    /**
     * Shows the given rows in place of the current ones.
     */
    public void setItems(ArrayList<ListItemData> items) {
        // Keeps the caller's list itself, so its later changes show at the next notify. The list
        // must be non-null, because getCount calls size() on it.
        adapter.items = items;
        adapter.notifyDataSetChanged();
    }

    /**
     * 专门判断列表数据的类型 1. 是否是标题条目数据。<br>
     * 2. 是否可点击。
     */
    public class ShowTypeAdapter extends BaseAdapter {
        private ArrayList<ListItemData> items = new ArrayList<ListItemData>();

        /**
         * Null items, ITEM_CLICKABLE_FALSE and unknown values all fall to false, so those rows
         * cannot be clicked or selected.
         */
        @Override
        public boolean isEnabled(int position) {
            ListItemData item = items.get(position);
            if (item != null) {
                int clikable = item.getClickable();
                switch (clikable) {
                    case ITEM_CLICKABLE_TRUE:
                        return true;
                    case ITEM_CLICKABLE_FALSE:

                    default:
                        return false;
                }
            }
            return false;
        }

        /**
         * A null item gets -1, the ignored view type, so its view is not recycled. Other show
         * types must lie between 0 and 3 to fit getViewTypeCount.
         */
        @Override
        public int getItemViewType(int position) {
            ListItemData item = items.get(position);
            if (item != null) {
                return item.getShowType();
            }
            return -1;
        }

        @Override
        public int getViewTypeCount() {
            // One type for each show type, so a recycled row goes only to a row of its own type.
            return ITEM_SHOW_TYPE_ZHUANQU + 1;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return items.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The position doubles as the id.
            return arg0;
        }

        /**
         * The three layout types inflate a fresh row on every call and apply theme colours each
         * time; only the default case reuses convertView.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            LinearLayout linearLayout = null;
            ListItemData item = items.get(position);
            int type = getItemViewType(position);
            switch (type) {
                case ITEM_SHOW_TYPE_TITLELABEL:
                    linearLayout = (LinearLayout) inflater.inflate(R.layout.view_teji_title_label, null);
                    convertView = linearLayout;
                    TextView titleLabel = (TextView) linearLayout.findViewById(R.id.teji_title_label);
                    titleLabel.setText(item.getTitle());
                    titleLabel.setTextColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
                    titleLabel.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                            R.drawable.dragable_list_title_bg));
                    break;
                case ITEM_SHOW_TYPE_SINGLELINE:
                    linearLayout = (LinearLayout) inflater.inflate(R.layout.view_teji_title, null);
                    convertView = linearLayout;
                    TextView titleSingle = (TextView) linearLayout.findViewById(R.id.teji_title);
                    titleSingle.setText(item.getTitle());
                    titleSingle.setTextColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
                    break;
                case ITEM_SHOW_TYPE_DOUBLELINE:
                    linearLayout = (LinearLayout) inflater.inflate(R.layout.view_teji_title_with_hint, null);
                    convertView = linearLayout;
                    TextView titleDobule = (TextView) linearLayout.findViewById(R.id.teji_title);
                    titleDobule.setTextColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
                    // Title and hint are set only when non-null. The hint text goes through
                    // setHint, so it is drawn as hint text.
                    if (item.getTitle() != null)
                        titleDobule.setText(item.getTitle());
                    TextView hintDouble = (TextView) linearLayout.findViewById(R.id.teji_hint);
                    hintDouble.setTextColor(ThemeManager.getColor(getContext(), R.color.text_light_color));
                    if (item.getHint() != null)
                        hintDouble.setHint(item.getHint());
                    hintDouble.setVisibility(View.VISIBLE);
                    break;
                // Covers ZHUANQU, a null item and any other type with an empty View, or with the
                // recycled view if one is given.
                default:
                    if (convertView == null) {
                        convertView = new View(getContext());
                    }
                    break;
            }
            // The tag is the position as a string, for example "3".
            convertView.setTag("" + position);
            return convertView;
        }
    }

    /**
     * Does nothing here; the list is its own click listener, so a subclass can override this to
     * handle rows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * -1 means no position has been saved yet.
     */
    private int savedFirstVisiblePosition = -1;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            requestFocus();

            // Restores the row saved on the last detach, but only when an adapter is present.
            if (savedFirstVisiblePosition != -1 && getAdapter() != null) {
                setSelection(savedFirstVisiblePosition);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            savedFirstVisiblePosition = getFirstVisiblePosition();
        }
    }
}
