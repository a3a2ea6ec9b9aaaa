/*
 * Chooses, for one stock, a list of quote field ids and matching labels, then holds the values
 * fetched for those ids. The constructor picks the columns first and then fills every column with
 * the placeholder "--", so getData returns a non-null array after construction. fillData replaces
 * the placeholders with values read from a StuffTableStruct. getMarketKind and getMarketIcon read
 * columns 9 and 10 of the stored data to pick a badge icon.
 */
package unnamed;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.plat.android.HexinApplication;

/**
 * 个股行情按市场或类型选用的字段列及对应数据
 *
 */
public class StockColumnSet {

    /**
     * 默认显示列
     */
    private final static int[] defaultColumnIds = {0x00a, 34318, 34315, 0x008, 0x007, 0x00d, 0x009, 0x013, 34312, 34338, 34393};
    /**
     * Labels pair with ids by position. The first three ids carry empty labels, and ids past the
     * end of a label array, such as 34338 and 34393 here, have no label at all.
     */
    private final static String[] defaultColumnNames = {"", "", "", "高", "开", "量", "低", "额", "换"};
    
    private final static int[] sixColumnIds = {0x00a, 34318, 34315, 0x008, 36009, 0x009, 36008 };
    private final static String[] sixColumnNames = {"", "", "", "最高", "杠杆", "最低", "溢价" };
    
    private final static int[] indexColumnIds = {0x00a, 34318, 34315, 0x014, 0x008, 0x015, 0x009, 0x007, 0x006, 0x032, 0x042};
    private final static String[] indexColumnNames = {"", "", "", "买价", "最高", "卖价", "最低", "开盘", "昨收", "振幅", "昨结算"};

    private final static int[] hkColumnIds = {0x00a, 34318, 34315, 0x018, 0x008, 0x01e, 0x009, 0x007, 0x006, 0x032};
    private final static String[] hkColumnNames = {"", "", "", "买价", "最高", "卖价", "最低", "开盘", "昨收", "振幅"};

    /**
     * 期货简要行情字段列
     */
    private final static String[] shortColumnNames = {"", "", "", "高", "开", "振幅", "低", "昨收"};
    private final static int[] shortColumnIds = {0x00a, 34318, 34315, 0x008, 0x007, 0x032, 0x009, 0x006};

    /**
     * etf简要行情字段列
     */
    private final static String[] etfColumnNames = {"", "", "", "高", "今开", "低", "昨收"};
    private final static int[] etfColumnIds = {0x00a, 34318, 34315, 0x008, 0x007,  0x009, 0x006};

    private final static int[] futuresColumnIds = {0x00a, 34318, 34315, 0x008, 0x042, 0x00d, 0x009, 0x041, 34355};
    private final static String[] futuresColumnNames = {"", "", "", "高", "昨结", "量", "低", "持仓", "日增"};
    
    private final static int[] optionColumnIds = {0x00a, 34318, 34315, 0x008, 0x006, 0x00d, 0x009, 0x041, 34355};
    private final static String[] optionColumnNames = {"", "", "", "高", "昨收", "量", "低", "持仓", "日增"};
    
    private final static int[] bjColumnIds = {0x00a, 34318, 34315, 0x008,0x007, 0x00d, 0x009, 0x006, 0x041, 34338, 34393};
    private final static String[] bjColumnNames = {"", "", "", "高", "开", "量", "低", "昨收", "持仓"};

    private final static int[] warrantColumnIds = {0x00a, 34318, 34315, 0x008, 0x042, 0x00d, 0x009, 0x041, 34355, 34338, 34393};
    private final static String[] warrantColumnNames = {"", "", "", "高", "昨结", "量", "低", "持仓", "日增"};
    
    private final static int[] fundColumnIds = {0x00a, 34318, 34315, 0x008, 0x007, 0x00d, 0x009, 0x042, 0x041, 34338, 34393};
    private final static int[] fundColumnIdsB = {0x00a, 34318, 34315, 0x008, 0x007, 0x009, 0x006, 34338, 34393};

    private final static int[] bondColumnIds = {0x00a, 34318, 34315, 0x008, 0x007, 0x00d, 0x009, 0x013, 34338, 34393};
    private final static String[] bondColumnNames = {"", "", "", "高", "开", "量", "低", "额"};

