/*
 * A standalone ItemHolder that owns an item view, either inflated from a layout or passed in. It
 * tags that view with itself so ItemHolderHelper.fromView can find the holder again, and it
 * records the key, view type and position set on it. Child lookups are cached by id.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.evtanix.android.futures.R;

public class SimpleItemHolder implements ItemHolder{

    private View itemView;
    private SparseArray<View> views;
    private Context context;
    /**
     * -1 means no key or view type has been set yet.
     */
    private long itemKey = -1L;
    private int itemViewType = -1;
    private int position;


    public SimpleItemHolder(Context context,int layoutId){
        this.context = context;
        // The view is inflated with no parent, so the root element's layout params are not applied
        // until the view is added to a parent.
        itemView = LayoutInflater.from(context).inflate(layoutId,null,false);
        itemView.setTag(R.id.listview_view_holder,this);
        views = new SparseArray<>();
    }

    public SimpleItemHolder(Context context, View itemView) {
        this.itemView = itemView;
        this.context = context;
        this.itemView.setTag(R.id.listview_view_holder,this);
        views = new SparseArray<>();
    }

    @Override
    public void setItemViewType(int key) {
        this.itemViewType = key;
    }

    @Override
    public void setItemKey(long key) {
        this.itemKey = key;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }


    @Override
    public final long getItemKey() {
        return itemKey;
    }

    @Override
    public View getItemView() {
        return itemView;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Resources getResources() {
        return context.getResources();
    }

    /**
     * 从 View 中提取视图
     * @param id 视图ID
     * @param <T> 类型限制
     * @return 指定的所需视图，不用类型转换
     */
    @Override
    public <T extends View> T findView(int id){
        // A null lookup is not cached. The cast is unchecked, so a wrong T fails only where the
        // caller uses the result.
        View v = views.get(id);
        if (v == null){
            v = itemView.findViewById(id);
            if (v != null){
                views.put(id,v);
            }
        }
        return (T) v;
    }
}
