/*
 * Shows news items as a list split into sections, each keyed by a five-character fragment around
 * the last '-' of an item's time text, and draws the current section's header fixed over the top
 * of the list. The inner SectionAdapter is both the list adapter and the data source: setData
 * groups the items, and flat list positions map to section and item indices. Each onScroll finds
 * the first visible row's section, binds and measures a header view for it, and works out how far
 * the next header pushes it up. dispatchDraw then paints that header over the rows. Row taps are
 * mapped to a section and item, which is marked read, logged and opened.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.HexinTextView;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.BehaviorTracker;
import unnamed.CbasJumpPageModel;
import unnamed.ClientHtmlJump;
import unnamed.PendingAction;
import unnamed.PushManager3;
import unnamed.QuoteRecord;
import unnamed.SectionedListAdapter;
import unnamed.StockAction;

/**
 * A news list that groups its items into dated sections and pins the header
 * of the section containing the topmost visible item at the top of the list.
 * When the next section header reaches the pinned one, it pushes it up.
 */
public class NewsGundongPinnedSectionListView extends NewsGroup {

    /* Header view type for which the cached pinned view may be reused. */
    private final int pinnedSectionId = 0;
    /* Most recent section position whose view is pinned on the top. */
    private int pinnedSectionPosition;
    /* The cached header view. */
    private View pinnedView;
        
    /* A listener to proxy scroll to underlying client listener. */
    private OnScrollListener outerScrollListener;
    /* Cached measureMode for the header view. */
    private int measureMode;
    /* Enables header pinning in a view, true by default. */
    private boolean pinnable = true;
    /* Vertical offset of the pinned header while the next header pushes it up. */
    private float pinnedOffsetY;
    
    /**
     * Created in initView and installed as both dataSource and the list adapter, so data updates
     * and row rendering go through one object.
     */
    private SectionAdapter sectionAdapter;
    
