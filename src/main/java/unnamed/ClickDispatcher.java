/*
 * Forwards each click to the owning ClickHandler along with the id fixed at construction, so one
 * handler can tell several views apart.
 */
package unnamed;

import android.view.View;

public final class ClickDispatcher implements View.OnClickListener {
    final int viewId;
    final ClickHandler owner;

    public ClickDispatcher(ClickHandler owner, int viewId) {
        this.owner = owner;
        this.viewId = viewId;
    }

    @Override
    public void onClick(View v) {
        owner.onViewClick(viewId, v);
    }

    public interface ClickHandler {
        void onViewClick(int viewId, View view);
    }
}
