/*
 * Shows a share dialog pinned to the bottom of the window and as wide as it, offering WeChat
 * friend, WeChat moments, Weibo, QQ and copy-link items. Each item click maps its view id to a
 * share mode that ShareActionHandler carries out. It then tells the optional ShareListener the
 * share type, logs a behavior event keyed on the share URL and closes the dialog. Cancelling by
 * back, by an outside touch or by the cancel button logs a cancel event instead.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.common.library.divider.DividerLinearLayout;
import com.evtanix.android.component.share.ShareHXDataModel;
import com.evtanix.android.futures.R;
import com.evtanix.util.HexinUtils;

public class SharePopWindow implements View.OnClickListener{
	private Context context;
	private ShareActionHandler logger;
	private ShareListener listener;
	/**
	 * Set by createDialog and dismissed by onClick and by the cancel button.
	 */
	private Dialog dialog;
	private ShareHXDataModel shareData;

	public SharePopWindow(ShareHXDataModel _hxData,int type, Context _context) {
		context = _context;
		this.shareData = _hxData;
		// The handler built from the share data performs the actual share and supplies the URL
		// used in every logged event.
		logger = new ShareActionHandler(shareData, context);
	}

	public void setShareListener(ShareListener _listener) {
		listener = _listener;
	}
	
	/**
	 * Returns true even when the dialog is not shown because the context is gone.
	 */
	public boolean show() {
       
		showPopWindow();
		return true;
	}
	
	/**
	 * 展示分享窗口
	 */
	private void showPopWindow() {

        showWebPopWindow2();

	}
	
	/**
	 * 展示分享弹窗
	 */
	private void showWebPopWindow2() {
		AppLog.log("AM_SHARE",
				"SharePopWindow showWebPopWindow()");
		// After the cancel button has released the context, later show calls end here.
		if(context==null||logger==null)
		{
			return;
		}
		final ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_weixin_dialog_view, null);
		contentView.findViewById(R.id.copy_link_rl).setOnClickListener(this);
		final Dialog dialog = createDialog(contentView);
		// Runs for back presses and outside touches. The cancel button calls dismiss, which does
		// not trigger this listener, so it logs the same event itself.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				BehaviorTracker.logStockAction(1,
						logger.getShareUrl() + ".quxiaoshare", null, false);
			}
		});
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BehaviorTracker.logStockAction(1,
								logger.getShareUrl() + ".quxiaoshare", null,
								false);
						SharePopWindow.this.dialog.dismiss();
						// Drops the context so this window no longer holds it once closed this
						// way.
						releaseContext();
					}
				});
		dialog.show();
	}
	
	/**
	 * 创建分享dialog
	 * 
	 * @param contentView
	 * @return
	 */
	public Dialog createDialog(final ViewGroup contentView) {
		contentView.findViewById(R.id.sina_weibo_rl).setOnClickListener(this);
		contentView.findViewById(R.id.weixin_friend_rl).setOnClickListener(this);
		contentView.findViewById(R.id.weixin_friends_rl).setOnClickListener(this);
		contentView.findViewById(R.id.qq_rl).setOnClickListener(this);
		DividerLinearLayout linearLayout = (DividerLinearLayout) contentView.findViewById(R.id.share_ll);
		int width = HexinUtils.getWindowWidth();
		width -= linearLayout.getPaddingLeft();
		// The divider is the space left after both paddings and all item widths, split over the
		// gaps between items. For example, a 1080 px window, 30 px paddings and five 120 px items
		// give width 1050, available 420 and divider 105; at least two children are required.
		int shareItemWidth = contentView.getResources().getDimensionPixelOffset(R.dimen.dimen_40dp);
		int avilableWidth = width - linearLayout.getPaddingRight() - shareItemWidth * linearLayout.getChildCount();
		int dividerWidth = avilableWidth / (linearLayout.getChildCount()-1);
		// When the even split is not larger than the current divider, the divider is recomputed
		// from the width less all but one item and half an item. With the numbers above this gives
		// (1050 - 480 - 60) / 4 = 127.
		if (dividerWidth <= linearLayout.getDividerHeight()) {
        	int margin = (width - shareItemWidth * (linearLayout.getChildCount()-1) - shareItemWidth/2) / (linearLayout.getChildCount()-1);
        	// If that margin is below the left padding, it is recomputed over one item fewer,
        	// which needs at least three children.
        	if(margin < linearLayout.getPaddingLeft()) {
        		margin = (width - shareItemWidth * (linearLayout.getChildCount()-2) - shareItemWidth/2) / (linearLayout.getChildCount()-2);
        	}
			linearLayout.setDividerHeight(margin);
		}
		final CustomDialog dialog = new CustomDialog(context,R.style.JiaoYiDialog);
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp= dialogWindow.getAttributes();
		// The window spans the full window width with no margins and wraps its height, and gravity
		// pins it to the bottom.
		lp.width= HexinUtils.getWindowWidth();
		 lp.horizontalMargin = 0f;  //设置横向边距
	        lp.verticalMargin = 0f;  //设置纵向边距
		lp.height= WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		dialogWindow.setGravity(Gravity.BOTTOM);
        // Stored so that onClick and the cancel button can dismiss it.
        this.dialog = dialog;
		return dialog;
	}
	
	/**
	 * 释放引用
	 */
	private void releaseContext() {
		if (context != null) {
			context = null;
		}
	}
	
	public interface ShareListener {
		void onShare(final String shareType);
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// An id not matched below keeps mode 2 and an empty type, so it shares as WeChat moments.
		int shareMode = ShareBehaviorKeys.SHARE_MODE_WEIXIN_CIRCLE;
		String shareType = "";
		int id = v.getId();
		if (id == R.id.weixin_friends_rl) {
			shareType = "circle";
			shareMode = ShareBehaviorKeys.SHARE_MODE_WEIXIN_CIRCLE;
		}else if (id == R.id.weixin_friend_rl) {
			shareType = "wechat";
			shareMode = ShareBehaviorKeys.SHARE_MODE_WEIXIN;

		}else if (id == R.id.sina_weibo_rl) {
			shareType = "weibo";
			shareMode = ShareBehaviorKeys.SHARE_MODE_SINA;
		}else if (id == R.id.qq_rl) {
			shareType = "qq";
			// QQ and copy link use modes 4 and 6, which have no constant in ShareBehaviorKeys.
			shareMode = 4;

		}else if (id == R.id.copy_link_rl) {
				shareType = "fzlianjie";
				shareMode = 6;
		}
		logger.share(shareMode);
		if (listener != null) {
			// The listener gets the bare type, e.g. qq. The logged event gets it with a leading
			// dot, i.e. the share URL followed by .qq.
			listener.onShare(shareType);
		}
		shareType = "." + shareType;
		if (!TextUtils.isEmpty(shareType)) {
			BehaviorTracker.logStockAction(1,
					logger.getShareUrl() + shareType, null, false);
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	
	
	}
	
}
