/*
 * Builds and shows a full-screen popup for editing channel lists and reports the chosen channel's
 * index when it closes. show creates the views, a ChannelAdapter over the caller's lists and an
 * ItemTouchHelper driven by ChannelDragCallback, then wires the adapter's long-press listener to
 * start drags and its click listener to close the popup. While shown, the popup is registered as
 * PushManager3's handled callback, and a handled push closes it; dismissal clears that
 * registration. The select listener must be set before any close path runs, and getSelectedIndex
 * is meaningful only after show has created the adapter.
 */
package unnamed;

import androidx.recyclerview.widget.ItemTouchHelper;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;

public class ChannelPopup implements PushManager3.PushHandledCallback{
    ChannelAdapter adapter;
    CustomPopup popup;

    /**
     * Delegates to the adapter, giving 0 before show has run.
     */
    public int getSelectedIndex() {
        if(adapter != null){
            return adapter.getSelectedIndex();
        }
        return 0;
    }

    /**
     * Receives the index, within the selected list, of the channel that is current at close.
     */
    public interface SelectListener{
        void onSelected(int index);
    }

    SelectListener selectListener;
    public void setSelectListener(SelectListener listener){
        selectListener = listener;
    }

    /**
     * The lists passed in are edited in place by the adapter; index picks the initially current
     * selected channel.
     */
    public void show(Context context, ArrayList<ChannelModel> selected, ArrayList<ChannelModel> unselected, int index) {

        LinearLayout container = new LinearLayout(context);
        container.setBackgroundColor(context.getResources().getColor(R.color.new_color_f8f8f8));
        container.setOrientation(LinearLayout.VERTICAL);

        // Top bar holding only the close icon, a square sized from a dimension with equal padding
        // on every side.
        LinearLayout closeContainer = new LinearLayout(context);
        closeContainer.setBackgroundColor(context.getResources().getColor(R.color.new_color_ffffff));
        ImageView closeIcon = new ImageView(context);
        int params = HexinApplication.getHxApplication().getResources().getDimensionPixelSize(R.dimen.dimen_45dp);
        int pad = HexinApplication.getHxApplication().getResources().getDimensionPixelSize(R.dimen.dimen_15dp);
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(params, params);
        closeIcon.setPadding(pad, pad, pad, pad);
        closeIcon.setImageResource(R.drawable.zixun_close);
        closeContainer.addView(closeIcon, closeParams);

        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.addView(closeContainer, containerParams);

        View view = new View(context);
        view.setBackgroundColor(context.getResources().getColor(R.color.color_eeeeee));
        // One-pixel divider under the close bar.
        container.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        RecyclerView recycler = new RecyclerView(context);
        recycler.setBackgroundColor(context.getResources().getColor(R.color.new_color_ffffff));
        int padding = HexinApplication.getHxApplication().getResources().getDimensionPixelOffset(R.dimen.dimen_7_5dp);
        recycler.setPadding(padding,0,padding, HexinApplication.getHxApplication().getResources().getDimensionPixelOffset(R.dimen.dimen_20dp));
        // The list area is given the full window height.
        LinearLayout.LayoutParams recyclerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, HexinUtils.getWindowHeight());
        adapter = new ChannelAdapter(context, recycler, selected, unselected, index);
        recycler.setAdapter(adapter);
        // Three columns; the two headers and the bottom row span all three so each starts its own
        // line, while channel items take one cell.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        recycler.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) == 0) {
                    return 3;
                }
                if (adapter.getItemViewType(position) == 1) {
                    return 3;
                }
                if (adapter.getItemViewType(position) == 4) {
                    return 3;
                }
                return 1;
            }
        });
        // The RecyclerView is wrapped in a ScrollView with its scroll bar hidden.
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(context.getResources().getColor(R.color.new_color_ffffff));
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.addView(recycler);
        container.addView(scrollView, recyclerParams);
        scrollView.setPadding(0,0,0, HexinApplication.getHxApplication().getResources().getDimensionPixelOffset(R.dimen.dimen_32dp));
        // The adapter is the move listener, so drags reorder its selected list directly.
        ChannelDragCallback channelDragCallback = new ChannelDragCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(channelDragCallback);
        itemTouchHelper.attachToRecyclerView(recycler);

        PopupContent contentView = new PopupContent(container);
        // Only selected items start a drag; the Dismissal is stored on the callback so clearView
        // can restore the item's look.
        adapter.setLongPressListener(new ChannelAdapter.LongPressListener() {
            @Override
            public void onLongPress(RecyclerView.ViewHolder viewHolder, ChannelAdapter.Dismissal dismissal) {
                if (viewHolder instanceof SelectedViewHolder) {
                    SelectedViewHolder holder = (SelectedViewHolder) viewHolder;
                    itemTouchHelper.startDrag(holder);
                    channelDragCallback.setStateListener(dismissal);
                }
            }
        });

        // A plain tap on a selected channel closes the popup and reports its index, which the
        // adapter has just made current.
        adapter.setClickListener(new ChannelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                if(popup != null){
                    popup.dismiss();
                    selectListener.onSelected(getSelectedIndex());
                }
            }
        });
        // Built non-focusable, full-screen and at the top without animation; the show and cancel
        // hooks do nothing.
        final CustomPopup build = CustomPopup.builder(context).setAnimationStyle(0)
                .setGravity(Gravity.TOP)
                .setFocusable(false)
                .setOutsideTouchable(false)
                .setContentView(contentView)
                .setFullScreen(true)
                .setOnShowListener(new OnPopupShowListener() {
                    @Override
                    public void onShow(CustomPopup popup, View anchor) {

                    }
                })
                .setOnCancelListener(new OnPopupCancelListener() {
                    @Override
                    public void onCancel(CustomPopup popup) {

                    }
                })
                .setOnDismissListener(new OnPopupDismissListener() {
                    // Unregisters from push handling on dismissal so later pushes no longer reach
                    // this popup.
                    @Override
                    public void onDismiss(CustomPopup popup) {
                        PushManager3.getInstance().setHandledCallback(null);
                    }
                })
                .setOnCloseListener(new OnPopupCloseListener() {
                    // Reports the current index when the popup is closed through its own close
                    // path.
                    @Override
                    public void onClose(CustomPopup popup) {
                        selectListener.onSelected(getSelectedIndex());
                    }
                })
                .build();
        // The close icon reports the index first and dismisses second.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectListener.onSelected(getSelectedIndex());
                build.dismiss();
            }
        });
        // Stored so the click and push handlers can dismiss the popup.
        popup = build;
        build.show();
        // Registered only after the popup is shown, and cleared again in the dismiss listener.
        PushManager3.getInstance().setHandledCallback(this);
    }

    @Override
    public void onPushHandled() {
        if (popup != null) {
            popup.dismiss();
            selectListener.onSelected(getSelectedIndex());
        }
    }
}
