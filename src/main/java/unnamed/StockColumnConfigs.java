/*
 * Factories that each build a new ColumnTableConfig from fixed list, column, function and instance
 * ids, an array of requested column ids, an array of titles and a request parameter string of
 * key=value lines. In every factory the requested id array holds two or three more entries than
 * the title array. Factories that share ids differ in their column arrays or parameters, as the
 * comments on them note.
 */
package unnamed;

import com.evtanix.android.view.table.ColumnDragableTable.ColumnTableConfig;

public class StockColumnConfigs
{
    /**
     * Requests 9 column ids for 7 titles, with instanceId 6 like most factories here.
     */
    public static ColumnTableConfig create()
    {
        int stockListId = 4101;
        int columnId = 4015;
        int functionId = 2359;
        int instanceId = 6;
        int[] reqColumns = new int[] {
                55, 10, 34818, 34821, 13, 65, 66, 4, 34338
        };
        String[] colNames = new String[] {
                "名称", "最新", "涨幅", "涨跌", "成交量", "持仓量", "昨结"
        };
        // The parameter lines are separated by \r\n here, but by \n alone in getCommodityIndexConfig and
        // createDefault. Only this factory adds marketid.
        String sortParams = "sortorder=0\r\nsortid=-1\r\nmarketid=3";
        // Arguments go in the order list id, column id, function id, instance id, requested ids,
        // titles, parameters, which every factory here follows.
        return new ColumnTableConfig(stockListId, columnId,
                functionId, instanceId, reqColumns,
                colNames, sortParams);
    }

    /**
     * Same 12 titles as createDefault, but 14 ids instead of 15, since 34393 is not requested, and
     * its own list, column and function ids.
     */
    public static ColumnTableConfig getCommodityIndexConfig()
    {
        int stockListId = 4081;
        int columnId = 4074;
        int functionId = 2370;
        int instanceId = 6;
        // Adds 34355, 34819, 67, 68 and 72 to the ids that create requests.
        int[] reqColumns = new int[] {
                55, 10, 34818, 34821, 13, 65, 34355, 34819, 67, 68, 66, 72, 4, 34338
        };
        String[] colNames = new String[] {
                "名称", "最新", "涨幅", "涨跌", "成交量", "持仓量", "日增仓", "振幅", "沉淀资金", "资金流向", "昨结", "今结"
        };
        String sortParams = "sortorder=0\nsortid=-1\n";
        return new ColumnTableConfig(stockListId, columnId,
                functionId, instanceId, reqColumns,
                colNames, sortParams);
    }

    /**
     * createDefault, getSelfStockConfig and getOuterFutureConfig are the only factories with
     * instanceId 1; the rest use 6.
     */
    public static ColumnTableConfig createDefault()
    {
        int stockListId = 4052;
        int columnId = 1264;
        int functionId = 2201;
        int instanceId = 1;
        // These 15 ids and the 12 titles below match getGuoneiQihuoConfig and
        // getMainContractConfig exactly.
        int[] reqColumns = new int[] {
                55, 10, 34818, 34821, 13, 65, 34355, 34819, 67, 68, 66, 72, 4, 34338, 34393
        };
        String[] colNames = new String[] {
                "名称", "最新", "涨幅", "涨跌", "成交量", "持仓量", "日增仓", "振幅", "沉淀资金", "资金流向", "昨结", "今结"
        };
        String sortParams = "sortorder=0\nsortid=-1\n";
        return new ColumnTableConfig(stockListId, columnId,
                functionId, instanceId, reqColumns,
                colNames, sortParams);
    }

    /**
     * The only factory that sorts with sortid=5 instead of -1, and the one with the fewest ids, 8
     * for 6 titles.
     */
    public static ColumnTableConfig getConfigParam()
    {
        int stockListId = 4078;
        int columnId = 1208;
        int functionId = 2275;
        int instanceId = 6;
        int[] reqColumns = new int[] {
                55, 10, 34818, 34821, 8, 9, 4, 34338
        };
        String[] colNames = new String[] {
                "名称", "最新", "涨幅", "涨跌", "最高", "最低"
        };
        String sortParams = "sortid=5\r\nsortorder=0\r\n";
        return new ColumnTableConfig(stockListId, columnId,
                functionId, instanceId, reqColumns,
                colNames, sortParams);
    }

    /**
     * getGuoneiQihuoConfig and getMainContractConfig differ only in stockListId (4082 against 4076). Their
     * columns, titles and parameters are the same.
     */
    public static ColumnTableConfig getGuoneiQihuoConfig()
    {
        int stockListId = 4082;
        // columnId 4021 and functionId 2374 appear only here and in getMainContractConfig.
        int columnId = 4021;
        int functionId = 2374;
        int instanceId = 6;
        int[] reqColumns = new int[] {
                55, 10, 34818, 34821, 13, 65, 34355, 34819, 67, 68, 66, 72, 4, 34338, 34393
        };
        String[] colNames = new String[] {
                "名称", "最新", "涨幅", "涨跌", "成交量", "持仓量", "日增仓", "振幅", "沉淀资金", "资金流向", "昨结", "今结"
        };
        String sortParams = "sortorder=0\r\nsortid=-1\r\n";
        return new ColumnTableConfig(stockListId, columnId,
                functionId, instanceId, reqColumns,
                colNames, sortParams);
    }

