/*
 * Keeps a selectable list of accounts as parallel string arrays, filled either from a
 * StuffTableStruct reply by numeric column ids or from a BankAccount list. Both loaders build
 * masked display names, reset selectedIndex to -1 and call validateIndex, which moves it to 0 and
 * fires onIndexChanged, or fires onIndexInvalidated when there are no account numbers. showDialog
 * presents any string array on a wheel and changes selectedIndex only when the user confirms a
 * different row. The listener must be set before loading to receive the events from the loaders.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.plat.android.HexinApplication;

import java.util.Arrays;
import java.util.List;

/**
 * 币种选择器
 */
public class CurrencyPicker {

    /**
     * Both callbacks are called directly from validateIndex and from the dialog's OK handler.
     */
    public static interface OnIndexChangeListener {
        /**
         * 选中的index发生了变化
         */
        void onIndexChanged();
        /**
         * 数据为空，index被置为无效
         */
        void onIndexInvalidated();
    }

    public OnIndexChangeListener listener;
    /**
     * Position i in every array describes the same account; selectedIndex indexes all of them, and
     * accountNumbers sets its valid range.
     */
    public String[] codes, names, displayNames, accountNumbers, kinds, amounts, currencyNames, levels, profitLosses, prices, volumes, dates, times;
    public int selectedIndex = -1;

    /**
     * 从表结构中加载账户数据
     */
    public void loadFromStruct(StuffTableStruct tables) {
        codes = tables.getData(2137);
        names = tables.getData(2138);
        accountNumbers = tables.getData(2185);
        kinds = tables.getData(3814);
        levels = tables.getData(2206);
        profitLosses = tables.getData(2205);
        prices = tables.getData(2908);
        volumes = tables.getData(3680);
        dates = tables.getData(3766);
        times = tables.getData(4008);
        amounts = tables.getData(2172);
        // Starts as a null-filled array sized to the accounts and is replaced when amounts is
        // non-empty, e.g. amounts {"USD","EUR"} give {"美元","EUR"}.
        currencyNames = accountNumbers == null ? null : new String[accountNumbers.length];
        if (amounts != null && amounts.length > 0) {
            currencyNames = new String[amounts.length];
            for (int i = 0; i < currencyNames.length; i++) {
                currencyNames[i] = toCurrencyName(amounts[i]);
            }
        }
        // Rebuilt only when accounts exist, otherwise the previous array stays. Name "A" with
        // account "12345678" gives "A****5678"; a null name gives ""; a missing name gives
        // "****5678".
        if (accountNumbers != null && accountNumbers.length > 0) {
            displayNames = new String[accountNumbers.length];
            for (int i = 0; i < accountNumbers.length; i++) {
                String displayName = maskAccount(accountNumbers[i]);
                if (names != null && names.length > i) {
                    String name = names[i];
                    displayName = name == null ? "" : name + displayName;
                }
                displayNames[i] = displayName;
            }
        }
        // Forcing -1 makes validateIndex always reset to 0 and notify, even if the old index was
        // still in range.
        selectedIndex = -1;
        validateIndex();
    }

    public void setItems(List<BankAccount> bankAccountList) {
        // A null or empty list returns with no state change and no callback, so the previous
        // accounts stay selectable.
        if (bankAccountList == null || bankAccountList.isEmpty()) {
            return;
        }
        int size = bankAccountList.size();
        String[] codesTemp = new String[size];
        String[] namesTemp = new String[size];
        String[] accountNumbersTemp = new String[size];
        String[] amountsTemp = new String[size];
        String[] currencyNamesTemp = new String[size];
        String[] displayNamesTemp = new String[size];
        String[] kindsTemp = new String[size];
        String[] profitLossesTemp = new String[size];
        for (int i = 0; i < size; i++) {
            BankAccount bankAccount = bankAccountList.get(i);
            if (bankAccount != null) {
                codesTemp[i] = bankAccount.getBankId();
                kindsTemp[i] = bankAccount.getSecondaryCode();
                namesTemp[i] = bankAccount.getBankName();
                accountNumbersTemp[i] = bankAccount.getBankAccount();
                profitLossesTemp[i] = bankAccount.getTertiaryCode();
                amountsTemp[i] = String.valueOf(bankAccount.getCurrencyId());
                currencyNamesTemp[i] = getCurrencyNameByIndex(bankAccount.getCurrencyId());
                //用 “****” + 账户后四位表示
                String displayName = maskAccount(accountNumbersTemp[i]);
                String name = namesTemp[i];
                displayNamesTemp[i] = name == null ? "" : name + displayName;
            }
        }
        // Only these eight arrays are replaced; levels, prices, volumes, dates and times keep
        // whatever loadFromStruct last set.
        this.codes = codesTemp;
        this.names = namesTemp;
        this.accountNumbers = accountNumbersTemp;
        this.amounts = amountsTemp;
        this.currencyNames = currencyNamesTemp;
        this.kinds = kindsTemp;
        this.displayNames = displayNamesTemp;
        this.profitLosses = profitLossesTemp;

        this.selectedIndex = -1;
        validateIndex();
    }

    /**
     * True only when the index already lies in range. With an empty array, length - 1 is -1, so
     * the index becomes 0 and onIndexChanged fires although no account exists.
     */
    public boolean validateIndex() {
        if (accountNumbers == null) {
            this.selectedIndex = -1;
            if (this.listener != null) {
                this.listener.onIndexInvalidated();
            }
            return false;
        } else if (selectedIndex < 0 || selectedIndex > accountNumbers.length - 1) {
            selectedIndex = 0;
            if (this.listener != null) {
                this.listener.onIndexChanged();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * "12345678" gives "****5678"; "123" has no more than four characters and gives "****123";
     * null or "" gives "--".
     */
    public static String maskAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return "--";
        }
        String accountLast4Char = account;
        int len = account.length();
        //获取后4位
        if (len > 4) {
            accountLast4Char = account.subSequence(len - 4, len).toString();
        }
        return "****" + accountLast4Char;
    }

    public static String toCurrencyName(String symbol) {
        if (symbol == null) {
            return "";
        }
        switch (symbol) {
            case "CNY":
            case "RMB":
                return "人民币";
            case "HKD":
                return "港元";
            case "USD":
                return "美元";
            default:
                return symbol;
        }
    }

    /**
     * 根据币种编号获取币种名称（取自 R.array.currency_names）
     * @param index
     * 1: 人民币
     * 2: 港元
     * 3: 美元
     * 其他编号返回第一项
     * @return 币种名称
     */
    public static String getCurrencyNameByIndex(int index){
        // The resource array is read on every call and needs at least three entries for codes 2
        // and 3.
        String[] currencyNames=HexinApplication.getHxApplication().getResources().getStringArray(R.array.currency_names);
        switch (index){
            case 2:
                return currencyNames[1];
            case 3:
                return currencyNames[2];
            case 1:
            default:
                return currencyNames[0];
        }
    }

    /**
     * The wheel opens at selectedIndex, which stays -1 if no data was ever loaded.
     */
    public void showDialog(Context context, String[] items) {

        if (items == null || items.length == 0) {
            return;
        }
        final WheelViewDialog dialog = new WheelViewDialog(context, R.style.JiaoYiDialog);
        dialog.setCenterItems(Arrays.asList(items), selectedIndex);
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming the row that is already selected fires no callback.
                dialog.dismiss();
                final int centerIndex = dialog.getCenterIndex();
                if (centerIndex != selectedIndex) {
                    selectedIndex = centerIndex;
                    if (listener != null) {
                        listener.onIndexChanged();
                    }
                }
            }
        });
        dialog.show();
    }
}
