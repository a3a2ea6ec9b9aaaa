/*
 * Shows condition orders as cards and routes each card's buttons to a ConditionForwardClient.
 * Deletion takes two steps: the delete button adds the item's id to deleteConfirmIds and redraws,
 * which makes the confirm button visible, and only the confirm button submits a Cancel. Any
 * list-item click, and every setItems() call, clears these pending confirmations. Paused items get
 * the start icon and lock every ShapeView except the confirm button. Running items get the pause
 * icon and unlock every ShapeView. Subclasses can replace card creation, binding and edit handling
 * through the protected hooks.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evtanix.android.component.condition.ConditionCardItem;
import com.evtanix.android.component.condition.model.ConditionForwardClient;
import com.evtanix.android.futures.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.ProfitLossRiskDialog.RiskDialogClickListener;

public class PositionCardAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private List<ConditionInfo> items;

    /** 被点击删除的 Item的ID */
    private Set<String> deleteConfirmIds = new HashSet<>();
    private ConditionForwardClient forwardClient;

    public PositionCardAdapter(ConditionForwardClient forwardClient) {
        this.forwardClient = forwardClient;
    }

    /**
     * Clears all pending confirmations and redraws, so every confirm button is hidden again.
     */
    public void resetDeleteState() {
        deleteConfirmIds.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so nothing is drawn before setItems().
        return items == null ? 0 : items.size();
    }

    public void setItems(List<ConditionInfo> items) {
        this.items = items;
        // Replacing the list drops confirmations that belonged to the old items.
        resetDeleteState();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected View createItemView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.view_condition_item_card, null, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their ViewHolder in the tag. Every listener below is set again on
        // each bind because the row may now show a different item.
        if (convertView == null) {
            convertView = createItemView(parent.getContext());
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        final ConditionInfo item = items.get(position);

        // Pending state is keyed by item id, not position, so it follows the item if the list
        // order changes.
        if (deleteConfirmIds.contains(item.getId())) {
            holder.deleteOkView.setVisibility(View.VISIBLE);
            holder.deleteOkView.setOnClickListener(new RiskDialogClickListener() {
                @Override
                public void handleClick(View v) {
                    BehaviorTracker.logPage("querenshanchu");
                    forwardClient.submit(item, ConditionForwardClient.ForwardType.Cancel);
                }
            });
        } else {
            // Must be hidden explicitly because a recycled row may have shown the confirm button
            // for another item.
            holder.deleteOkView.setVisibility(View.GONE);
        }

        holder.deleteView.setOnClickListener(new RiskDialogClickListener() {
            @Override
            public void handleClick(View v) {
                // A Set keeps repeated taps from adding the same id twice.
                deleteConfirmIds.add(item.getId());
                notifyDataSetChanged();
            }
        });

        holder.editView.setOnClickListener(new RiskDialogClickListener() {
            @Override
            public void handleClick(View v) {
                onEditItem(item);
            }
        });

        holder.startView.setOnClickListener(new RiskDialogClickListener() {
            @Override
            public void handleClick(View v) {
                // Toggles the item: a paused item is sent Activate and a running one Pause, each
                // logged under its own page tag.
                if (item.isPaused()) {
                    BehaviorTracker.logPage("kaiqi");
                    forwardClient.submit(item, ConditionForwardClient.ForwardType.Activate);
                } else {
                    BehaviorTracker.logPage("zanting");
                    forwardClient.submit(item, ConditionForwardClient.ForwardType.Pause);
                }
            }
        });

        bindItemView(holder, item);
        // Paused items call showRunning(), which sets the start icon and locks the card. Running
        // items call showPaused(), which sets the pause icon and unlocks it.
        if (item.isPaused()) {
            holder.showRunning();
        } else {
            holder.showPaused();
        }
        return convertView;
    }

    /**
     * The default binding casts the inflated root to ConditionCardItem. A subclass that overrides
     * createItemView() with another root type must override this method too.
     */
    protected void bindItemView(ViewHolder holder, ConditionInfo item) {
        ((ConditionCardItem)holder.itemView).showinfo(item);
    }

    /**
     * Editing goes through the ConditionManager singleton instead of forwardClient.
     */
    protected void onEditItem(ConditionInfo item) {
        BehaviorTracker.logPage("xiugai");
        ConditionManager conditionManager = ConditionManager.Companion.getInstance();
        conditionManager.sendModifyConditionAuto(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping any row cancels every pending delete.
        resetDeleteState();
    }

    public class ViewHolder {

        public View itemView;
        /** 删除条件单的确定按钮 */
        View deleteOkView;
        /** 删除条件单的未确认按钮 */
        View deleteView;
        /** 开启的切换按钮 */
        ImageView startView;
        /** 编辑方案的按钮 */
        ImageView editView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            this.deleteOkView = itemView.findViewById(R.id.delete_ok);
            this.deleteView = itemView.findViewById(R.id.delete);
            this.startView = (ImageView) itemView.findViewById(com.evtanix.android.futures.R.id.start);
            this.editView = (ImageView) itemView.findViewById(R.id.edit);
        }

        public void showRunning() {
            startView.setBackgroundResource(R.drawable.condition_card_start);
            setLocked(itemView, false);
        }

        // Walks the view tree; unlocks every ShapeView, or locks all except the delete-confirm button
        private void setLocked(View view, boolean unlock) {
            // Recurses through the whole tree from itemView, so ShapeViews nested at any depth are
            // reached. Locking skips deleteOkView so a pending delete can still be confirmed.
            if (view instanceof ShapeView) {
                if (unlock) {
                    ((ShapeView) view).unlock();
                } else if (view != deleteOkView) {
                    ((ShapeView) view).lock();
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    setLocked(viewGroup.getChildAt(i), unlock);
                }
            }
        }

        public void showPaused() {
            startView.setBackgroundResource(R.drawable.condition_card_pause);
            setLocked(itemView, true);
        }
    }
}
