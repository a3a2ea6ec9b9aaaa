package unnamed;

import com.evtanix.app.event.struct.EQBasicStockInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 曲线的股票数据
 */
public class CurveSeries {

	/** 股票名 */
	private LabelList names;
	/** 股票代码 */
	private LabelList values;
	/** 市场 */
	private LabelList extras;
	/** 个数 */
	private int count;
	/** 标志位 */
	private boolean flag = false;

	/**
	 * @return 返回 names
	 */
	public LabelList getNames() {
		return names;
	}

	/**
	 * @param aNames
	 *            设置 names
	 */
	public void setNames(LabelList aNames) {
		names = aNames;
	}

	/**
	 * @return 返回 values
	 */
	public LabelList getValues() {
		return values;
	}

	/**
	 * @param aValues
	 *            设置 values
	 */
	public void setValues(LabelList aValues) {
		values = aValues;
	}

	/**
	 * @return 返回 count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @param aCount
	 *            设置 count
	 */
	public void setCount(int aCount) {
		count = aCount;
	}

	/**
	 * @return 返回 extras
	 */
	public LabelList getExtras() {
		return extras;
	}

	/**
	 * @param aExtras
	 *            设置 extras
	 */
	public void setExtras(LabelList aExtras) {
		extras = aExtras;
	}

	/**
	 * @return 返回 flag
	 */
	public boolean isFlag() {
		return flag;
	}

	/**
	 * @param aFlag
	 *            设置 flag
	 */
	public void setFlag(boolean aFlag) {
		flag = aFlag;
	}

	/**
	 * 根据股票名，股票代码和市场创建股票信息列表
	 *
	 * @return List<EQBasicStockInfo> StockInfo列表
	 */
	public List<EQBasicStockInfo> buildStockInfos() {
		// Names and codes are paired by index. A missing list or a size mismatch returns null
		// rather than a partial list.
		if (names == null || values == null
				|| names.size() != values.size()) {
			return null;
		}
		// Markets are used only when their count equals the code count. For example, 3 codes with
		// 2 markets give 3 infos without any market.
		boolean useMarket = (extras != null && values.size() == extras
				.size());
		List<EQBasicStockInfo> stockInfoList = new ArrayList<>();
		for (int i = 0; i < values.size(); i++) {
			EQBasicStockInfo stockInfo = null;
			// Elements are cast to String, so any other element type throws ClassCastException.
			String name = (String) names.elementAt(i);
			String code = (String) values.elementAt(i);
			if (useMarket) {
				String market = (String) extras.elementAt(i);
				stockInfo = new EQBasicStockInfo(name, code, market);
			}
			else {
				stockInfo = new EQBasicStockInfo(name, code);
			}
			stockInfoList.add(stockInfo);
			AppLog.logDebug("LandCurve", stockInfo.toString());
		}

		// Empty name and code lists give an empty list, not null.
		return stockInfoList;
	}

}
