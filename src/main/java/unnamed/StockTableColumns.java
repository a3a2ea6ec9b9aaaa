/*
 * Maps a block type, plus a flag used only by type 1, to a fixed list of quote field ids and
 * labels, then stores the values fetched for those ids. The constructor only selects the columns,
 * so the data stays null until resetData, fillData or setData runs. Labels pair with ids by
 * position, and every set has one label per id except type 12.
 */
package unnamed;

import com.evtanix.middleware.data.mobile.StuffTableStruct;

public class StockTableColumns {

    /**
     * Each id is named by the label at the same index, e.g. id 0x7 with 开盘 and id 0x8 with 最高.
     */
    private final static int[] typeOneIds = {0x7, 0x8, 0x8607, 0x36, 0x9, 0x8608,
            0x45, 0xd, 0x32, 0x46, 0x13, 0x35, 0xf, 0x8600, 0x197, 0xe,
            0x8601, 0x8602, 0x8603, 0x192};
    private static final String[] typeOneNames = {"开盘", "最高", "量比", "均价",
            "最低", "换手", "涨停", "总手", "振幅", "跌停", "金额", "委比", "内盘", "市盈率",
            "流通股", "外盘", "市净率", "流通值", "总市值", "总股本"};
  
    private final static int[] typeFiveIds = {0x7, 0x8, 0x8607, 0x36, 0x9, 0x8608,
        0x45, 0xd, 0x32, 0x46, 0x13, 0x35, 0xf, 0xe};
    private static final String[] typeFiveNames = {"开盘", "最高", "量比", "均价",
        "最低", "换手", "涨停", "总手", "振幅", "跌停", "金额", "委比", "内盘", "外盘"};

    private final static int[] typeThreeIds = {0x33, 0x5F, 0x60, 0x43, 0x44,
            0x192, 0x8603, 0x6A9, 0x3EA, 0x32, 0x4BC, 0x4BD, 0x4BB, 0x4C0,
            0x8601};
    private static final String[] typeThreeNames = {"四周均量", "52周高", "52周低",
            "今年最高", "今年最低", "总股本", "市值", "市盈率", "每股收益", "贝塔系数", "股息额",
            "股息率", "机构持仓", "卖空率", "市净率"};

    private final static int[] typeFourIds = {0x8607, 0x6, 0x8, 0x8608, 0x7, 0x9,
            0x32, 0xd, 0x16, 0x8630, 0x13, 0x17, 0x26, 0x25, 0x5A, 0x27, 0x295,
            0x5C};
    private static final String[] typeFourNames = {"量比", "昨收", "最高", "换手",  "开盘",
            "最低", "振幅", "总手", "委买", "委比", "金额", "委卖", "上涨", "平盘", "流通值",
            "下跌", "市盈动", "总市值"};

    private final static int[] typeTwoIds = {0x7, 0x8, 0x8607, 0x36, 0x9, 0x8608,
            0xd, 0x32, 0xf, 0x13, 0x35, 0xe, 0x8600, 0x197, 0x192, 0x8601,
            0x8602, 0x8603};
    private static final String[] typeTwoNames = {"开盘", "最高", "量比", "均价", "最低",
            "换手", "成交量", "振幅", "内盘", "成交额", "委比", "外盘", "市盈率", "流通股", "总股本",
            "市净率", "流通值", "总市值"};

    /**
     * The first three ids carry empty labels, and the last two ids, 34338 and 34393, have no label
     * because the label array is two entries shorter.
     */
    private final static int[] typeTwelveIds = {0x00a, 34318, 34315, 0x008, 0x007, 0x00d, 0x009, 0x041, 0x042, 34338, 34393};
    private static final String[] typeTwelveNames = {"", "", "", "高", "开", "量", "低", "持仓量", "昨结"};

    private static final int[] typeOneMarginIds = {0x45, 0xf, 34355, 0x46, 0xe, 0x36, 0x42, 0x48, 0x32};
    private static final String[] typeOneMarginNames = {"涨停", "内盘", "日增仓", "跌停", "外盘", "均价", "昨结", "今结", "振幅"};

    private static final String[] typeSixteenNames = {"今开", "昨收", "均价", "振幅"};
    private static final int[] typeSixteenIds = {0x007, 0x006, 0x36, 0x32};

    private static final String[] typeSeventeenNames = {"今开", "均价", "振幅"};
    private static final int[] typeSeventeenIds = {0x007, 0x36, 0x32};

    private static final int[] typeNineIds = {0x45, 0xf, 0x7, 0x46, 0xe, 0x32,
            0x6, 0x36, 0x48};
    private static final String[] typeNineNames = {"涨停", "内盘", "今开", "跌停", "外盘",
            "振幅", "昨收", "均价", "今结"};

    private static final int[] typeFifteenIds = {0x8608, 0x7, 0x8, 0x32, 0x35, 0x9};
    private static final String[] typeFifteenNames = {"换手", "开盘", "最高", "振幅", "委比",
            "最低"};

