/*
 * Abstract data-binding class for the TCP mock configuration dialog layout. The constructor takes
 * each view of the layout once and keeps it in a public final field, so callers reach the views
 * directly. The three abstract setters hand the view model, the dialog's action handler and the
 * item adapter to the implementation, which keeps them in the protected fields its bindings read.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.evtanix.android.view.HXSwitchButtonNew;

/**
 * Binding of the layout dialog_tcp_mock_config. Implementations keep the view model, the dialog's
 * action handler and the item adapter in the protected fields for their bindings to use.
 */
public abstract class DialogTcpMockConfigBinding extends ViewDataBinding {

    /**
     * Set through setViewModel; the implementation's binding expressions read it.
     */
    protected TcpMockViewModel viewModel;

    /**
     * Set through setListener; the dialog's clicks go to this handler.
     */
    protected TcpMockConfigDialog.ActionHandler actionHandler;

    /**
     * Set through setItem.
     */
    protected TcpMockItemAdapter item;

    /**
     * Fixed at construction; each field holds the layout view of the same position in the
     * constructor's arguments.
     */
    public final View line1;
    public final View line2;
    public final View line3;
    public final LinearLayout llConfigTitle;
    public final LinearLayout llTcpMockBottom;
    public final RecyclerView recyclerView;
    public final HXSwitchButtonNew firstSwitch;
    public final HXSwitchButtonNew secondSwitch;
    public final TextView tcpConfigFrameidTv;
    public final TextView tcpConfigOtherTv;
    public final TextView tcpConfigPageidTv;
    public final TextView firstActionView;
    public final TextView secondActionView;
    public final TextView thirdActionView;
    public final TextView tvIsIntranet;
    public final TextView tvIsMockOpened;
    public final TextView tvReqctrl;
    public final TextView tvReqtype;
    public final TextView tvTitle;

    /** The views in the order the implementation maps them from the layout. */
    protected DialogTcpMockConfigBinding(Object bindingComponent, View root, int localFieldCount, View line1,
            View line2, View line3, LinearLayout llConfigTitle, LinearLayout llTcpMockBottom, RecyclerView recyclerView,
            HXSwitchButtonNew firstSwitch, HXSwitchButtonNew secondSwitch, TextView tcpConfigFrameidTv,
            TextView tcpConfigOtherTv, TextView tcpConfigPageidTv, TextView firstActionView, TextView secondActionView,
            TextView thirdActionView, TextView tvIsIntranet, TextView tvIsMockOpened, TextView tvReqctrl,
            TextView tvReqtype, TextView tvTitle) {
        // localFieldCount tells ViewDataBinding how many observable fields the implementation
        // tracks.
        super(bindingComponent, root, localFieldCount);
        this.line1 = line1;
        this.line2 = line2;
        this.line3 = line3;
        this.llConfigTitle = llConfigTitle;
        this.llTcpMockBottom = llTcpMockBottom;
        this.recyclerView = recyclerView;
        this.firstSwitch = firstSwitch;
        this.secondSwitch = secondSwitch;
        this.tcpConfigFrameidTv = tcpConfigFrameidTv;
        this.tcpConfigOtherTv = tcpConfigOtherTv;
        this.tcpConfigPageidTv = tcpConfigPageidTv;
        this.firstActionView = firstActionView;
        this.secondActionView = secondActionView;
        this.thirdActionView = thirdActionView;
        this.tvIsIntranet = tvIsIntranet;
        this.tvIsMockOpened = tvIsMockOpened;
        this.tvReqctrl = tvReqctrl;
        this.tvReqtype = tvReqtype;
        this.tvTitle = tvTitle;
    }

    /**
     * Callers set the view model, listener and item before the bindings need them; each setter
     * replaces the object held before.
     */
    public abstract void setViewModel(TcpMockViewModel viewModel);

    public abstract void setListener(TcpMockConfigDialog.ActionHandler actionHandler);

    public abstract void setItem(TcpMockItemAdapter item);
}
