package unnamed;

import android.view.View;

/**
 * Rows of an HXSlideListView: how many there are and the view of each (reuseView may be null).
 */
public interface ListContentCallback {

    int getCount();

    View getView(int position, View reuseView);
}
