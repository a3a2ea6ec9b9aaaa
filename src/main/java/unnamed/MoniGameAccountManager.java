/*
 * Loads the simulated-competition accounts of the logged-in user and keeps ad account-opening data
 * in the application. requestGameAccounts builds an AES-encrypted query URL, then fetches and
 * parses it on the thread pool. It stores the list only if no clearGameAccounts call and no user
 * change happened meanwhile, checked with a generation counter under this object's lock. The find
 * methods search the stored list by competition id or by account. ensureAdAccounts calls
 * fetchAdAccounts only when the application holds no bean list for the current user.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoniGameAccountManager {

    public static MoniGameAccountManager instance;

    public static MoniGameAccountManager getInstance() {
        if (instance == null) {
            instance = new MoniGameAccountManager();
        }
        return instance;
    }

    private ArrayList<TradeInfo> gameAccounts;
    private GameAccountListener listener;

    private boolean pending;

    /**
     * clearGameAccounts increments this counter, and a request drops its result if the counter
     * changed after it started. For example, a request started at 3 that finishes after a clear
     * has made it 4 leaves gameAccounts null.
     */
    private int accountsGeneration;

    public void requestGameAccounts(final String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        if (MiddlewareProxy.isUserInfoTemp()) {
            return;
        }
        BaseCipher baseCipher = CipherFactory.createCipher("AES");

        // The uid argument only gates the request; the URL carries MiddlewareProxy's user id,
        // encrypted, plus the cipher's flag.
        String userId = BaseCipher.encryptUrl(MiddlewareProxy.getUserId(), baseCipher);
        AppLog.logInfo("MoniFutureGameAccountManager", "aesResult: " + userId);
        final String url = String.format(ResourceUrlManager.getInstance().getStringById(R.string.moni_future_game_search_url), userId, baseCipher.getFlag());
        final String requestUser = MiddlewareProxy.getUserId();
        final int requestGeneration;
        synchronized (this) {
            requestGeneration = accountsGeneration;
        }
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String result = HexinUtils.requestJsonString(url);
                AppLog.logDebug("MoniFutureGameAccountManager", "模拟大赛的帐号： " + (result == null ? "" : result));

                ArrayList<TradeInfo> accounts = parseGameAccounts(result);
                synchronized (MoniGameAccountManager.this) {
                    // Both checks run under the same lock that clearGameAccounts takes, so a clear
                    // cannot fall between the check and the assignment.
                    if (requestGeneration != accountsGeneration
                            || !TextUtils.equals(requestUser, MiddlewareProxy.getUserId())) {
                        return;
                    }
                    gameAccounts = accounts;
                }
                // The listener is called outside the lock, on the pool thread. An empty reply
                // parses to null, which is stored but not reported, while a non-zero errorcode
                // gives an empty list, which is reported.
                if (accounts != null && listener != null) {
                    listener.onMoniGameAccoutArrived(accounts);
                }
            }
        });
    }

    public TradeInfo findAccountById(String tradeId) {
        // Reads the singleton's list without the lock, comparing tradeId with each name, which
        // holds the competition's mid.
        MoniGameAccountManager gameManager = MoniGameAccountManager.getInstance();
        ArrayList<TradeInfo> gameAccounts = gameManager.getGameAccounts();
        if (!TextUtils.isEmpty(tradeId) && gameAccounts != null) {
            for (int idx = 0; idx < gameAccounts.size(); idx++) {
                TradeInfo tradeInfo = gameAccounts.get(idx);
                if (TextUtils.equals(tradeId, tradeInfo.getName())) {
                    return tradeInfo;
                }
            }
        }
        return null;
    }

    public void ensureAdAccounts() {
        String userId = MiddlewareProxy.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        // Any list present, even an empty one, counts as loaded, so only a missing entry triggers
        // a fetch.
        ArrayList<SimulateAdOpenAccountBean> adBeans = HexinApplication.getHxApplication().getSimulateAdOpenAccountBeans().get(userId);
        if (adBeans == null) {
            fetchAdAccounts();
        }
    }

    private void fetchAdAccounts() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String adUrl = HexinApplication.getResString(R.string.ad_operation_url);
                UserInfoManager2 userManger = MiddlewareProxy.getUserInfo();
                if (userManger == null) {
                    return;
                }
                // The POST body uses the trade account, while ensureAdAccounts looks beans up by
                // MiddlewareProxy's user id.
                String userId = userManger.getTradeAccount();
                if (userId == null) {
                    return;
                }
                StringBuilder paramBuilder = new StringBuilder();
                paramBuilder.append("userid=");
                paramBuilder.append(userId);
                paramBuilder.append("&build_version=");
                paramBuilder.append(HardwareConfigManager.appletVersion);
                paramBuilder.append("&platform=gphone");
                AppLog.logInfo("MoniFutureGameAccountManager", "参数： " + paramBuilder.toString());
                String result = HexinUtils.requestJsonByPost(paramBuilder.toString(), adUrl);
                AppLog.logInfo("MoniFutureGameAccountManager", "result: " + (result == null ? "null" : result));
                if (result != null) {

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The bean list arrives as a JSON string under key "2"; any failure here
                        // is caught and adds nothing.
                        String dataStr = jsonObject.optString("2");
                        ArrayList<SimulateAdOpenAccountBean> adOpenAccountBeans = GsonUtil.fromJsonList(dataStr, SimulateAdOpenAccountBean.class);

                        HexinApplication.getHxApplication().addSimulateAdOpenAccountBeans(adOpenAccountBeans);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    private ArrayList<TradeInfo> parseGameAccounts(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Created before parsing, so a JSONException partway through still returns the entries
        // parsed so far.
        ArrayList<TradeInfo> list = new ArrayList<TradeInfo>();
        try {
            JSONObject object = new JSONObject(json);
            String res = object.optString("errorcode");
            if (TextUtils.equals(res, "0")) {
                JSONObject resultObj = object.optJSONObject("result");
                if (resultObj == null) {
                    return list;
                }
                // A missing "match" array throws and is caught, which leaves the list empty.
                JSONArray array = resultObj.getJSONArray("match");
                if (array == null) {
                    return list;
                }

                for (int idx = 0; idx < array.length(); idx++) {
                    // TradeInfo fields are reused for competition data: name holds mid, stockInfo
                    // the account built from tradeno, code the title, market the subtitle, price
                    // the icon, change the time, volume countid, and amount number.
                    // MoniGameAdapter reads them back in this layout.
                    TradeInfo tradeInfo = new TradeInfo();
                    JSONObject oj = array.getJSONObject(idx);
                    tradeInfo.setName(oj.optString("mid"));
                    tradeInfo.setStockInfo(WeituoAccount.Factory.createTypeB(oj.optString("tradeno")));
                    tradeInfo.setCode(oj.optString("title"));
                    tradeInfo.setMarket(oj.optString("subtitle"));
                    tradeInfo.setPrice(oj.optString("icon"));
                    tradeInfo.setChange(oj.optString("time"));
                    tradeInfo.setVolume(oj.optString("countid"));
                    tradeInfo.setAmount(oj.optString("number"));

                    list.add(tradeInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }


    public ArrayList<TradeInfo> getGameAccounts() {
        return gameAccounts;
    }

    public TradeInfo findAccountByTradeNo(WeituoAccount account) {
        if (gameAccounts == null || gameAccounts.isEmpty()) {
            return null;
        } else {
            for (TradeInfo info : gameAccounts) {
                // Returns the first entry whose account matches, reading the list without the
                // lock.
                if (info.getStockInfo().matchesAccount(account)) {
                    return info;
                }
            }
        }
        return null;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void clearGameAccounts() {
        synchronized (this) {
            // Bumping the generation makes any request still in flight discard its result.
            accountsGeneration++;
            gameAccounts = null;
        }
    }


    public interface GameAccountListener {
        void onMoniGameAccoutArrived(ArrayList accounts);
    }

    public void setListener(GameAccountListener listener) {
        this.listener = listener;
    }
}
