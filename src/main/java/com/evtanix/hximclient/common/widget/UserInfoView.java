/*
 * Shows a profile card for an AlocationInfo: a round avatar, name, position, work time, star
 * rating, introduction, a two-column grid of icons chosen from a comma-separated type list, and a
 * zan counter with a tap handler. Child views are looked up in onFinishInflate, so the class must
 * be inflated from XML before setData is called. The avatar loads through FirstpageBitmapManager
 * with this view as listener, and onBitmapDownloadComplete reloads whatever URL the last setData
 * stored in mAvatarUrl. The zan state lives in SharedPrefs under "sp_key_zan_" plus the user id;
 * setData reads it and the tap handler writes it.
 */
package com.evtanix.hximclient.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.firstpage.FirstpageBitmapManager;
import com.evtanix.android.futures.R;
import com.evtanix.android.view.HXRatingBar;
import com.evtanix.hximclient.common.utils.MessageUtil;
import com.evtanix.hximclient.manager.HXIMManager;
import com.evtanix.hximclient.presenter.model.AlocationInfo;
import com.evtanix.util.HexinUtils;

import unnamed.LogUtil;
import unnamed.NetworkUtils;
import unnamed.SharedPrefs;
import unnamed.ToastUtils;

public class UserInfoView extends RelativeLayout implements FirstpageBitmapManager.BitmapDownloadListener{
	
	/**
	 * Base for the ids given to generated icon items: item i gets ZHENGSHUID + i, and later items
	 * use that id as the anchor for their BELOW rule.
	 */
	private static final int ZHENGSHUID = 1000001;
	private static final String SPLIT = "_";
	private static final String APLIT_TYPES = ",";
	
	private RelativeLayout mZhengShuContainer;
	private ImageView mHeadImage;//头像
	private TextView mTxtName;//名字
	private TextView mTxtWork;//职位
	private TextView mTxtZan;//点赞数
	private HXRatingBar mRatingBar;//星级
	private TextView mTxtWorkTime;//工作时间
	private TextView mTxtInstraction;//简介
	private LinearLayout mZanLayoutContainer;//布局容器 触发点赞事件
	private ImageView mImgZan;//赞的图标

	/**
	 * Type codes read from getZhengShuTypes; getZhengShuResId maps 1 and 2 to their own drawables,
	 * and maps 4 or any other value to the zhengquan drawable.
	 */
	private static final int ZHENGSHU_TYPE_GOLOD = 1;
	private static final int ZHENGSHU_TYPE_QIHUO = 2;
	private static final int ZHENGSHU_TYPE_OTHER = 4;
	
	/**
	 * URL from the latest setData, reused when a download finishes so that a late callback loads
	 * the current user's avatar.
	 */
	private String mAvatarUrl;
	
	public UserInfoView(Context context) {
		super(context);
	}
	public UserInfoView(Context context, AttributeSet attributeSet){
		super(context,attributeSet);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}
	private void initView() {
		mZhengShuContainer = (RelativeLayout) findViewById(R.id.zhengshu_container);
		mHeadImage = (ImageView) findViewById(R.id.user_headimage);
		mTxtName = (TextView) findViewById(R.id.tv_user_name);
		mTxtWork = (TextView) findViewById(R.id.tv_user_zhiwei);
		mTxtZan = (TextView) findViewById(R.id.tv_zan);
		mRatingBar = (HXRatingBar) findViewById(R.id.rat_star);
		mTxtWorkTime = (TextView) findViewById(R.id.tv_work_time);
		mTxtInstraction = (TextView) findViewById(R.id.tv_jianjie_content);
		mZanLayoutContainer = (LinearLayout) findViewById(R.id.layout_zan);
		mImgZan = (ImageView) findViewById(R.id.img_zan);
	}

