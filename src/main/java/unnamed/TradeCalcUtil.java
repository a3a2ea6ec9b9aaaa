/*
 * Static calculations and account checks shared by the trading screens. Account predicates read
 * the last logged-in account from WeituoAccountManager. isCurrentSimulated, isSimulateAccount and
 * isAccountClosed all reduce to isAccountOpen, which returns WeituoAccount.isYYBFlagged, so all
 * three agree for a given account. saveRuntimePositions writes position rows to the runtime cache,
 * and getHoldingsForStock reads them back by main-contract code. Most numeric helpers test their
 * strings first and return "--" or null on bad input, formatting results for display.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.weituo.account.WeituoYYBInfo;
import com.evtanix.android.weituo.account.WeituoYYBInfo.WtType;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 交易中的通用工具方法
 */
public class TradeCalcUtil {
    /**
     * 当前登录账户的营业部是否为指定值
     */
    public static boolean isCurrentAccount(String clientId) {
        // False when nobody has logged in; otherwise compares the account's branch code, which is
        // its accountInfo company id, with the argument.
        WeituoAccount current = WeituoAccountManager.getInstance().getLastLoginAccount();
        return current != null && TextUtils.equals(current.getBranchCode(), clientId);
    }
    
    /**
     * 是否是模拟账户
     */
    public static boolean isSimAccount() {
        // Recognises the two branch codes "8889" and "8890". Unlike isCurrentSimulated, it does
        // not look at the isMoniYyb flag.
        final WeituoAccount current = WeituoAccountManager.getInstance().getLastLoginAccount();
        return (current != null && (TextUtils.equals(current.getBranchCode(), "8889") || TextUtils.equals(
                current.getBranchCode(), "8890")));
    }
    
    /** 是否为主力合约 */
    public static boolean isSupportedCode(String code) {
        return MainContractManager.getInstance().isMainContract(code);
    }
    
    /** 获取自选股列表 */
    public static List<StockItem2> getSelfStockList() {
        // Keeps only entries that pass isValidTradeCode or are main-contract stocks, in the order
        // the middleware returns them. createStockItem returns null only when name, code and
        // market are all empty, so such entries are dropped.
        Vector<EQBasicStockInfo> vector = MiddlewareProxy.getSelfStockInfoList();
        List<StockItem2> itemList = new ArrayList<>();
        for (int i = 0; i < vector.size(); i++) {
            StockItem2 stockItem = null;
            EQBasicStockInfo info = vector.get(i);
            if (isValidTradeCode(info.getMarket(), info.getCode())
                    || MainContractManager.isMainContractStock(info.getCode(), info.getMarket())) {
                stockItem = createStockItem(info.getName(), info.getCode(), info.getMarket());
                if (stockItem != null) {
                    itemList.add(stockItem);
                }
            }
        }
        return itemList;
    }
    
    /** 传递信息获取stockitem对象 */
    public static StockItem2 createStockItem(String stockName, String stockCode, String market) {
        StockItem2 stockItem2 = null;
        // The negated AND means a single non-empty field is enough to build an item.
        if (!(TextUtils.isEmpty(stockName) && TextUtils.isEmpty(stockCode) && TextUtils.isEmpty(market))) {
            stockItem2 = new StockItem2(stockName, stockCode, market);
        }
        return stockItem2;
    }
    
    /**
     * 判断是否是市场129下前缀为TS、TF或T的合约
     */
    public static boolean isStockIndexFuture(String market, String contractCode) {
        // 获取合约code的前缀
        String prefix = contractCode.substring(0, contractCode.length() - 4);
        // The prefix is everything before the last four characters, e.g. "TF1234" gives "TF" and
        // "T1234" gives "T". Any market other than "129" returns false.
        return TextUtils.equals(market, "129")
                && (prefix.equals("TS") || prefix.equals("TF") || prefix.equals("T"));
    }
    
