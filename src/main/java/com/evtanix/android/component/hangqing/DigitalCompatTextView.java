/*
 * A TextView that takes the application's shared digital typeface and turns on fake bold when its
 * XML textStyle value equals "0x1". Every constructor calls applyAttributes after the superclass
 * has read the attributes.
 */
package com.evtanix.android.component.hangqing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evtanix.plat.android.HexinApplication;

import unnamed.AppLog;

public class DigitalCompatTextView extends TextView {
	//路径按照实际路径填写
    public static final String FONT = "fonts/digital.ttf";

    public DigitalCompatTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    public DigitalCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public DigitalCompatTextView(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
    	try {
	        setTypeface(HexinApplication.getHxApplication().getDigitalTypeFace());
	        
	        if (attrs != null) {
	            int attributeCount = attrs.getAttributeCount();
	            // The scan stops at the first textStyle attribute whatever its value; a failure
	            // reading one attribute is logged and the scan moves on to the next.
	            for (int i = 0; i < attributeCount; i++) {
	            	try {
	                    String attributeName = attrs.getAttributeName(i);
	                    String attributeValue = attrs.getAttributeValue(i);
	                    if ("textStyle".equals(attributeName)) {
	                        if ("0x1".equals(attributeValue)) {
	                            getPaint().setFakeBoldText(true);
	                        }
	                        break;
	                    }
	            	} catch (Exception e) {
	            		AppLog.logError("DigitalTextView", e.getMessage());
	            	}
	            }
	        }
        } catch(Exception e) {
        		AppLog.logError("hqinfo","FONT_TTF CAN NOIT SUPPORT");
        }
    }
}
