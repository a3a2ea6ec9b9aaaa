package com.evtanix.android.component;

import java.util.List;

/**
 * Where a news list (NewsGroup) puts the items it has loaded: its adapter.
 */
public interface NewsDataSource {
    /** Shows items, in their order. */
    void setData(List<NewsItem> items);

    void clearData();
}