    private final static String[] fundColumnNames = {"", "", "", "高", "今开", "低", "昨收"};
    private final static String[] fundColumnNamesB = {"", "", "", "高", "开", "量", "低", "昨结", "持仓"};
    
    /**
     * Both arrays are indexed [column][row], in the order of columnIds.
     */
    private int[][] dataTypes;
    private String[][] dataRows;
    
    private int type;
    private int[] columnIds;
    private String[] columnNames;
    private EQBasicStockInfo stockInfo;
    
    public StockColumnSet(EQBasicStockInfo stockInfo, int type) {
        this.stockInfo = stockInfo;
        this.type = type;
        
        initColumns();
        resetData();
    }
    
    /**
     * Market checks run first and win over type. Only when no market rule matches, or stockInfo is
     * null, does type choose the columns.
     */
    private void initColumns() {
        boolean loaded = false;
        if (stockInfo != null) {
            if (TextUtils.equals(stockInfo.getMarket(), String.valueOf(218))) {
                columnIds = hkColumnIds;
                columnNames = hkColumnNames;
                loaded = true;
            } else if (MarketTypeUtils.isFuturesC(stockInfo.getMarket())) {
                // Among markets accepted by isFuturesC, market "100" gets the etf set and every
                // other market gets the short set.
                if (MarketTypeUtils.isOneOf("100", stockInfo.getMarket())) {// etf
                    columnIds = etfColumnIds;
                    columnNames = etfColumnNames;
                    loaded = true;
                } else {
                    columnIds = shortColumnIds;
                    columnNames = shortColumnNames;
                    loaded = true;
                }
            } else if (MarketTypeUtils.isStockOrWarrant(stockInfo.getMarket())) {
                // Markets accepted by isStockOrWarrant reuse the shorter fund ids together with
                // the seven-entry fund label list.
                columnIds = fundColumnIdsB;
                columnNames = fundColumnNames;
                loaded = true;
            } else if (MarketTypeUtils.isSpecial176(stockInfo.getMarket())) {
                columnIds = bondColumnIds;
                columnNames = bondColumnNames;
                loaded = true;
            } else if (MarketTypeUtils.isFundA(stockInfo.getMarket())) {
                columnIds = warrantColumnIds;
                columnNames = warrantColumnNames;
                loaded = true;
            } else if (MarketTypeUtils.isOneOf(stockInfo.getMarket(), "217", "92")) {
                columnIds = bjColumnIds;
                columnNames = bjColumnNames;
                loaded = true;
            } else if (MarketTypeUtils.isOneOf(stockInfo.getMarket(), "106")) {
                columnIds = optionColumnIds;
                columnNames = optionColumnNames;
                loaded = true;
            } else if (MarketTypeUtils.isOneOf(stockInfo.getMarket(), "64")) {
                columnIds = futuresColumnIds;
                columnNames = futuresColumnNames;
                loaded = true;
            }
        }
        if (loaded) {
            return;
        }
        switch (type) {
        case 6:
            columnIds = sixColumnIds;
            columnNames = sixColumnNames;
            break;
        case 1:
        case 12:
            columnIds = fundColumnIds;
            columnNames = fundColumnNamesB;
            break;
        case 7:
            columnIds = fundColumnIdsB;
            columnNames = fundColumnNames;
            break;
        case 8:
            columnIds = bjColumnIds;
            columnNames = bjColumnNames;
            break;
        // default has no break before case 4, so any unlisted type, for example 2 or 5, falls into
        // the default column set.
        default:
        case 4:
            columnIds = defaultColumnIds;
            columnNames = defaultColumnNames;
            break;
        }
    }
    
    public EQBasicStockInfo getStockInfo() {
        return stockInfo;
    }
    
    public int getType() {
        return type;
    }
    
