/*
 * A TextView that is the base of the auto-fitting text views in this package. It applies the
 * application's shared digital typeface and enables fake bold when its XML textStyle value equals
 * "0x1". Every constructor calls applyAttributes after the superclass has read the attributes.
 */
package com.evtanix.android.component.hangqing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evtanix.plat.android.HexinApplication;

import unnamed.AppLog;

/**
 * @deprecated 该控件计划废弃
 */
@Deprecated
public class DigitalTextView extends TextView {
	//路径按照实际路径填写
    public static final String FONT = "fonts/digital.ttf";

    public DigitalTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    public DigitalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public DigitalTextView(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
    	try {
	        setTypeface(HexinApplication.getHxApplication().getDigitalTypeFace());
	        
	        if (attrs != null) {
	            int attributeCount = attrs.getAttributeCount();
	            // Only the first textStyle attribute counts, because the loop breaks on it; an
	            // exception for one attribute is logged and the loop continues.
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
