/*
 * Stand-in for XhsEmoticonsKeyboard (sj.keyboard, not served): small working emoticon keyboard views.
 * Emoticon lists are cut into grid pages, pages are shown in a pager with a tool bar and an
 * indicator, and a tap on an emoticon is handed to the click listener, which inserts it.
 */
package sj.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.RelativeLayout;

/** One emoticon page: a grid of cells. */
public class EmoticonPageView extends RelativeLayout {
    private final GridView gridView;

    public EmoticonPageView(Context context) {
        this(context, null);
    }

    public EmoticonPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridView = new GridView(context);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GridView getEmoticonsGridView() {
        return gridView;
    }

    public void setNumColumns(int row) {
        gridView.setNumColumns(row);
    }
}
