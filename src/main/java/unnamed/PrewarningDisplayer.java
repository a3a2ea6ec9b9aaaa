package unnamed;

import com.evtanix.android.component.PrewarningAddCondition;

/**
 * 预警提示框需要实现的接口
 */
public interface PrewarningDisplayer {
	/**
	 * 显示预警提示
	 */
	public void display(PrewarningAddCondition.StockInfo info, int stockNameHighLightStart, int stockNameHighLightEnd, int stockNameResId);
}
