package com.evtanix.android.component;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One news item of a news list (the scrolling news, the self-stock news, the headlines): its id
 * (the list's "seq"), title, time, source, URL and read mark. Type -1 is a plain news item; 3 is a
 * push message, opened by its push id.
 */
public class NewsItem {

    /** The pattern of the lists' time text, from which the date is taken. */
    public static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private String newsId;
    private String title;
    private String timeText;
    private Date date;
    private String source;
    private String url;
    private String digest;
    private String pushId;
    private String name;
    private String stockCode;
    private boolean read = false;
    private int page;
    private int type = -1;

    public String getId() {
        return newsId;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    /** The key under which the read mark of this news is kept: its id. */
    public String getNewsKey() {
        return newsId;
    }

    /** Sets the id the list gives as "seq". */
    public void setSeq(String seq) {
        this.newsId = seq;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTimeText() {
        return timeText;
    }

    public String getTime() {
        return timeText;
    }

    /**
     * Sets the time text and takes the date from it (TIME_PATTERN). Sorting and read-mark
     * storage use the date, the text is shown; a text in another form leaves no date.
     */
    public void setTimeText(String timeText) {
        this.timeText = timeText;
        this.date = null;
        if (timeText != null) {
            try {
                this.date = new SimpleDateFormat(TIME_PATTERN, Locale.US).parse(timeText);
            } catch (ParseException e) {
                // no date
            }
        }
    }

    public void setTime(String time) {
        setTimeText(time);
    }

    public Date getDate() {
        return date;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDigest() {
        return digest;
    }

    public String getPushId() {
        return pushId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getType() {
        return type;
    }

    public int getNewsType() {
        return type;
    }
}
