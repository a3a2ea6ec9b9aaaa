/*
 * Handles a launch through a URI whose scheme contains "crhsjkh" in any letter case, and pulls the
 * callAppScheme, mobileNo and channel values out of the raw data string. It then forwards mobileNo
 * and channel as extras to KhMainActivity and finishes itself. Each value is found by plain
 * substring search, with no URL decoding.
 */
package com.beldavia.app.sjkh.ths;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SchemeActivity extends Activity {

	/**
	 * These start as "" so the extras are never null when a key is absent or the scheme does not
	 * match.
	 */
	private String callAppScheme = "";
	private String mobileNo = "";
	private String channel = "";
	private boolean parsed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().getScheme() != null
				&& getIntent().getScheme().toLowerCase().indexOf("crhsjkh") >= 0) {
			String starArg = getIntent().getDataString();

			// 增加callAppScheme
			int beginIndex = starArg.indexOf("callAppScheme=");
			if (beginIndex != -1) {
				beginIndex += 14;
				int endIndex = starArg.indexOf("&", beginIndex);
				if (endIndex == -1) {
					callAppScheme = starArg.substring(beginIndex);
				} else {
					callAppScheme = starArg.substring(beginIndex, endIndex);
				}
			}

			// mobileNo
			parsed = false;
			beginIndex = starArg.indexOf("mobileNo=");
			if (beginIndex != -1) {
				beginIndex += 9;
				int endIndex = starArg.indexOf("&", beginIndex);
				if (endIndex == -1) {
					mobileNo = starArg.substring(beginIndex);
				} else {
					mobileNo = starArg.substring(beginIndex, endIndex);
				}
			}

			// channel
			beginIndex = starArg.indexOf("channel=");
			if (beginIndex != -1) {
				beginIndex += 8;
				int endIndex = starArg.indexOf("&", beginIndex);
				if (endIndex == -1) {
					channel = starArg.substring(beginIndex);
				} else {
					channel = starArg.substring(beginIndex, endIndex);
				}
			}
		}

		// This runs whether or not the scheme matched, and finish() keeps this activity off the
		// back stack.
		Intent intent = new Intent();
		intent.setClass(this, KhMainActivity.class);
		intent.putExtra("mobileNo", mobileNo);
		intent.putExtra("channel", channel);
		startActivity(intent);
		finish();
	}
}
