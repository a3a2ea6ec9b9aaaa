package com.evtanix.hximclient.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.evtanix.android.futures.R;

/**
 * The function panel under the chat's input: a grid of functions. Subclasses fill mGridView in
 * init(), which runs once the panel's view is inflated.
 */
public class SimpleAppsGridView extends RelativeLayout {

    protected View view;
    protected GridView mGridView;

    public SimpleAppsGridView(Context context) {
        this(context, null);
    }

    public SimpleAppsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = LayoutInflater.from(context).inflate(R.layout.view_chat_apps, this);
        init();
    }

    protected void init() {
        mGridView = (GridView) view.findViewById(R.id.gv_apps);
    }

    public GridView getGridView() {
        return mGridView;
    }
}
