package unnamed;

import android.text.TextUtils;

import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Stop-profit/stop-loss orders of the quant_instruction service, reached through the quote
 * server's HTTP gateway (page 1101, text "Host=quant_instruction\r\nUrl=...\r\nflag=post").
 * The Url line is &-separated parameters: optype=query|new|modify|cancel|delete and the fields
 * below. The answer is GBK JSON: {"code":0,"message":"...","orders":[{item_id, user_id, code,
 * name, market, direction ("1" long, "0" short), quantity, open_price, zhiying_price,
 * zhisun_price, condition ("f108(p)" / "f109(p)", joined by " or "), condition_type, valid_days,
 * end_date (yyyyMMdd), create_time, trigger_time, entrust_price, prompt, status (0 waiting,
 * 1 triggered, 2 finished), modify_forbidden (1 = locked)}]}; a save answers {"code":0,"message":..}.
 * In a new or modify call, condition ({"code":..,"condition":"f108(p) or f109(q)"}) and prompt
 * are sent as Base64 (no wrap) of their text.
 */
public class ZhiYingZhiSunManager implements DataReceiver {
    private static final String SHEET_CODE = "zyzs";
    private static final int FRAME_QUERY = 4307;
    private static final String EMPTY_TEXT = "--";

    private static ZhiYingZhiSunManager instance;

    private QueryCallback queryCallback;

    public interface QueryCallback {
        void onQueryResult(ArrayList<ZhiYingZhiSunModel> result);
    }

    /** Answer of a query, cancel or delete. */
    public static class ZhiYingZhiSunResult {
        public static final int RESULT_OK = 0;
        public int resultCode = -1;
        public String errorMessage = "";
        public ArrayList<ZhiYingZhiSunItem> items = new ArrayList<>();
    }

    /** Answer of a new or modified order. */
    public static class SaveResult {
        public static final int CODE_SUCCESS = 0;
        public int code = -1;
        public String message = "";
    }

    public static synchronized ZhiYingZhiSunManager getInstance() {
        if (instance == null) {
            instance = new ZhiYingZhiSunManager();
        }
        return instance;
    }

    /** The trade account the orders belong to. */
    public String getFundAccount() {
        return MiddlewareProxy.getCommonLoginWeiTuoAccount();
    }

    /** Kind of sheet the service keeps these orders under. */
    public String getSheetCode() {
        return SHEET_CODE;
    }

    /**
     * Asks for all orders of the current account; the callback gets them, or null on failure.
     */
    public void query(QueryCallback callback) {
        queryCallback = callback;
        String url = buildQueryUrl("query", getFundAccount(), SHEET_CODE, "", "", MiddlewareProxy.getUserId());
        try {
            MiddlewareProxy.request(FRAME_QUERY, 1101, ClientInstanceRegistry.allocateInstanceId(this),
                    "Host=quant_instruction\r\nUrl=" + url + "\r\nflag=post");
        } catch (QueueFullException e) {
            e.printStackTrace();
            ClientInstanceRegistry.releaseInstanceId(this);
            if (callback != null) {
                callback.onQueryResult(null);
            }
        }
    }

    @Override
    public void receive(ResponseData responseData) {
        ClientInstanceRegistry.releaseInstanceId(this);
        QueryCallback callback = queryCallback;
        if (callback == null) {
            return;
        }
        ArrayList<ZhiYingZhiSunModel> models = null;
        if (responseData instanceof BinaryMessage) {
            ZhiYingZhiSunResult result = parseResult(decode(((BinaryMessage) responseData).getData()));
            if (result != null && result.resultCode == ZhiYingZhiSunResult.RESULT_OK) {
                models = new ArrayList<ZhiYingZhiSunModel>(result.items);
            }
        }
        callback.onQueryResult(models);
    }

    @Override
    public void request() {
    }

