/*
 * Getter and setter holder for one trade quote: name, code, market, price, change, volume and
 * amount as strings, plus a WeituoAccount object, all stored as given.
 */
package unnamed;

public class TradeInfo {

	private String name;
	private WeituoAccount stockInfo;
	private String code;
	private String market;
	private String price;
	private String change;
	private String volume;
	private String amount;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public WeituoAccount getStockInfo() {
		return stockInfo;
	}

	public void setStockInfo(WeituoAccount stockInfo) {
		this.stockInfo = stockInfo;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getChange() {
		return change;
	}

	public void setChange(String change) {
		this.change = change;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
