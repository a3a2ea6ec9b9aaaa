/*
 * Keeps a process-wide cache from stock code to name, code and market, read from the hx_stocklist
 * table through MiddlewareProxy. getInstance creates the single instance on first use, and its
 * constructor preloads the self-selected codes with one IN query. Lookups by code check the cache
 * and, on a miss, query one row and cache it; queryStocks and searchStockInfos read the table
 * directly and never touch the cache. The table can be null after clear, so each accessor first
 * recreates an empty one; self-selected stocks are not reloaded then.
 */
package unnamed;

import android.database.Cursor;
import android.text.TextUtils;

import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 股票Cache<br>
 * 主要作用，缓存自选股，用于提供股票名称<br>
 *
 */
public class StockNameCache {
    /**
     * Inner row holder filled from the code, name and market columns.
     */
    class StockEntry {
        public String name;
        public String code;
        public String market;
    }
    
     // Map<stock code , StockEntry>
    private Hashtable<String,StockEntry> cache = null;
    
    private static StockNameCache instance;
    
    private StockNameCache(){
        loadSelfStocks();
    }
    
    /**
     * 把自选股读入到内存里
     */
    private void loadSelfStocks() {
        // Built in a local table and assigned at the end, so cache is replaced in one step.
        Hashtable<String, StockEntry> tmpCache = new Hashtable<String, StockEntry>();
        String[] codes = MiddlewareProxy.getSelfCodeList();
        if (codes != null && codes.length > 0) {
            // 构造SQL参数
            StringBuffer sbSql = new StringBuffer();
            sbSql.append("select code, name, market from hx_stocklist where code in (");
            // Codes x and y'z produce in ('x','y''z'): each code is quoted with inner single
            // quotes doubled, and only the last is followed by the closing parenthesis.
            for (int i = 0; i < codes.length; i++) {
                // 转义单引号，防止SQL注入
                String escapedCode = String.valueOf(codes[i]).replace("'", "''");
                if (i == codes.length - 1) {
                    sbSql.append("'" + escapedCode + "'");
                    sbSql.append(")");
                } else {
                    sbSql.append("'" + escapedCode + "'");
                    sbSql.append(",");
                }
            }

            // 执行查询
            Cursor cursor = null;
            // A query failure is swallowed and leaves an empty cache; a row with a repeated code
            // replaces the earlier one.
            try {
                cursor = MiddlewareProxy.queryWithSql(sbSql.toString());
            } catch (Exception e) {
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    StockEntry e = readEntry(cursor);
                    tmpCache.put(e.code, e);
                }
                cursor.close();
            }
        }
        this.cache = tmpCache;
    }
    
    
    /**
     * Column indexes follow the select list used by every query here: 0 code, 1 name, 2 market.
     */
    private StockEntry readEntry(Cursor cursor) {
        StockEntry e = new StockEntry();
        e.name = cursor.getString(1);
        e.code = cursor.getString(0);
        e.market = cursor.getString(2);
        return e;
    }
    
    private StockEntry queryStockByCode(String code) {
        StockEntry rlt = null;
        // Reads only the first matching row; no row or an exception gives null, and the cursor is
        // closed in every case.
        Cursor cursor = null;
        try {
            // 转义单引号，防止SQL注入
            cursor = MiddlewareProxy.queryWithSql("select code, name, market from " +
                    "hx_stocklist where code = '" + String.valueOf(code).replace("'", "''") + "'");
            if (cursor != null && cursor.moveToNext()) {
                rlt = readEntry(cursor);
            }
            return rlt;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * 根据传入的where语句，查找股票信息
     * 
     * @param whereStatement
     *            _ex: 1， (code like '%605%' or name like '%行%') \n 2,
     *            code='600446'
     * @return 匹配的股票信息集合，忽略未存在的股票的
     */
    public List<StockEntry> queryStocks(String whereStatement) {
        List<StockEntry> stocks = new ArrayList<StockEntry>();
        
        // A null or empty condition returns null, not an empty list.
        if (TextUtils.isEmpty(whereStatement)) {
            return null;
        }
        
        Cursor cursor = null;
        try {
            // The condition is appended after WHERE exactly as given, so callers pass complete SQL
            // such as code='x'; an exception midway returns the rows read so far.
            cursor = MiddlewareProxy.queryWithSql("select code, name, market from hx_stocklist where "
                            + whereStatement);
            while (cursor != null && cursor.moveToNext()) {
                stocks.add(readEntry(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }
        return stocks;
    }
    
    /**
     * 添加一个股票到Cache
     * @param stock
     */
    public boolean addStock(EQBasicStockInfo stock) {
        boolean rlt = false;
        if (stock != null) {
            if (stock.getCode() == null || "".equals(stock.getCode())) {
                return rlt;
            }
            if (this.cache == null){
                this.cache = new Hashtable<String,StockEntry>();
            }
            // Never overwrites: an existing code leaves its entry untouched and returns false, and
            // true comes back only when a new entry is stored.
            Object wrp = this.cache.get(stock.getCode());
            if (wrp == null) {
                StockEntry e = new StockEntry();
                e.code = stock.getCode();
                e.market = stock.getMarket();
                e.name = stock.getName();
                this.cache.put(e.code, e);
                rlt = true;
            }
        }
        
        return rlt;
    }
    
    /**
     * 根据股票代码，从内存缓存里查找到股票名称
     * 
     * @param code
     * @return
     */
    public String getStockName(String code){
        StockEntry name = null;
        if (this.cache == null){
            this.cache = new Hashtable<String,StockEntry>();
        }
        if (code == null || "".equals(code)) {
            return null;
        }
        name = cache.get(code);
        if (name != null) return name.name;
        
        // A miss queries the table and caches the row under the requested code; unknown codes are
        // not cached, so each later miss queries again.
        name = queryStockByCode(code);

        if (name != null && cache != null) {
            this.cache.put(code, name);
            return name.name;
        }
        return null;
    }
    
    /**
     * 根据条件，查询股票的信息
     * 
     * @param whereCondition
     * @return
     */
    public List<EQBasicStockInfo> searchStockInfos(String whereCondition) {
        List<StockEntry> rltList = queryStocks(whereCondition);
        List<EQBasicStockInfo> sotckInfoList = new ArrayList<EQBasicStockInfo>();
        if (rltList != null && rltList.size() > 0) {
            for(StockEntry rlt : rltList) {
                if (rlt != null) {
                    sotckInfoList.add(new EQBasicStockInfo(rlt.name, rlt.code, rlt.market));
                }
            }
        }
        return sotckInfoList;
    }
    
    /**
     * 更新cache中的stock的数据
     * 
     * @param stock
     */
    public void updateStock(EQBasicStockInfo stock) {
        if (stock == null || stock.getCode() == null || "".equals(stock.getCode())) {
            return;
        }
        if (this.cache == null){
            this.cache = new Hashtable<String,StockEntry>();
        }
        // Name and market are overwritten even with null values, and a missing code gets a new
        // entry; the entry is put again either way.
        StockEntry e = this.cache.get(stock.getCode());
        if (e != null) {
            e.market = stock.getMarket();
            e.name = stock.getName();
        } else {
            e = new StockEntry();
            e.code = stock.getCode();
            e.market = stock.getMarket();
            e.name = stock.getName();
        }
        cache.put(stock.getCode(), e);
    }
    
    /**
     * 根据stock code，获取到完整的StockInfo数据<br>
     * 
     * @param code
     * @return
     */
    public EQBasicStockInfo getStockInfo(String code) {
        if (this.cache == null){
            this.cache = new Hashtable<String,StockEntry>();
        }
        EQBasicStockInfo stockInfo = null;
        if (code == null || "".equals(code)) {
            return stockInfo;
        }
        StockEntry e = cache.get(code);
        if (e != null) {
            // A new EQBasicStockInfo is built on each call, so callers can change it without
            // changing the cache.
            stockInfo = new EQBasicStockInfo(e.name, code, e.market);
            return stockInfo;
        }
        
        StockEntry marketRlt = queryStockByCode(code);
        if (marketRlt != null) {
            cache.put(marketRlt.code, marketRlt);
            stockInfo = new EQBasicStockInfo(marketRlt.name, code, marketRlt.market);
            return stockInfo;
        }
        
        return stockInfo;
    }
    
    /**
     * 根据Code，获取股票所属市场
     * @param code
     * @return
     */
    public String getStockMarket(final String code) {
        StockEntry rlt = null;
        if (this.cache == null){
            this.cache = new Hashtable<String,StockEntry>();
        }
        if (code == null || "".equals(code)) {
            return null;
        }
        rlt = cache.get(code);
        if (rlt != null) return rlt.market;
        
        // Same cache-then-query path as getStockName, returning the market instead of the name.
        rlt = queryStockByCode(code);
        if (rlt != null) {
            cache.put(rlt.code, rlt);
            return rlt.market;
        }
        return null;
    }
    
    
    /**
     * 删除掉cache中stock
     * 
     * @param code
     */
    public void removeStock(final String code) {
        if (this.cache == null){
            this.cache = new Hashtable<String,StockEntry>();
        }
        if (code == null || "".equals(code)) {
            return;
        }
        // Removing an absent code does nothing.
        if (cache.containsKey(code)) {
            cache.remove(code);
        }
    }
    
    
    /**
     * 清除Cache缓存
     */
    public void clear(){
        if (cache != null){
            // The table itself is dropped; the next accessor starts from an empty table and
            // refills only through per-code queries.
            cache.clear();
            cache = null;
        }
    }
    
    /**
     * Class-level synchronization means the instance is created once, with the constructor's
     * database query running inside that lock on the first call; the other methods are not
     * synchronized and rely on Hashtable locking each call.
     */
    public synchronized static StockNameCache getInstance(){
        if (instance == null){
            instance = new StockNameCache();
        }
        return instance;
    }
    
}
