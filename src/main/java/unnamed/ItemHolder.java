/*
 * Common access to a list item's view: cached child lookup, context and resources, plus slots for
 * key, view type and position.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.evtanix.android.futures.R;

/**
 * 获取数据项视图
 */
public interface ItemHolder {
    void setItemKey(long key);
    void setItemViewType(int key);
    void setPosition(int position);
    long getItemKey();
    <T extends View> T findView(int id);
    View getItemView();
    Context getContext();
    Resources getResources();

    class ItemHolderHelper{
        /**
         * Returns the holder that a holder constructor stored as this view's tag.
         */
        public static ItemHolder fromView(View v){
            return (ItemHolder) v.getTag(R.id.listview_view_holder);
        }
    }
}
