/*
 * Adapts a RecyclerView.ViewHolder to ItemHolder. It tags its item view with itself so
 * ItemHolderHelper.fromView can recover it, and it caches child views by id. The key, view type
 * and position setters store nothing, and getItemKey returns the RecyclerView item id instead.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evtanix.android.futures.R;

public class RecyclerHolder extends RecyclerView.ViewHolder implements ItemHolder {
    private Context context;
    private SparseArray<View> views;

    public RecyclerHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        itemView.setTag(R.id.listview_view_holder,this);
        views = new SparseArray<>();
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

    @Override
    public void setItemKey(long key) {

    }

    @Override
    public void setItemViewType(int key) {

    }

    @Override
    public void setPosition(int position) {

    }

    @Override
    public long getItemKey() {
        return getItemId();
    }

    @Override
    public <T extends View> T findView(int id) {
        // On a miss it falls back to findViewById. A null result is not cached, so a missing id is
        // searched again on every call.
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
