/*
 * Wraps two databases: the hexin database (hx_stocklist, hx_version, hx_newslog) and a record
 * database (hx_searchlog). SQL is built by hand, with most string values quoted through sqlValue
 * (single-quote escaping) and column names through sqlName, while updateNewsFlag and getNewsFlag
 * pass part as a bound argument. Stock rows are written by saveStock, updateStockList and
 * applyStockChanges; the last two advance hx_version only after their statements run without an
 * exception. Search history is capped at 50 rows by evicting the oldest last_time before an
 * insert, and querySearchHistory joins those rows back to hx_stocklist for current names. News
 * rows are capped at 160 per part in the same way.
 */
package unnamed;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.evtanix.android.component.stocksearch.SearchHistoryStockInfo;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 股票相关的数据库服务类
 * 
 */
public class StockDatabaseService
{
    /**
     * 市场类型列表
     */
    private final static int[] marketTypes =
    { 17, 18, 19, 20, 33, 34, 35, 36, 144, 146 };

    /**
     * 缓存最近查询出来的一个股票对象
     */
    private EQBasicStockInfo cachedStockInfo;

    /**
     * 数据库adapter
     */
    private AndroidDatabaseAdapter hexinDb;

    /**
     * 记录搜索关键字的数据库
     */
    private RecordDatabase searchLogDb;

    /**
     * @param hexinDb
     * @param searchLogDb
     */
    public StockDatabaseService(AndroidDatabaseAdapter hexinDb, RecordDatabase searchLogDb)
    {
        // Both references are kept for the object's lifetime. executeHexinSql, queryHexinSql and
        // the search-log helpers skip their work when the matching reference is null, while
        // queryHexin, queryHexinRaw and the version and news methods call hexinDb directly.
        this.hexinDb = hexinDb;
        this.searchLogDb = searchLogDb;
    }

    /**
     * 打开本服务使用的数据库
     */
    public void open()
    {
        // Opens the hexin database first and the record database second; close releases them in
        // the same order.
        hexinDb.initDatabase();
        searchLogDb.open();
    }

    /**
     * 关闭本服务使用的数据库
     */
    public void close()
    {
        hexinDb.close();
        searchLogDb.close();
    }

    /**
     * 查询股票中的拼音
     * 
     * @param stockcode
     * @return String
     */
    public String getPinyinByCode(String stockcode)
    {

        // Goes through the single-slot cache in queryStockInfoByCode, so a repeated lookup of the
        // same code costs no query; returns null when the code is null, has no row, or the query
        // fails.
        EQBasicStockInfo info = queryStockInfoByCode(stockcode);
        if (info != null)
        {
            return info.getPinYin();
        }
        return null;
    }

    /**
     * 获取数据库中某个字段的版本号
     * 
     * @param type
     * @return int
     */
    public int getVersion(String type)
    {
        int version = -1;
        StringBuffer sb = new StringBuffer();
        // type is quoted by sqlValue, so a name such as a'b is sent as 'a''b'.
        sb.append("select version from hx_version where name = " + sqlValue(type));

        Cursor cursor = null;
        try
        {
            cursor = queryHexin(sb.toString());
            // Only the first row is read; parseInt of non-numeric text throws and is caught below,
            // leaving -1, as do a missing row and a null value.
            if (cursor != null && cursor.moveToFirst())
            {
                String value = cursor.getString(0);
                if (value != null)
                {
                    version = Integer.parseInt(value);
                }
            }
        } catch (Exception e)
        {
            AppLog.logDebug("AM_DATAARCHIVING", "DatabaseService_getVersion:info=" + e.getMessage());
        } finally
        {
            try
            {
                // Closed in finally so the cursor is released on both the success and the
                // exception path.
                closeCursor(cursor);
            } catch (Exception e)
            {
                // 关闭cursor时的异常忽略
            }
        }

        return version;
    }

    /**
     * 得到版本号最大值
     * 
     * @return int
     */
    public int getMaxVersion()
    {
        int version = -1;
        StringBuffer sb = new StringBuffer();
        // max over all rows; an empty table yields NULL, which getString returns as null, leaving
        // -1.
        sb.append("select max(version) from hx_version;");
        try
        {
            Cursor cursor = queryHexin(sb.toString());
            if (cursor != null && cursor.moveToFirst())
            {
                String value = cursor.getString(0);
                if (value != null)
                {
                    version = Integer.parseInt(value);
                }
            }
            closeCursor(cursor);
        } catch (Exception e)
        {
            AppLog.logDebug("AM_DATAARCHIVING", "DatabaseService_getMaxVersion:info=" + e.getMessage());
        }
        return version;
    }

