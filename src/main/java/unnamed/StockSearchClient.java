/*
 * Looks up stocks for a typed keyword, first from a remote search service and otherwise from the
 * local stock table, and reports results to the Handler given at construction. searchWithType
 * bumps a request counter and runs runSearch on a pool thread; with network it calls
 * requestRemote, and only when that returns false does it fall back to searchDb. Remote hits go
 * out as message 1002 with keyword, type and flag in the Bundle, local hits as 1004, and an empty
 * local lookup as 1003. The shared requestId lets a reply from an earlier keyword be dropped once
 * a newer search has started.
 */
package unnamed;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class StockSearchClient {

    private volatile int requestId = 1; //请求的id,用于丢弃过期的响应
    private Handler handler;

    public StockSearchClient(Handler handler) {
        this.handler = handler;
        if (this.handler == null) {
            throw new IllegalArgumentException("handle is null...");
        }
    }

    /**
     * 发起搜索
     *
     * @param bundle_key 搜索的关键字
     */
    public void search(String bundle_key, String cls) {
        searchWithType(bundle_key, cls, "");
    }

    public void searchWithType(String bundle_key, String cls, String type) {
        // Empty or null keywords start no request and leave requestId unchanged.
        if (TextUtils.isEmpty(bundle_key)) {
            return;
        }
        requestId++;
        AppLog.logInfo("AM_SEARCHER", "StockSearchClient_onSearchKeyChange: mReqPackageId=" + requestId + ", key=" + (bundle_key));
        // Copied into a local so the background task keeps the id of its own request even after
        // later searches bump the field.
        final int reqId = requestId;
        ThreadPool.getInstance().execute(() -> runSearch(type, bundle_key, cls, reqId));
    }

    private void runSearch(String type, String bundle_key, String cls, int reqId) {
        AppLog.logInfo("AM_SEARCHER", "StockSearchClient_run: begin to run");
        if (NetworkUtils.isNetworkAvailable()) {
            String host = ResourceUrlManager.getInstance().getStringById(R.string.stock_search_url);
            // The type suffix is appended to the configured host; with the empty type passed by
            // search the bare host is used as the URL template.
            String path = host + type;
            if (!requestRemote(bundle_key, reqId, path)) {
                // False means no remote data was sent, so the local table is searched instead;
                // true, including a discarded stale reply, ends the search here.
                searchDb(bundle_key, cls);
            }
        } else {
            AppLog.logInfo("AM_SEARCHER", "StockSearchClient_run: network is not avaliable, go db");
            searchDb(bundle_key, cls);
        }
    }

    //本地查询数据库
    private void searchDb(String bundle_cls, String bundle_key) {
        AppLog.logInfo("AM_SEARCHER", "StockSearchClient searchHexinDB");
        Cursor cursor = querySearchDb(bundle_cls);
        List<EQBasicStockInfo> dbData = parseCursor(cursor);
        StockDatabaseService.closeCursor(cursor);
        if (dbData == null || dbData.isEmpty()) {
            Message message = new Message();
            message.what = 1003;
            message.obj = bundle_key;
            handler.sendMessage(message);
        } else {
            Message message = new Message();
            message.what = 1004;
            message.obj = dbData;
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key", bundle_cls);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Reads columns by position, 1 code, 2 name, 3 pinyin and 4 market, matching the SELECT list
     * used by buildQuery; rows with four or fewer columns or failing isValid are skipped. Returns
     * null for a null or empty cursor but an empty list when every row is skipped, and both lead
     * searchDb to send 1003.
     */
    private List<EQBasicStockInfo> parseCursor(Cursor cursor) {
        if (cursor != null) {
            int count = cursor.getCount();
            if (count > 0) {
                List<EQBasicStockInfo> result = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    if (cursor.moveToPosition(i) && cursor.getColumnCount() > 4) {
                        EQBasicStockInfo stockInfo = new EQBasicStockInfo(cursor.getString(2), cursor.getString(1),
                                String.valueOf(cursor.getInt(4)));
                        stockInfo.setPinYin(cursor.getString(3));
                        if (stockInfo.isValid()) {
                            result.add(stockInfo);
                        }
                    }
                }
                return result;
            }
        }
        return null;
    }

    //向服务器请求搜索数据,请求成功并已分发(或响应已过期)时返回true
    private boolean requestRemote(String cls, int reqId, String stockSearchUrlString) {
        String param = cls;
        try {
            param = URLEncoder.encode(param, "utf-8");
        } catch (UnsupportedEncodingException e) {
            AppLog.logThrowable(e);
            AppLog.logError("AM_SEARCHER", "StockSearchClient_requestStockSearchString:" + e);
        }
        // The URL template gets the encoded keyword in place of its format specifier; if encoding
        // failed the raw keyword is used.
        String url = String.format(stockSearchUrlString, param);
        AppLog.logInfo("AM_SEARCHER", "StockSearchClient requestStockSearchString url=" + url);
        boolean mIsDispatchShowString = false;  //显示字符串消息是否已分发
        try {
            byte[] bytes;
            HttpTools.BytesResponse response = HttpTools.getBytesMessage(url, null, true, 3000, 3000);
            bytes = response.contents;
            if (bytes != null) {
                String content = HexinUtils.getContentByEncodingFromResponse(response);
                //请求包id和内存中的id不一致，需要丢弃
                if (reqId != requestId) {
                    AppLog.logInfo("AM_SEARCHER", "StockSearchClient 包丢弃或者异常mReqPackageId=" + requestId + ",reqPackageId" + reqId);
                    return true;
                }
                if (!TextUtils.isEmpty(content)) {
                    List<EQBasicStockInfo> remoteData = parseSearchData(content);
                    // An empty or unparsable payload leaves the flag false, so the caller falls
                    // back to the local search.
                    if (remoteData != null && remoteData.size() > 0) {
                        dispatchShowData(remoteData, cls, getJsonInt(content, "type"), getJsonInt(content, "flag"));
                        mIsDispatchShowString = true;
                    }
                } else {
                    AppLog.logInfo("AM_SEARCHER", "StockSearchClient_requestStockSearchString: content is null, failed to request String");
                }
            }
        } catch (Exception e) {
            AppLog.logThrowable(e);
            AppLog.logError("AM_SEARCHER", "StockSearchClient_requestStockSearchString: " + e);
        }
        return mIsDispatchShowString;
    }

    // 分发显示数据
    private void dispatchShowData(List<EQBasicStockInfo> remoteData, String cls, int type, int flag) {
        AppLog.logInfo("AM_SEARCHER", "StockSearchClient dispatchShowServiceData, type=" + type);
        // Sent as what 1002; type and flag are -1 when the response lacks them or cannot be
        // parsed.
        Message message = handler.obtainMessage(1002);
        message.obj = remoteData;
        Bundle bundle = new Bundle();
        bundle.putString("bundle_key", cls);
        bundle.putInt("type", type);
        bundle.putInt("flag", flag);
        message.setData(bundle);
        handler.sendMessage(message);
    }


    //接口返回json数据解析
    public static List<EQBasicStockInfo> parseSearchData(String content) {
        AppLog.logInfo("AM_SEARCHER", "StockSearchClient parseStockSearchData = " + content);
        if (content != null && !"".equals(content)) {
            try {
                JSONObject json = new JSONObject(content);
                String dataString = json.optString("data", "");
                // Splitting an empty string still yields one empty element, so a missing "data"
                // field returns an empty list rather than null; null comes only from empty content
                // or invalid JSON.
                String[] stockInfo = dataString.split("\n");
                if (stockInfo.length > 0) {
                    List<EQBasicStockInfo> stockList = new ArrayList<>();
                    for (String strStock : stockInfo) {
                        String[] strTmp = strStock.split("\\|");
                        if (strTmp != null) {
                            if (strTmp.length >= 4) {
                                EQBasicStockInfo mStockInfo = new EQBasicStockInfo();
                                mStockInfo.setCode(strTmp[0]);
                                mStockInfo.setName(strTmp[1]);
                                mStockInfo.setPinYin(strTmp[2]);
                                mStockInfo.setMarket(strTmp[3]);
                                HashMap<String, String> moreParams = new HashMap<>();
                                if (strTmp.length >= 6) {
                                    moreParams.put("gnw", strTmp[4]);
                                    moreParams.put("stockAttr", strTmp[5]);
                                }
                                if (strTmp.length >= 7) {
                                    moreParams.put("showcode", strTmp[6]);
                                }
                                mStockInfo.setMoreParams(moreParams);
                                if (mStockInfo.isValid()) {
                                    stockList.add(mStockInfo);
                                }
                            }
                        }
                    }
                    return stockList;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Parses the whole body again for each key and returns -1 when the content is empty, is not
     * JSON or lacks the key.
     */
    private int getJsonInt(String content, String key) {
        int result = -1;
        try {
            if (!TextUtils.isEmpty(content)) {
                JSONObject json = new JSONObject(content);
                result = json.optInt(key, -1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据输入内容查询本地股票数据库
     */
    public Cursor querySearchDb(CharSequence chars) {
        // Returns null for null or empty input, otherwise whatever buildQuery returns, which is
        // null too when the input fits none of its categories.
        if (chars != null && chars.length() >= 1) {
            return buildQuery(chars);
        } else {
            return null;
        }
    }

    //判断是数字/字母等等 返回sql语句不同
    private Cursor buildQuery(CharSequence chars) {
        Cursor cursor = null;
        if (chars != null && chars.length() != 0) {
            String variable = chars.toString().toUpperCase();
            String sql = null;
            if (isNumeric(variable)) {
                //数字
                String order = variable.contains("0") ? "frequency DESC , market_order  ASC , code ASC" : "frequency DESC, length(pinyin_key) ASC, length(code_key) ASC";
                StringBuffer pre = new StringBuffer();
                // A three-digit input also matches the code formed by prefixing 600, e.g. "519"
                // checks code = '600519' besides any code or name containing 519.
                if (variable.length() == 3) {
                    sql = String.format("SELECT * FROM %s WHERE code = '%s' or code LIKE '%%%s%%' or name LIKE '%%%s%%' order by frequency DESC, market_order DESC", "hx_stocklist", pre.append("600").append(variable).toString(), variable, variable);
                } else if (variable.length() == 4) {
                    sql = String.format("SELECT * FROM %s WHERE code = '%s' or CODE like  '%%%s%%' or name LIKE '%%%s%%' order by frequency DESC,CODE ASC", "hx_stocklist", pre.append("00").append(variable).toString(), variable, variable);
                } else {
                    sql = String.format("SELECT %s FROM %s WHERE code LIKE '%%%s%%' or name LIKE '%%%s%%' GROUP BY %s ORDER BY %s", "_id, code, name, pinyin, market, pinyin_key, code_key, frequency, market_order", "hx_stocklist", variable, variable, "code", order);
                }
            } else if (isAlphanumeric(variable)) {
                //字母+数字的组合
                sql = String.format("SELECT %s FROM %s WHERE pinyin LIKE '%s%%' or code LIKE '%%%s%%' GROUP BY %s ORDER BY %s", "_id, code, name, pinyin, market, pinyin_key, code_key, frequency, market_order", "hx_stocklist", variable, variable, "code", "market_order DESC,length(pinyin) ASC, frequency DESC, pinyin ASC");
            } else if (isLetters(variable)) {
                //字母查询
                sql = String.format("SELECT %s FROM %s WHERE pinyin LIKE '%s%%' or name LIKE '%s%%' GROUP BY %s ORDER BY %s", "_id, code, name, pinyin, market, pinyin_key, code_key, frequency, market_order", "hx_stocklist", variable, "code", "length(name) ASC, frequency DESC, length(pinyin_key) ASC");
            } else if (containsChinese(variable)) {
                //含中文查询，输入可含任意字符，单引号需转义
                sql = String.format("SELECT %s FROM %s WHERE name LIKE '%s%%' GROUP BY %s ORDER BY %s", "_id, code, name, pinyin, market, pinyin_key, code_key, frequency, market_order", "hx_stocklist", variable.replace("'", "''"), "code", "length(name) ASC, frequency DESC, length(pinyin_key) ASC");
            }
            // Input that fits no category, such as punctuation only, builds no query and yields a
            // null cursor; every query is capped at 50 rows.
            if (sql != null) {
                cursor = MiddlewareProxy.queryWithSqlInHexin(sql + " LIMIT 50");
            }
        }
        return cursor;
    }

    /* 正则表达式：验证是否全部为数字 * @param str 待验证字符串 * @return 全部为数字返回true，否则返回false */
    private boolean isNumeric(String str) {
        if (str != null) {
            Pattern pattern = Pattern.compile("[0-9]+");
            return pattern.matcher(str).matches();
        }
        return false;
    }

    /* 正则表达式：验证是否字母+数字 */
    private boolean isAlphanumeric(String str) {
        if (str != null) {
            Pattern pattern = Pattern.compile("[a-zA-Z0-9]+");
            return pattern.matcher(str).matches();
        }
        return false;
    }

    /* 正则表达式：验证是否全部为字母 * @param str 待验证字符串 * @return 全部为字母返回true，否则返回false */
    private boolean isLetters(String str) {
        if (str != null) {
            Pattern pattern = Pattern.compile("[a-zA-Z]+");
            return pattern.matcher(str).matches();
        }
        return false;
    }

    /* 正则表达式：验证是否包含中文 * @param str 待验证字符串 * @return 包含中文返回true，否则返回false */
    private boolean containsChinese(String str) {
        if (str != null) {
            Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]+");
            // find() rather than matches(), so one character from the range anywhere is enough,
            // e.g. "AB中" counts as Chinese input.
            return pattern.matcher(str).find();
        }
        return false;
    }
}