    /**
     * 根据价格和手数计算金额，价格为负或解析失败时返回null
     */
    public static String calcTradeAmount(String price, String unit, String rzRate, String contractTrait, String count) {
        // Returns null if any argument fails areAllNumeric, if price is negative, or if parsing
        // throws. count must parse as an int, so "2.5" lands in the catch. Otherwise the amount is
        // count × contractTrait × price × unit × rzRate at two decimals, e.g. 2 × 1 × 3500 × 10 ×
        // 0.1 = 7000.
        String result = null;
        if (NumberUtils.areAllNumeric(price, unit, rzRate, contractTrait, count)) {
            double p;
            double u;
            double r;
            double t;
            int c;
            try {
                p = Double.valueOf(price);
                if (p < 0) {
                    return null;
                }
                u = Double.valueOf(unit);
                r = Double.valueOf(rzRate);
                t = Double.valueOf(contractTrait);
                c = Integer.valueOf(count);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            result = NumberUtils.formatFixed((c * t * p * u * r), 2);
        }
        return result;
    }
    
    /**
     * 计算最大可委托手数，参数非法或无法计算时返回--
     */
    public static String calcMaxQuantity(String q, String x, String is_duo, String is_open, String y, String r,
            String w) {
        // Returns "--" for non-numeric input, for negative q or x, for zero y, is_duo or is_open,
        // or when q and x are both zero.
        final String ERROR = "--";
        if (!NumberUtils.areAllNumeric(q, x, is_duo, is_open, y, r, w)) {
            return ERROR;
        }
        
        double dQ = NumberUtils.parseDoubleOrZero(q);
        double dX = NumberUtils.parseDoubleOrZero(x);
        
        if (dQ < 0 || dX < 0) {
            return ERROR;
        }
        
        double dW = NumberUtils.parseDoubleOrZero(w);
        double dDuo = NumberUtils.parseDoubleOrZero(is_duo);
        double dOpen = NumberUtils.parseDoubleOrZero(is_open);
        double dY = NumberUtils.parseDoubleOrZero(y);
        double dR = NumberUtils.parseDoubleOrZero(r);
        
        if (dY == 0 || dDuo == 0 || dOpen == 0 || dQ == 0 && dX == 0) {
            return ERROR;
        }
        // The quotient is floored to whole lots. For example, r=10000, y=10, is_duo=1, is_open=1,
        // q=100, x=0 and w=0 give 10000 / 1000 = 10. With w=50 it becomes 10000 / 1050 ≈ 9.52,
        // shown as "9".
        double count = dR / (dY * dDuo * dOpen * (dQ + dX) + dW);
        return String.valueOf((int) Math.floor(count));
    }
    
    /**
     * 得到 String 中最后一个小数点的位置，没有小数点返回-1
     */
    public static int indexOfDot(String str) {
        // Scans the whole string and keeps overwriting, so the last dot wins: "1.2.3" gives 3.
        // Null or empty input gives -1.
        int result = -1;
        if (TextUtils.isEmpty(str)) {
            return result;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '.') {
                result = i;
            }
        }
        return result;
    }
    
    /**
     * 检查交易代码是否合法
     * 
     * @param shareMarket
     *            市场代码
     * @param code
     *            交易代码
     * @return 是否合法
     */
    public static boolean isValidTradeCode(String shareMarket, String code) {
        // Both the market test and the four-digit suffix rule must hold.
        return MarketTypeUtils.isFundB(shareMarket) && hasNonRepeatingSuffix(code);
    }
    
    /**
     * 交易代码的后四位为数字且不能被1111整除
     */
    private static boolean hasNonRepeatingSuffix(String code) {
        // Needs at least four characters, the last four of them digits. Multiples of 1111 are
        // rejected: "9999" (9 × 1111) or "0000" give false, while "1234" leaves a remainder of 123
        // and passes.
        if (!TextUtils.isEmpty(code) && code.length() >= 4) {
            String suffix = code.substring(code.length() - 4);
            if (NumberUtils.isDigits(suffix)) {
                return (Integer.valueOf(suffix) % 1111) != 0;
            }
        }
        return false;
    }
    
