/*
 * Fetches the date of the latest bill check and decides whether the user must confirm a bill for
 * the logged-in account. When the trade service is logged in, request() wraps the date
 * TradeDayManager already holds in a DataPacket and passes it to receive(). Otherwise it asks the
 * middleware, and the reply comes back through receive(). Either way, receive() writes key 2303
 * back into the shared TradeDayManager before handing the data to the base class.
 * launchBillCheck() later reads that stored date to open the check page, send a confirmation
 * request, or do nothing.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.component.trade.DateBillCheckPage;
import com.evtanix.android.futures.sp.SpFunctionConfig;
import com.evtanix.android.futures.sp.SpHideFunction;
import com.evtanix.android.weituo.account.WeituoYYBInfo;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.Hashtable;

import org.jetbrains.annotations.Nullable;

public class BillCheckRequest extends PushRequestBase{
    public BillCheckRequest(Receiver<ResponseData> receiver){
        super(receiver);
    }

    @Override
    public void request() {
        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            requestFromCache();
        } else {
            requestFromServer();
        }
    }

    private void requestFromCache() {
        TradeDayManager tradeDayManager = TradeDayManager.getInstance();
        final String date = tradeDayManager.getLatestDate();
        DataPacket packet = new DataPacket();
        Hashtable<Integer, String> hashtable = new Hashtable<Integer, String>();
        // Uses key 2303, the same key receive() reads, so the cached date goes through the same
        // handling as a server reply and is written back unchanged.
        hashtable.put(2303, date);
        packet.setData(hashtable);
        receive(packet);
    }

    private void requestFromServer() {
        // 查询数据 对账日期查询
        int stuffId = ClientInstanceRegistry.tryAllocateInstanceId(this);
        // Registers this object under an instance id and sends that id with the query, so the
        // reply can be routed back to receive().
        MiddlewareProxy.request(12006, 22838, stuffId, "");
    }

    @Override
    public void receive(ResponseData data) {
        if(data instanceof DataPacket){
            DataPacket packet = (DataPacket)data;
            String lastCheckDay = packet.getString(2303);
            // An absent or empty value is stored as "", never null, so later readers of
            // getLatestDate() get an empty string rather than a stale date.
            TradeDayManager.getInstance().setLatestDate(TextUtils.isEmpty(lastCheckDay) ? "" : lastCheckDay);
        }
        super.receive(data);
    }

    @Nullable
    private String findUncheckedBillDate(String latestDate){
        WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
        if(account == null || account.isYYBFlagged()){//营业部  不显示对账按钮
            return null;
        }
        TradeDayManager tradeDayManager = TradeDayManager.getInstance();

        // The test override replaces the input date only when the test switch is on and the
        // override is non-empty.
        if(SpHideFunction.INSTANCE.isRunBillDateTest() && !TextUtils.isEmpty(SpHideFunction.INSTANCE.getBillCheckTradeDate())){
            latestDate = SpHideFunction.INSTANCE.getBillCheckTradeDate();
        }

        String date = tradeDayManager.getNextTradeDay(latestDate);
        if(TextUtils.isEmpty(date))return "";

        // The key is per client and account, e.g. client 88 and account 1234 give
        // "billChecked_88_1234". A stored value equal to the computed date means this date was
        // already checked.
        String lastCheckeData = SpFunctionConfig.INSTANCE.getDateBillChecked().getValueByKey("billChecked_" + account.getClientId() + "_" + account.getAccountNo());
        if(TextUtils.equals(lastCheckeData, date)){
            return null;
        }
        return date;
    }

    /**
     * Returns the same three states. A date opens the check page; "" sends the confirmation
     * (BillCheckDialogRequest) unless the account is DINGDIAN.
     */
    public String launchBillCheck(){
        TradeDayManager tradeDayManager = TradeDayManager.getInstance();
        String latestDate = tradeDayManager.getLatestDate();
        String uncheckedBillDate = findUncheckedBillDate(latestDate);
        // A null result ends the call with no page and no request.
        if(uncheckedBillDate == null){
            return null;
        }
        if (!uncheckedBillDate.isEmpty()) {
            DateBillCheckPage.launchPage(uncheckedBillDate);
        } else {
            WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
            if(account == null || account.getAccountInfo().getWtType() != WeituoYYBInfo.WtType.DINGDIAN){
                BillCheckDialogRequest request = new BillCheckDialogRequest(null);
                request.request();
            }
        }
        return uncheckedBillDate;
    }

    /**
     * Returns the same shared date that launchBillCheck() reads. It can be "" after an empty
     * reply.
     */
    public String getStoredBillDate(){
        TradeDayManager tradeDayManager = TradeDayManager.getInstance();
        return tradeDayManager.getLatestDate();
    }
}
