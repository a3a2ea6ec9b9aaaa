/*
 * A serializable bean with three string fields that Gson fills from the JSON keys named in their
 * annotations. The getters and setters read and replace the fields with no checks, so any field
 * missing from the JSON stays null.
 */
package com.beldavia.app.sjkh.ths;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One page of the open-account flow: its title and when it was entered and left.
 */
public class OpenAccountListBean implements Serializable {
    @SerializedName("title")
    private String title;
    /**
     * The dates are kept as the text received, and nothing here parses or checks their format.
     */
    @SerializedName("startDate")
    private String startDate;
    @SerializedName("endDate")
    private String endDate;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
