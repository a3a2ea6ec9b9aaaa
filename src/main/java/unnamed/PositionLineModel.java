/*
 * Holds one position line for a stock: code, name, market, average price, duoKong, shouShu, profit
 * or loss and extra as strings, plus trade and quote price units as floats; isLong reads the
 * direction from duoKong.
 */
package unnamed;

import android.text.TextUtils;

/**
 * 持仓线数据的Model类
 */
public class PositionLineModel {
	private String stockCode;
	private String averagePrice;
	private String duoKong;
	private String shouShu;
	private String profitLoss; // 逐笔盈亏
	private String extra;
	private float tradeUnit; // 交易单位
	private float quotePriceUnit; // 报价单位
	
	public String getStockCode() {
		return stockCode;
	}
	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}
	public String getAveragePrice() {
		return averagePrice;
	}
	public void setAveragePrice(String averagePrice) {
		this.averagePrice = averagePrice;
	}
	public String getDuoKong() {
		return duoKong;
	}
	public void setDuoKong(String duoKong) {
		this.duoKong = duoKong;
	}
	public String getShouShu() {
		return shouShu;
	}
	public void setShouShu(String shouShu) {
		this.shouShu = shouShu;
	}
	public String getProfitLoss() {
		return profitLoss;
	}
	/**
	 * The parameter name differs, but it sets profitLoss.
	 */
	public void setProfitLoss(String zhuBiYingKui) {
		this.profitLoss = zhuBiYingKui;
	}
	public float getTradeUnit() {
		return tradeUnit;
	}
	public void setTradeUnit(float tradeUnit) {
		this.tradeUnit = tradeUnit;
	}
	public float getQuotePriceUnit() {
		return quotePriceUnit;
	}
	public void setQuotePriceUnit(float quotePriceUnit) {
		this.quotePriceUnit = quotePriceUnit;
	}
	/**
	 * 判断是否做多
	 * @return true-做多；false-做空 
	 */
	public boolean isLong() {
		// Null or empty duoKong returns false, the same answer as a short position.
		if(TextUtils.isEmpty(duoKong)) {
			return false;
		}
		// Any text containing 多 counts as long, e.g. "做多" gives true; everything else, including
		// "空", gives false.
		return duoKong.contains("多"); // 多--做多；空--做空
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	@Override
	public String toString() {
		// The label reads ChiCangLineModel and the profit field is printed as zhuBiYingKui; extra,
		// stockName and market are left out.
		return "ChiCangLineModel{" +
				"stockCode='" + stockCode + '\'' +
				", averagePrice='" + averagePrice + '\'' +
				", duoKong='" + duoKong + '\'' +
				", shouShu='" + shouShu + '\'' +
				", zhuBiYingKui='" + profitLoss + '\'' +
				", tradeUnit='" + tradeUnit + '\'' +
				", quotePriceUnit='" + quotePriceUnit + '\'' +
				'}';
	}

	private String stockName;
	private String market;

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

	public String getMarket() {
		return market;
	}

	public void setMarket(String market) {
		this.market = market;
	}
}
