package com.evtanix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The app's base grid (the home page entry grids, the trade self-stock grid): a plain GridView
 * that its subclasses draw dividers on.
 */
public class HexinAbsGridView extends GridView {

    public HexinAbsGridView(Context context) {
        super(context);
    }

    public HexinAbsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HexinAbsGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