    private final static int[] typeEightIds = {0x45, 0x8, 0xe, 0x46, 0x9, 0xf,
            0x8607, 0x7, 0x35, 0x36, 0x32, 0xd, 0x48, 0x42, 34355, 0x41};
    private static final String[] typeEightNames = {"涨停", "最高", "外盘", "跌停", "最低",
            "内盘", "量比", "开盘", "委比", "均价", "振幅", "总手", "结算", "昨结", "日增仓", "持仓"};

    private int type;
    private int[] columnIds;
    private String[] columnNames;
    /**
     * Indexed [column][row], in columnIds order.
     */
    private int[][] dataTypes;
    private String[][] dataRows;

    public StockTableColumns(boolean isEuStock, int blockType) {
        this.type = blockType;
        selectColumns(isEuStock);
    }

    /**
     * Types without a case, such as 6, 7 or 10, leave columnIds and columnNames null. For them
     * resetData does nothing and fillData returns false.
     */
    private void selectColumns(boolean isEuStock) {
        switch (type) {
            case 1:
                // When isEuStock is true, type 1 switches to the nine-column margin set instead of
                // the twenty-column default.
                if (isEuStock) {
                    columnIds = typeOneMarginIds;
                    columnNames = typeOneMarginNames;
                } else {
                    columnIds = typeOneIds;
                    columnNames = typeOneNames;
                }
                break;
            case 2:
                columnIds = typeTwoIds;
                columnNames = typeTwoNames;
                break;
            case 3:
                columnIds = typeThreeIds;
                columnNames = typeThreeNames;
                break;
            case 4:
                columnIds = typeFourIds;
                columnNames = typeFourNames;
                break;
            case 5:
                columnIds = typeFiveIds;
                columnNames = typeFiveNames;
                break;
            case 8:
                columnIds = typeEightIds;
                columnNames = typeEightNames;
                break;
            case 9:
            case 14:
                columnIds = typeNineIds;
                columnNames = typeNineNames;
                break;
            case 12:
                columnIds = typeTwelveIds;
                columnNames = typeTwelveNames;
                break;
            case 15:
                columnIds = typeFifteenIds;
                columnNames = typeFifteenNames;
                break;
            case 16:
                columnIds = typeSixteenIds;
                columnNames = typeSixteenNames;
                break;
            case 17:
                columnIds = typeSeventeenIds;
                columnNames = typeSeventeenNames;
                break;
            default:
                break;
        }
    }   
    
    /**
     * Gives every column one row holding "--" with type -1, the same placeholder state
     * StockColumnSet sets up.
     */
    public void resetData() {
        if (columnIds != null) {
            String[][] data = new String[columnIds.length][1];
            int[][] dataTypes = new int[columnIds.length][1];
            final int columnLen = columnIds.length;
            for (int i = 0; i < columnLen; i++) {
                data[i][0] = "--";
                dataTypes[i][0] = -1;
            }
            setData(data, dataTypes);
        }
    }
    
    /**
     * A null struct is accepted: it returns true and leaves the stored data unchanged. false comes
     * only from missing columns or from every column reading null.
     */
    public boolean fillData(StuffTableStruct stuffTableStruct) {
        int[] fieldArr = getColumnIds();
        if (fieldArr == null) {
            return false;
        }
        int fieldCount = fieldArr.length;
        String[][] currentFloatStatusValuesL = new String[fieldCount][];
        int[][] currentFloatStatusValueTypesL = new int[fieldCount][];
        if (stuffTableStruct != null) {
            // 数据不为空
            int invalid = 0;
            for (int i = 0; i < fieldCount; i++) {
                currentFloatStatusValuesL[i] = stuffTableStruct.getData(fieldArr[i]);
                currentFloatStatusValueTypesL[i] = stuffTableStruct.getDataTypes(fieldArr[i]);
                if (currentFloatStatusValuesL[i] == null) {
                    invalid++;
                }
            }
            // If at least one column has values, the whole result is stored, with null entries for
            // the columns the struct lacked. For example, 14 ids with 13 nulls still store the
            // data and return true.
            if (invalid == fieldCount) {
                return false;
            }
            setData(currentFloatStatusValuesL, currentFloatStatusValueTypesL);
        }
        return true;
    }
    
    /**
     * Stores references, not copies, so later changes by the caller show through getData.
     */
    public void setData(String[][] data, int[][] dataTypes) {
        this.dataTypes = dataTypes;
        this.dataRows = data;
    }
    
    public String[][] getData() {
        return dataRows;
    }
    
    public int[][] getDataTypes() {
        return dataTypes;
    }
    
    /**
     * Returns the selected array itself, or null for a type with no case.
     */
    public int[] getColumnIds() {
        return columnIds;
    }
    
    public String[] getColumnNames() {
        return columnNames;
    }
}
