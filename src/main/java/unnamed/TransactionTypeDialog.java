/*
 * A dialog that slides up from the bottom and shows the user's saved contracts in a grid. onCreate
 * sets the content view, calls initViews and then configures the window as full width at the
 * bottom. initViews themes the title bar and wires the close area. It also builds the TypeAdapter2
 * from TradeCalcUtil.getSelfStockList. Each show from hidden reloads that list. Grid clicks are
 * passed unchanged to the listener set by setItemClickListener. That listener can call
 * `adapter.getTypeAt` to get an item re-resolved through MainContractManager. Subclasses may swap
 * the layout via getLayoutId, as long as it keeps the ids initViews looks up.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;

import java.util.List;

/**
 * 从底部弹出的自选合约选择对话框
 */
public class TransactionTypeDialog extends CustomDialog {

    /**
     * Null until onCreate has run initViews, so refreshData does nothing before then.
     */
    protected TypeAdapter2 adapter;
    protected LayoutInflater inflater;
    protected AdapterView.OnItemClickListener itemClickListener;

    public TransactionTypeDialog(Context context) {
        super(context, R.style.NoTitleTranslucentDialog);
        // Used by TypeAdapter2 to inflate grid cells with the dialog's own context.
        inflater = LayoutInflater.from(getContext());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews calls findViewById; window settings are
        // applied after that.
        setupDialog();
    }

    public void refreshData() {
        if (adapter != null) {
            adapter.setTypes(TradeCalcUtil.getSelfStockList());
            adapter.notifyDataSetChanged();
        }
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void show() {
        // The list reloads only on a hidden-to-shown change. On the very first show the adapter is
        // still null here; Dialog.show then runs onCreate, and initViews loads the first data.
        if (!isShowing()) {
            refreshData();
        }
        super.show();
    }

    /**
     * Subclasses overriding this must keep the ids it looks up: ll_title, keyboardImageView,
     * titleTextView, rl_keyboard and gridview.
     */
    protected void initViews() {
        findViewById(R.id.ll_title).setBackgroundColor(
                ThemeManager.getColor(getContext(), R.color.theme_fg_ffffff_27272c));
        ((ImageView) findViewById(R.id.keyboardImageView)).setImageResource(ThemeManager.getDrawableRes(
                getContext(), R.drawable.theme_softkeyboard_close));

        ((TextView) findViewById(R.id.titleTextView)).setTextColor(ThemeManager.getColor(getContext(),
                R.color.theme_text_222222_dddddd));
        RelativeLayout closeLayout = (RelativeLayout) findViewById(R.id.rl_keyboard);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the close area dismisses only while the dialog is showing.
                if (isShowing()) {
                    dismiss();
                }
            }
        });


        adapter = new TypeAdapter2(TradeCalcUtil.getSelfStockList());

        GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(adapter);
        // The grid position is forwarded as is and matches the adapter index, so the listener can
        // pass it to getTypeAt.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long arg3) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(adapterView, view, pos, arg3);
                }
            }
        });
    }

    private void setupDialog() {
        setContentView(getLayoutId());
        initViews();
        configureWindow(this, getContext());
    }

    private static void configureWindow(Dialog dialog, Context context) {
        // A touch outside the dialog closes it.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = window.getAttributes();
        Display d = manager.getDefaultDisplay();
        // The dialog width is set to the full display width; the height stays as the layout gives
        // it.
        lp.width = d.getWidth();
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogAnimation);
    }

    /**
     * Hook for subclasses to give a different layout, which must hold the same ids as the default.
     */
    protected int getLayoutId() {
        return R.layout.dialog_transaction_type;
    }

    /**
     * An inner, non-static class, so it can use the dialog's inflater and getContext.
     */
    public class TypeAdapter2 extends BaseAdapter {
        private List<StockItem2> types;

        public TypeAdapter2(List<StockItem2> types) {
            this.types = types;
        }

        /**
         * Only swaps the list reference; the caller must call notifyDataSetChanged, as refreshData
         * does.
         */
        public void setTypes(List<StockItem2> types) {
            this.types = types;
        }

        @Override
        public int getCount() {
            return types == null ? 0 : types.size();
        }

        @Override
        public Object getItem(int i) {
            // Goes through the contract lookup, so it can show a toast and return null.
            return getTypeAt(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * 根据条目的代码和市场重新查询合约信息，并生成新的条目
         */
        public StockItem2 getTypeAt(int position) {
            // Returns null when the position is past the end, the stored entry is null, or the
            // lookup by code and market fails; the last case also shows a toast. Otherwise it
            // builds a new item from the looked-up info, so the name comes from that lookup and
            // not from the stored entry.
            StockItem2 type = null;
            if (types != null && position < types.size()) {
                type = types.get(position);
            }
            if (type == null) {
                return null;
            }
            EQBasicStockInfo info = MainContractManager.getInstance().findStockInfo(type.getCode(), type.getMarket());
            if (info == null) {
                // 查询不到合约时提示并返回null
                ToastUtils.showResId(R.string.invaild_stock2);
                return null;
            }
            return TradeCalcUtil.createStockItem(
                    info.getName(), info.getCode(), info.getMarket());
        }


        @Override
        public View getView(int index, View convertView, ViewGroup arg2) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_dialog_transaction_type, null);
            }
            // The background and text color are reapplied on every bind so cells follow the
            // current theme.
            convertView.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.theme_selector_stock_change_bg));
            TextView tvTypeName = (TextView) convertView.findViewById(R.id.tv_typeName);
            ImageView zhuliIcon = (ImageView) convertView.findViewById(R.id.zhuli_icon);
            StockItem2 item = types.get(index);
            // Items whose market is exactly "129" show their code; all other items show their
            // name.
            if (TextUtils.equals(item.getMarket(), "129")) {
                tvTypeName.setText(item.getCode());
            } else {
                tvTypeName.setText(item.getName());
            }
            // Both branches set visibility, so a recycled cell never keeps the icon state of its
            // previous item.
            if (TradeCalcUtil.isSupportedCode(item.getCode())) {
                zhuliIcon.setVisibility(View.VISIBLE);
            } else {
                zhuliIcon.setVisibility(View.GONE);
            }
            tvTypeName.setTextColor(ThemeManager.getColor(getContext(), R.color.theme_text_222222_dddddd));
            return convertView;
        }

    }

}
