/*
 * Receives a deep link and hands it to LZQHKHActivity. If the intent's scheme contains the marker
 * text (case-insensitively), it cuts the callAppScheme, mobileNo and channel values out of the
 * data string by plain substring search. It then always starts LZQHKHActivity with the mobile
 * number and channel as extras, and finishes itself. When the scheme does not match, both extras
 * are empty strings.
 */
package com.belnerix.app.kaihu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SchemeActivity extends Activity {
    // 回调应用的scheme
    private String callAppScheme = "";
    // 手机号
    private String mobileNo = "";
    // 渠道号
    private String channel = "";
    // 是否处理
    private boolean handled = false;
    
    @Override
    @SuppressLint("DefaultLocale")
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        	Intent intent = getIntent();
            // Both sides are lowercased, so a scheme such as "lzqhSJKH" still matches.
            if (intent.getScheme() != null && intent.getScheme().toLowerCase().indexOf("LZQHsjkh".toLowerCase()) >=0) {
            	String url = intent.getDataString();
            	// 解析callAppScheme参数
            	int index1 = url.indexOf("callAppScheme=");
            	if (index1 != -1) {
            		int index2 = url.indexOf("&", index1 + "callAppScheme=".length());
            		if (index2 == -1) {
            			callAppScheme = url.substring(index1 + "callAppScheme=".length());
            		} else {
            			callAppScheme = url.substring(index1 + "callAppScheme=".length(), index2);
            		}
            	}
            	handled = false;
            	// 解析mobileNo参数
            	index1 = url.indexOf("mobileNo=");
            	if (index1 != -1) {
            		int index2 = url.indexOf("&", index1 + "mobileNo=".length());
            		if (index2 == -1) {
            			mobileNo = url.substring(index1 + "mobileNo=".length());
            		} else {
            			mobileNo = url.substring(index1 + "mobileNo=".length(), index2);
            		}
            	}
            	// 解析channel参数
            	index1 = url.indexOf("channel=");
            	if (index1 != -1) {
            		int index2 = url.indexOf("&", index1 + "channel=".length());
            		if (index2 == -1) {
            			channel = url.substring(index1 + "channel=".length());
            		} else {
            			channel = url.substring(index1 + "channel=".length(), index2);
            		}
            	}
            }
    	
    	// The launch is not inside the scheme check, so an unmatched intent still opens the
    	// account page, with empty extras.
    	Intent i = new Intent();  
        i.setClass(this, LZQHKHActivity.class);  
        // The target reads the keys "mobileno" and "_chnl_", not the key names used in the link.
        i.putExtra("mobileno", mobileNo);
        i.putExtra("_chnl_", channel);
        startActivity(i); 
        // Finishing right away keeps this trampoline off the back stack.
        finish();
    }
}