    public NewsGundongPinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // Registers through super so the overridden setOnScrollListener, which only stores a
        // client listener, is bypassed; this view must receive every scroll event to keep the
        // pinned header current.
        super.setOnScrollListener(this);
    }
    
    public NewsGundongPinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        super.setOnScrollListener(this);
    }

    public NewsGundongPinnedSectionListView(Context context) {
        super(context);
        
        super.setOnScrollListener(this);
    }
    
    @Override
    protected void initView(Context context, AttributeSet attrs) {        
        if (context != null && attrs != null) {
            // Without attributes styleId keeps its current value; otherwise it is read from the
            // first NewsGroup attribute, or -1 when unset, and onChildClick uses it to choose the
            // record title.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NewsGroup);
            styleId = typedArray.getInt(0, -1);
            typedArray.recycle();
        }
        sectionAdapter = new SectionAdapter();
        dataSource = sectionAdapter;
        headItems = new ArrayList<NewsItem>();
        footerView = inflate(getContext(), R.layout.view_pull_progressbar, null);
        firstLoad = true;
        // With a footer present, ListView wraps the adapter in a HeaderViewListAdapter, which
        // SectionClickHandler unwraps before mapping positions.
        addFooterView(footerView);
        this.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        this.setOnItemClickListener(new SectionItemClickListener());
        setAdapter(sectionAdapter);
    }
    
    /**
     * Turning pinning off stops dispatchDraw from drawing the header at once; the next onScroll
     * drops the cached view and shows any hidden headers again.
     */
    public void setListViewPinnable(boolean pinnable) {
    	this.pinnable = pinnable;
    }

    /**
     * Clears the cached pinned view and sets the adapter for the ListView.
     * 
     * @param adapter
     *            - The adapter to set.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Dropped so a header view built for the previous adapter is not reused with the new one.
        pinnedView = null;
       
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // The client listener is kept without passing it to super, so this view stays the real
        // listener and forwards each event to it.
        outerScrollListener = listener;
    }
    
    /**
     * Converts a flat click position into section and item indices through the
     * SectionedListAdapter; any other adapter type fails the cast with ClassCastException. An
     * in-section position of -1 counts as a section click, -100 is ignored, and every other value
     * is passed on as the child index.
     */
    public abstract static class SectionClickHandler implements OnItemClickListener {
		public abstract void onSectionClick(AdapterView<?> adapterView, View view,
				int section, long id);
		public abstract void onChildClick(AdapterView<?> adapterView, View view,
				int groupPosition, int childPosition, long id);

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {
			if (adapterView == null) {
				return;
			}
			
			SectionedListAdapter adapter;
			if(adapterView.getAdapter() instanceof HeaderViewListAdapter){
			    adapter = (SectionedListAdapter) (((HeaderViewListAdapter)adapterView.getAdapter()).getWrappedAdapter());
			} else {
			    adapter = (SectionedListAdapter) adapterView.getAdapter();
			}
			
			int section = adapter.getSectionForPosition(position);
			int pos = adapter.getPositionInSection(position);
			if (pos == -1) {
				onSectionClick(adapterView, view, section, id);
			} else if(pos!=-100){
				onChildClick(adapterView, view, section, pos, id);
			}
		}
    }
    
    /**
     * Sets the item click handler for the list.
     * 
     * @param listener
     *            - The listener to set.
     */
    public void setOnItemClickListener(SectionClickHandler listener) {
        super.setOnItemClickListener(listener);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        
        // Forwarded before any pinning work, so the client sees every event even when pinning is
        // off or the list is empty.
        if (outerScrollListener != null) {
            outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Pinning stops when there is no data, pinning is disabled or a list header view is still
        // at the top. All children are made visible again, because earlier passes may have hidden
        // section headers that sat under the pinned copy.
        if(sectionAdapter == null || sectionAdapter.getCount() == 0 || !pinnable || firstVisibleItem < getHeaderViewsCount()){
            pinnedView = null;
            pinnedOffsetY = 0;
            
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if(child!=null){
                    child.setVisibility(View.VISIBLE);
                }
            }
            return;
        }
        
        // Header views count in firstVisibleItem but not in the adapter: with one header view and
        // firstVisibleItem 3, the adapter position is 2.
        int adjustedPosition = firstVisibleItem - getHeaderViewsCount();
        int sectionPosition = sectionAdapter.getSectionForPosition(adjustedPosition);
        int viewType = sectionAdapter.getHeaderViewType(sectionPosition);
        // The cached view is offered for reuse only when the section's header view type is 0;
        // otherwise the adapter inflates a fresh header.
        View sectionView = obtainSectionView(sectionPosition, pinnedSectionId == viewType ? pinnedView : null);
        // Measures again if rebinding requested a layout, even when obtainSectionView skipped it
        // for an unchanged section.
        layoutPinnedView(sectionView);
        pinnedView = sectionView;
        pinnedOffsetY = 0;
        
        for (int position = adjustedPosition; position < adjustedPosition + visibleItemCount; position++) {
            if(sectionAdapter.isHeader(position)){
                // Child 0 is the first visible row, so the child index is the adapter position
                // minus adjustedPosition.
                View header = getChildAt(position - adjustedPosition);
                int headerTop = header.getTop();
                int pinnedViewHeight = pinnedView.getMeasuredHeight();
                header.setVisibility(View.VISIBLE);
                // A header whose top lies in [0, pinned height) pushes the pinned copy up by top
                // minus header height. With both heights 40 and top 25, the copy is drawn at -15
                // and its bottom meets the incoming header at 25. At top 0 the offset is -40, so
                // the copy is fully off screen and the real header shows.
                if(headerTop >= 0 &&  pinnedViewHeight> headerTop){
                    pinnedOffsetY = headerTop - header.getHeight();
                }else if(headerTop <= 0){
                    header.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    	super.onScrollStateChanged(view, scrollState);
        if(outerScrollListener != null) {
            outerScrollListener.onScrollStateChanged(view, scrollState);
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width mode is kept so layoutPinnedView can measure the header with the same mode the
        // list received.
        measureMode = MeasureSpec.getMode(widthMeasureSpec);
    }
    
    @Override
    public void dispatchDraw(Canvas canvas) {
        // Rows are drawn first so that the pinned header paints over them.
        super.dispatchDraw(canvas);
        if(sectionAdapter != null && pinnable && pinnedView!=null){
            final int translateX = 0;
            final float translateY = pinnedOffsetY;
            final int clipHeight = pinnedView.getMeasuredHeight();
            // The canvas is shifted by pinnedOffsetY and clipped to the header's height, then
            // restored, so the copy covers only the top band and later drawing is unaffected.
            int saveCount = canvas.save();
            canvas.translate(translateX, translateY);
            canvas.clipRect(0, 0, getWidth(), clipHeight);
            pinnedView.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }
    
    
    /**
     * Binds the given section's header, reusing recycle when it is given. A layout is forced when
     * the section differs from the last pinned one or no view was offered, and
     * pinnedSectionPosition records the section for the next comparison.
     */
    private View obtainSectionView(int position, View recycle) {
        if(sectionAdapter ==null){
            return null;
        }
        boolean needLayout = position != pinnedSectionPosition || recycle == null;
        View result = sectionAdapter.getHeaderView(position, recycle, this);
        if(needLayout){
            layoutPinnedView(result);
            pinnedSectionPosition = position;
        }
        return result;
    }
    
    /**
     * Measures only on a pending layout request. The width is the list's measured width with the
     * cached mode, and the height is EXACTLY a positive layout height and UNSPECIFIED otherwise,
     * so MATCH_PARENT and WRAP_CONTENT both measure to content. The view is laid out at the origin
     * because dispatchDraw places it by translating the canvas.
     */
    private void layoutPinnedView(View view) {
        if (view != null) {
            if (view.isLayoutRequested()) {
                final int widthSize = getMeasuredWidth();
                final int widthSpec = MeasureSpec.makeMeasureSpec(widthSize, measureMode);

                int heightSpec;
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

                if (layoutParams != null && layoutParams.height > 0) {
                    heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
                } else {
                    heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                }

                view.measure(widthSpec, heightSpec);
                final int left = 0;
                final int top = 0;
                view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
            }
        }
    }
    
    /**
     * sectionKeys lists distinct keys in first-seen order, sectionMap maps each key's index to its
     * items, and itemLabels holds time labels that getItemView reads by flat position.
     */
    class SectionAdapter extends SectionedListAdapter implements NewsDataSource {
        private ArrayList<String> sectionKeys = new ArrayList<String>();
        private ArrayList<String> itemLabels = new ArrayList<String>();

        private HashMap<Integer, List<NewsItem>> sectionMap;
        
        @Override
        public void setData(List<NewsItem> result) {
            if(sectionMap == null){
                sectionMap = new HashMap<Integer, List<NewsItem>>();
            }
            // A null list clears every structure, so no rows are shown.
            if(result == null){
                sectionMap.clear();
                sectionKeys.clear();
                itemLabels.clear();
                
               totalCount = 0;
            }else{
                // Grouping works on a copy, so later changes to the caller's list do not reach the
                // sections.
                List<NewsItem> newsItems = new ArrayList<NewsItem>();
                newsItems.addAll(result);
                sectionMap = groupItemsBySection(newsItems);
                totalCount =  getCount();
            }
            notifyDataSetChanged();
            
            // Only the first setData call can jump to the top, and only if it brings rows;
            // firstLoad is cleared after any call, even an empty one.
            if(firstLoad&&getCount()>0){
                setSelection(0);
            }
            firstLoad = false;
        }

        
        /**
         * parseSections fills sectionKeys first. Then for each key index i, every item whose time
         * text contains that key is added in input order. An item whose text contains several keys
         * appears in each of those sections, and items that match no key are left out.
         */
        private HashMap<Integer, List<NewsItem>> groupItemsBySection(List<NewsItem> newsItems) {
            HashMap<Integer, List<NewsItem>> datas = new HashMap<Integer, List<NewsItem>>();
            if(newsItems==null || newsItems.size() <=0){//no data
                return  datas;
            }

            parseSections(newsItems);//parse sections
            
            int sectionCount = sectionKeys.size();
            if(sectionCount>0){//put sections into datas in turn
                for(int i=0; i<sectionCount; i++){
                    List<NewsItem> sectionItems = new ArrayList<NewsItem>();
                    String sectionKey;
                    for(NewsItem item:newsItems){
                        sectionKey = item.getTimeText();
                        if(sectionKey != null && sectionKey.contains(sectionKeys.get(i))) {// item in section
                            sectionItems.add(item);
                        }
                    }
                    datas.put(i, sectionItems);
                }
            }
            return datas;
        }

        /**
         * Rebuilds sectionKeys and itemLabels from scratch. The last '-' of the trimmed text needs
         * at least two characters before it and eight after. The key runs from two characters
         * before the dash to two after it, and the label is the five characters after it. Example:
         * in a 16-character text with the last '-' at index 7, startIndex is 5 and endIndex is 15
         * < 16, so the key is characters 5 to 9 and the label characters 8 to 12.
         */
        private void parseSections(List<NewsItem> newsItems) {
            
            sectionKeys.clear();
            
            String sectionKey;
            String itemTxt;
            itemLabels.clear();
            for(NewsItem item:newsItems){
                sectionKey = item.getTimeText();
                // Items without time text get a blank label and add no section.
                if(sectionKey ==null || "".equals(sectionKey)){
                    itemLabels.add("");
                    continue;
                }
                itemTxt = new String(sectionKey).trim();
                int index = itemTxt.lastIndexOf("-");
    			int startIndex = index - 2;
    			int endIndex = index + 8;
    			if (startIndex >= 0 && endIndex < itemTxt.length()) {
    				sectionKey = itemTxt.substring(startIndex, index + 3);
		            // A key seen for the first time also adds a blank label before the item's own,
		            // giving one extra entry per section.
		            if(!sectionKeys.contains(sectionKey)){
		                sectionKeys.add(sectionKey);
		                itemLabels.add("");
		            }
		            
		             String dateTxt0101 = itemTxt.substring(index + 1, index + 6);
		            
		            itemLabels.add(dateTxt0101);
    			} else {
    				// Text too short around its last dash keeps the whole trimmed text as its
    				// label and adds no section key.
    				itemLabels.add(itemTxt);
    			}
            }
        }
              

        @Override
        public void clearData() {
            if(sectionMap != null){
                sectionMap.clear();
            }
            sectionKeys.clear();
            itemLabels.clear();
            totalCount =  0;
            notifyDataSetChanged();
        }



        @Override
        public Object getSectionItem(int sectionPos, int itemPos) {
            // Returns null before any data is set, or for a section or item index out of range.
            if(sectionMap == null || sectionPos<0 || sectionPos>= sectionKeys.size()){
                return null;
            }
            List<NewsItem> items = sectionMap.get(sectionPos);
            if(items==null ||itemPos<0||itemPos>=items.size()){
                return null;
            }
            return items.get(itemPos);
        }


        @Override
        public long getItemIdForSection(int sectionPosition, int itemPosition) {
            return getFlatPosition(sectionPosition, itemPosition);
        }

        @Override
        public int getSectionCount() {
            if (sectionKeys != null) {
            	return sectionKeys.size();
            }
            return 0;
        }


        @Override
        public int getItemCount(int sectionPosition) {
            if(sectionMap !=null){
                List<NewsItem> items = sectionMap.get(sectionPosition);
                if(items != null){
                    return items.size();
                }
            }
            return 0;
        }


        @Override
        public View getItemView(int section, int item, View convertView, ViewGroup parent) {
            final View viewReal;
            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                viewReal = inflater.inflate(R.layout.view_zixun_gundong_item_layout, parent, false);
            }else{
                viewReal = convertView;
            }
            
            // Without data the row is returned unbound, still showing whatever a recycled view
            // held.
            if(sectionMap == null){
                return viewReal;
            }
            List<NewsItem> items = sectionMap.get(section);
            if(items == null || item < 0 || item >= items.size()){
                return viewReal;
            }
            NewsItem newsItem = items.get(item);
            
            int backgroundColor, textColor, lineColor;
            backgroundColor = ThemeManager.getColor(getContext(), R.color.global_bg);
            textColor = ThemeManager.getColor(getContext(), R.color.zixun_gongdong_item_left_text_color);
            lineColor = ThemeManager.getColor(getContext(), R.color.zixun_gongdong_item_left_line_color);
            viewReal.setBackgroundColor(backgroundColor);
            TextView leftTimeTextView = (TextView) viewReal.findViewById(R.id.zixun_gongdong_item_left_time);
            final View leftLine = viewReal.findViewById(R.id.zixun_gongdong_item_left_line);
            TextView rightTextView = (TextView) viewReal.findViewById(R.id.zixun_gongdong_item_right_digest);
            viewReal.setBackgroundColor(backgroundColor);
            leftTimeTextView.setTextColor(textColor);
            leftLine.setBackgroundColor(lineColor);
            // Read items get the lighter text colour; onChildClick sets the read flag, so later
            // binds keep the colour it applies directly.
            if (newsItem.isRead()) {
                //已阅读
                rightTextView.setTextColor(ThemeManager.getColor(getContext(), R.color.text_light_color));
                
            } else {
                //未阅读
                rightTextView.setTextColor(ThemeManager.getColor(getContext(), R.color.zixun_gongdong_item_right_text_color));
            }
            
            
            if(newsItem != null){
                // The title is the source in 【】 brackets followed by the digest.
                String newsTitle2 = new StringBuffer("【").append(newsItem.getSource()).append("】").append(newsItem.getDigest())
                        .toString().trim();
                if (rightTextView instanceof HexinTextView) {
                    HexinTextView hexinTextView = (HexinTextView) rightTextView;
                    hexinTextView.setMaxLength(70);
                }
                rightTextView.setText(newsTitle2);
            }
            
            // The time label is looked up by the row's flat position; -1, or a position past the
            // end of itemLabels, leaves the previous text in place.
            final int x = getFlatPosition(section, item);
            if(x!=-1 && itemLabels!=null&&x<itemLabels.size()){
                String leftTxt = itemLabels.get(x);//得到时间
               leftTimeTextView.setText(leftTxt);
            }
           
            return viewReal;
        }


        @Override
        public View getHeaderView(int section, View convertView, ViewGroup parent) {
            final View viewReal;
            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                viewReal = inflater.inflate(R.layout.view_zixun_gundong_title_layout, parent, false);
            }else{
                viewReal = convertView;
            }
            // An out-of-range section returns the header view unbound.
            if(sectionKeys==null||section <0||section>= sectionKeys.size()){
                return viewReal;
            }
            String titleStr = null;
            titleStr= sectionKeys.get(section);
            TextView titleTv = (TextView) viewReal.findViewById(R.id.zixun_gundong_title_textview);
            titleTv.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.zixun_gundong_title_bg));
            viewReal.findViewById(R.id.zixun_gundong_title_left_layout).setBackgroundColor(
                    ThemeManager.getColor(getContext(), R.color.global_bg));
            titleTv.setTextColor(ThemeManager.getColor(getContext(), R.color.zixun_gongdong_item_right_text_color));
          
            titleTv.setText(titleStr);//日期
            return viewReal;
        }

        
    }
    
	/**
	 * Section header taps do nothing; item taps mark the item read, log it and open it.
	 */
	class SectionItemClickListener extends SectionClickHandler{

		@Override
		public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
		}

		@Override
		public void onChildClick(AdapterView<?> parent, View view,
				int groupPosition, int childPosition, long id) {
			// Taps are ignored when both headItems and tailItems are empty, for a negative child
			// position, or when there is no adapter.
			if(((headItems == null || headItems.size() == 0) && (tailItems == null || tailItems.size() == 0)) 
					|| childPosition < 0 || sectionAdapter == null){//没数据，点击无效
				return;
			}
			clicked = true;
			String recordTitle = null;
			NewsItem item = (NewsItem) sectionAdapter.getSectionItem(groupPosition, childPosition);
		   
			if (item == null) {
				return;
			}
			reportNewsExposure(item, childPosition);
			// Items of type -1 open through the middleware with a QuoteRecord; other types are
			// opened as push messages.
			if (item.getType()  == -1) {
				// Style ids 0, 1, 2, 7 and 8 choose the title for the read record. Any other style
				// leaves it null, which skips the read record and puts null in the record's extra.
				if(1 == styleId){
					recordTitle = "自选股";
				}else if(0 == styleId){
					recordTitle = "每日精选";
				}else if (2 == styleId) {
					recordTitle = customTitle;
				} else if (7 == styleId) {
					recordTitle = "滚动";
				}else if(8==styleId){
					recordTitle = "投资机会";
				}

				if (!item.isRead() && recordTitle != null) {
					// The read flag and row colours change before the id is parsed. A non-numeric
					// id then skips only the stored record.
					try {
						item.setRead( true);
						TextView textView = (TextView) view.findViewById(R.id.zixun_gongdong_item_right_digest);
						if(textView != null) {
							textView.setTypeface(Typeface.DEFAULT);
							textView.setTextColor(0xff808080);
						}
						final View rightLayout = view.findViewById(R.id.zixun_gongdong_item_right);
						if (rightLayout != null) {
						    rightLayout.setBackgroundColor(Color.TRANSPARENT);
						}
						MiddlewareProxy.insertNewsReaded(Integer.parseInt(item.getId()),
								recordTitle, item.getDate() != null ? item.getDate().getTime() : 0L);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}  
				// The record's fields carry news data: type holds the child index, stock name the
				// URL, market code the id, timestamp the date in milliseconds or 0, remark the
				// source and extra the record title.
				QuoteRecord quoteRecord = new QuoteRecord();
				quoteRecord.setType(childPosition);//记录index
				quoteRecord.setStockName(item.getUrl());
				quoteRecord.setMarketCode(item.getId());
				quoteRecord.setTimestamp(item.getDate() != null ? item.getDate().getTime() : 0L);
				quoteRecord.setRemark(item.getSource());
				quoteRecord.setStockCode(getContext().getResources().getString(R.string.zixun_title));
				quoteRecord.setExtra(recordTitle);
				quoteRecord.setSelected(false);
				quoteRecord.setLevel(1);
			    StockAction stockAction = new StockAction(1, 2704);
			    PendingAction action = new PendingAction(24, null);
				action.setValue(quoteRecord);
				stockAction.setPendingAction(action);
				// The record rides as the value of a pending action inside a stock action.
				MiddlewareProxy.executorAction(stockAction);
			} else {
				if(item.getType()==3){
				    return;
				}
				// The push id must parse as a long; a NumberFormatException here is not caught.
				PushManager3.getInstance().openPushById(Long.parseLong(item.getPushId()));
			}
		
		}
		
		/**记录点击的内容*/
		private void reportNewsExposure(NewsItem item, int index){
			if(item == null || index < 0){
				return;
			}
			String resourceId = ClientHtmlJump.getWebIdOrDefault(null, String.valueOf(2704));
			CbasJumpPageModel pageModel = new CbasJumpPageModel(resourceId, null, "qihuotong_c_"+item.getId());
			BehaviorTracker.logRecord(parseNewsCode(item.getTimeText()) + "."+(index + 1), pageModel);
		}
		
		/**
		 * Returns "" for empty text or text without '-'. Otherwise it takes the trimmed text from
		 * index 2 up to two characters past its last dash and removes every dash. With the last
		 * dash at index 7 in a 16-character text, endIndex is 10, so characters 2 to 9 remain,
		 * minus dashes.
		 */
		private String parseNewsCode(String str){
			if(TextUtils.isEmpty(str) || str.indexOf("-") < 0){
				return "";
			}
			int endIndex = str.trim().lastIndexOf("-") + 3;
			if(endIndex < str.length()){
				return str.trim().substring(2, endIndex).replaceAll("-", "");
			}
			return "";
		}
	}
}
