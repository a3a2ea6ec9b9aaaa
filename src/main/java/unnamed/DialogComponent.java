/*
 * Wraps a page's content view in an AlertDialog2 that is built once and cached, and reports the
 * page id to a listener when the dialog is dismissed. Content views opt into extra behaviour by
 * implementing DialogBindListener, TitleProvider, MessageProvider or DialogButtonInitializer. The
 * container's header config supplies a fallback title and the cancel setting.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;

/**
 * 特殊组件，显示AlertDialog窗口页<br>
 * 依设计需要，无需要加入核心功能处理，和Fragment Dialg 区分开来的《特殊组件》<br>
 * 且更应该实现的是布局架构和桥梁<br>
 */
public class DialogComponent extends Page implements DialogInterface.OnDismissListener{

    // 用户可以定义回调接口，监听点击事件结果
	protected DialogResultListener mListener = null;
	
	private Dialog mDialog;
	
	public DialogComponent(ActivityContext activity){
		super(activity);
	}
	
	private Dialog createNodeTree() {
		ViewGroup container = mContentView;
		PageHeaderConfig titleConfig = getContainer() != null ? getContainer().getTitleStruct() : null;
		if(container == null)
			return null;
		
		if(mContentView instanceof DialogBindListener){
			((DialogBindListener)mContentView).onBindDialog(this);
		}
		
		AlertDialog2.Builder builder = AlertDialog2.newBuilder(mContentView.getContext());
		
		String title = mContentView instanceof TitleProvider ? ((TitleProvider)mContentView).getTitle() : null;
		// The provider's title wins. The header config's title text is used only when the content
		// view gives null or is not a TitleProvider.
		builder.setTitle(title == null && titleConfig != null ? titleConfig.getTitleText() : title);
		
		// 如果是显示简单消息文本的
		if(mContentView instanceof MessageProvider){
			builder.setMessage(((MessageProvider)mContentView).getMessage());
		}else{
			builder.setContentView2(mContentView);
		}

		// 如果用户有实现自己初始化按钮
		if(mContentView instanceof DialogButtonInitializer){
			((DialogButtonInitializer)mContentView).initDialogBtn(builder);
		}
		
		// One flag controls both back-key cancel and touch-outside cancel. Without a header config
		// the builder's own settings are kept.
		if(titleConfig !=null){
			final boolean isCancle = titleConfig.isCancelable();

			builder.setCancelable2(isCancle).setCanceledOnTouchOutside2(isCancle);
		}
		
		return builder.build();
	}

	public Dialog recordPageStat() {
		// A null result from createNodeTree is not cached, so a later call tries to build the
		// dialog again.
		if(mDialog == null){
			mDialog = createNodeTree();
			if(mDialog != null)
				mDialog.setOnDismissListener(this);
		}
		
		return mDialog;
	}
	
	public boolean resolveCbasId() {
		if(mDialog != null){
			return mDialog.isShowing();
		}
		
		return false;
	}
	
	public void updateTitleBar() {
		if(resolveCbasId()){
			mDialog.dismiss();
		}
	}
	
	public void setListener(DialogResultListener listener){
		mListener = listener;
	}
	
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Exceptions from the listener or the tracker are swallowed, so they do not escape the
        // dismiss callback. Nothing is reported when no listener is set.
        try {
            if (mListener != null) {
            	mListener.onDialogResult(this.getPageId());
    			BehaviorTracker.recordPageEvent(0, String.valueOf(this.getPageId()));
            }
        } catch (Exception e) {
        }
    }
    
    public static interface DialogBindListener{
    	void onBindDialog(DialogComponent cmp);
    }
}
