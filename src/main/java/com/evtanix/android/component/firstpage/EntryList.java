/*
 * Shows a paged grid of first-page shortcut entries built from a JSON array carried by the node
 * entity. setEntity, each return to the foreground and each finished Kaihu flag load pass that
 * JSON through parseAndFilterItems, which drops entries outside the app version window or excluded
 * by webrsid and append rules. The remaining entries are sorted by position and split into pages
 * of columnCount cells. Each page becomes a grid in a ViewPager, and the page indicator is painted
 * in dispatchDraw. A tap goes through onClick to handleEntryClick, while missing icons start at
 * most one background download at a time and going to the background schedules bitmap recycling
 * that the next foreground cancels.
 */
package com.evtanix.android.component.firstpage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.common.library.view.ExpandGridView;
import com.evtanix.android.futures.R;
import com.evtanix.android.service.update.EQSiteInfoBean;
import com.evtanix.android.view.PageIndex;
import com.evtanix.middleware.HxURLIntent;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.cache.BitmapCacheManager;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CbasJumpPageModel;
import unnamed.BehaviorTracker;
import unnamed.KaihuFlagManager;
import unnamed.NodeConfigListener;
import unnamed.NodeDataListener;
import unnamed.FirstpageNodeEntity;
import unnamed.FirstpageNodeManager;
import unnamed.VersionControl;
import unnamed.DateUtils2;
import unnamed.TabUIManager;
import unnamed.AlertDialog2;
import unnamed.ToujiaoStore;
import unnamed.ThreadPool;
import unnamed.ClientHtmlJump;
import unnamed.SharedPrefs;
import unnamed.PagerAdapterBase;

/**
 * Registers with KaihuFlagManager so a finished flag load rebuilds the grid, and acts as the click
 * listener for every grid cell.
 */
public class EntryList extends AbsFirstpageNode implements KaihuFlagManager.KaihuFlagListener, View.OnClickListener {

    /**
     * Cells per page, read once from resources when the class loads; page counts, adapter ranges
     * and item offsets all use it, while each grid is laid out with five columns.
     */
    private static final int columnCount = HexinApplication.getHxApplication().getResources().getInteger(R.integer.first_page_entry_list_columns);
    /**
     * Last non-empty entry JSON, kept so refreshEntries can rebuild the grid without a new entity.
     */
    private String entryData;
    private ViewPager viewPager = null;
    private PageIndex pageIndex = null;
    private LayoutInflater inflater = null;
    private ArrayList<EntryItem> items = null;
    private ArrayList<GridView> pages = null;
    private EntryPagerAdapter pagerAdapter = null;
    private HxURLIntent urlIntent = null;
    /**
     * Set by the page-change listener: currentPosition is the selected page and previousPosition
     * the one selected before it.
     */
    private int previousPosition = 0;
    private int currentPosition = 0;
    /**
     * Gate that lets only one icon download run at a time; getView clears it when it starts a
     * download, and it is set again on the main thread when the background work ends.
     */
    private boolean canDownloadIcon = true;