	public void setData(AlocationInfo info) {
		// Null info leaves all previous contents on screen.
		if (info == null) {
			return;
		}
		mAvatarUrl = info.getAvatar();
		// A null or recycled result leaves the current head image unchanged; this is passed as the
		// download listener so that onBitmapDownloadComplete can fetch it again.
		Bitmap bitmap = FirstpageBitmapManager.getInstance() 
			.get(getContext(), info.getAvatar(), this, true);
		if (bitmap != null && !bitmap.isRecycled()) {
			mHeadImage.setImageBitmap(HexinUtils.getOvalBitmap(bitmap));
		}
		mTxtName.setText(info.getName());
		mTxtWork.setText(info.getWorkZhiWei());
		mTxtWorkTime.setText(getResources().getString(R.string.worktime)+info.getWorkTime());
		// The stored value is halved, so a star number of 7 shows as 3.5 stars.
		float starNum = info.getStarNum() / 2f;
		mRatingBar.setStar(starNum);
		mTxtInstraction.setText(info.getIntroduction());
		String zhengshutypes = info.getZhengShuTypes();
		// Entries that are not numeric stay 0 in intSZS and fall through to the default icon, so
		// "1,x,4" becomes {1,0,4}; a null or empty string clears every icon.
		if (!TextUtils.isEmpty(zhengshutypes)) {
			String[] strings = zhengshutypes.split(APLIT_TYPES);
			int[] intSZS = new int[strings.length];
			for (int i = 0; i < strings.length; i++) {
				String string = strings[i];
				if (HexinUtils.isNumerical(string)) {
					intSZS[i] = Integer.valueOf(string);
				}
			}
			initZhengShu(intSZS);
		} else {
			mZhengShuContainer.removeAllViews();
		}
		boolean isZaned = SharedPrefs.getBoolean(getContext(), "hximclient", "sp_key_zan_"+info.getUserId(), false);
		int zanNum = 1;
		// The count comes from info, except when this device has already zanned and info reports
		// 0; then 1 is shown so the user's own zan stays visible.
		if (!isZaned || info.getZanNum() != 0) {
			zanNum = info.getZanNum();
		}
		mTxtZan.setText(String.valueOf(zanNum));
		initZanLayout(isZaned);
	}
	
