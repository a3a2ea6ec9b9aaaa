package unnamed;

import com.evtanix.app.event.struct.EQBasicStockInfo;

/**
 * 持有股票信息数据的Holder
 */
public class StockInfoHolder{

	/** 对应操作ID */
	private int requestId;

	/** 股票信息基本信息 */
	private EQBasicStockInfo stockInfo;
	
	/**
	 * Instantiates a new stock info holder.
	 *
	 * @param aActionId the action id
	 */
	public StockInfoHolder(int aActionId) {
		// The id is fixed at construction. The stock info is set later and has no getter in this
		// class.
		requestId = aActionId;
	}

	/**
	 * Sets the stock info.
	 *
	 * @param aStockInfo the new stock info
	 */
	public void setStockInfo(EQBasicStockInfo aStockInfo) {
		stockInfo = aStockInfo;
	}

	/**
	 * Gets the action id.
	 *
	 * @return the action id
	 */
	public int getRequestId() {
		return requestId;
	}
}
