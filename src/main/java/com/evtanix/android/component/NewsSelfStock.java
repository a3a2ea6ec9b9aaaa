/*
 * Shows news for the user's self-selected stock list in a NewsGroup list. onForeground loads the
 * cached XML once. It then calls checkSelfStockChanged to compare the current code list with the
 * last one it saw. A changed list triggers a full reload; otherwise a pending request is sent to
 * newsUrl with the codes formatted in, and failing both the parent handles the call. Responses
 * arrive as StringArrayDataTable: onStructLoaded fills firstVisiblePosition, while parseStruct
 * merges pages into pendingStatus, and both look up read state through
 * MiddlewareProxy.getNewsState.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.Date;

import unnamed.AppLog;
import unnamed.DataLoader;
import unnamed.ExtDataTable;
import unnamed.StringArrayDataTable;

/**
 * 自选股资讯
 */
public class NewsSelfStock extends NewsGroup {
	
	public NewsSelfStock(Context context) {	
		super(context);
	}

	public NewsSelfStock(Context context, AttributeSet attrs) {    		
    	super(context, attrs);
    }
    
    public NewsSelfStock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
	/**
	 * Code string from the previous change check; it starts null, so the first non-null code list
	 * counts as a change.
	 */
	private String lastSelfStockCode;
	
	@Override
	public void onForeground()
	{
		// The flag is cleared after loading, so later foreground calls skip the cache file unless
		// something sets the flag again.
		if (cacheLoaded)
		{
			if (dataLoader == null)
			{
				dataLoader = new DataLoader();
			}
			loadInformationCache("selfStock_news_cache.xml", dataLoader);
			cacheLoaded = false;
		}
		
		// The change check also rebuilds newsUrl, so it must run before the needsRequest branch
		// formats its request from newsUrl.
		if (checkSelfStockChanged())
		{			
			needsRequest = false;
			reloadNews();
		}
		else if (needsRequest)
		{			
			needsRequest = false;
			String url = null;
			// A null list and an empty list (which yields "") both skip the request and leave
			// lastRequestTime untouched.
			String codeStr = getSelfStockCodeStr();
			if (codeStr != null && !codeStr.equals("")) {				
				url = HexinUtils.formatNewsUrl(newsUrl, codeStr);
				lastRequestTime = new Date().getTime();
				requestNews(url);
			}
		}
		else	
		{		
			super.onForeground();
		}
		// Reset on every path, whichever branch ran.
		refreshing = false;
	}
	
	private boolean checkSelfStockChanged()
	{	
		boolean isChanged = false;
		String codeStr = getSelfStockCodeStr();
		newsUrl = HexinUtils.formatNewsUrl(formattedUrl, codeStr);
		// Only a null list from the middleware clears the items, count and footer; an empty list
		// gives "" and goes to the comparison instead.
		if (codeStr == null)
		{
			pendingStatus.clear();
			itemCount = 0;
			cacheLoaded = false;
			
			if (statusHandler != null)
			{
				statusHandler.setItems(pendingStatus);
				statusHandler.notifyDataSetChanged();
			}
			if (getFooterViewsCount() > 0)
			{
				removeFooterView(footerView);
			}			
		}
		else if (!codeStr.equals(lastSelfStockCode))
		{
			isChanged = true;
			lastSelfStockCode = codeStr; 
		}
		return isChanged;
	}
	
	//获取自选股列表代码字符串
	@Override
	protected String getSelfStockCodeStr() {
		String codeStr = null;
		String[] codes = MiddlewareProxy.getSelfCodeList();
		StringBuffer sb = new StringBuffer();
		if (codes != null) {
			// At most 50 codes are joined. For example, ["600000","000001"] becomes
			// "600000,000001", and a list of 80 codes keeps only the first 50.
			int count = codes.length < 50 ? codes.length : 50;
			if (count >= 1) {
				sb.append(codes[0]);
			}
			for (int i = 1; i < count; i++) {
				sb.append("," + codes[i]);
			}
			codeStr = sb.toString();
		}		
		return codeStr;
	}
		
	@Override
	protected void onStockListRequest()
	{
		String codeStr = getSelfStockCodeStr();
		// Updates only the URL, not lastSelfStockCode, so a later change check can still report
		// the same list as changed.
		newsUrl = HexinUtils.formatNewsUrl(formattedUrl, codeStr);
	}
	