    /**
     * Reads one value array per column id from the struct. It returns false, leaving earlier data
     * untouched, when there are no columns or every column comes back null. stuffTableStruct must
     * not be null, because it is dereferenced directly.
     */
    public boolean fillData(StuffTableStruct stuffTableStruct) {
        if (columnIds != null && columnIds.length > 0) {
            final int columnCount = columnIds.length;
            String[][] data = new String[columnCount][];
            int[][] dataTypes = new int[columnCount][];
            int invalid = 0;
            for (int i = 0; i < columnCount; i++) {
                data[i] = stuffTableStruct.getData(columnIds[i]);
                dataTypes[i] = stuffTableStruct.getDataTypes(columnIds[i]);
                if (data[i] == null) {
                    invalid++;
                }
            }
            // A partial result is kept: columns that came back null stay null in the stored data.
            if (invalid == columnCount) {
                return false;
            }
            setData(data, dataTypes);
            return true;
        }
        return false;
    }
    
    /**
     * Stores the arrays by reference without copying, so callers share them through getData and
     * getDataTypes.
     */
    public void setData(String[][] data, int[][] dataTypes) {
        this.dataTypes = dataTypes;
        this.dataRows = data;
    }
    
    /**
     * Gives each column a single row holding "--" with data type -1. getMarketKind skips column 9
     * while it holds this placeholder.
     */
    public void resetData() {
        if (columnIds != null) {
            String[][] data = new String[columnIds.length][1];
            int[][] dataTypes = new int[columnIds.length][1];
            final int columnCount = columnIds.length;
            for (int i = 0; i < columnCount; i++) {
                data[i][0] = "--";
                dataTypes[i][0] = -1;
            }
            setData(data, dataTypes);
        }
    }
    
    public String[][] getData() {
        return dataRows;
    }
    
    public int[][] getDataTypes() {
        return dataTypes;
    }
    
    public String[] getColumnNames() {
        return columnNames;
    }
    
    /**
     * 根据第9、10列数据获取标记类型<br>
     * @return -1:无标记<br>0:hk标记<br>2:rzrq标记
     */
    public int getMarketKind(){
        String[][] data = dataRows;
        // Among the column sets chosen here, only those with 11 ids reach the checks: default, bj,
        // warrant and the first fund set. In each of them, positions 9 and 10 hold ids 34338 and
        // 34393. Smaller sets, such as hk with 10 ids, always return -1.
        if (data == null || data.length < 11) {
            return -1;
        }
        String[] netvalue = data[9];
        String[] xiangou = data[10];
        // The first row of column 9, when present and not "--", yields 0 if
        // MiddlewareProxy.isHKMarket accepts it. This check wins over column 10.
        if (netvalue != null) {
            String netvalueStr = netvalue[0];
            if (netvalueStr != null && !netvalueStr.equals("--")) {
                // 港股
                if (MiddlewareProxy.isHKMarket(netvalueStr)) {
                    return 0;
                }
            }
        }
        
        if (xiangou != null) {
            String xiangouStr = xiangou[0];
            
            // The first row of column 10 yields 2 only when it parses to exactly 1, so "1" returns
            // 2 while "0" or "2" returns -1. A parse failure is logged and falls through to -1.
            if (NumberUtils.isNumber(xiangouStr)) {
                try {
                    int lcId = Integer.parseInt(xiangouStr.trim());
                    
                    if (lcId == 1) {
                        return 2;
                    }
                } catch (Exception e) {
                    AppLog.logError("AM_CURVE", "setDataToComponent():" + e.getMessage());
                }
            }
        }
        
        return -1;
    }
    
    
    /**
     * 
     * 获取股票标记图标
     */
    public Bitmap getMarketIcon() {
        // Market "73" forces mark type 3 without reading any data; otherwise getMarketKind
        // decides. Types 0 to 3 map to themed icons, and any other value returns null.
        boolean isH = stockInfo == null ? false : TextUtils.equals("73", stockInfo.getMarket());
        int markType = isH ? 3 : getMarketKind();
        switch (markType) {
            case 0:
                return ThemeManager.getTransformedBitmap(HexinApplication.getHxApplication(), -2, R.drawable.hk);
            case 1:
                return ThemeManager.getTransformedBitmap(HexinApplication.getHxApplication(), -2, R.drawable.us);
            case 2:
                return ThemeManager.getTransformedBitmap(HexinApplication.getHxApplication(), -2, R.drawable.rzrq);
            case 3:
                return ThemeManager.getTransformedBitmap(HexinApplication.getHxApplication(), -2, R.drawable.hgt);
            default:
                return null;
        }
    }

}
