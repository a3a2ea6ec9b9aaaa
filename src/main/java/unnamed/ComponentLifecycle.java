package unnamed;

/**
 * 组件生命周期回调接口（供Component实现御用~）<br>
 * 枚举如下：<br>
 * 1，创建生命周期：onPageFinishInflate()<br>
 * 2，运行生命周期：OnForeground()/OnBackground()<br>
 * 3，暂停生命周期：onActivity()/onRemove()<br>
 */
public interface ComponentLifecycle {
	
	/**
	 * 初次解析页面布局，初始化视图控件和数据<br>
	 * 执行时间anytime，只执行1次！
	 */
	void onPageFinishInflate();
	
	/**
	 * 页面运行在前景，从后台-》前台切换<br>
	 * 执行时间anytime
	 */
	void onForeground();
	
	/**
	 * 页面变成后台，从前台-》后台切换，或待前台模式下退到二级页面或者显示Dialog时
	 */
	void onBackground();
	
	/**
	 * 页面收到外部消息<br>
	 * 执行时间anytime
	 */
	void onActivity();
	
	/**
	 * 获取外部请求参数
	 */
	void parseRuntimeParam(ActionArgs arg);
	
	/**
	 * 上锁，点击行为不可用
	 */
	void lock();
	
	/**
	 * 解锁控件，页面支持点击
	 */
	void unlock();
	
	/**
	 * 控件移除，从视图到逻辑清空所有，和onPageFinishInflate对应<br>
	 * 执行时间anytime，只执行1次！
	 */
	void onRemove();
}
