/*
 * A layout that, once inflated, fills its text child with the jiaoyifengxian_tip string formatted
 * with the app name four times, so every placeholder in the template gets the same name.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;

public class JiaoYiFengXianPage extends LinearLayout {

    public JiaoYiFengXianPage(Context context) {
        super(context);
    }

    public JiaoYiFengXianPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JiaoYiFengXianPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The text id comes from another package's R class, so the inflated layout must contain a
        // view with that id before setText below is called.
        TextView text = (TextView) this.findViewById(com.beldavia.video.R.id.text);
        String str = String.format(getResources().getString(R.string.jiaoyifengxian_tip), 
        		getResources().getString(R.string.APP_NAME), 
        		getResources().getString(R.string.APP_NAME), 
        		getResources().getString(R.string.APP_NAME), 
        		getResources().getString(R.string.APP_NAME));
        text.setText(str);
    }

}