    /**
     * 持仓数据保存到运行时数据
     */
    public static void saveRuntimePositions(List<ChiCangListModel> list) {
        // Null or empty input stores an empty list, so the cache is cleared rather than left
        // holding the previous positions.
        if (list == null || list.size() == 0) {
            if (MiddlewareProxy.getmRuntimeDataManager() != null) {
                MiddlewareProxy.getmRuntimeDataManager().putCachedList(new ArrayList<PositionLineModel>());
            }
            return;
        }
        // Each row copies code, name, market, total position, direction, available amount (stored
        // as extra) and both unit fields.
        List<PositionLineModel> ms = new ArrayList<PositionLineModel>();
        for (int i = 0; i < list.size(); i++) {
            ChiCangListModel model = list.get(i);
            PositionLineModel positionModel = new PositionLineModel();
            positionModel.setStockCode(model.getCode());
            positionModel.setStockName(model.getStockName());
            positionModel.setMarket(model.getMarketId());
            positionModel.setShouShu(model.getZongCang());
            positionModel.setDuoKong(model.getDuoKong());
            positionModel.setExtra(model.getKeYong());
            positionModel.setTradeUnit(model.getTradeUnit());
            positionModel.setQuotePriceUnit(model.getQuotePriceUnit());
            ms.add(positionModel);
        }
        if (MiddlewareProxy.getmRuntimeDataManager() != null) {
            MiddlewareProxy.getmRuntimeDataManager().putCachedList(ms);
        }
    }
    
    /**
     * 判断当前价格是否是最小变动价位的整数倍
     */
    public static boolean isMultipleOf(double change, String input) {
        // A change of -1 skips the test and reports a match.
        boolean result = true;
        if (change != -1) {
            double candit = -1;
            if (NumberUtils.isDecimal(input)) {
                candit = Double.valueOf(input);
            }
            // The input is read at double precision, so 599.96 on a 0.02 tick gives 29998; the
            // ratio narrowed to float drops the division's last-digit error (29997.999999999996).
            double at = (float) (candit / change);
            // The value counts as a multiple only when the float-narrowed ratio is whole, i.e.
            // equals its own floor or ceiling.
            if (Math.floor(at) != at && Math.ceil(at) != at) {
                result = false;
            }
        }
        return result;
    }
    
    /**
     * 格式化一亿以上的数值，转换为以万为单位
     */
    public static String formatWanUnit(String value) {
        String str = value;
        // Only decimal strings above 100000000 are converted: "123456789" becomes 12345.6789
        // formatted to two decimals, followed by "万". Smaller or non-decimal input is returned
        // unchanged.
        if (NumberUtils.isDecimal(value)) {
            double d = Double.valueOf(value);
            if (d > 100000000.00f) {
                str = NumberUtils.formatFixed(d / 10000, 2) + "万";
            }
        }
        return str;
    }
    
    /**
     * 是否非负数 ，不以"-"开头的非空字符串都是非负的
     */
    public static boolean isNonNegative(String value) {
        // Only a leading minus counts, so "-0" is negative and non-numeric text such as "abc" is
        // non-negative. Null or empty input gives false.
        boolean nonNegative = false;
        if (!TextUtils.isEmpty(value)) {
            nonNegative = !value.startsWith("-");
        }
        return nonNegative;
    }
    
