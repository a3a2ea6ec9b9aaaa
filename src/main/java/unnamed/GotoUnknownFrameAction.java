/*
 * An action whose target frame is not known yet. requestStockMarketId asks a stock-info client for
 * the stock's market, and this object receives the answer as the client's callback.
 * dispatchStockInfo then resolves the real frame id from that market and copies market, name and
 * pinyin into the stock info carried in the action's data. It releases the request and hands the
 * action to the current scene.
 */
package unnamed;

import android.os.Looper;

import com.evtanix.app.event.struct.EQBasicStockInfo;

public class GotoUnknownFrameAction extends StockAction implements StockInfoHttpClient.StockInfoCallback{

	/** 日志标签 */
	private final String tag2 = "EQGotoUnknownFrameAction";

	private byte frameType = -1;

	private String market = null;
	/** 股票信息请求对象 */
	private StockInfoHttpClient stockMarketRequest;

	/** 股票信息 */
	private EQBasicStockInfo stockInfo = null;


	public GotoUnknownFrameAction(int aActionId, int aType, byte aUpFrameType, String aMarket) {
		super(aActionId, aType);
		frameType = aUpFrameType;
		market = aMarket;
	}

	public byte getFrameType() {
		return frameType;
	}

	public String getMarket() {
		return market;
	}

	public void setMarket(String aMarket) {
		market = aMarket;
	}

	/**
	 * 获得股票的市场id和股票类型
	 * */
	public void requestStockMarketId(EQBasicStockInfo aStockInfo){
		AppLog.logInfo(tag2, "requestStockMarketID");
		stockMarketRequest = new StockInfoHttpClient();
		stockMarketRequest.setCallback(this);
		stockMarketRequest.requestStockInfo(aStockInfo);
	}

	@Override
	public void dispatchStockInfo(EQBasicStockInfo aStockInfo) {
		AppLog.logInfo(tag2, "dispatchStockInfo stockInfo="+aStockInfo);
		// With a null result the frame code and payload stay as they were, but the request is
		// still released and the action is still dispatched.
		if (aStockInfo != null) {
			int realFrameId = UiActionHelper.resolveStockMarket(this, aStockInfo.getMarket());
			AppLog.logInfo(tag2, "realFrameId="+realFrameId);
			setCode(realFrameId);
			// Only a payload that is itself a stock info is updated. It is changed in place and
			// set back, and the market field is set to the resolved market.
			if (getData() != null && getData().getPayload() instanceof EQBasicStockInfo) {
				EQBasicStockInfo stockInfo = (EQBasicStockInfo) getData().getPayload();
				stockInfo.setMarket(aStockInfo.getMarket());
				stockInfo.setName(aStockInfo.getName());
				stockInfo.setPinYin(aStockInfo.getPinYin());
				getData().setPayload(stockInfo);
				market = aStockInfo.getMarket();
				AppLog.logInfo("AM_HQ_TABLE", "dispatchStockInfo():market="+market+", code="+ stockInfo.getCode());
			}
		}
		// Released once per callback, before the scene sees the action.
		if (stockMarketRequest != null) {
			stockMarketRequest.release();
		}
		// 主线程直接处理，否则发送到UI线程
		BaseScene frameManager = ManagerRegistry.getScene();
		if (Looper.myLooper() == Looper.getMainLooper()) {
			frameManager.handleMessage(this);
		}
		else {
			frameManager.sendUiMessage(this);
		}
	}

	@Override
	public int getActionType() {
		return 7510;
	}

}
