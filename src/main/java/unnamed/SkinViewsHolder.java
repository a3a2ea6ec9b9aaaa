/*
 * Supplies the list of skinned views; SkinManager adds to it and removes from it.
 */
package unnamed;

import android.view.View;

import java.util.List;

public interface SkinViewsHolder {

    List<View> getSkinViews();

}
