/*
 * Gives pages a default creation step that runs view setup, network client setup, listener setup
 * and data loading in that order. Click, activity, lock and unlock default to doing nothing.
 */
package unnamed;

import android.view.View;

/**
 * 组件实体生命周期类（供Dialog/Fragment实现御用~）<br>
 * 默认实现：onPageFinishInflate()依次调用initView/initNetWorkClient/initListener/initPageData<br>
 */
public interface ComponentPage extends View.OnClickListener, ComponentLifecycle{

	//组件基本创建
	@Override
	default void onPageFinishInflate(){
		initView();
		initNetWorkClient();
		initListener();
		initPageData();
	}
	
	//初始化视图控件
	void initView();
	
	//初始请求参数
	void initNetWorkClient();
	
	// 初始化事件和监听
	void initListener();
	
	// 请求数据
	void initPageData();
	
	@Override
	default void onClick(View v) {
		
	}

	@Override
	default void onActivity() {
		
	}

	@Override
	default void lock() {
		
	}

	@Override
	default void unlock() {
		
	}
}