    /**
     * 更新hx_stocklist表中的数据
     * 
     * @param dataType
     * @param id
     * @param content
     * @param version
     * @param allUpdate
     * @param flag 条件字段名
     * @param stockCode 条件字段值
     */
    public void updateStockList(String dataType, String[] id, String[] content, int version, boolean allUpdate,
            String flag, String stockCode)
    {
        // Rejects null arrays, an empty content array and arrays of different lengths, since each
        // id[i] is paired with content[i] as one column=value assignment.
        if (id == null || content == null || content.length == 0 || content.length != id.length)
        {
            return;
        }
        StringBuffer sb = new StringBuffer();
        try
        {
            // For id {name,pinyin}, content {X,x}, flag code and stockCode 600000 this builds
            // UPDATE hx_stocklist SET "name"='X',"pinyin"='x'  WHERE "code" = '600000'; every row
            // matching the condition is changed.
            sb.append("UPDATE ").append("hx_stocklist").append(" SET ");
            for (int i = 0; i < content.length; i++)
            {
                sb.append(sqlName(id[i])).append("=").append(sqlValue(content[i]));
                if (i < id.length - 1)
                {
                    sb.append(",");
                }
            }
            sb.append("  WHERE ").append(sqlName(flag)).append(" = ")
                    .append(sqlValue(stockCode));
            // A failing statement returns early, so hx_version is only advanced after the row
            // update has gone through.
            hexinDb.execSql(sb.toString());
        } catch (Exception e)
        {
            return;
        }

        // 更新版本号
        if (allUpdate)
        {
            // allUpdate stamps every hx_version row with version; otherwise only the row named
            // dataType changes.
            updateVersion("ALL", version);
        } else
        {
            updateVersion(dataType, version);
        }
    }

    // 名称中包含LME的股票
    private boolean isLmeStock(EQBasicStockInfo stockinfo)
    {
        // Matches LME anywhere in the name, case-sensitively; saveStock checks the name for null
        // before calling this.
        return stockinfo.getName().contains("LME");
    }

    // 股票是否已在hx_stocklist中
    private boolean existsInStockList(EQBasicStockInfo stockinfo)
    {
        boolean ret = false;
        // Matches on both code and market, so the same code under another market counts as absent
        // and is inserted as a separate row.
        Cursor cursor = queryHexinSql("select code from " + "hx_stocklist" + " where "
                    + "code" + "=" + sqlValue(stockinfo.getCode()) + " and "
                    + "market" + "=" + sqlValue(stockinfo.getMarket()));

        // Any row count above zero counts as present; the cursor is closed either way.
        if (cursor != null && cursor.getCount() > 0)
        {
            ret = true;
        }
        closeCursor(cursor);
        return ret;
    }

    public void saveStock(EQBasicStockInfo stockinfo)
    {
        // Rejects a null stock, a null, empty or "--" name and a null or empty market; the code
        // itself is not checked here.
        if (stockinfo == null || stockinfo.getName() == null || "".equals(stockinfo.getName())
                    || "--".equals(stockinfo.getName()) || stockinfo.getMarket() == null
                    || "".equals(stockinfo.getMarket()))
        {
            return;
        }

        StringBuffer sb;
        // Three outcomes: an LME-named stock is deleted by code across all markets, an existing
        // code+market row gets its name (and pinyin when non-empty) refreshed, and anything else
        // is inserted.
        if (isLmeStock(stockinfo))
        {
            sb = new StringBuffer("delete from ");
            sb.append("hx_stocklist");
            sb.append(" WHERE ").append("code");
            sb.append("=").append(sqlValue(stockinfo.getCode()));
        }
        else if (existsInStockList(stockinfo))
        {
            sb = new StringBuffer("update ").append("hx_stocklist").append(" set ")
                    .append("name").append("=").append(sqlValue(stockinfo.getName()));
            // An empty pinyin leaves the stored pinyin untouched instead of blanking it.
            if (!TextUtils.isEmpty(stockinfo.getPinYin()))
            {
                sb.append(", ").append("pinyin").append("=").append(sqlValue(stockinfo.getPinYin()));
            }
            sb.append(" where ").append("code").append("=")
                    .append(sqlValue(stockinfo.getCode())).append(" and ").append("market").append("=")
                    .append(sqlValue(stockinfo.getMarket()));
        } else
        {
            // Without pinyin the column is left out of the insert, so the table's default applies.
            if (!TextUtils.isEmpty(stockinfo.getPinYin()))
            {
            	sb = new StringBuffer(
                    "insert into " + "hx_stocklist"
                            + "(code,name,market,pinyin) values(")
                    .append(sqlValue(stockinfo.getCode())).append(",")
                    .append(sqlValue(stockinfo.getName())).append(",")
                    .append(sqlValue(stockinfo.getMarket())).append(",")
                    .append(sqlValue(stockinfo.getPinYin())).append(")"); 
            }else{
            	sb = new StringBuffer(
                        "insert into " + "hx_stocklist"
                                + "(code,name,market) values(")
                        .append(sqlValue(stockinfo.getCode())).append(",")
                        .append(sqlValue(stockinfo.getName())).append(",")
                        .append(sqlValue(stockinfo.getMarket())).append(")");            	
            }
        }
        // Runs through executeHexinSql, which logs the statement and does nothing when hexinDb is
        // null.
        executeHexinSql(sb.toString());
    }

