/*
 * Home-page title bar that shows the user's avatar, a new-message indicator and a search entry,
 * each of which opens another page when clicked. The message icon mirrors a boolean stored in
 * shared preferences, and a logged-in click on it resets that flag and opens the message center
 * web page. The avatar comes from the user info manager's cached bitmap. Failing that, a default
 * image is shown and a download is requested, which reports back through onBitmapDownloadComplete
 * to show and re-cache the result.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import unnamed.PageTransitionEvent;
import unnamed.BehaviorTracker;
import unnamed.CbasJumpPageModel;
import unnamed.ClientHtmlJump;
import unnamed.PendingAction;
import unnamed.ResourceUrlManager;
import unnamed.SharedPrefs;
import unnamed.StartActivityAction;
import unnamed.StockAction;
import unnamed.ThemeChangeListener;
import unnamed.ThreadUtils;
import unnamed.UserInfoManager;

public class FirstPageNaviBar extends RelativeLayout implements View.OnClickListener, UserInfoManager.BitmapDownloadListener, ThemeChangeListener {
	public static final String TAG = "FirstPageNaviBar";

	public static final int WHAT_NAME_CHANGE = 0;

	// 头像
	private ImageView avatarView;

	// 新消息图标
	private ImageView messageIcon;

	private TextView usernameView;

	// 用户头像的layout
	private RelativeLayout userAvatarBar;

	private RelativeLayout messageBar;

	private TextView searchView;

	public FirstPageNaviBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FirstPageNaviBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FirstPageNaviBar(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
		avatarView = (ImageView) findViewById(R.id.navi_title_userAvatar_image);
		messageIcon = (ImageView) findViewById(R.id.msgImaView);
		usernameView = (TextView) findViewById(R.id.navi_title_username);
		userAvatarBar = (RelativeLayout) findViewById(R.id.navi_title_userAvatar_bar);
		// Clicks on the avatar area, the message area and the search text all go to onClick, which
		// tells them apart by view identity.
		userAvatarBar.setOnClickListener(this);
		messageBar = (RelativeLayout) findViewById(R.id.rl_message);
		messageBar.setOnClickListener(this);
		searchView = (TextView) findViewById(R.id.stock_search_view);
		searchView.setOnClickListener(this);
		setSearchCompoundDrawables(true);
		// The key listener returns false, so it consumes no key events.
		setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});
		// The icon is read once at inflate and again on each attach, so a flag changed while the
		// bar was detached shows up when it returns.
		refreshMessageIcon();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		refreshMessageIcon();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * 刷新消息图标，有新消息时显示提示图标
	 */
	private void refreshMessageIcon() {
		// The flag is read with false as its default, so an unset preference shows the no-message
		// icon.
		boolean flag = SharedPrefs.getBoolean("sp_name_message_center_falg", "sp_key_message_center_falg", false);
		if (messageIcon != null) {
			if (flag) {
				messageIcon.setImageResource(ThemeManager.getDrawableRes(R.drawable.theme_has_message));
			} else {
				messageIcon.setImageResource(ThemeManager.getDrawableRes(R.drawable.theme_no_message));
			}
		}
	}

	/**
	 * 
	 * 刷新头像
	 */
	private void refreshUserInfo() {
		// A temporary user gets the not-logged-in image and no download is started.
		if (MiddlewareProxy.isUserInfoTemp()) {
			avatarView.setImageResource(ThemeManager.getDrawableRes(R.drawable.theme_no_login));
		} else {
			boolean isCached = loadCachedAvatar();
			if (!isCached) {
				// The default image is shown first so the bar isn't blank while the download is
				// pending; this view is passed as the listener for the result.
				showDefaultAvatar();
				String url = UserInfoManager.getAvatarCachePath(MiddlewareProxy.getUserId());
				MiddlewareProxy.getUserInfoManager().requestAvatarDownload(this, url);
			}
		}
	}

	/**
	 * 刷新标题栏的用户头像
	 */
	public void updateTitleBarUserInfo() {
		refreshUserInfo();
	}

	private void showDefaultAvatar() {
		// Posted to the UI thread so the download callback can use it from whatever thread calls
		// it.
		ThreadUtils.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				avatarView.setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.default_header_icon)).getBitmap());
			}
		});
	}

	private boolean loadCachedAvatar() {
		boolean isLoaded = false;
		Bitmap avatar = MiddlewareProxy.getUserInfoManager().getAvatar();
		// A recycled bitmap can't be drawn, so it counts as not cached.
		if (avatar != null && !avatar.isRecycled()) {
			avatarView.setImageBitmap(avatar);
			isLoaded = true;
		}
		return isLoaded;
	}

	@Override
	public void onClick(View v) {
		if (v == userAvatarBar) {
			gotoZone();
		} else if (v == messageBar) {
			trackMessageClick();
			// Only a logged-in user clears the flag; other users are sent to an activity action
			// instead and keep the indicator.
			if (!MiddlewareProxy.isUserInfoTemp()) {
				SharedPrefs.saveBoolean("sp_name_message_center_falg", "sp_key_message_center_falg", false);
				String messageUrl = ResourceUrlManager.getInstance().getStringById(R.string.webpage_messagecenter_url);
				String tiltle = getResources().getString(R.string.web_message_center);
				ClientHtmlJump.openUrl(messageUrl, tiltle, 2998);
			} else {
				PageTransitionEvent navigationAction = new StartActivityAction(1, 0, false);
				MiddlewareProxy.executorAction(navigationAction);
			}
		} else if (v == searchView) {
			trackSearchClick();
			HexinUtils.pageJump();
		}
	}

	private void setSearchCompoundDrawables(boolean findresult) {
		// The search icon is scaled to a 14dp square and given 6dp padding; passing false for
		// findresult removes it.
		float pixels = getResources().getDimensionPixelSize(R.dimen.dimen_14dp);
		Drawable dRight = getContext().getResources().getDrawable(R.drawable.firstpage_search_icon);
		dRight.setBounds(0, 0, (int) pixels, (int) pixels);
		// setCompoundDrawables takes left, top, right and bottom drawables in that order, so the
		// icon sits to the left of the text.
		searchView.setCompoundDrawables(findresult ? dRight : null, null, null, null);
		searchView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.dimen_6dp));
	}

	public void gotoZone() {
		String url = "";
		// A temporary user and a pending pay-for relogin both get the logged-out user center URL.
		if (MiddlewareProxy.isUserInfoTemp() || HexinApplication.getHxApplication().isPayforRelogin()) {
			url = MiddlewareProxy.getUserCenterUrl(R.string.zone_url_index_nologin);
			trackUserCenter(false);
		} else {
			url = MiddlewareProxy.getUserCenterUrl(R.string.zone_url_index);
			trackUserCenter(true);
		}

		PageTransitionEvent editorAciton = new StockAction(1, 2793);
		// The URL travels as data on the action that MiddlewareProxy executes.
		editorAciton.setData(new PendingAction(19, url));
		MiddlewareProxy.executorAction(editorAciton);
	}

	private void trackUserCenter(boolean isLogin) {
		if (isLogin) {
			BehaviorTracker.logRecordFlag("shouye.usercenter", new CbasJumpPageModel(String.valueOf(2300),
					null, "free_per_login"), false);
		} else {
			StringBuffer sb = new StringBuffer();
			// Builds the key "shouye.usercenterweidenglu" for the logged-out case.
			sb.append("shouye").append(".").append("usercenter").append("weidenglu");
			BehaviorTracker.logRecordFlag(sb.toString(),
					new CbasJumpPageModel(String.valueOf(2054)), false);
		}
	}

	private void trackMessageClick() {
		BehaviorTracker.logRecordFlag("xiaoxi",
				new CbasJumpPageModel("2822", null, null), true);
	}

	private void trackSearchClick() {
		BehaviorTracker.logRecordFlag("sousuo",
				new CbasJumpPageModel("2402", null, null), true);
	}

	/**
	 * 释放头像资源
	 */
	public void recycleHeadBitmap() {
		if (avatarView != null) {
			avatarView.setImageBitmap(null);
			// Clearing both the bitmap and the resource drops the view's reference to the avatar
			// bitmap.
			avatarView.setImageResource(0);
		}
	}

	@Override
	public void onBitmapDownloadComplete(Bitmap bitmap, String path, boolean isNet) {
		if (bitmap != null && !bitmap.isRecycled()) {
			setHeaderBitmap(bitmap);
			String name = HexinUtils.createBitmapName(path);
			// The old cached avatar is cleared before the new bitmap is saved under a name derived
			// from the path.
			MiddlewareProxy.getUserInfoManager().clearAvatarCache();
			MiddlewareProxy.getUserInfoManager().saveAvatar(bitmap, name);
		} else {
			// A null or recycled result falls back to the default image.
			showDefaultAvatar();
		}
	}

	private void setHeaderBitmap(final Bitmap bitmap) {
		ThreadUtils.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Checked again on the UI thread, since the bitmap may be recycled between posting
				// and running.
				if (bitmap != null && !bitmap.isRecycled()) {
					avatarView.setImageBitmap(bitmap);
				} else {
					avatarView.setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.default_header_icon)).getBitmap());
				}
			}
		});
	}

	public void updateMessageView() {
		if (messageIcon != null) {
			// Shows the new-message icon without reading or changing the stored flag.
			messageIcon.setImageResource(ThemeManager.getDrawableRes(R.drawable.theme_has_message));
		}
	}

	@Override
	public void notifyThemeChanged() {
	}
}
