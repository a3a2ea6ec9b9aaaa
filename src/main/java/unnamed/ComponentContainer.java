/*
 * Callbacks a page container receives as it moves to the foreground, to the background and to
 * removal, plus its header config. Bottom visibility and menu handling both default to false.
 */
package unnamed;

import android.view.MenuItem;

/**
 * 面板控件容器<br>
 * 范例：RelativeLayout LinearLayout等<br>
 */
public interface ComponentContainer {
	/**
	 * 获取页面标题配置
	 * @return 返回页面标题配置或null
	 */
	public abstract PageHeaderConfig getTitleStruct();

	/**
	 * 组件切换到前台
	 */
	void onComponentContainerForeground();

	/**
	 * 组件切换到后台（非销毁阶段）
	 */
	void onComponentContainerBackground();

	/**
	 * 组件销毁（组件释放前通知）
	 */
	void onComponentContainerRemove();
	
	/**
	 * 底部是否可见，默认false
	 */
	default boolean getBottomVisiable() {
		return false;
	}
	
	default boolean onMenuItemSelected(MenuItem item){
		return false;
	}
}
