/*
 * Single holder for condition-order data, created on the first getInstance call; reload asks
 * ContractConfigManager to refresh its contract table, which getMinPriceChange reads.
 */
package unnamed;

import com.evtanix.android.component.condition.ConditionInfoList;

/**
 * 条件单相关数据的全局持有者
 */
public class ConditionDataHolder {
    private static ConditionDataHolder instance;

    private ConditionDataHolder() {
    }

    public static ConditionDataHolder getInstance() {
        if (instance == null) {
            instance = new ConditionDataHolder();
        }
        return instance;
    }

    private DistinctObservableValue<ConditionInfoList> cache = new DistinctObservableValue<>();

    public void reload() {
        ContractConfigManager.getInstance().startRefresh();
    }

    /**
     * Looks up the product from SymbolUtils.extractLetterPrefix of the contract; -1 means no
     * entry.
     */
    public double getMinPriceChange(String contract) {
        final String productCode = SymbolUtils.extractLetterPrefix(contract);
        final StockInfo info = ContractConfigManager.getInstance().getContracts().get(productCode);
        if (info != null) {
            return CommonKt.toPreciseDouble(info.getMinPriceChange());
        }
        return -1;
    }
}
