/*
 * Forwards a view's padding to one optional listener, and skips the call when all four values are
 * zero or no listener is set.
 */
package unnamed;

import android.view.View;

public class PaddingDispatcher {
    private PaddingListener listener;

    public void setListener(PaddingListener listener) {
        this.listener = listener;
    }

    public void dispatchPadding(View v, int left, int top, int right, int bottom){
        if (left !=0 || right != 0 || top != 0 || bottom != 0){
            if (listener != null){
                listener.onPaddingChanged(v,left,top,right,bottom);
            }
        }
    }

    public interface PaddingListener{
        void onPaddingChanged(View v, int left, int top, int right, int bottom);
    }
}
