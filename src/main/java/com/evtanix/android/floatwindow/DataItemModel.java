/*
 * Holds one quote row's display fields as strings, each defaulting to the placeholder so an unset
 * row renders as placeholders, plus a selection flag and a timestamp used for ordering. The
 * Comparable and Comparator methods both order instances by timestamp, oldest first, with null
 * placed before any instance. copyFields moves the display fields and the selection flag between
 * instances but leaves the target's timestamp as it was.
 */
package com.evtanix.android.floatwindow;

import java.io.Serializable;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public class DataItemModel implements Serializable, Comparable, Comparator {
    private String code = "--";
    private String name = "--";
    private String price = "--";
    private String riseFail = "--";

    private String market = "0";

    private boolean selected = false;
    // 时间戳
    private long timestamp = 0;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRiseFail() {
        return riseFail;
    }

    public void setRiseFail(String riseFail) {
        this.riseFail = riseFail;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void markTimestampNow() {
        this.timestamp = System.currentTimeMillis();
    }

    public void clearTimestamp() {
        this.timestamp = 0;
    }

    @NotNull
    @Override
    public String toString() {
        // The timestamp is left out of this text.
        return "DataItemModel{" +
            "name='" + name + '\'' +
            ", price='" + price + '\'' +
            ", riseFail='" + riseFail + '\'' +
            ", code='" + code + '\'' +
            ", market='" + market + '\'' +
            ", isSelected=" + selected +
            '}';
    }

    @Override
    public int compareTo(Object o) {
        // An argument that is not a DataItemModel throws ClassCastException from the cast.
        return compareByTimestamp((DataItemModel) o);
    }

    // 按照时间戳比较
    public int compareByTimestamp(DataItemModel o) {
        if (o == null) {
            return 1;
        }
        // Long.compare keeps millisecond values from overflowing as subtraction cast to int could;
        // for example, 1000 against 2000 gives -1.
        return Long.compare(this.timestamp, o.getTimestamp());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareNullSafe((DataItemModel) o1, (DataItemModel) o2);
    }

    /**
     * Both null gives 0, a null first argument gives -1, and a null second argument gives 1
     * through compareByTimestamp.
     */
    public int compareNullSafe(DataItemModel o1, DataItemModel o2) {
        if (o1 != null) {
            return o1.compareByTimestamp(o2);
        }
        if (o2 == null) {
            return 0;
        }
        return -1;
    }

    public static void copyFields(DataItemModel from, DataItemModel to) {
        if (from == null || to == null) {
            return;
        }
        to.code = from.code;
        to.name = from.name;
        to.price = from.price;
        to.riseFail = from.riseFail;
        to.market = from.market;
        to.selected = from.selected;
    }
}