    private static String decode(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "GBK");
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }

    /** Empty text shows as "--". */
    public static String formatValue(String value) {
        return TextUtils.isEmpty(value) ? EMPTY_TEXT : value;
    }

    /** New orders end today unless the user picks another date. */
    public static boolean isDefaultExpireToday() {
        return true;
    }

    public static boolean isSameContract(HoldingItem holding, ZhiYingZhiSunModel model) {
        if (holding == null || model == null) {
            return false;
        }
        String direction = holding.getDirection();
        return TextUtils.equals(holding.getCode(), model.getCode()) && direction != null
                && !TextUtils.isEmpty(model.getDirection()) && direction.contains(model.getDirection());
    }

    public static String buildQueryUrl(String optype, String fundAccount, String sheetCode, String beginDate,
                                       String endDate, String clientId) {
        return "optype=" + value(optype) + "&fundaccount=" + value(fundAccount) + "&sheetcode=" + value(sheetCode)
                + "&begindate=" + value(beginDate) + "&enddate=" + value(endDate) + "&clientid=" + value(clientId);
    }

    public static String buildOperateUrl(String optype, String sheetId) {
        return "optype=" + value(optype) + "&item_id=" + value(sheetId)
                + "&fundaccount=" + value(getInstance().getFundAccount());
    }

    /**
     * Note saved with an order: direction, open price, validity and the two prices it watches.
     */
    public static String buildAmendInfo(String direction, String openPrice, String dayType, String zhiYingJia,
                                        String zhiSunJia, String extraInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put("direction", value(direction));
            json.put("open_price", value(openPrice));
            json.put("day_type", value(dayType));
            json.put("zhiying_price", value(zhiYingJia));
            json.put("zhisun_price", value(zhiSunJia));
            json.put("extra", value(extraInfo));
        } catch (Exception e) {
            return null;
        }
        return json.toString();
    }

    public static String buildNewParams(String optype, String userId, String branchNo, String fundAccount, String code,
                                        String exchange, String direction, String sameDirection, String quantity,
                                        String priceFlag, String position, String close, JSONObject condition,
                                        String typeCode, String endDate, String prompt, String sessionId) {
        return buildModifyParams(optype, "", userId, branchNo, fundAccount, code, exchange, direction, sameDirection,
                quantity, priceFlag, position, close, condition, typeCode, endDate, prompt, sessionId);
    }

    public static String buildModifyParams(String optype, String itemId, String userId, String branchNo,
                                           String fundAccount, String code, String exchange, String direction,
                                           String sameDirection, String quantity, String priceFlag, String position,
                                           String close, JSONObject condition, String typeCode, String endDate,
                                           String prompt, String sessionId) {
        if (condition == null || TextUtils.isEmpty(code)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("optype=").append(value(optype));
        if (!TextUtils.isEmpty(itemId)) {
            builder.append("&item_id=").append(itemId);
        }
        builder.append("&user_id=").append(value(userId))
                .append("&branchno=").append(value(branchNo))
                .append("&fundaccount=").append(value(fundAccount))
                .append("&code=").append(value(code))
                .append("&exchange=").append(value(exchange))
                .append("&direction=").append(value(direction))
                .append("&samedirection=").append(value(sameDirection))
                .append("&quantity=").append(value(quantity))
                .append("&priceflag=").append(value(priceFlag))
                .append("&position=").append(value(position))
                .append("&close=").append(value(close))
                .append("&condition=").append(Base643.encodeToString(condition.toString().getBytes(), 2))
                .append("&typecode=").append(value(typeCode))
                .append("&end_date=").append(value(endDate))
                .append("&prompt=").append(Base643.encodeToString(value(prompt).getBytes(), 2))
                .append("&sessionid=").append(value(sessionId));
        return builder.toString();
    }

    /** Reads a query, cancel or delete answer; null when it is not JSON. */
    public static ZhiYingZhiSunResult parseResult(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            ZhiYingZhiSunResult result = new ZhiYingZhiSunResult();
            result.resultCode = json.optInt("code", -1);
            result.errorMessage = json.optString("message");
            JSONArray orders = json.optJSONArray("orders");
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.optJSONObject(i);
                if (order != null) {
                    result.items.add((ZhiYingZhiSunItem) new ZhiYingZhiSunItem().fill(order));
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Reads the answer of a new or modified order; a failed one when it is not JSON. */
    public static SaveResult parseSaveResult(String text) {
        SaveResult result = new SaveResult();
        if (TextUtils.isEmpty(text)) {
            return result;
        }
        try {
            JSONObject json = new JSONObject(text);
            result.code = json.optInt("code", -1);
            result.message = json.optString("message");
        } catch (Exception e) {
            result.message = text;
        }
        return result;
    }

    private static String value(String text) {
        return text == null ? "" : text;
    }
}
