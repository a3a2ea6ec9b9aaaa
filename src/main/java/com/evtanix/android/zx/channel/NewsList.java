/*
 * Shows the news list of one channel, built from paged server tables. parseStruct reads one page
 * into newsItems: page 1 replaces the list and later pages append. setZxmodel ties the list to a
 * ChannelModel, taking its URL, log id, title and 1-based position among all tabs; reportItemShow
 * uses those to tag exposure events. getTimeText turns a seconds-since-epoch time into a relative
 * label or a month-day date.
 */
package com.evtanix.android.zx.channel;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.evtanix.android.component.NewsTouTiao;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import unnamed.BehaviorTracker;
import unnamed.ChannelModel;
import unnamed.ClientHtmlJump;
import unnamed.CbasJumpPageModel;
import unnamed.ExtDataTable;
import unnamed.JsonNewsProcessor;
import unnamed.NewsTabManager;
import unnamed.NumberUtils;
import unnamed.StringArrayDataTable;

public class NewsList extends NewsTouTiao {
    private final String pagePrefix = "l";
    /**
     * 1-based position of this channel in NewsTabManager's full tab list, or -1 when the log id is
     * not found there.
     */
    private int channelId; // 频道在全部栏目中的序号
    private String channelCode; //标记

    /**
     * Starts empty, not null, so getStructTitle falls back to the parent's title only when a
     * channel gives a null title.
     */
    private String channelName = "";

    public static final long ONE_SECONDE = 1000L;
    public static final long ONE_MINUTE = 60 * ONE_SECONDE;
    public static final long ONE_HOUR = 60 * ONE_MINUTE;
    public static final long ONE_DAY = 24 * ONE_HOUR;
    public static final long TWO_DAY = 2 * ONE_DAY;

    public static final String YESTERDAY = "昨天";
    public static final String MINUTE_BEFORE = "分钟前";
    public static final String HOUR_BEFORE = "小时前";

    @Override
    public void parseStruct(ExtDataTable struct) {
        if (struct instanceof StringArrayDataTable) {
            StringArrayDataTable dataTable = (StringArrayDataTable) struct;

            columnName = dataTable.getValue("columnName");

            // Both page values must be numeric strings; Integer.parseInt throws on anything else.
            totalPages = Integer.parseInt(dataTable.getValue("pages"));
            currentPage = Integer.parseInt(dataTable.getValue("currentPage"));

            nextPageUrl = dataTable.getValue("nextpage");
            if (nextPageUrl.contains("^")) {
                // 对^进行编码
                nextPageUrl = nextPageUrl.replace("^", URLEncoder.encode("^"));
            }
            String[] seqs = dataTable.getArray("seq");
            String[] titles = dataTable.getArray("title");
            String[] timeTexts = dataTable.getArray("ctime");
            String[] mSources = dataTable.getArray("source");
            String[] newsUrls = dataTable.getArray("url");
            String[] imageUrls = dataTable.getArray("imgurl");
            String[] commentNums = dataTable.getArray("commentnum");
            String[] likeNums = dataTable.getArray("likenum");
            String[] tags = dataTable.getArray("tags");

            if (imageUrls != null) {
                cacheImages(imageUrls);
            }
            totalCount = dataTable.getItemCount();
            // Page 1 starts a fresh list and resets the loaded-page count. Any other page is
            // appended after the items already held.
            if (currentPage == 1) {
                newsItems.clear();
                pageCount = 0;
            }
            parseNewsItems(dataTable.getItemCount(), seqs, titles, timeTexts, mSources, newsUrls, imageUrls, commentNums, likeNums, tags, newsItems);

            //加载统计
            pageCount++;
            reportLoadCount();
        }

    }
    
    @Override
    public void reportLoadCount() {
    }
    
    @Override
    public void loadUrl(String url) {
        if (dataLoader == null) {
            dataLoader = new JsonNewsProcessor();
        }
        // Clearing this lets a URL that was requested before be fetched again.
        requestedUrls.clear();//重新请求，清空
        requestData(url, dataLoader);
    }
    
    public void setUrl(String url) {
        newsUrl = url;
    }

    public void setZxmodel(ChannelModel channel) {
        // A null channel leaves the URL, codes and title unchanged.
        if (channel != null) {
            setUrl(channel.getUrl());
            channelCode = channel.getLogId();
            channelName = channel.getTitle();
            channelId = (getFileName(channelCode));
        }
    }

    @Override
    public String getTimeText(NewsItem item) {
        String timeText = null;
        // Only an all-digit time is formatted; anything else, or a null item, returns null.
        if (item != null && NumberUtils.isDigits(item.getTimeText())) {
            long emergTime = Long.valueOf(item.getTimeText());
            // The server time is in seconds and is turned into milliseconds here.
            emergTime = emergTime * 1000;
            long differenceTime = System.currentTimeMillis() - emergTime;
            // This also covers times in the future, whose negative difference gives "1分钟前".
            if (differenceTime < ONE_MINUTE) {
                timeText = "1" + MINUTE_BEFORE;
            } else if (
                    differenceTime >= ONE_MINUTE
                            && differenceTime < ONE_HOUR) {
                // Minutes are rounded up, so 150000 ms gives 3.
                timeText = (int) (Math.ceil((double) differenceTime / ONE_MINUTE)) + MINUTE_BEFORE;
            } else if (
                    differenceTime >= ONE_HOUR
                            && differenceTime < ONE_DAY) {
                // The same applies to hours: 5400000 ms gives 2.
                timeText = (int) (Math.ceil((double) differenceTime / ONE_HOUR)) + HOUR_BEFORE;
            } else if (
                    differenceTime >= ONE_DAY
                            && differenceTime < TWO_DAY) {
                // Chosen by elapsed time, not by calendar day: an item 30 hours old is labelled
                // yesterday.
                timeText = YESTERDAY;
            } else if (differenceTime >= TWO_DAY) {
                // Older items show month and day, in the device's default locale and time zone.
                SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
                timeText = format.format(emergTime);
            }
        }
        return timeText;
    }

    @Override
    public String getStructTitle() {
        return channelName == null ? super.getStructTitle() : channelName;
    }

    //获取某个页面的顺序让其追加上去
    private int getFileName(String logId) {
        ArrayList<ChannelModel> list = NewsTabManager.getInstance()
                .getAllTabs();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.equals(list.get(i).getLogId(), logId)) {
                    // The result is 1-based: the first tab gives 1.
                    return (i + 1);
                }
            }
        }
        return -1;
    }

    @Override
    public void reportItemShow(NewsItem item, int index) {
        if (item == null || index < 0) {
            return;
        }
        String windowType = "2704";
        String jumpUrl = ClientHtmlJump.getWebIdOrDefault(null, windowType);
        CbasJumpPageModel jumpModel = new CbasJumpPageModel(jumpUrl, null, "qihuotong_c_"
                + item.getNewsId());

        String date = null;
        // Appending "000" turns the seconds value into milliseconds.
        String time = item.getTimeText() + "000";
        if (!TextUtils.isEmpty(time)) {
            SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
            if (NumberUtils.isDecimal(time)) {
                Date timeDate = new Date(Long.valueOf(time));
                date = format.format(timeDate);

                // With channelId 3 and index 0 this gives "l3.<channelCode>.<yyMMdd>.1", so the
                // item's position is logged 1-based.
                String pageId = "l" + channelId + "." + channelCode + "." + date
                        + "." + "" + (index + 1);
                BehaviorTracker.logEventRecord(1,
                        "zixun_" + pageId , false, null, jumpModel);
            }
        }
    }

    public NewsList(Context context) {
        super(context);
    }

    public NewsList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
