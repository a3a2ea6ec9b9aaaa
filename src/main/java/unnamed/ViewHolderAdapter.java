package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * AdapterView BaseAdapter 基类
 */
public abstract class ViewHolderAdapter<VH extends ItemHolder> extends BaseAdapter {

    /**
     * 创建项数据视图
     * @param parent 父节点
     * @param viewType item 视图类型
     * @return 创建的数据项视图
     */
    public abstract VH createViewHolder(ViewGroup parent,int viewType);

    /**
     * 数据绑定
     * @param holder item 视图
     * @param position 位置
     */
    public abstract void bindViewHolder(VH holder,int position);

    /**
     * A new view gets its holder and view type from createViewHolder. A recycled view gets its
     * holder from the tag, so every holder must tag its itemView with R.id.listview_view_holder,
     * as both holder classes here do.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final ItemHolder itemHolder;
        // Used only on the create path. A reused holder keeps the type it was created with.
        int viewType  = -1;
        if (convertView == null){
            //通过 getItemViewType 创建 ViewType
            viewType = getItemViewType(position);
            itemHolder = createViewHolder(parent,viewType);
            itemHolder.setItemViewType(viewType);
            convertView = itemHolder.getItemView();
        }else {
            //复用 ViewHolder
            itemHolder = ItemHolder.ItemHolderHelper.fromView(convertView);
        }
        itemHolder.setItemKey(getItemId(position));
        itemHolder.setPosition(position);
        bindViewHolder((VH) itemHolder,position);
        return convertView;
    }

    /**
     * item 对应唯一标识 ItemKey
     * @param position 数据项位置
     * @return 标识
     */
    @Override
    public long getItemId(int position) {
        // The default id is the position, so an item's key changes when items shift.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return super.areAllItemsEnabled();
    }
}