    /**
     * 在hexin库执行 sql语句
     * 
     * @param sql 需要执行的sql
     */
    public void executeHexinSql(String sql)
    {
        AppLog.logVerbose("DatabaseService", "DatabaseService:executeSqlInHexin()_sql=" + sql);
        if (hexinDb != null)
        {
            hexinDb.execSql(sql);
        }
    }

    /**
     * 执行sql,存储新查询到的搜索关键字到记录库中
     * 
     * @param stock 存储的股票
     */
    public void recordSearchLog(EQBasicStockInfo stock)
    {
        // A null stock is ignored; an exception from the lookup, eviction or write is logged and
        // not rethrown.
        if (stock != null)
        {
            try
            {
                Cursor cursor = querySearchLogByStock(stock);
                // A matching row (by code, and by market when the stock has one) means the stock
                // was searched before, so only its entry is refreshed rather than duplicated.
                if (cursor != null && cursor.moveToFirst())
                {
                    // 记录库中已存在该股票，只需要更新该股票的记录时间
                    updateSearchLog(stock);
                } else
                {
                    // 判断记录表是否已经达到最大的限制数，如果是，先删除最旧的记录
                    if (reachSearchHistoryMax())
                    {
                        // With 50 rows present, the oldest row (or every row tied on the oldest
                        // last_time) goes before the insert, so this path does not push the table
                        // past 50.
                        deleteOldestSearchLog();
                    }
                    // 插入新记录
                    insertSearchLog(stock);
                }
                closeCursor(cursor);
            } catch (Exception e)
            {
                AppLog.logDebug("AM_DATAARCHIVING", "DatabaseService_recordSearchLog:info=" + e.getMessage());
            }
        }
    }

    /**
     * 
     * 更新记录表现有记录的最新查询时间
     * 
     * @param stock
     * @return void
     */
    private void updateSearchLog(EQBasicStockInfo stock)
    {
        // Stocks rejected by HexinUtils.isStockInfoValidate are left untouched, so their time is
        // not refreshed.
        if (!HexinUtils.isStockInfoValidate(stock))
        {
            return;
        }
        StringBuffer sb = new StringBuffer();
        // last_time holds epoch milliseconds; history ordering and eviction both rely on it.
        sb.append("UPDATE ").append("hx_searchlog").append(" SET ").append("last_time")
                .append(" = ").append(System.currentTimeMillis());
        Map<String, String> moreParams = stock.getMoreParams();
        // 更新参数
        String showcode = "";
        String gnw = "";
        String label = "";

        // A missing key in moreParams comes back null, which sqlValue writes as the text 'null'.
        if (moreParams != null)
        {
            showcode = moreParams.get("showcode");
            gnw = moreParams.get("gnw");
            label = moreParams.get("stockAttr");
        }

        // Descriptive columns are rewritten only when gnw is non-empty; otherwise only last_time
        // changes.
        if (!TextUtils.isEmpty(gnw))
        {
            sb.append(",").append("name").append(" = ").append(sqlValue(stock.getName()));
            sb.append(",").append("pinyin").append(" = ").append(sqlValue(stock.getPinYin()));
            sb.append(",").append("showcode").append(" = ").append(sqlValue(showcode));
            sb.append(",").append("gnw").append(" = ").append(sqlValue(gnw));
            sb.append(",").append("label").append(" = ").append(sqlValue(label));
        }
        sb.append(" WHERE ").append("code").append(" = ").append(sqlValue(stock.getCode()));
        // Without a market the WHERE matches the code in every market, so all those rows get the
        // new time.
        if (stock.hasMarket())
        {
            sb.append(" and ").append("market").append("=").append(sqlValue(stock.getMarket()));
        }
        executeSearchLogSql(sb.toString());
    }

    /**
     * 删除记录表中最旧的那一条记录
     * 
     * @return void
     */
    private void deleteOldestSearchLog()
    {
        StringBuffer sb = new StringBuffer();
        // Produces DELETE FROM hx_searchlog WHERE last_time = (SELECT MIN(last_time) FROM
        // hx_searchlog); rows tied on the smallest time are all removed.
        sb.append("DELETE FROM ").append("hx_searchlog").append(" WHERE ")
                .append("last_time").append(" = ").append("(SELECT MIN(")
                .append("last_time").append(") FROM ").append("hx_searchlog")
                .append(")");
        executeSearchLogSql(sb.toString());
    }