	/**
	 * Colour and icon follow isZaned, and the zanned state removes the click listener, so the pref
	 * flag limits each user to one zan per device.
	 */
	private void initZanLayout(boolean isZaned) {
		mTxtZan.setTextColor((isZaned ? getResources().getColor(R.color.textcolor_yellow_cd950f) 
				: getResources().getColor(R.color.color_888888)));
		mImgZan.setImageResource(isZaned ? R.drawable.hxim_zan_nice : R.drawable.hxim_zan_low);
		mZanLayoutContainer.setOnClickListener(isZaned ? null : new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Reads the manager's current AlocationInfo, not the object given to setData; the
				// tap does nothing when it is null.
				AlocationInfo info = HXIMManager.get().getAlocationInfo();
				if (info != null) {
					// Without a network the tap only shows a toast and leaves the count and the
					// flag unchanged, so it can be tried again.
					if (!NetworkUtils.isNetworkAvailable()) {
						ToastUtils.show(getContext(), getResources().getString(R.string.network_not_avaliable), 2000, 1);
						return;
					}
					// The count is raised and shown locally before the command message is sent;
					// initZanLayout(true) then drops this listener.
					info.setZanNum(info.getZanNum() + 1);
					mTxtZan.setText(String.valueOf(info.getZanNum()));
					SharedPrefs.putBoolean(getContext(), "hximclient", "sp_key_zan_"+info.getUserId(), true);
					MessageUtil.sendCmdZanAllocationMsg(getContext(), info.getUserId(),null);
					initZanLayout(true);
				}
			}
		});
	}
	
	/**
	 * 初始化证书
	 */
	private void initZhengShu(int[] types) {
		int typeLen = types.length;
		if (typeLen<=0) {
			mZhengShuContainer.removeAllViews();
			return;
		}
		int[] zhengshuIcons = getZhengShuResId(types);
		if (zhengshuIcons==null || zhengshuIcons.length!=types.length) {
			mZhengShuContainer.removeAllViews();
		}
		int gapNeed = getResources().getDimensionPixelOffset(R.dimen.dimen_50dp);
		// Each icon gets half of the window width left after 110dp, the container padding and a
		// 50dp gap; at 1080px and density 3 with no padding, that is (1080-330-150)/2 = 300px.
		int widthNeed = (getVerticalRealWidth()-getResources().getDimensionPixelSize(R.dimen.dimen_110dp)
				-mZhengShuContainer.getPaddingLeft()
				-mZhengShuContainer.getPaddingRight()
				-gapNeed)/2;
		int heightNeed = getResources().getDimensionPixelSize(R.dimen.dimen_20dp);
		// Existing children are reused in order and only missing ones are inflated; a child that
		// is not a ZhengShuItemView makes the method throw.
		int childCount = mZhengShuContainer.getChildCount();
		for (int i = 0; i < typeLen; i++) {
			if (i < childCount) {
				View view = mZhengShuContainer.getChildAt(i);
				if (view instanceof ZhengShuItemView) {
					((ZhengShuItemView)view).setData(zhengshuIcons[i]);
				}else {
					throw new IllegalArgumentException("child is not ZhengShuItemView ");
				}
				
			}else {
				ZhengShuItemView itemView = getZhengShuItemView((i%2==0), widthNeed, heightNeed, i);
				if (itemView != null) {
					itemView.setData(zhengshuIcons[i]);
					mZhengShuContainer.addView(itemView, i);
				}
			}
		}
		// Children past the new count are removed, so a list that shrinks from 4 to 2 keeps items
		// 0 and 1.
		if (typeLen<childCount && typeLen>0) {
			mZhengShuContainer.removeViews(typeLen, childCount-typeLen);
		}
	}
	
	/**
	 * 获取与构建证书样式
	 */
	private ZhengShuItemView getZhengShuItemView(boolean isLeft, int width, int height, int index) {
		// Inflated without a parent, so the layout root must be a ZhengShuItemView, both for the
		// cast and for its own onFinishInflate lookup.
		ZhengShuItemView itemView = (ZhengShuItemView) LayoutInflater.from(getContext()).inflate(
				R.layout.view_zhengshu_item, null);
		RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(width, height);
		// Even indices go to the left column and odd ones to the right.
		if (isLeft) {
			imageViewParams.addRule(ALIGN_PARENT_LEFT);
		}else {
			imageViewParams.addRule(ALIGN_PARENT_RIGHT);
		}
		// The first row sits at the top; from index 2 on, item i lies below id ZHENGSHUID+i-2, the
		// item one row up in the same column, so index 3 anchors to index 1.
		if (index==0 || index==1) {
			imageViewParams.addRule(ALIGN_PARENT_TOP);
		}else {
			imageViewParams.addRule(BELOW, ZHENGSHUID+index-2);
			imageViewParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dimen_5dp);
		}
		// Odd indices, which form the right column, get a 20dp right margin.
		if ((index+1)%2 == 0) {
			imageViewParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.dimen_20dp);
		}
		itemView.setLayoutParams(imageViewParams);
		itemView.setId(ZHENGSHUID + index);//设置View的ID
		return itemView;
	}
	
	/**
	 * 根据类型 获取对应的资源文件ID
	 */
	private int[] getZhengShuResId(int[] types) {
		// Null or empty input yields null.
		int[] ids = null;
		if (types != null && types.length>0) {
			ids = new int[types.length];
		}else{
			return ids;
		}
		for (int i = 0; i < types.length; i++) {
			int resId = R.drawable.zhengquan_zhengshu_icon;
			switch (types[i]) {
			case ZHENGSHU_TYPE_GOLOD:
				resId = R.drawable.gold_zhengshu_icon;
				break;
			case ZHENGSHU_TYPE_QIHUO:
				resId = R.drawable.qihuo_zhengshu_icon;
				break;
			case ZHENGSHU_TYPE_OTHER:
				resId = R.drawable.zhengquan_zhengshu_icon;
				break;
			default:
				break;
			}
			ids[i] = resId;
		}
		return ids;
	}
	
	private int getVerticalRealWidth() {
		return HexinUtils.getWindowWidth();
	}

	@Override
	public void onBitmapDownloadComplete() {
		LogUtil.e("HXIMManager", "userinfoView :onBitmapDownloadComplete url:"+mAvatarUrl);
		// post runs the reload on the UI thread, and it asks the manager again for mAvatarUrl
		// rather than for a URL captured when the request was made.
		post(new Runnable() {
			
			@Override
			public void run() {
				Bitmap bitmap = FirstpageBitmapManager.getInstance().get(getContext(), 
						mAvatarUrl, UserInfoView.this, true);
				if (bitmap != null && !bitmap.isRecycled() && mHeadImage != null) {
					mHeadImage.setImageBitmap(HexinUtils.getOvalBitmap(bitmap));
				}
			}
		});
	}

	
}
