/*
 * Holds the fields of one quoted stock entry, filled through setters. Code, name, market code,
 * remark and visibility can be read back; type, level, extra, timestamp and selection have setters
 * only.
 */
package unnamed;

public class QuoteRecord {
	
	private String stockCode;

	private String stockName;

	private String marketCode;
	
	private String remark;
	
	/**
	 * Boxed Long, so it starts null and accepts null, unlike the primitive fields.
	 */
	private Long timestamp;
	
	private int level;
	
	private String extra;

	private int type;
	
	/**
	 * Both flags start false.
	 */
	private boolean selected = false;
	
	private boolean visible = false;

	public String getStockCode() {
		return stockCode;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

	public String getMarketCode() {
		return marketCode;
	}

	public void setMarketCode(String marketCode) {
		this.marketCode = marketCode;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