	@Override
	protected void parseStruct(ExtDataTable table)
	{
		StringArrayDataTable dataTable = (StringArrayDataTable) table;
		// parseInt throws if any paging value is missing or not numeric.
		totalCount = Integer.parseInt(dataTable.getValue("total"));
		totalPages = Integer.parseInt(dataTable.getValue("pages"));
		currentPage = Integer.parseInt(dataTable.getValue("currentPage"));
		
		String[] seqs = dataTable.getArray("seq");
		String[] titles = dataTable.getArray("title");
		String[] times = dataTable.getArray("ctime");
		String[] sources = dataTable.getArray("source");
		String[] urls = dataTable.getArray("url");
		String[] names = dataTable.getArray("name");
		String[] stocks= dataTable.getArray("code");
		currentRequestCount = dataTable.getItemCount();
		// Page one arriving while itemCount is 0 means the list was emptied, so the page count
		// starts over.
		if (currentPage == 1 && loadedPageCount > 0 && itemCount == 0) {
			loadedPageCount = 0;
		}		
		// Page one with items already shown is treated as a refresh: new items are put in front
		// instead of appending a page.
		if (currentPage == 1 && pendingStatus.size() != 0 && currentRequestCount != 0)
		{
			// If the count drops to zero or below, nothing is merged. For example, itemCount 20
			// and a 20-row response give 0, so the method returns.
			itemCount -= currentRequestCount;
			if(itemCount <= 0){
				return;
			}
			AppLog.logDebug("NewsSelfStock", "handleResult PullToRefreshListView" + pendingStatus.get(0).getTime()+","+times[0]);
            //如果没有更新信息，则将直接返回不更新
			NewsItem firstItem = pendingStatus.get(0);
            if (firstItem != null) {
            	// Same time on the newest entry means nothing new arrived.
            	if (times[0].equals(firstItem.getTime()))
                {	
            		return;
                }
            		
	            //将新获取的资讯数据加到列表最前
				int itemsLimit = dataTable.getItemCount();
				int insertPos = 0;
				// Rows are inserted in order until the current first item's time appears. With
				// times [T3, T2, T] and a first item at T, T3 goes to position 0, T2 to 1, and the
				// loop stops.
				for (int i = 0; i < itemsLimit; i++) {
					if(times[i].equals(firstItem.getTime()))
					{
						break;
					}
					NewsItem item = new NewsItem();
					item.setSeq(seqs[i]);
					item.setTitle(titles[i].trim());
					item.setTime(times[i]);
					item.setSource(sources[i]);
					item.setUrl(urls[i]);
					item.setPage(currentPage);
					item.setName(names[i]);
					
					// The code column may be absent or shorter than the other columns.
					if(stocks != null && i >=0 && i < stocks.length)
					{
					    item.setStockCode(stocks[i]);
					}
					//判断新闻阅读标记
					if (item.getNewsKey() != null && item.getNewsType() <= 4) {
						try {
							int state = MiddlewareProxy.getNewsState(Integer.parseInt(item.getNewsId()), "自选股");
							if (state == 0)	{											
								item.setRead(false);
							} 
							else if (state == 2){
								item.setRead(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					pendingStatus.add(insertPos++, item);
				}
			}
		} 
		else
		{
			AppLog.logDebug("NewsSelfStock", "handleResult currentRequestPageCounts==》"+ currentRequestCount);
			//将新获取的资讯数据加到列表最后
			int itemsLimit = dataTable.getItemCount();
			for (int i = 0; i < itemsLimit; i++) {
				NewsItem item = new NewsItem();
				// This branch skips rows with an empty url, title or seq, which the prepend branch
				// and onStructLoaded do not check.
				if (!"".equals(urls[i]) && !"".equals(titles[i])&&!"".equals(seqs[i])) {
					item.setSeq(seqs[i]);
					item.setTitle(titles[i].trim());
					item.setTime(times[i]);
					item.setSource(sources[i]);
					item.setUrl(urls[i]);
					item.setPage(currentPage);
					item.setName(names[i]);
					
					if(stocks != null && i >=0 && i < stocks.length)
					{
					    item.setStockCode(stocks[i]);
					}
					//判断新闻阅读标记
					if (item.getNewsKey() != null && item.getNewsType() <= 4) {
							try {
								int state = MiddlewareProxy.getNewsState(Integer.parseInt(item.getNewsId()), "自选股");
								if (state == 0)	{											
									item.setRead(false);
								} 
								else if (state == 2){
									item.setRead(true);
								}
						    } catch (Exception e){																		
								e.printStackTrace();
							}
					    }
				pendingStatus.add(item);
			    }
		    }			
			// Counts the page even when some of its rows were skipped.
			loadedPageCount += 1;
		}
	}
	
	@Override
	protected void onStructLoaded(ExtDataTable table)
	{
		// Tables of other types are ignored.
		if (table instanceof StringArrayDataTable)
		{
			if (firstVisiblePosition == null)
			{
				firstVisiblePosition = new ArrayList<NewsItem>();
			}						
		
			StringArrayDataTable dataTable = (StringArrayDataTable) table;
			totalCount = Integer.parseInt(dataTable.getValue("total"));
			totalPages = Integer.parseInt(dataTable.getValue("pages"));
			currentPage = Integer.parseInt(dataTable.getValue("currentPage"));
			
			String[] seqs = dataTable.getArray("seq");
			String[] titles = dataTable.getArray("title");
			String[] times = dataTable.getArray("ctime");
			String[] sources = dataTable.getArray("source");
			String[] urls = dataTable.getArray("url");
			String[] names = dataTable.getArray("name");
			String[] stocks= dataTable.getArray("code");
			currentRequestCount = dataTable.getItemCount();
			
			int itemLimit = dataTable.getItemCount();
			for (int i = 0; i < itemLimit; i ++)
			{
				NewsItem item = new NewsItem();
				item.setSeq(seqs[i]);
				item.setTitle(titles[i].trim());
				item.setTime(times[i]);
				item.setSource(sources[i]);
				item.setUrl(urls[i]);
				item.setPage(currentPage);
				item.setName(names[i]);
				
				if(stocks != null && i >=0 && i < stocks.length)
				{
				    item.setStockCode(stocks[i]);
				}
				
				//判断新闻阅读标记
				if (item.getNewsKey() != null && item.getNewsType() <= 4) {
						try {	
							int state = MiddlewareProxy.getNewsState(Integer.parseInt(item.getNewsId()), "自选股");
							if (state == 0)	{											
								item.setRead(false);
							} 
							else if (state == 2){
								item.setRead(true);
							}
					    } catch (Exception e){																		
							e.printStackTrace();
						}
				    }				
				// The list is created lazily and never cleared here, so repeated loads add to it.
				firstVisiblePosition.add(item);
			}
		}
	}
	
	@Override
	protected String getClassName() {
		// Fixed name reported to the parent class.
		return "NewsSelfStock";
	}
}
