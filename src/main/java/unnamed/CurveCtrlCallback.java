package unnamed;

/**
 * CurveStructManager holds at most one of these and compares it by reference.
 */
public interface CurveCtrlCallback {
	
	/**
	 * 画图
	 */
	public void notifyDraw();
	
	/**
	 * 切换除权因子图表时通知布局
	 */
	public void notifyCFQChanage();
	
	/**
	 * 图表控件初始化完成事件
	 * @param stockCode 股票代码
	 * @param cInitInfo 图表信息
	 * @param isChanged 股票代码是否发生变化
	 */
	public void notifyCurveCtrlInitComplete(String stockCode, CurveController cInitInfo, boolean isChanged);
}
