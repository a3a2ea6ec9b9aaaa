/*
 * Builds the chat attachment grid. It replaces the base setup with a fixed four-column grid
 * holding two entries, a photo-album entry and then a camera entry. Each entry pairs a mipmap icon
 * with a localized label and is shown through ChattingAppsAdapter.
 */
package com.evtanix.hximclient.userdef;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.GridView;

import com.evtanix.android.futures.R;
import com.evtanix.hximclient.common.data.AppBean;
import com.evtanix.hximclient.common.widget.SimpleAppsGridView;

import java.util.ArrayList;

public class SimpleUserDefAppsGridView extends SimpleAppsGridView {

    public SimpleUserDefAppsGridView(Context context) {
        super(context);
    }

    public SimpleUserDefAppsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        // The inherited view must already hold the inflated layout containing gv_apps when init
        // runs.
        mGridView = (GridView) view.findViewById(R.id.gv_apps);
        // A color-0 drawable is fully transparent, which hides the default press and selection
        // highlight.
        mGridView.setSelector(new ColorDrawable(0));
        // With four columns, the two entries fill the first two cells of a single row.
        mGridView.setNumColumns(4);
        // List order is cell order: album first, then camera.
        ArrayList<AppBean> datas = new ArrayList<>();
        datas.add(new AppBean(R.mipmap.chating_photo,
                mGridView.getContext().getResources().getString(R.string.picture_chooser_photoalbum)));
        datas.add(new AppBean(R.mipmap.chating_camera,
                mGridView.getContext().getResources().getString(R.string.picture_chooser_camera)));
        ChattingAppsAdapter adapter = new ChattingAppsAdapter(getContext(), datas);
        mGridView.setAdapter(adapter);
    }

}