    /**
     * 
     * 检查搜索记录的数量是否达到最大的限制数
     * 
     * @return boolean
     */
    private boolean reachSearchHistoryMax()
    {
        Cursor cursor = null;
        try
        {
            StringBuffer s = new StringBuffer();
            s.append("select count(*) from ").append("hx_searchlog");
            cursor = querySearchLog(s.toString());
            // count(*) returns a single row; its text value is parsed and compared with the cap.
            if (cursor != null && cursor.moveToNext())
            {
                String count = cursor.getString(0);
                int countInt = Integer.parseInt(count);
                closeCursor(cursor);
                // True at 50 or more rows; if the query fails, false is returned and no eviction
                // happens.
                return countInt >= 50;
            }
            closeCursor(cursor);
        } catch (Exception e)
        {
            AppLog.logDebug("AM_DATAARCHIVING", "reachSearchHistoryMax:info=" + e.getMessage());
        }
        return false;
    }

    /**
     * 执行sql,存储新查询到的搜索关键字到记录表中
     * 
     * @param stock 股票
     * @return void
     */
    private void insertSearchLog(EQBasicStockInfo stock)
    {
        // A null stock or an empty code writes nothing.
        if (stock != null && !TextUtils.isEmpty(stock.getCode()))
        {
            StringBuffer sb = new StringBuffer();
            Map<String, String> moreParams = stock.getMoreParams();
            // 更新参数
            String showcode = "";
            String gnw = "";
            String label = "";

            if (moreParams != null)
            {
                showcode = moreParams.get("showcode");
                gnw = moreParams.get("gnw");
                label = moreParams.get("stockAttr");
            }

            // 区分有无market
            if (stock.hasMarket())
            {
                // The market column is written only when the stock has one; otherwise it is
                // omitted and takes the table's default.
                sb.append("INSERT INTO hx_searchlog(code,market,last_time,name,pinyin,showcode,gnw,label) values ("
                        + sqlValue(stock.getCode()) + "," + sqlValue(stock.getMarket()) + ","
                        + System.currentTimeMillis() + "," + sqlValue(stock.getName())
                        + "," + sqlValue(stock.getPinYin()) + ","
                        + sqlValue(showcode) + "," + sqlValue(gnw)
                        + "," + sqlValue(label) + ")");
            } else
            {
                sb.append("INSERT INTO hx_searchlog(code,last_time,name,pinyin,showcode,gnw,label) values ("
                        + sqlValue(stock.getCode()) + "," + System.currentTimeMillis()
                        + "," + sqlValue(stock.getName()) + ","
                        + sqlValue(stock.getPinYin()) + "," + sqlValue(showcode) + ","
                        + sqlValue(gnw) + "," + sqlValue(label) + ")");
            }

            executeSearchLogSql(sb.toString());
        }
    }

