/*
 * Supplies card views for a list of condition orders. It inflates the card layout, hands each
 * ConditionInfo to the card's showinfo, and on edit logs a page event before sending a modify
 * request through the ConditionManager instance.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.evtanix.android.component.condition.model.ConditionForwardClient;
import com.evtanix.android.component.profitloss.ProfitLossCardItem;
import com.evtanix.android.futures.R;

/**
 * 止盈止损卡片列表适配器
 * 负责创建卡片视图并填充数据。
 */
public class ProfitLossCardAdapter extends PositionCardAdapter {

    public ProfitLossCardAdapter(ConditionForwardClient client) {
        super(client);
    }

    /**
     * 修改条件单：记录埋点后发起修改
     */
    @Override
    protected void onEditItem(ConditionInfo conditionInfo) {
        BehaviorTracker.logPage("xiugai");
        ConditionManager.Companion.getInstance().sendModifyConditionAuto(conditionInfo);
    }

    /**
     * 填充卡片数据
     */
    @Override
    protected void bindItemView(PositionCardAdapter.ViewHolder holder, ConditionInfo data) {
        ((ProfitLossCardItem) holder.itemView).showinfo(data);
    }

    /**
     * 创建卡片视图
     */
    @Override
    protected View createItemView(Context viewContext) {
        // bindItemView casts itemView to ProfitLossCardItem, so this layout's root must be that
        // type. With a null parent, the layout_ attributes on the XML root are not applied and the
        // view is left unattached.
        return LayoutInflater.from(viewContext)
                .inflate(R.layout.view_profit_loss_item_card, null, false);
    }
}