    /**
     * 判断当前账号是否为JSD、CTP、FM、UFX类型或模拟营业部账号
     */
    public static boolean isCtpLikeAccount() {
        // True for the JSD, CTP, FM and UFX types, or when the branch info reports isMoniYyb. No
        // login gives false.
        WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
        if (account != null) {
            WeituoYYBInfo wtInfo = account.getAccountInfo();
            WtType wtType = wtInfo.getWtType();
            if (wtType == WtType.JSD || wtType == WtType.CTP || wtType == WtType.FM || wtType == WtType.UFX || wtInfo.isMoniYyb()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 是否存在Ctp类型的账号
     */
    public static boolean hasCtpAccount() {
        return WeituoAccountManager.getInstance().hasAccountOfType(WtType.CTP);
    }
    
    /**
     * isAccountOpen 的取反
     */
    public static boolean isAccountClosed(WeituoAccount account) {
        return !isAccountOpen(account);
    }
    
    /**
     * 账户不为空且 isYYBFlagged 为真
     */
    public static boolean isAccountOpen(WeituoAccount account) {
        // Null-safe root of isAccountClosed, isSimulateAccount and isCurrentSimulated. A null
        // account counts as not open, so isAccountClosed(null) is true.
        return account != null && account.isYYBFlagged();
    }
    
    /**
     * 列表中是否存在 isAccountClosed 为真的账户
     */
    public static boolean hasClosedAccount(List<WeituoAccount> list) {
        // Null entries are skipped, so here they never count as closed, even though
        // isAccountClosed(null) alone would return true.
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (WeituoAccount account : list) {
            if (account == null) {
                continue;
            }
            if (isAccountClosed(account)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 判断当前合约代码的前缀是否在合约列表中
     * 
     * @return true 是， false 否
     */
    public static boolean isInMarketList(String contract) {
        // Compares only the letters before the first digit, ignoring case, so "RB1234" matches a
        // list entry "rb". A code without digits gives a null prefix and never matches.
        ArrayList<String> contracts = NightContractCache.getInstance().getContracts();
        if (contract == null || contracts == null) {
            return false;
        }
        String prefix = extractCodePrefix(contract);
        for (String marketPrefix : contracts) {
            if (marketPrefix.equalsIgnoreCase(prefix)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 提取合约代码中第一个数字之前的前缀
     */
    private static String extractCodePrefix(String contract) {
        // A code that starts with a digit yields the empty string, not null.
        if (TextUtils.isEmpty(contract)) {
            return null;
        }
        for (int i = 0; i < contract.length(); i++) {
            if (NumberUtils.isDigits(String.valueOf(contract.charAt(i)))) {
                return contract.substring(0, i);
            }
        }
        return null;
    }
    
    /**
     * 是否模拟账户：与 isCurrentSimulated 同一判断，作用于给定账户
     */
    public static boolean isSimulateAccount(WeituoAccount account) {
        return isAccountOpen(account);
    }

    /**
     * 实盘柜台成交后数据更新有延迟，刷新需延后；模拟账户不需要
     */
    public static boolean needDelayRequest() {
        // True for any current account that is not isAccountOpen, including when nobody is logged
        // in.
        return !isCurrentSimulated();
    }

    /**
     * 合约最小变动价位有三位及以上小数时，价格按三位小数显示
     */
    public static boolean useThreeDecimals(String code, String marketId) {
        // The tick comes from FuturesDataManager by code. stripTrailingZeros stops padding from
        // counting: "0.0010" becomes "0.001" (three decimals, true), while "0.50" becomes "0.5"
        // (false). A missing model or non-decimal tick gives false.
        FuturesDataManager.FuturesDataModel model = FuturesDataManager.getInstance().getModel(code);
        String tick = model != null ? model.getMinChangeUnit() : null;
        if (!NumberUtils.isDecimal(tick)) {
            return false;
        }
        String plain = new java.math.BigDecimal(tick).stripTrailingZeros().toPlainString();
        int dot = plain.indexOf('.');
        return dot >= 0 && plain.length() - dot - 1 >= 3;
    }

    /**
     * 当前登录账户是否满足 isAccountOpen
     */
    public static boolean isCurrentSimulated() {
        WeituoAccountManager manager = WeituoAccountManager.getInstance();
        WeituoAccount account = manager.getLastLoginAccount();
        return isAccountOpen(account);
    }
    
    /**
     * 判断日期是否不是服务器当前日期
     */
    public static boolean isDateStale(String tradeDate) {
        if (TextUtils.isEmpty(tradeDate)) {
            return false;
        }
        // tradeDate must use the same yyyyMMdd form to compare equal. The server time is formatted
        // in the device's default time zone, and an empty date counts as current.
        String nowDate = new SimpleDateFormat("yyyyMMdd").format(ServerTimeManager.INSTANCE.getServerTimeMillis());
        // 等于当前日期，不是历史数据
        return !TextUtils.equals(tradeDate, nowDate);
    }
    
    /**
     * 根据ag9999和jd9999的价格选择行情源
     * 
     * @return 1--ag9999有价格，2--jd9999有价格，3--都无价格， -1为异常
     */
    public static int choosePriceSource(String[] filterCodes, String[] prices) {
        // Null arrays or arrays of unequal length give -1. Otherwise the three tests below cover
        // every case, so the result is 1, 2 or 3. If a code appears twice, the later price is
        // used.
        if (filterCodes != null && prices != null && filterCodes.length == prices.length) {
            String agPrice = null;
            String jdPrice = null;
            for (int i = 0; i < prices.length; i++) {
                if (TextUtils.equals(filterCodes[i], "ag9999")) {
                    agPrice = prices[i];
                }
                else if (TextUtils.equals(filterCodes[i], "jd9999")) {
                    jdPrice = prices[i];
                }
            }
            // A price counts only when it is a decimal and non-zero, and ag is tested first. For
            // example, ag "0" with jd "4.5" returns 2.
            if (NumberUtils.isDecimal(agPrice) && Double.valueOf(agPrice) != 0.0) {
                return 1;
            }
            if ((!NumberUtils.isDecimal(agPrice) || Double.valueOf(agPrice) == 0.0) && NumberUtils.isDecimal(jdPrice)
                    && Double.valueOf(jdPrice) != 0.0) {
                return 2;
            }
            if ((!NumberUtils.isDecimal(agPrice) || Double.valueOf(agPrice) == 0.0)
                    && (!NumberUtils.isDecimal(jdPrice) || Double.valueOf(jdPrice) == 0.0)) {
                return 3;
            }
        }
        
        return -1;
        
    }
    
    /**
     * 获取默认的二级子渠道的id
     */
    public static String getDefaultSource() {
        // 没有保存的开户渠道时，取上次选择的渠道
        String defaultSource = null;
        // A saved open-account id suppresses the fallback. The stored last source is used only
        // when it is non-empty and not the "noSource" marker; otherwise the result is null.
        String openFlagId = KaihuFlagManager.getInstance().getSavedQsid();
        String lastSource = UserSourceManager.getInstance().getSourceFromSp();
        if (TextUtils.isEmpty(openFlagId) && !TextUtils.equals(lastSource, "noSource")
                && !TextUtils.isEmpty(lastSource)) {
            defaultSource = lastSource;
        }
        
        return defaultSource;
    }
    
    /**
     * 计算保证金率
     * 
     * @param equity
     *            权益
     * @param bond
     *            保证金
     */
    public static String calcRatioPercent(String equity, String bond) {
        // 如果权益为0，保证金率为--，否则为保证金/权益*100%
        if (NumberUtils.areAllNumeric(new String[] { equity, bond }) && Double.parseDouble(equity) != 0) {
            // Example: equity 20000 and bond 5000 give 0.25, which is multiplied by 100, formatted
            // with half-up rounding and suffixed with "%" to read 25%.
            double result = Double.parseDouble(bond) / Double.parseDouble(equity);
            DecimalFormat df = NumberUtils.createDecimalFormat(0.01);
            df.setRoundingMode(RoundingMode.HALF_UP);
            return df.format(result * 100) + "%";
        }
        else {
            return "--";
        }
        
    }
    
    /**
     * 计算盈亏
     * 
     * @param isReturnYuBi
     *            true 返回保留两位小数的价差，false 返回按手数、交易单位和priceOffset计算的金额
     * @param isLong
     *            true 时为最新价减成本价，否则为成本价减最新价
     */
    public static String calcDiffValue(boolean isReturnYuBi, boolean isLong, String costPrice, String lastPrice,
            String shizhi, float tradeUnit, float priceOffset) {
        // Any failed check returns "--". shizhi must parse as an int, and tradeUnit is truncated,
        // so 10.9 counts as 10.
        if (!HexinUtils.isStringArrayValid(costPrice, lastPrice, shizhi))
            return "--";
        
        // 持仓均价、最新价或总仓为非数字，或者最新价为非正，则返回--
        if (!NumberUtils.areAllNumeric(new String[] { costPrice, lastPrice, shizhi })) {
            return "--";
        }
        
        double lastPriceValue = Double.parseDouble(lastPrice);
        if (lastPriceValue <= 0) {
            return "--";
        }
        
        double ghjg = Double.parseDouble(costPrice);
        int zczhi = Integer.parseInt(shizhi);
        int unit = (int) tradeUnit;
        double yingkui;
        if (isLong) {
            yingkui = lastPriceValue - ghjg;
        }
        else {
            yingkui = ghjg - lastPriceValue;
        }
        if (isReturnYuBi) {
            DecimalFormat df = NumberUtils.createDecimalFormat(0.01);
            df.setRoundingMode(RoundingMode.HALF_UP);
            return df.format(yingkui);
        }
        // Amount = difference × position × unit × priceOffset, rounded to a whole number. For
        // example, a long position with cost 3500, last 3520, position 2, unit 10 and offset 1
        // gives 20 × 2 × 10 × 1 = 400; the short side gives -400.
        return String.valueOf(Math.round(yingkui * zczhi * unit * priceOffset));
    }
    
    /**
     * 更新最新价格并重新计算盈亏
     * 
     * @param model
     *            持仓数据
     * @param lastPrice
     *            最新价格
     */
    public static void updatePositionPrice(ChiCangListModel model, String lastPrice) {
        // Order matters here. An invalid price sets the profit to "--" and leaves the stored
        // latest price untouched. Only a decimal price is stored and passed to calcDiffValue,
        // together with the model's direction, average cost, total position and both unit values.
        if (model == null) {
            return;
        }
        
        // 1. 判断合法性
        if (!NumberUtils.isDecimal(lastPrice)) {
            model.setTodayYingKui("--");
            return;
        }
        
        model.setZuiXinJia(lastPrice);
        
        boolean isDuo = model.isDuo();
        float mini = model.getTradeUnit();
        float k = model.getQuotePriceUnit();
        String diffValue = calcDiffValue(false, isDuo, model.getChiCangJunJia(), lastPrice, model.getZongCang(), mini, k);
        if (TextUtils.isEmpty(diffValue))
            return;
        model.setTodayYingKui(diffValue);
    }
    
    /**
     * 获取对应主力合约的持仓数据
     */
    public static List<PositionLineModel> getHoldingsForStock(EQBasicStockInfo stock) {
        List<PositionLineModel> result = new ArrayList<PositionLineModel>();
        if (stock == null)
            return result;
        
        // Holdings are looked up under the main contract's code, not the given stock's, so every
        // contract that resolves to the same main contract gets the same list. A null stock, no
        // main contract or no runtime manager all give an empty list.
        EQBasicStockInfo stockMainContract = MainContractManager.getInstance().resolveMainContract(stock);
        if (stockMainContract == null)
            return result;
        
        if (MiddlewareProxy.getmRuntimeDataManager() != null) {
            result = MiddlewareProxy.getmRuntimeDataManager().getCachedList(stockMainContract.getCode());
        }
        
        return result;
    }

    /**
     * True when account is the last logged-in account of WeituoAccountManager.
     */
    public static boolean isLastLoginAccount(WeituoAccount account) {
        // Delegates to matchesAccount, which compares account number, currency, branch id and
        // client id rather than object identity.
        return account != null && account.matchesAccount(WeituoAccountManager.getInstance().getLastLoginAccount());
    }
}
