/*
 * Plain data holder for one price alert: public string fields, two integer codes, and a toString
 * that prints every field for debugging.
 */
package unnamed;

/**
 * 预警信息
 */
public class PreWarningModel {

	/**
	 * 股票信息
	 */
	public String stockInfo;
	/**
	 * 预警id
	 */
	public String id;
	/**
	 * 对应的股票代码
	 */
	public String stockCode;

	/**
	 * 描述
	 */
	public String describe;
	/**
	 * 时间
	 */
	public String dataTime;
	/**
	 * 模板
	 */
	public String templates;

	/**
	 * 值
	 */
	public String value;

	public int state;

	public int type;

	/**
	 * Null string fields print as null inside the quotes.
	 */
	@Override
	public String toString() {
		return "PreWarningModel{" +
				"id='" + id + '\'' +
				", stockinfo='" + stockInfo + '\'' +
				", stockCode='" + stockCode + '\'' +
				", describe='" + describe + '\'' +
				", datatime='" + dataTime + '\'' +
				", templates='" + templates + '\'' +
				", value='" + value + '\'' +
				", state=" + state +
				", type=" + type +
				'}';
	}
}