    /**
     * 查询股票基本信息
     * 
     * @param stockCode 股票代码
     * @return 股票对象
     */
    private EQBasicStockInfo queryStockInfoByCode(String stockCode)
    {
        if (stockCode == null)
        {
            return null;
        }
        // Single-slot cache: a hit compares codes only, ignoring market, and returns the earlier
        // object without a query. The slot is replaced only by a later successful lookup.
        EQBasicStockInfo info = cachedStockInfo;
        if (info != null && stockCode.equals(info.getCode()))
        {
            return info;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("select ");
        sb.append("_id, ");
        sb.append("code, ");
        sb.append("name, ");
        sb.append("pinyin, ");
        sb.append("market, ");
        sb.append("star");
        sb.append(" from ");
        sb.append("hx_stocklist");

        sb.append(" where ");
        sb.append("code" + " = ");
        sb.append(sqlValue(stockCode));
        // When a code exists in several markets, ordering by pinyin_key with LIMIT 1 picks one
        // row; the column indexes below follow the select list, with index 0 being _id.
        sb.append(" order by ");
        sb.append("pinyin_key" + " asc");
        sb.append(" limit 1");

        Cursor cursor = null;
        try
        {
            cursor = queryHexin(sb.toString());
            if (cursor != null && cursor.moveToFirst())
            {
                String code = cursor.getString(1);
                String name = cursor.getString(2);
                String pinyin = cursor.getString(3);
                String market = cursor.getString(4);
                String star = cursor.getString(5);
                info = new EQBasicStockInfo(name, code, pinyin, market, star);
                cachedStockInfo = info;
                return info;
            }
            // No row returns null without touching the cache; the finally block still closes the
            // cursor.
            return null;
        } catch (Exception e)
        {
            e.printStackTrace();
            AppLog.logDebug("AM_DATAARCHIVING", "DatabaseService_queryStockInfo:info=" + e.getMessage());
        } finally
        {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * 
     * 按照股票查询，并返回cursor
     * 
     * @param stock
     * @return Cursor
     */
    private Cursor querySearchLogByStock(EQBasicStockInfo stock)
    {
        // A null cursor makes recordSearchLog take the not-found branch; insertSearchLog then
        // writes nothing for an empty code.
        if (stock == null || TextUtils.isEmpty(stock.getCode()))
        {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT ").append("code").append(" FROM ").append("hx_searchlog")
                .append(" WHERE ").append("code").append(" = ").append(sqlValue(stock.getCode()));
        if (stock.hasMarket())
        {
            sb.append(" and ").append("market").append("=").append(sqlValue(stock.getMarket()));
        }
        return querySearchLog(sb.toString());
    }

    /**
     * 
     * 在记录库中执行查询，并返回cursor
     * 
     * @param sql
     * @return Cursor
     */
    private Cursor querySearchLog(String sql)
    {
        AppLog.logVerbose("DatabaseService", "DatabaseService:querySqlInRecord()_sql=" + sql);
        if (searchLogDb == null)
        {
            return null;
        }
        // query3 is the record database's query entry point; like executeSearchLogSql, this logs
        // the SQL first.
        return searchLogDb.query3(sql);
    }

    /**
     * 在记录库中执行sql
     * 
     * @param sql
     * @return void
     */
    private void executeSearchLogSql(String sql)
    {
        AppLog.logVerbose("DatabaseService", "DatabaseService:executeSqlInRecord()_sql=" + sql);
        if (searchLogDb == null)
        {
            return;
        }
        searchLogDb.execute(sql);
    }

    /**
     * 在hexin库中查询出sql语句
     * 
     * @param sql 需要查询的语句
     * @return Cursor 查询出的结果
     */
    public Cursor queryHexinSql(String sql)
    {
        // Unlike queryHexin and queryHexinRaw, this checks hexinDb for null and returns null
        // instead.
        AppLog.logVerbose("DatabaseService", "DatabaseService:querySqlInHexin()_sql=" + sql);
        if (hexinDb != null)
        {
            return hexinDb.rawQuery(sql);
        }
        return null;
    }

    /**
     * 在hexin库中查询出sql语句,调用 hexinDb.query2
     * 
     * @param sql
     * @return Cursor
     */
    protected Cursor queryHexin(String sql)
    {
        // Used by getVersion, getMaxVersion, queryStockInfoByCode and newsPartReachedMax; it goes
        // through query2 rather than rawQuery.
        return hexinDb.query2(sql);
    }

    /**
     * 在hexin库中查询出sql语句,调用 hexinDb.rawQuery
     * 
     * @param sql 需要查询的语句
     * @return Cursor 查询出的结果
     */
    public Cursor queryHexinRaw(String sql)
    {
        return hexinDb.rawQuery(sql);
    }

    /**
     * 清空搜索记录
     * 
     * @return void
     */
    public void clearSearchLog()
    {
        // Removes every search-history row; does nothing when the record database is absent.
        if (searchLogDb != null)
        {
            String sql = "DELETE FROM " + "hx_searchlog";
            searchLogDb.execute(sql);
        }
    }

    /**
     * 删除某个更表中除noUpdateParts以外的所有记录
     * 
     * @param noUpdateParts 不删除的更表名称
     */
    public void deleteNewsPartsNotIn(String[] noUpdateParts){
    	// A null or empty keep-list returns without deleting, so it never empties the whole table.
    	if(noUpdateParts==null ||noUpdateParts.length<=0){
    		return;
    	}
    	StringBuilder builder =new StringBuilder();
    	// isFirst puts ", " between items but not before the first: {a,b} gives 'a', 'b' and the
    	// statement DELETE FROM hx_newslog WHERE part NOT IN('a', 'b').
    	for(int i=0, isFirst=1,n=noUpdateParts.length;i<n;i++){
    		if(isFirst==1){
    			isFirst=0;
    		}else{
    			builder.append(", ");
    		}
    		builder.append(sqlValue(noUpdateParts[i]));
    	}
    	String noUpParts = builder.toString();
    	builder.setLength(0);
    	builder.append("DELETE FROM hx_newslog WHERE part NOT IN(").append(noUpParts).append(")");
    	hexinDb.execSql(builder.toString());
    }
    
    /**
     * 操作记录(插入,修改)，如果已经达到最大了，就先删除最旧的一条，然后再插入
     * 
     * @param seq 序列号
     * @param part 更新表名称
     * @param nowdate 更新时间
     * @param flag 状态
     * @param mutipleState 是否是多状态
     */
    public void recordNews(long seq, String part, long nowdate, int flag, boolean mutipleState)
    {
        // The cap check runs before the state lookup, so a part at 160 rows loses its oldest entry
        // even when the call ends up only updating a flag.
        boolean reach = newsPartReachedMax(part);
        // 数量达到最大了，就先删除最旧的
        if (reach)
        {
            deleteOldestNewsPart(part);
        }

        if (mutipleState)
        { // 查询新的一条资讯有没有进来过
            // getNewsFlag returns 0 when no row exists or the lookup fails, so 0 is read as
            // unseen.
            int state = getNewsFlag(seq, part);
            // A known row with a different flag is updated in place and nothing is inserted; an
            // unseen row, or one whose flag already equals flag, falls through to the insert.
            if (state != 0 && state != flag)
            { // 查询出来了，并且状态不一样，只更新状态
                updateNewsFlag(seq, part, flag);
                return;
            }
        }
        // 插入新记录
        String sql = "INSERT INTO hx_newslog (seq, part, time, flag) VALUES(" + seq + ", " + sqlValue(part) + ", \"" + nowdate
                + "\", " + flag + ")";
        // nowdate is written inside double quotes, seq and flag as bare numbers, and part through
        // sqlValue.
        hexinDb.execSql(sql);
    }

    // 更新一条新闻的状态
    public void updateNewsFlag(long seq, String part, int flag)
    {
        // part is passed as a bound argument; String.valueOf turns a null part into the text null,
        // which is then what the row is matched against.
        String sql = "UPDATE hx_newslog SET flag = " + flag + " WHERE seq = " + seq + " AND part = ?";
        hexinDb.execSql(sql, new Object[] {String.valueOf(part)});
    }

    /**
     * 删除某个更表中最久以前的记录
     * 
     * @param part 更新表名称
     */
    private void deleteOldestNewsPart(String part)
    {
        // Scoped to one part: removes that part's rows with its smallest time, several if tied,
        // and leaves other parts alone.
        String sql = "DELETE FROM hx_newslog WHERE part = " + sqlValue(part)
                + " AND time = (SELECT MIN(time) as time FROM hx_newslog"
                + " WHERE part = " + sqlValue(part) + ")";
        hexinDb.execSql(sql);
    }

    /**
     * 查询更表内容、查询新闻的状态
     * 
     * @param seq
     * @param part
     * @return int
     */
    public int getNewsFlag(long seq, String part)
    {
        Cursor cursor = null;
        String sql = "SELECT flag FROM hx_newslog WHERE seq = " + seq + " AND part = ?";
        try
        {
            cursor = hexinDb.rawQuery(sql, new String[] {String.valueOf(part)});
            int state = 0;

            if (cursor != null && cursor.moveToFirst())
            {
                // Only the first row counts; a non-numeric flag throws, is logged, and yields 0.
                state = Integer.parseInt(cursor.getString(0));
            }
            return state;

        } catch (Exception e)
        {
            AppLog.logDebug("AM_DATAARCHIVING", "DatabaseService_queryNewsState:info=" + e.getMessage());
        } finally
        {
            // Closed in finally on every path, including the return inside try.
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 某个更表的数量是否已经达到最大值
     * 
     * @param part 更新表名称
     * @return boolean
     */
    private boolean newsPartReachedMax(String part)
    {
    	// Counts only the given part, so each part has its own limit of 160 rows.
    	String sql = "SELECT count(_id) FROM hx_newslog WHERE part = " + sqlValue(part);
        Cursor cursor = null;
        try
        {
            cursor = queryHexin(sql);
            if (cursor != null && cursor.moveToNext())
            {
                String count = cursor.getString(0);
                int countInt = Integer.parseInt(count);
                closeCursor(cursor);
                return countInt >= 160;
            }
            closeCursor(cursor);
        } catch (Exception e)
        {
            AppLog.logDebug("AM_DATAARCHIVING", "DatabaseService_checkNewsPartMax:info=" + e.getMessage());
        }
        return false;
    }

    /**
     * 关闭Cursor
     * 
     * @param cursor
     * @return void
     */
    public static void closeCursor(Cursor cursor)
    {
        // Accepts null and an already closed cursor, so callers can call it unconditionally,
        // including in finally blocks.
        if (cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
    }

    // 将值转为SQL字符串字面量
    private static String sqlValue(Object value)
    {
        // String.valueOf turns null into the text null, and DatabaseUtils.sqlEscapeString wraps
        // the text in single quotes, doubling inner ones: a'b becomes 'a''b'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    // 将字段名转为SQL标识符
    private static String sqlName(String name)
    {
        // Wraps a column name in double quotes and doubles any inner double quote: na"me becomes
        // "na""me"; a null name becomes "null".
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

    /**
     * 按增删标记批量修改hx_stocklist表，并更新版本号
     * 
     * @param dataType 数据类型
     * @param id 字段名
     * @param content 每行第0个元素是+/-，其余为字段值
     * @param version 版本号
     * @param allUpdate 是否更新全部版本号
     */
    public void applyStockChanges(String dataType, String[] id, String[][] content, int version, boolean allUpdate)
    {
        // Null arrays or no rows mean nothing to apply, and the version is left unchanged.
        if (id == null || content == null)
        {
            return;
        }
        if (content.length == 0)
        {
            return;
        }
        StringBuffer sb = new StringBuffer();
        try
        {
            // Each row becomes its own statement, run as soon as it is built; an exception stops
            // the loop at that row and skips the version update.
            for (int i = 0; i < content.length; i++)
            {
                sb.setLength(0);
                // Element 0 of each row is the operation, so id[0] is skipped and columns start at
                // index 1: id {op,code,name,market} with row {+,600000,X,17} gives INSERT INTO
                // hx_stocklist("code","name","market") VALUES ('600000','X','17').
                if ("+"
                        .equals(content[i][0]))
                {
                    sb.append("INSERT INTO ").append("hx_stocklist");
                    sb.append("(");
                    for (int j = 1; j < id.length; j++)
                    {
                        sb.append(sqlName(id[j]));
                        if (j < id.length - 1)
                        {
                            sb.append(",");
                        }
                    }
                    sb.append(") VALUES (");
                    // 从1开始,第0个元素是+/-
                    for (int j = 1; j < id.length; j++)
                    {
                        sb.append(sqlValue(content[i][j]));
                        if (j < id.length - 1)
                        {
                            sb.append(",");
                        }
                    }
                    sb.append(")");

                } else if ("-"
                        .equals(content[i][0]))
                {
                    // A "-" row deletes rows matching every listed column, joined with and, and
                    // content[i][1] is passed to the middleware stock-list cache as the code to
                    // drop.
                    sb.append("DELETE FROM ").append("hx_stocklist").append(" WHERE ");
                    for (int j = 1; j < id.length; j++)
                    {
                        sb.append(sqlName(id[j])).append(" = ")
                                .append(sqlValue(content[i][j]));
                        if (j < id.length - 1)
                        {
                            sb.append(" and ");
                        }
                    }
                    sb.append("");
                    // 如果有删除就删除缓存
                    MiddlewareProxy.deleteStockByCodeFromStockListCache(content[i][1]);

                }
                hexinDb.execSql(sb.toString());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            return;
        }

        // 更新版本号
        if (allUpdate)
        {
            updateVersion("ALL", version);
        } else
        {
            updateVersion(dataType, version);
        }

    }

    /**
     * 更新版本号表（hx_version表）中的内容
     * 
     * @param dataType
     * @param version
     * @return void
     */
    private void updateVersion(String dataType, int version)
    {
        StringBuffer sb = new StringBuffer();
        // "ALL" is reserved: a dataType of ALL updates every row rather than one named ALL.
        if ("ALL".equals(dataType))
        {
            sb.append("UPDATE hx_version SET version = \"" + version + "\"");

        } else
        {
            sb.append("UPDATE hx_version SET version = \"" + version
                    + "\" WHERE name = " + sqlValue(dataType));
        }
        hexinDb.execSql(sb.toString());

    }

    /**
     * 查询搜索历史列表
     * 
     * @param count 搜索历史的数量
     * @return 搜索历史列表
     */
    public List<SearchHistoryStockInfo> querySearchHistory(int count)
    {
        // Reads up to count recent history rows, looks up their current name and pinyin in
        // hx_stocklist, then restores history order through matchSearchHistory.
        List<SearchHistoryStockInfo> historyStocks = loadSearchHistory(count);
        if (historyStocks.isEmpty())
        {
            // Returns null, not an empty list, when there is no usable history, so callers must
            // check for null.
            return null;
        }
        List<SearchHistoryStockInfo> stocks = new ArrayList<SearchHistoryStockInfo>();
        try
        {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ").append("_id").append(", ");
            sql.append("code").append(", ");
            sql.append("name").append(", ");
            sql.append("pinyin").append(", ");
            sql.append("market");
            sql.append(" FROM ").append("hx_stocklist").append(" WHERE ");
            sql.append(buildStockCondition(historyStocks));

            // group by _id collapses duplicate rows; the _id order is later discarded because
            // matchSearchHistory rebuilds the list in history order.
            sql.append(" group by " + "_id" + " ORDER BY ");
            sql.append("_id").append(" DESC");
            AppLog.logVerbose("DatabaseService", "DatabaseServicequerySearchLog():SQL=" + sql.toString());
            Cursor cursor = queryHexinSql(sql.toString());
            if (cursor != null && cursor.moveToFirst())
            {
                int sCount = cursor.getCount();
                if (sCount > 0)
                {
                    for (int i = 0; i < sCount; i++)
                    {
                        // Columns 1 to 4 are code, name, pinyin and market; market is read with
                        // getInt so it can be compared with the history's market id.
                        SearchHistoryStockInfo stock = new SearchHistoryStockInfo(cursor.getString(1),
                                cursor.getString(2), cursor.getString(3), cursor.getInt(4));
                        stocks.add(stock);
                        cursor.moveToNext();
                    }
                }
            }
            closeCursor(cursor);
            // If an exception is thrown before this line, the stocks gathered so far are returned
            // without history matching.
            stocks = matchSearchHistory(stocks, historyStocks);

        } catch (Exception e)
        {
            AppLog.logThrowable(e);
        }

        return stocks;
    }

    /**
     * 历史搜索列表的匹配算法
     * @param matchStocks 带有名字，拼音等信息的list
     * @param historyStocks 带有label,showcode等的list
     * @return
     */
    private List<SearchHistoryStockInfo> matchSearchHistory(List<SearchHistoryStockInfo> matchStocks,
            List<SearchHistoryStockInfo> historyStocks)
    {
        if (matchStocks == null || historyStocks == null)
        {
            return null;
        }
        // For each history entry in order, the first stocklist row with the same code and market
        // id supplies name and pinyin while the history supplies showcode, gnw and label; entries
        // with no stocklist match are dropped, so the result can be shorter than the history.
        List<SearchHistoryStockInfo> list = new ArrayList<SearchHistoryStockInfo>(historyStocks.size());
        for (int loopCount = 0; loopCount < historyStocks.size(); loopCount++)
        {
            SearchHistoryStockInfo hstockinfo = historyStocks.get(loopCount);
            for (int matchCount = 0; matchCount < matchStocks.size(); matchCount++)
            {
                SearchHistoryStockInfo mstockinfo = matchStocks.get(matchCount);
                if (TextUtils.equals(hstockinfo.getCode(), mstockinfo.getCode())
                        && hstockinfo.getMarketId() == mstockinfo.getMarketId())
                {
                    list.add(new SearchHistoryStockInfo(mstockinfo.getCode(), mstockinfo.getName(),
                            mstockinfo.getPinYin(), mstockinfo.getMarketId(), hstockinfo.getShowCode(),
                            hstockinfo.getGnw(), hstockinfo.getLabel()));
                    break;
                }
            }
        }
        return list;
    }

    /**
     * 拼接按股票代码和市场查询的条件
     * 
     * @return String
     */
    private String buildStockCondition(List<SearchHistoryStockInfo> list)
    {
        // An empty or null list yields an empty string.
        if (list == null || list.size() == 0)
        {
            return "";
        }
        StringBuilder stockcodeBuilder = new StringBuilder();
        for (int i = 0; i < list.size(); i++)
        {
            SearchHistoryStockInfo stockinfo = list.get(i);
            if (stockinfo != null)
            {
                // Two entries give (code='600000' and market=17) or (code='000001' and market=33);
                // the market id is appended as a bare number.
                stockcodeBuilder.append("(")
                        .append("code" + "=" + sqlValue(stockinfo.getCode()))
                        .append(" and ")
                        .append("market").append("=")
                        .append(stockinfo.getMarketId())
                        .append(")"); 
            }
            if (i != list.size() - 1)
            {
                stockcodeBuilder.append(" or ");
            }
        }

        return stockcodeBuilder.toString();
    }

    /**
     * 读取搜索历史列表
     * 
     * @param count 搜索历史的数量
     * @return 搜索历史列表
     */
    private List<SearchHistoryStockInfo> loadSearchHistory(int count)
    {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT ").append("code").append(", ");
        sql.append("market").append(", ");
        sql.append("name").append(", ");
        sql.append("pinyin").append(", ");
        sql.append("showcode").append(", ");
        sql.append("gnw").append(", ");
        sql.append("label ");
        // group by last_time keeps one row per timestamp; newest first with LIMIT count, so a
        // count of 3 returns rows for the three latest distinct timestamps.
        sql.append(" FROM ").append("hx_searchlog").append(" group by ")
                .append("last_time").append(" ORDER BY ").append("last_time")
                .append(" DESC");
        sql.append(" LIMIT ").append(String.valueOf(count));

        List<SearchHistoryStockInfo> tempStockList = new ArrayList<SearchHistoryStockInfo>();
        Cursor cursor = null;
        try
        {
            AppLog.logVerbose("DatabaseService", "DatabaseServicegetSearchHistoryList():SQL=" + sql.toString());
            cursor = querySearchLog(sql.toString());
            if (cursor != null)
            {
                int cCount = cursor.getCount();
                // Rows are read by column index in select order, so code is 0 and market (read as
                // int) is 1; the constructor takes code, name, pinyin, market, showcode, gnw,
                // label.
                if (cursor.moveToFirst() && cCount > 0)
                {
                    for (int i = 0; i < cCount; i++)
                    {
                        // 组装数据
                        SearchHistoryStockInfo stockinfo = new SearchHistoryStockInfo(cursor.getString(0),
                                cursor.getString(2),cursor.getString(3),cursor.getInt(1),cursor.getString(4),// showcode
                                cursor.getString(5),cursor.getString(6));// gnw, label

                        // Entries the info object reports as expired or invalid are skipped, so
                        // fewer than count may come back.
                        if(!stockinfo.isExpired() && stockinfo.isValid()){
                        	tempStockList.add(stockinfo);          	
                        }
                        cursor.moveToNext();
                    }
                }
                closeCursor(cursor);
            }
        } catch (Exception e)
        {
            AppLog.logThrowable(e);
        }

        // Returns an empty list, not null, when there are no rows or the query fails;
        // querySearchHistory relies on that when it calls isEmpty.
        return tempStockList;
    }
}
