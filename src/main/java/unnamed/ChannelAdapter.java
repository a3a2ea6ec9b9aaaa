/*
 * Drives a grid editor for ordering channels, with one list of selected channels and one of
 * unselected ones. Adapter positions are laid out as a selected header, the selected items, an
 * unselected header, the unselected items and a bottom row. Tapping an item moves it between the
 * two lists in place and notifies the moved rows, while dragging reorders selected items through
 * onItemMove, which a touch-helper callback calls. Pinned channels, whose stick value is "1",
 * cannot be removed or dragged, and no removal is allowed while four or fewer channels are
 * selected. The owner must set the long-press and click listeners before users interact.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtanix.android.floatwindow.AutoScaleTextView;
import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;

import java.util.ArrayList;

public class ChannelAdapter extends RecyclerView.Adapter implements ItemMoveListener {
    private ArrayList<ChannelModel> selectedChannels = new ArrayList<>();
    private ArrayList<ChannelModel> unselectedChannels = new ArrayList<>();
    /**
     * True while four or fewer channels are selected; it blocks removals, hides close icons and
     * switches the header text, and it is recomputed after each tap that moves an item.
     */
    private boolean minimumReached = false;

    /**
     * Channel the user last picked by a tap outside edit mode; getSelectedIndex finds it again by
     * id, so it survives reordering.
     */
    private ChannelModel currentChannel;
    /**
     * Edit mode, toggled by the header button or entered by a long press; it decides whether a tap
     * on a selected item opens it or removes it.
     */
    private boolean editing = false;

    /**
     * Used to map a clicked view back to its holder and to walk all visible children when close
     * icons are shown.
     */
    private RecyclerView recyclerView;

    /**
     * The passed lists are stored and changed in place, not copied, so the caller sees every move.
     */
    public ChannelAdapter(Context context, RecyclerView recyclerView, ArrayList<ChannelModel> list, ArrayList<ChannelModel> allList, int currentIndex) {
        this.context = context;
        selectedChannels = list;
        unselectedChannels = allList;
        this.recyclerView = recyclerView;
        // The minimum check uses the list as passed, so a null list starts above the minimum even
        // though it is replaced by an empty one below.
        if (list != null && list.size() <= 4) {
            minimumReached = true;
        }
        if (selectedChannels == null) {
            selectedChannels = new ArrayList<>();
        }
        if (unselectedChannels == null) {
            unselectedChannels = new ArrayList<>();
        }
        // An out-of-range currentIndex leaves no current channel, so getSelectedIndex returns 0.
        currentChannel = getChannelAt(list,currentIndex);
    }

    /**
     * Called when a removable selected item is long-pressed; the Dismissal lets the receiver
     * restore that item's look once the drag ends.
     */
    interface LongPressListener {
        void onLongPress(RecyclerView.ViewHolder viewHolder, Dismissal dismissal);
    }

    /**
     * Called after a tap on a selected item outside edit mode, with currentChannel already
     * updated.
     */
    interface ItemClickListener {
        void onItemClick(RecyclerView.ViewHolder viewHolder);
    }

    private LongPressListener longPressListener;
    private ItemClickListener clickListener;

    protected void setLongPressListener(LongPressListener listener) {
        longPressListener = listener;
    }

    protected void setClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    private Context context;

    /**
     * Maps the five view types from getItemViewType to layouts and holders: 0 selected header, 1
     * unselected header, 2 selected item, 3 unselected item, 4 bottom row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate;
        switch (viewType) {
            case 0:
                inflate = LayoutInflater.from(context).inflate(R.layout.zx_edit_selected_head, null);
                return new EditHeaderViewHolder(inflate);
            case 1:
                inflate = LayoutInflater.from(context).inflate(R.layout.zx_edit_unselected_head, null);
                return new UnselectedHeaderViewHolder(inflate);
            case 2:
                inflate = LayoutInflater.from(context).inflate(R.layout.zx_edit_selected_item, null);
                return new SelectedViewHolder(inflate);
            case 3:
                inflate = LayoutInflater.from(context).inflate(R.layout.zx_edit_unselect_item, null);
                return new UnselectedViewHolder(inflate);
            case 4:
                inflate = LayoutInflater.from(context).inflate(R.layout.zx_bottom_view_item, null);
                return new BottomViewHolder(inflate);
        }
        return null;
    }

    /**
     * Walks the view tree depth-first and sets the visibility of each view whose id matches; a
     * matching view's own children are not searched. A matching TextView changes only when it has
     * text, and a matching ImageView is set back to GONE when its RelativeLayout parent's first
     * child is an AutoScaleTextView naming a pinned selected channel, so pinned items keep their
     * close icon hidden.
     */
    private void setChildrenVisibility(ViewGroup rootView, int visible, int id) {
        for (int index = 0; index < rootView.getChildCount(); index++) {
            View view = rootView.getChildAt(index);
            if (view.getId() == id) {
                if (view instanceof TextView && ((TextView) view).getText() != null && !TextUtils.isEmpty(((TextView) view).getText())) {
                    view.setVisibility(visible);
                }
                if (view instanceof ImageView) {
                    view.setVisibility(visible);
                    View parentView = (View) view.getParent();
                    if (parentView instanceof RelativeLayout) {
                        View item = ((RelativeLayout) parentView).getChildAt(0);
                        if (item instanceof AutoScaleTextView) {
                            if (isSelectedName(((AutoScaleTextView) item).getText().toString())) {
                                view.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } else {
                if (view instanceof ViewGroup) {
                    setChildrenVisibility((ViewGroup) view, visible, id);
                }
            }
        }
    }

    /**
     * True only when a selected channel has exactly this title and is pinned; a null list or no
     * match gives false.
     */
    private boolean isSelectedName(String s) {
        if (selectedChannels == null) {
            return false;
        }
        for (int i = 0; i < selectedChannels.size(); i++) {
            ChannelModel bean = selectedChannels.get(i);
            if (TextUtils.equals(bean.getTitle(), s) && TextUtils.equals("1",bean.getStick())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the position of the current channel within selectedChannels, compared by id, or 0
     * when there is none or it was removed; the popup reports this index on close. For example,
     * after the current channel is dragged from index 3 to index 1 this returns 1.
     */
    public int getSelectedIndex() {
        int i = 0;
        if(selectedChannels != null){
            for (ChannelModel bean : selectedChannels) {
                if(isCurrent(bean)){
                    return i;
                }
                i++;
            }
        }
        return 0;
    }

    /**
     * Sets the title from the minimum rule and the button text from edit mode on every bind, so
     * the header reflects state changed elsewhere, such as a long press that calls
     * notifyItemChanged(0).
     */
    private void bindHeader(RecyclerView.ViewHolder holder) {
        final EditHeaderViewHolder headerViewHolder = (EditHeaderViewHolder) holder;
        if (minimumReached) {
            headerViewHolder.nameText.setText(context.getResources().getString(R.string.at_least_four_channel));
        } else {
            headerViewHolder.nameText.setText(context.getResources().getString(R.string.selected_channel));
        }
        if (editing) {
            headerViewHolder.editText.setText(context.getResources().getString(R.string.channel_edit_complete));
        } else {
            headerViewHolder.editText.setText(context.getResources().getString(R.string.channel_edit));
        }
        headerViewHolder.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!editing) {
                    editing = true;
                    headerViewHolder.editText.setText(context.getResources().getString(R.string.channel_edit_complete));
                    // Rebinds from position 1 through the last unselected item so each selected
                    // item redraws its close icon for the new mode; with 5 selected and 3
                    // unselected that is 9 rows, positions 1 to 9.
                    notifyItemRangeChanged(1, selectedChannels.size() + unselectedChannels.size() + 1);
                } else {
                    editing = false;
                    headerViewHolder.editText.setText(context.getResources().getString(R.string.channel_edit));
                    notifyItemRangeChanged(1, selectedChannels.size() + unselectedChannels.size() + 1);
                }
            }
        });
    }

    private ChannelModel getChannelAt(ArrayList<ChannelModel> channels,int position){
        if (position < 0 || channels == null || position >= channels.size()) {
            return null;
        }
        return channels.get(position);
    }

    /**
     * Binds a selected channel; position p maps to selectedChannels index p - 1. Pinned channels
     * are greyed, never show a close icon and return before either listener is set, while others
     * show the icon only in edit mode above the minimum.
     */
    private void bindSelectedItem(final RecyclerView.ViewHolder holder, int position) {
        int index = toSelectedIndex(position);
        final ChannelModel bean = getChannelAt(selectedChannels, index);
        if (bean == null) {
            return;
        }
        final SelectedViewHolder itemHolder = (SelectedViewHolder) holder;
        // The background is reset on each bind because holders are recycled and a long press may
        // have left the highlighted one.
        itemHolder.itemText.setBackgroundResource(R.drawable.shape_unselect_bg);
        if(TextUtils.equals(bean.getStick(),"1")){
            itemHolder.itemText.setTextColor(HexinApplication.getHxApplication().getResources().getColor(R.color.color_bbbbbb));
        }else{
            itemHolder.itemText.setTextColor(HexinApplication.getHxApplication().getResources().getColor(R.color.color_222222));
        }

        itemHolder.itemText.setText(bean.getTitle());
        if (editing && !minimumReached) {
            if(TextUtils.equals(bean.getStick(),"1")){
                itemHolder.closeIcon.setVisibility(View.GONE);
            }else{
                itemHolder.closeIcon.setVisibility(View.VISIBLE);
            }
        } else {
            itemHolder.closeIcon.setVisibility(View.GONE);
        }
        // Clearing the long-press listener matters because a recycled holder may still carry one
        // from a removable channel.
        if(TextUtils.equals(bean.getStick(),"1")){
            itemHolder.itemView.setOnLongClickListener(null);
            return;
        }

        // A long press highlights the item, enters edit mode, refreshes the header and hands the
        // holder to the long-press listener, which must be set, to start a drag.
        itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                itemHolder.itemText.setBackgroundResource(R.drawable.shape_selected_bg);
                editing = true;
                notifyItemChanged(0);

                // The Dismissal restores the normal background once the drag callback reports that
                // the drag was cleared.
                longPressListener.onLongPress(recyclerView.findContainingViewHolder(view), new Dismissal() {
                    @Override
                    public void onDismissed() {
                        itemHolder.itemText.setBackgroundResource(R.drawable.shape_unselect_bg);
                    }
                });

                // Shows close icons across all visible rows at once instead of waiting for a
                // rebind; unselected rows use the same icon id, and pinned rows stay hidden
                // through setChildrenVisibility.
                if (!minimumReached) {
                    setChildrenVisibility(recyclerView, View.VISIBLE, R.id.close_item);
                }
                int position = recyclerView.findContainingViewHolder(view).getAdapterPosition();
                int index = toSelectedIndex(position);
                ChannelModel bean = getChannelAt(selectedChannels, index);
                if(bean == null){

                }
                return true;
            }
        });

        // The index is read again from the holder's current adapter position because earlier moves
        // may have shifted this item since it was bound.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                int index = toSelectedIndex(position);
                ChannelModel bean = getChannelAt(selectedChannels, index);
                if (bean == null || TextUtils.equals(bean.getStick(),"1")) {
                    return;
                }
                // Outside edit mode a tap makes this the current channel, and the click listener,
                // which must be set, closes the editor.
                if (!editing) {
                    currentChannel = bean;
                    clickListener.onItemClick(holder);
                    return;
                }
                if (minimumReached) {
                    // 当前是四个频道
                    return;
                }
                if (index > selectedChannels.size()) {
                    return;
                }
                // Moves the channel to the front of the unselected list, so its new position is
                // the first unselected row: with 6 selected, tapping position 3 leaves 5 selected
                // and moves the row to 1 + 5 + 1 = 7, just after the unselected header.
                selectedChannels.remove(bean);
                bean.setDefaulted("0");
                unselectedChannels.add(0, bean);
                notifyItemMoved(position, 1 + selectedChannels.size() + 1);
                // Rebinding the moved row gives it the unselected layout, since its view type
                // changed.
                notifyItemChanged(1 + selectedChannels.size() + 1);
                // Dropping to four or fewer sets the minimum, then the header and all selected
                // rows rebind to update the title and hide the close icons.
                if (selectedChannels.size() <= 4) {
                    minimumReached = true;
                    notifyItemRangeChanged(0, selectedChannels.size() + 1);
                }
            }
        });
    }

    private boolean isCurrent(ChannelModel bean) {
        if(bean != null && currentChannel != null){
            return bean.getId().equals(currentChannel.getId());
        }
        return false;
    }

    /**
     * Binds an unselected channel at index position - 2 - selected count; a tap moves it to the
     * end of the selected list.
     */
    void bindUnselectedItem(final RecyclerView.ViewHolder holder, int position) {
        int index = toUnselectedIndex(position);
        final ChannelModel bean = getChannelAt(unselectedChannels, index);
        if (bean == null) {
            return;
        }
        UnselectedViewHolder unselectedViewHolder = (UnselectedViewHolder) holder;
        unselectedViewHolder.itemText.setBackgroundResource(R.drawable.shape_unselect_bg);
        unselectedViewHolder.itemText.setTextColor(HexinApplication.getHxApplication().getResources().getColor(R.color.color_222222));
        unselectedViewHolder.itemText.setText(bean.getTitle());
        unselectedViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is recomputed at tap time because moves change positions; a negative
                // index means the row is no longer an unselected item.
                int position = recyclerView.findContainingViewHolder(view).getAdapterPosition();
                int index = toUnselectedIndex(position);
                if (index < 0) {
                    return;
                }
                final ChannelModel bean = getChannelAt(unselectedChannels, index);
                if (bean == null) {
                    return;
                }
                unselectedChannels.remove(bean);
                bean.setDefaulted("1");
                // An appended channel takes the last selected position, which equals the new
                // selected count: with 4 selected, the tapped row moves to position 5.
                selectedChannels.add(bean);
                notifyItemMoved(position, selectedChannels.size());
                notifyItemChanged(selectedChannels.size());
                // Rising past four clears the minimum and rebinds the header and selected rows so
                // the close icons and the normal title return.
                if (minimumReached && selectedChannels.size() > 4) {
                    minimumReached = false;
                    notifyItemRangeChanged(0, selectedChannels.size() + 1);
                }
            }
        });
    }

    /**
     * The unselected header and the bottom row need no data and show their layouts as inflated.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case 0:
                bindHeader(holder);
                break;
            case 1:
                break;
            case 2:
                bindSelectedItem(holder, position);
                break;
            case 3:
                bindUnselectedItem(holder, position);
                break;
        }
    }

    /**
     * Subtracts the top header, the selected rows and the unselected header; with 5 selected,
     * position 7 gives index 0.
     */
    private int toUnselectedIndex(int position) {
        return position - 1 - 1 - selectedChannels.size();
    }

    /**
     * Equals the selected count, which is also the position of the last selected row.
     */
    private int getSelectedSize() {
        return 1 + selectedChannels.size() - 1;
    }

    /**
     * Three fixed rows plus both lists: 5 selected and 3 unselected give 11 positions, 0 to 10.
     */
    @Override
    public int getItemCount() {
        return 1 + selectedChannels.size() + 1 + unselectedChannels.size() + 1;
    }

    /**
     * Reorders selected channels during a drag. Both positions must lie in the selected rows 1 to
     * n and differ, the dragged channel must not be pinned, and the target must lie past the first
     * countPinned positions. With 2 pinned channels, a drop on position 2 is ignored and one on
     * position 3 moves the channel to index 2. The list change and notifyItemMoved happen together
     * so the data and the adapter stay aligned.
     */
    @Override
    public void onItemMove(int previousPosition, int targetPosition) {
        if (previousPosition > getSelectedSize()) {
            return;
        }
        if (previousPosition < 1) {
            return;
        }
        if (targetPosition > getSelectedSize()) {
            return;
        }
        if (targetPosition < 1) {
            return;
        }
        if (previousPosition == targetPosition) {
            return;
        }
        int previousIndex = toSelectedIndex(previousPosition);
        ChannelModel bean = getChannelAt(selectedChannels,previousIndex);
        if (bean == null) {
            return;
        }
        if (TextUtils.equals(bean.getStick(),"1")) {
            return;
        }

        if (targetPosition <= countPinned()) {
            return;
        }
        int targetIndex = toSelectedIndex(targetPosition);
        if (previousIndex < selectedChannels.size()) {
            selectedChannels.remove(previousIndex);
        }
        if (targetIndex >= 0 && targetIndex <= selectedChannels.size()) {
            selectedChannels.add(targetIndex, bean);
        }
        notifyItemMoved(previousPosition, targetPosition);
    }

    /**
     * Classifies a position from the current list sizes; with 5 selected and 3 unselected, 0 is
     * the header, 1 to 5 selected items, 6 the unselected header, 7 to 9 unselected items and 10
     * the bottom row. Every list change needs a matching notify so the rows and these types agree.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position <= getSelectedSize()) {
            return 2;
        } else if (position == selectedChannels.size() + 1) {
            return 1;
        } else if (position == getItemCount() - 1) {
            return 4;
        } else {
            return 3;
        }
    }

    /**
     * Counts pinned channels among the selected ones; 0 for a null list.
     */
    public int countPinned(){
        int count = 0;
        if(selectedChannels != null){
            for (ChannelModel bean: selectedChannels) {
                if(TextUtils.equals(bean.getStick(),"1")){
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Skips the header at position 0.
     */
    private int toSelectedIndex(int position) {
        return position - 1;
    }

    /**
     * Signals that a drag started from a long press has ended.
     */
    interface Dismissal {
        void onDismissed();
    }
}