    public static ColumnTableConfig getMainContractConfig()
    {
        int stockListId = 4076;
        int columnId = 4021;
        int functionId = 2374;
        int instanceId = 6;
        int[] reqColumns = new int[] {
                55, 10, 34818, 34821, 13, 65, 34355, 34819, 67, 68, 66, 72, 4, 34338, 34393
        };
        String[] colNames = new String[] {
                "名称", "最新", "涨幅", "涨跌", "成交量", "持仓量", "日增仓", "振幅", "沉淀资金", "资金流向", "昨结", "今结"
        };
        String sortParams = "sortorder=0\r\nsortid=-1\r\n";
        return new ColumnTableConfig(stockListId, columnId,
                functionId, instanceId, reqColumns,
                colNames, sortParams);
    }

    /**
     * Unlike every other factory, it leaves out id 34821 and the title 涨跌, giving 10 ids for 8
     * titles.
     */
    public static ColumnTableConfig getGuowaiQihuoConfig()
    {
        int stockListId = 4077;
        int columnId = 4023;
        int functionId = 2368;
        int instanceId = 6;
        int[] reqColumns = new int[] {
                55, 10, 34818, 13, 65, 34355, 66, 72, 4, 34338
        };
        String[] colNames = new String[] {
                "名称", "最新", "涨幅", "成交量", "持仓量", "日增仓", "昨结", "结算"
        };
        String sortParams = "sortorder=0\r\nsortid=-1\r\n";
        return new ColumnTableConfig(stockListId, columnId,
                functionId, instanceId, reqColumns,
                colNames, sortParams);
    }

    public static ColumnTableConfig getMarketTableConfig()
    {
        // Passes its values inline: 10 ids for 8 titles, and the only factory with functionId
        // 2202.
        return new ColumnTableConfig(4057, 1265,
                2202, 6, new int[] {
                        55, 10, 34818, 34821, 34311, 34819, 19, 13, 4, 34338
                }, new String[] {
                        "名称", "最新", "涨幅", "涨跌", "量比", "振幅", "金额", "总手"
                }, "sortorder=0\r\nsortid=-1\r\n");
    }

    /**
     * getAllVarietiesConfig, getSectorConfig and getSelfStockConfig share functionId 2381, the columns and the
     * titles. They differ in ids and request parameters; here marketid is -1, in getSectorConfig it
     * is 68.
     */
    public static ColumnTableConfig getAllVarietiesConfig()
    {
        // stockListId 4082 is the same as getGuoneiQihuoConfig's, paired here with column id 4083.
        return new ColumnTableConfig(4082, 4083,
                2381, 6, new int[] {
                        55, 68, 67, 10, 34818, 34821, 4, 34338, 34393
                }, new String[] {
                        "代码名称", "资金流向", "沉淀资金", "最新", "涨幅", "涨跌"
                }, "rowcount=20\r\nstartrow=0\r\nsortid=-1\r\nsortorder=0\r\nnewrealtime=1\r\nmarketid=-1");
    }

    public static ColumnTableConfig getSectorConfig()
    {
        // Unlike the other factories, stockListId and columnId hold the same value.
        return new ColumnTableConfig(4068, 4068,
                2381, 6, new int[] {
                        55, 68, 67, 10, 34818, 34821, 4, 34338, 34393
                }, new String[] {
                        "代码名称", "资金流向", "沉淀资金", "最新", "涨幅", "涨跌"
                }, "rowcount=20\r\nstartrow=0\r\nsortid=-1\r\nsortorder=0\r\nnewrealtime=1\r\nmarketid=68");
    }

    /**
     * Uses the same stockListId, columnId and instanceId as createDefault and getOuterFutureConfig, with
     * extra list and market parameters.
     */
    public static ColumnTableConfig getSelfStockConfig()
    {
        // Its parameters extend getAllVarietiesConfig's with selfstockcustom, update, columnorder,
        // stocklist and marketlist entries.
        return new ColumnTableConfig(4052, 1264,
                2381, 1, new int[] {
                        55, 68, 67, 10, 34818, 34821, 4, 34338, 34393
                }, new String[] {
                        "代码名称", "资金流向", "沉淀资金", "最新", "涨幅", "涨跌"
                }, "rowcount=20\r\nstartrow=0\r\nsortid=-1\r\nsortorder=0\r\nnewrealtime=1\r\nmarketid=-1\r\nselfstockcustom=1\r\nupdate=1\r\ncolumnorder=55\r\nstocklist=JR2007\r\nmarketlist=67");
    }

    /**
     * Same ids as createDefault, but it requests 11 columns and 9 titles instead of 15 and 12.
     */
    public static ColumnTableConfig getOuterFutureConfig()
    {
        int stockListId = 4052;
        int columnId = 1264;
        int functionId = 2201;
        int instanceId = 1;
        // Compared with createDefault's ids, 34819, 67, 68 and 34393 are left out.
        int[] reqColumns = new int[] {
                55, 10, 34818, 34821, 13, 65, 34355, 66, 72, 4, 34338
        };
        String[] colNames = new String[] {
                "名称", "最新", "涨幅", "涨跌", "成交量", "持仓量", "日增仓", "昨结", "今结"
        };
        String sortParams = "sortorder=0\r\nsortid=-1\r\n";
        return new ColumnTableConfig(stockListId, columnId,
                functionId, instanceId, reqColumns,
                colNames, sortParams);
    }
}