    public EntryList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflater = LayoutInflater.from(getContext());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The indicator is not a child view; it is configured here and painted by drawPageIndex,
        // and refreshEntries applies the theme colours again on each foreground.
        pageIndex = new PageIndex(getContext());
        pageIndex.setPosition(1);
        pageIndex.setType(1);
        pageIndex.setHeight(getResources().getDimension(R.dimen.dimen_2dp));
        pageIndex.setWidth(getResources().getDimension(R.dimen.dimen_12dp));
        pageIndex.setSpace(getResources().getDimension(R.dimen.dimen_2dp));
        pageIndex.setCurrentColor(getResources().getColor(R.color.theme_bg_4765c4_3d3d42));
        pageIndex.setDefaultColor(getResources().getColor(R.color.theme_line_dddddd_3d3d42));
        pagerAdapter = new EntryPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int position) {
                previousPosition = currentPosition;
                currentPosition = position;
            }

            // The indicator follows the page being dragged, and invalidate repaints this layout
            // because the indicator is drawn in dispatchDraw rather than by a child.
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pageIndex.setCurrentIndex(position);
                invalidate();
            }

            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int lastPosition = previousPosition;
                    int selectedPosition = currentPosition;
                }
            }
        });
        urlIntent = new HxURLIntent();
        setOffsetTopAndBottom(-1);
        // Stays hidden until setEntryListData finds at least one entry to show.
        setVisibility(View.GONE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the indicator ends up on top of the grid.
        super.dispatchDraw(canvas);
        drawPageIndex(canvas);
    }

    private void drawPageIndex(Canvas canvas) {
        if (pageIndex == null) {
            pageIndex = new PageIndex(getContext());
        }
        int scrollX = getScrollX();
        // Bottom-aligns the indicator: the origin moves to the scroll offset and to the layout
        // height minus the indicator height, then moves back so later drawing is not shifted.
        int scrollY = (int) ((float) getHeight() - pageIndex.getInnerHeight());
        canvas.translate(scrollX, scrollY);
        pageIndex.draw(canvas);
        canvas.translate(-scrollX, -scrollY);
    }

    @Override
    public void setEntity(FirstpageNodeEntity entity) {
        super.setEntity(entity);
        // A null entity or null data leaves the current grid untouched.
        if (entity != null && entity.data != null) {
            setEntryListData(entity.data);
        }
    }

    private void setEntryListData(String data) {
        // entryData changes only for non-empty input, so an empty update keeps the previous JSON
        // for later refreshes.
        if (!TextUtils.isEmpty(data)) {
            entryData = data;
        }
        ArrayList<EntryItem> tempItems = parseAndFilterItems(data);
        // When parsing fails or nothing passes the filters, the method returns before touching
        // pages, so the previous pages and visibility remain.
        if (tempItems == null || tempItems.size() == 0) {
            return;
        }
        setVisibility(View.VISIBLE);
        if (pages == null) {
            pages = new ArrayList<GridView>();
        } else {
            pages.clear();
        }
        // A new list is created rather than cleared, so grid adapters built by an earlier call
        // keep their own list.
        items = new ArrayList<EntryItem>();
        for (EntryItem entryItem : tempItems) {
            if (VersionControl.isAppointmentUrl(entryItem.jumpUri)) {
                continue;
            } else {
                items.add(entryItem);
            }
        }
        // Sorts ascending by position; Collections.sort is stable, so entries with equal positions
        // keep their JSON order.
        Collections.sort(items, positionComparator);
        // Ceiling division: with 12 items and a columnCount of 10, 12 / 10 is 1 and the remainder
        // of 2 adds a page, giving 2.
        int pageCount = items.size() / columnCount;
        if (items.size() % columnCount != 0) {
            pageCount++;
        }
        for (int i = 0; i < pageCount; i++) {
            GridView gridView = new ExpandGridView(getContext());
            gridView.setNumColumns(5);
            // Every grid shares the full sorted list and reads only its own slice, chosen by the
            // page number passed here.
            gridView.setAdapter(new EntryGridAdapter(items, i));
            ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
            layoutParams.height = ViewPager.LayoutParams.WRAP_CONTENT;
            gridView.setLayoutParams(layoutParams);
            gridView.setClipChildren(false);
            gridView.setClickable(true);
            gridView.setFocusable(true);
            gridView.setSelector(com.beldavia.picture.R.color.transparent);
            gridView.setGravity(Gravity.CENTER_HORIZONTAL);
            gridView.setVerticalSpacing(getResources().getDimensionPixelOffset(R.dimen.dimen_15dp));
            pages.add(gridView);
        }
        // The spacer and the indicator count depend on having two or more pages; a single page
        // sets the indicator count to 0.
        boolean isPageScroll = pageCount >= 2;
        if (isPageScroll) {
            findViewById(R.id.space).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.space).setVisibility(View.GONE);
        }
        pageIndex.setCount(isPageScroll ? pageCount : 0);
        // Because getItemPosition returns POSITION_NONE, this makes the pager drop its old pages
        // and instantiate the new grids.
        pagerAdapter.notifyDataSetChanged();
        // 首页提示左右滑动功能，只提示一次，下次不提示
        final boolean isOpen = SharedPrefs.getBoolean(getContext(), "sp_firstpage", "sp_key_firstpage_entrylist_autoscroll", false);
        // The flag is written only after the delayed jump back, so until then each rebuild with
        // more than one page repeats the hint.
        if (pageCount > 1 && !isOpen) {
            // ViewPager clamps the index to the last page, so with two pages this shows page 1;
            // five seconds later the pager returns to page 0 and the hint is marked done, but only
            // if the adapter still has pages.
            viewPager.setCurrentItem(2);
            postDelayed(new Runnable()
            {
                public void run()
                {
                    if (viewPager.getAdapter().getCount() > 0)
                    {
                        viewPager.setCurrentItem(0);
                        setAutoScrollComplete();
                    }
                }
            }, 5000);
        }
    }

    /**
     * Stores the flag that setEntryListData reads, so the swipe hint is not shown again.
     */
    public void setAutoScrollComplete() {
        SharedPrefs.putBoolean(getContext(), "sp_firstpage", "sp_key_firstpage_entrylist_autoscroll", true);
    }

    /**
     * Returns null for null or empty input and for any JSONException, including one from a
     * malformed append value, so one bad object discards the whole list; otherwise returns the
     * kept entries in JSON order.
     */
    public static ArrayList<EntryItem> parseAndFilterItems(String entryData) {
        ArrayList<EntryItem> tempItems = new ArrayList<EntryItem>();
        if (entryData == null || "".equals(entryData)) {
            return null;
        }
        final int currentVersion = HexinUtils.getCurrentInternalVersion();
        try {
            JSONArray jsonArray = new JSONArray(entryData);
            for (int i = 0, l = jsonArray.length(); i < l; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                EntryItem item = new EntryItem();
                // optString with a null fallback leaves absent text fields null, and optInt leaves
                // absent numbers at 0.
                item.title = jsonObject.optString("title", null);
                item.imageUrl = jsonObject.optString("imgurl", null);
                item.hotImageUrl = jsonObject.optString("pic", null);
                item.jumpUri = jsonObject.optString("jumpurl", null);
                item.position = jsonObject.optInt("position");
                item.version = jsonObject.optInt("version");
                item.startVersion = jsonObject.optInt("startversion");
                item.endVersion = jsonObject.optInt("endversion");
                item.tjId = jsonObject.optString("tjid", null);
                item.webRsId = jsonObject.optString("webrsid", null);
                // optString gives an empty string for a missing key and the text null for a JSON
                // null; only the text null is turned into a Java null here.
                item.append = TextUtils.equals(jsonObject.optString("append"), "null") ? null : jsonObject.optString("append");
                // Version window: an entry is kept when startVersion is at most the current
                // version and the current version is at most endVersion, and an endVersion of 0
                // means no upper limit. With current version 500, an entry with startversion 400
                // and endversion 0 passes, while one with endversion 450 is dropped.
                if (currentVersion >= item.startVersion && (currentVersion <= item.endVersion || item.endVersion == 0)) {
                    // Entries with this webrsid are kept only when isPhoneLogin holds and
                    // ToujiaoStore reports a primary user. They are also kept only within six days
                    // of the start of the day of the stored result time.
                    if ("monijiaoyi".equals(item.webRsId)) {
                        boolean isPhoneLogin = !VersionControl.isSourceIdAllowed() || !ClientHtmlJump.isWebId12038Page(item.jumpUri);
                        if (isPhoneLogin && ToujiaoStore.isPrimaryUser()) {
                            long resultTime = ToujiaoStore.getResultTime();
                            // A result time of 0 falls back to now, so the day start is today and
                            // the six-day check passes.
                            if (resultTime == 0) {
                                resultTime = System.currentTimeMillis();
                            }
                            long dayStart = DateUtils2.getDayStartTime(resultTime);
                            // 86400000 * 6 is 518,400,000 ms, six days, which fits in an int
                            // before it is compared with the long difference.
                            if (System.currentTimeMillis() - dayStart > 86400000 * 6) {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    }
                    //根据append 过滤 usertype:2 的入口
                    if (TextUtils.isEmpty(item.append) || !TextUtils.equals(new JSONObject(item.append).optString("usertype"), "2") || TextUtils.isEmpty(KaihuFlagManager.getInstance().getSavedQsid())) {
                        // An entry passes when append is empty, when its usertype is not 2, or
                        // when no qsid is saved, so usertype 2 entries appear only while the saved
                        // qsid is empty.
                        tempItems.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return tempItems;
    }

    @Override
    public void onForeground() {
        super.onForeground();
        // Flag callbacks are received only in the foreground; onBackground clears the listener.
        KaihuFlagManager.getInstance().setListener(this);
        refreshEntries();
    }

    private void refreshEntries() {
        // Rebuilding from the cached JSON also runs the version, date and qsid filters again
        // against the current state.
        if (!TextUtils.isEmpty(entryData)) {
            setEntryListData(entryData);
        }
        // Colours are read again from resources so the indicator matches the current theme values.
        pageIndex.setCurrentColor(getResources().getColor(R.color.theme_bg_4765c4_3d3d42));
        pageIndex.setDefaultColor(getResources().getColor(R.color.theme_line_dddddd_3d3d42));
        if (mainHandler != null) {
            // Cancels a recycle still pending from onBackground, so bitmaps are not released once
            // the node is shown again.
            mainHandler.removeCallbacks(recycleTask);
        }
        notifyAdaptersChanged();
    }

    @Override
    public void onBackground() {
        super.onBackground();
        KaihuFlagManager.getInstance().setListener((KaihuFlagManager.KaihuFlagListener) null);
        if (mainHandler != null) {
            // Recycling of cell bitmaps waits one second, so a quick return to the foreground can
            // cancel it in refreshEntries.
            mainHandler.postDelayed(recycleTask, 1000);
        }
    }

    @Override
    protected void onContentUpdate(Object data) {
    /* do nothing */
    }

    /**
     * Shown when an entry needs a newer version than the running app; confirming passes the
     * download URL from FirstpageNodeManager to the loading dialog.
     */
    private void showUpgradeDialog() {
        final AlertDialog2.Builder builder = AlertDialog2.newBuilder(getContext());
        builder.setTitle("下载升级程序包");
        builder.setMessage("您的版本不支持该功能，点击确定下载最新版本！");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String downloadUrl = FirstpageNodeManager.getInstance().getDownloadUrl();
                // A missing URL, or a null site bean further down, returns before dismiss, so the
                // dialog stays open.
                if (null == downloadUrl) {
                    return;
                }
                String sha256 = FirstpageBitmapManager.createSHA256Name(downloadUrl);
                try {
                    EQSiteInfoBean equeb = HexinUtils.buildEQSiteInfoBean(downloadUrl, sha256, "更新程序", "");
                    if (equeb == null) {
                        return;
                    }
                    HexinUtils.showLoadingDialog(getContext(), equeb);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dialog.dismiss();
            }
        });

        builder.build().show();
    }

    private void handleEntryClick(EntryItem entryItem) {
        if (entryItem == null) {
            return;
        }
        final int currentVersion = HexinUtils.getCurrentInternalVersion();
        final int version = entryItem.version;
        // An entry whose version is higher than the installed version is not opened; the upgrade
        // dialog is shown instead.
        if (version > currentVersion) {
            showUpgradeDialog();
            return;
        }
        String url = entryItem.jumpUri;
        if (url == null) {
            return;
        }

        // The tracked page id comes from the URL, with 2804 passed as the default.
        CbasJumpPageModel cbasJumpPageModel = new CbasJumpPageModel(ClientHtmlJump.getWebIdOrDefault(url, String.valueOf(2804)), null, entryItem.webRsId);

        // Each click that passes the version and URL checks is logged under shouye_gongge plus the
        // entry's tjid before navigation.
        BehaviorTracker.log("shouye_gongge." + entryItem.tjId, cbasJumpPageModel, false, "2");
        if (HxURLIntent.isComponentJumpAction(url)) {
            final String componentId = ClientHtmlJump.getWebId(url);
            // Component 12001 is not opened by URL: when the UI manager is a TabUIManager it
            // switches to tab 2, and in every case the method returns without loading the URL.
            if (TextUtils.equals(componentId, "12001")) {
                // 12001 页面通过切换tab处理
                if (MiddlewareProxy.getUiManager() instanceof TabUIManager) {
                    ((TabUIManager) MiddlewareProxy.getUiManager()).requestSwitchTab(2, false);
                }
                return;
            } else {
                if (TextUtils.equals(componentId, "2203")) {
                    // Component 2203 resets the stored market defaults first and is then still
                    // opened through the URL below.
                    saveMarketDefaults();
                }
            }
        }

        // Casts the context to Activity, so this view must be inflated with an Activity context;
        // the entry title is passed as a string.
        urlIntent.urlLoadingInAds(null, url, null, (Activity) getContext(), null, true, "" + entryItem.title);
    }

    /**
     * The pager is notified before the grids; since its adapter returns POSITION_NONE, shown pages
     * are instantiated again, and each grid adapter is then notified so cells redraw icons and
     * colours.
     */
    private void notifyAdaptersChanged() {
        pagerAdapter.notifyDataSetChanged();
        if (pages == null) {
            return;
        }

        for (int i = 0; i < pages.size(); i++) {
            GridView grid = pages.get(i);
            EntryGridAdapter adapter = (EntryGridAdapter) grid.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Serves the shared pages list directly: page n is the nth GridView built by setEntryListData.
     */
    class EntryPagerAdapter extends PagerAdapterBase {

        @Override
        public int getCount() {
            return pages == null ? 0 : pages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same GridView object is reused, and adding a view that still has a parent
            // throws, so this relies on destroyItem having removed it.
            GridView grid = pages.get(position);
            container.addView(grid);
            EntryGridAdapter adapter = (EntryGridAdapter) grid.getAdapter();
            adapter.notifyDataSetChanged();
            return grid;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, which makes every notifyDataSetChanged rebuild all
            // pages; this is needed because setEntryListData replaces the grids.
            return -2;
        }
    }

    /**
     * Shows one page's slice of the shared list: up to columnCount entries starting at pageIndex *
     * columnCount.
     */
    class EntryGridAdapter extends BaseAdapter {

        private ArrayList<EntryItem> items = null;
        /**
         * Hides the outer indicator field; inside this adapter pageIndex is the page number.
         */
        private int pageIndex = 0;

        public EntryGridAdapter(ArrayList<EntryItem> items, int pageIndex) {
            this.items = items;
            this.pageIndex = pageIndex;
        }

        public int getCount() {
            if (items == null) {
                return 0;
            }
            // With 12 items and a columnCount of 10, page 0 gets 10 cells, page 1 gets 12 - 10 =
            // 2, and page 2 gets 0 because 20 > 12.
            if (pageIndex * columnCount > items.size() || pageIndex < 0) {
                return 0;
            }
            if (items.size() - pageIndex * columnCount >= columnCount) {
                return columnCount;
            } else if (items.size() - pageIndex * columnCount < columnCount && items.size() - pageIndex * columnCount > 0) {
                return items.size() - pageIndex * columnCount;
            } else {
                return 0;
            }
        }

        public Object getItem(int position) {
            // position is relative to the page, so the page offset is added to index the full
            // list.
            return items.get(pageIndex * columnCount + position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new cell and tags it with its holder, which onClick reads to
            // find the entry.
            View rootView = inflater.inflate(R.layout.firstpage_node_entrylist_item, null);
            EntryViewHolder viewHolder = new EntryViewHolder();
            viewHolder.icon = (ImageView) rootView.findViewById(R.id.imageView);
            viewHolder.title = (TextView) rootView.findViewById(R.id.textView);
            viewHolder.hotIcon = (ImageView) rootView.findViewById(R.id.hotImageView);
            rootView.setTag(viewHolder);
            EntryItem item = items.get(pageIndex * columnCount + position);
            Bitmap bitmap = FirstpageBitmapManager.getInstance().get(HexinApplication.getHxApplication(), item.imageUrl, null, false);
            if (bitmap == null) {
                // Only the first missing icon while the gate is open starts a download, and only
                // when this list sits under a FirstPage; other misses just show the default icon.
                if (canDownloadIcon) {
                    canDownloadIcon = false;
                    // 判断当前页面目前在首页
                    ViewGroup firstPageParent = findFirstPageParent(EntryList.this);
                    if (firstPageParent != null && firstPageParent instanceof FirstPage) {
                        FirstPage firstPage = (FirstPage) firstPageParent;
                        notifyNeedDownloadIcon(firstPage);
                    }
                }
                // 图标未下载时显示默认icon
                Resources resources = HexinApplication.getHxApplication().getResources();
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.firstpage_entrylist_icon_default);
            }
            if (bitmap != null) {
                // The entry icon becomes the background, and firstpage_grideviewitem_bg is drawn
                // as the image over it.
                viewHolder.icon.setImageResource(R.drawable.firstpage_grideviewitem_bg);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                viewHolder.icon.setBackgroundDrawable(bitmapDrawable);
            }
            // The badge is shown only when FirstpageBitmapManager returns a bitmap for it; a miss
            // hides the badge and starts no download.
            Bitmap hotBitmap = FirstpageBitmapManager.getInstance().get(HexinApplication.getHxApplication(), item.hotImageUrl, null, false);
            if (hotBitmap != null) {
                viewHolder.hotIcon.setImageBitmap(hotBitmap);
                viewHolder.hotIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.hotIcon.setVisibility(View.GONE);
            }
            viewHolder.title.setText(item.title);
            viewHolder.title.setContentDescription(item.title);
            viewHolder.title.setTextColor(getResources().getColor(R.color.new_color_444444));
            viewHolder.item = item;
            // All cells share the outer click listener.
            rootView.setOnClickListener(EntryList.this);
            return rootView;
        }

    }

    class EntryViewHolder {

        ImageView icon;
        ImageView hotIcon;
        TextView title;
        EntryItem item;

    }

    /**
     * Fields are filled from the JSON keys read in parseAndFilterItems, such as imgurl, pic,
     * jumpurl, tjid and webrsid.
     */
    public static class EntryItem {

        public String title;
        public String jumpUri;
        public String imageUrl;
        public String hotImageUrl;
        /**
         * Sort key for the grid order; a missing JSON value reads as 0.
         */
        public int position;
        /**
         * Minimum app version needed to open the entry; it is checked at click time, unlike
         * startVersion and endVersion, which filter at parse time.
         */
        public int version;
        public int startVersion;
        public int endVersion;
        public String tjId;
        public String webRsId;
        public String append;

        @Override
        public String toString() {
            return "EntryItem{" +
                    "name='" + title + '\'' +
                    ", jumpUri='" + jumpUri + '\'' +
                    ", imageurl='" + imageUrl + '\'' +
                    ", hotImageurl='" + hotImageUrl + '\'' +
                    ", position=" + position +
                    ", version=" + version +
                    ", startVersion=" + startVersion +
                    ", endVersion=" + endVersion +
                    ", tjID='" + tjId + '\'' +
                    ", webRsId='" + webRsId + '\'' +
                    ", append='" + append + '\'' +
                    '}';
        }
    }

    /**
     * Writes market id 0, the market name and sort order 0 into the _sp_hexin_table store before
     * component 2203 opens.
     */
    private void saveMarketDefaults() {
        SharedPrefs.putInt(getContext(), "_sp_hexin_table", "gg_market_id", 0);
        SharedPrefs.putString(getContext(), "_sp_hexin_table", "market_name", "沪深A");
        SharedPrefs.putInt(getContext(), "_sp_hexin_table", "market_sort_order_id", 0);
    }

    /**
     * Raw Comparator whose compare casts both arguments to EntryItem; order is ascending by
     * position, and equal positions give 0.
     */
    private Comparator<EntryItem> positionComparator = new Comparator() {

        public int compare(Object o1, Object o2) {
            return compareEntryItems((EntryItem) o1, (EntryItem) o2);
        }

        public int compareEntryItems(EntryItem object1, EntryItem object2) {
            if (object1.position < object2.position) {
                return -1;
            } else if (object1.position == object2.position) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    /**
     * Runs after a delay from onBackground. It is skipped when MiddlewareProxy reports that the
     * current page is a dialog; otherwise it releases bitmaps for each cell view attached to each
     * page grid.
     */
    private Runnable recycleTask = new Runnable() {

        public void run() {
            if (MiddlewareProxy.isCurrentPageHexinDialog()) {
                return;
            }
            if (pages != null) {
                for (GridView gridView : pages) {
                    // Only children attached to the grid are visited; cells not laid out are not
                    // touched.
                    int childCount = gridView.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        if (gridView instanceof ViewGroup) {
                            ViewGroup itemView = (ViewGroup) gridView.getChildAt(i);
                            BitmapCacheManager.getInstance().recycleBitmapByView(itemView);
                        }
                    }
                }
            }
        }
    };

    /**
     * 当开户回调回来时
     */
    @Override
    public void onKaihuFlagLoadFinished() {
        // Rebuilds so the usertype 2 filter in parseAndFilterItems is checked against the saved
        // qsid as it is now.
        refreshEntries();
    }

    @Override
    public void notifyThemeChanged() {
        // A theme change only redraws cells; entries are not parsed again.
        notifyAdaptersChanged();
    }

    @Override
    public void onClick(View v) {
        // The tag is the EntryViewHolder set in getView, so this listener only works for cells
        // built there.
        EntryViewHolder entryViewHolder = (EntryViewHolder) v.getTag();
        EntryItem entryItem = entryViewHolder.item;
        if (entryItem == null) {
            return;
        }
        handleEntryClick(entryItem);
    }

    @Override
    protected void loadContent(FirstpageNodeEntity entity, NodeDataListener listener) {
    }

    @Override
    protected void requestAds(FirstpageNodeEntity entity, NodeDataListener listener) {
    }

    /**
     * Runs on the thread pool from getView: copies the node list, downloads icons when they are
     * not all cached, and tells the listener on success. canDownloadIcon is reset on the main
     * thread at the end of the run, including when the list is empty.
     */
    public void notifyNeedDownloadIcon(final NodeConfigListener nodeConfigListener) {
        ThreadPool.getExecutor().execute(new Runnable() {
            public void run() {
                FirstpageNodeManager manager = FirstpageNodeManager.getInstance();
                ArrayList<FirstpageNodeEntity> tempNodes = new ArrayList<FirstpageNodeEntity>();
                tempNodes.addAll(manager.copyNodes());
                if (tempNodes.isEmpty()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        public void run() {
                            canDownloadIcon = true;
                        }
                    });
                    return;
                }
                // 如果图标没有缓存到本地
                if (!manager.areIconsCached(tempNodes)) {
                    boolean downloadIconComplete = manager.downloadIcons(tempNodes, true);
                    if (downloadIconComplete) {
                        // The listener is called on the pool thread, not on the main thread.
                        nodeConfigListener.notifyNodeConfigDataArrive(true);
                    }
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    public void run() {
                        canDownloadIcon = true;
                    }
                });
            }
        });
    }

    @Override
    public void onPageFinishInflate() {

    }

    /**
     * Walks up the parent chain recursively and returns the first FirstPage ancestor, or null once
     * a parent is missing or is not a ViewGroup.
     */
    private ViewGroup findFirstPageParent(View child) {
        ViewGroup parent = null;
        if (child.getParent() instanceof ViewGroup) {
            parent = (ViewGroup) child.getParent();
        }
        if (parent == null) {
            return null;
        }
        if (parent instanceof FirstPage) {
            return parent;
        } else {
            return findFirstPageParent(parent);
        }
    }
}
