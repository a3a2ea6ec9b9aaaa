/*
 * Serializable record of a news title, URL and action key. The getters turn null or empty into "".
 * toJson returns null if any field is null, and otherwise an object with those three keys.
 */
package com.evtanix.android.component.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ZXMode implements Serializable{
	private static final long serialVersionUID = -7711267021340455360L;
	private String newsTitle;
	private String newsUrl;
	private String actionKey;
	
	public ZXMode() {}
	
	public ZXMode(String newsTitle, String newsUrl, String actionKey) {
		this.newsTitle = newsTitle;
		this.newsUrl = newsUrl;
		this.actionKey = actionKey;
	}
	
	public String getNewsTitle() {
		return TextUtils.isEmpty(newsTitle) ? "" : newsTitle;
	}
	
	public String getNewsUrl() {
		return TextUtils.isEmpty(newsUrl) ? "" : newsUrl;
	}
	
	public String getActionKey() {
		return TextUtils.isEmpty(actionKey) ? "" : actionKey;
	}
	
	/**
	 * Tests the raw fields, not the getters, so an empty string passes while null does not. On a
	 * JSONException the trace is printed and the partly filled object is still returned.
	 */
	public JSONObject toJson() {
		if (this.newsTitle == null || this.newsUrl == null || this.actionKey == null) {
			return null;
		}
		
		JSONObject json = new JSONObject();
		
		try {
			json.putOpt("newsTitle", this.newsTitle);
			json.putOpt("newsUrl", this.newsUrl);
			json.putOpt("actionKey", this.actionKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}
}
