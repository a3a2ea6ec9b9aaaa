/*
 * Routes every View click to handleClick, so implementers write only that method.
 */
package unnamed;

import android.view.View;

public interface OnClickCallback extends View.OnClickListener{

    @Override
    default void onClick(View v) {
        handleClick(v);
    }

    void handleClick(View v);
}
