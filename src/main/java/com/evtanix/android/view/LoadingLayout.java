/*
 * Header row for pull-to-refresh lists: it inflates a layout holding a status text, a last-update
 * text, an arrow image and a progress spinner, then switches among display states. pullToRefresh
 * and releaseToRefresh flip the arrow with 150 ms rotations, refreshing swaps the arrow for the
 * spinner, and reset returns to the pull label. The label setters only store strings, which appear
 * on screen at the next state call, since only those calls write them into the views.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

public class LoadingLayout extends FrameLayout{
	
	private final TextView pullToRefreshText;
	private final TextView lastTimeText;
	private String timeLabel = "";
	private String releaseLabel;
	private String pullLabel;
	private String refreshingLabel;
	private final ImageView arrowImage;
	private final ProgressBar progressBar;
	private final Animation flipUpAnimation;
	private final Animation flipDownAnimation;

	public LoadingLayout(Context context, int mode, String releaseLabel, String pullLabel, String refreshingLabel) 
	{
		super(context);
		// Inflating with this as root attaches the header layout as a child of this FrameLayout,
		// so the lookups below search that inflated tree.
		ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_pull_to_refresh_header, this);
		pullToRefreshText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		pullToRefreshText.setTextColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
		lastTimeText = (TextView) header.findViewById(R.id.pull_from_last_time);
		lastTimeText.setTextColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
		arrowImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		progressBar = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		// 定义箭头图片动画
		LinearInterpolator linearInterpolator = new LinearInterpolator();
		// Both rotations pivot on the arrow's own centre (0.5, 0.5 relative to itself).
		// setFillAfter keeps the arrow at the end angle once the animation finishes, so it stays
		// flipped until the next animation or clearAnimation.
		flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(linearInterpolator);
		flipUpAnimation.setDuration(150);
		flipUpAnimation.setFillAfter(true);
		flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(linearInterpolator);
		flipDownAnimation.setDuration(150);
		flipDownAnimation.setFillAfter(true);
		// 上下拉的文字
		this.releaseLabel = releaseLabel;
		this.pullLabel = pullLabel;
		this.refreshingLabel = refreshingLabel;
		
		// 模式2为上拉刷新，其余为下拉刷新
		switch (mode)
		{
			// Only mode 2 picks the up arrow; any other value, including unknown ones, gets the
			// down arrow.
			case 2:
				arrowImage.setImageResource(R.drawable.pulltorefresh_up_arrow);
				break;
			default:
				arrowImage.setImageResource(R.drawable.pulltorefresh_down_arrow);
				break;
		}
	}
	/**
	 * 初始状态
	 */
	public void reset() 
	{
		// reset leaves the time text unchanged, shows the arrow and hides the spinner.
		pullToRefreshText.setText(pullLabel);
		arrowImage.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 释放更新
	 */
	public void releaseToRefresh() {
		pullToRefreshText.setText(releaseLabel);
		// The stored time label reaches lastTimeText only here, in refreshing and in
		// pullToRefresh, so setTimeLabel alone changes nothing on screen.
		lastTimeText.setText(timeLabel);
		arrowImage.clearAnimation();
		arrowImage.startAnimation(flipUpAnimation);
		progressBar.setVisibility(View.INVISIBLE);
	}
	public void setPullLabel(String pullLabel)
	{
		this.pullLabel=pullLabel;
	}
	public void setTimeLabel(String timeLabel)
	{
		this.timeLabel=timeLabel;
	}
	public void isShowTimeLabel(boolean flag)
	{
		// INVISIBLE rather than GONE keeps the space the time text takes in the layout.
		if(flag)lastTimeText.setVisibility(View.VISIBLE);
		else lastTimeText.setVisibility(View.INVISIBLE);
	}
	/**
	 * 正在更新
	 */
	public void refreshing() 
	{
		pullToRefreshText.setText(refreshingLabel);
		lastTimeText.setText(timeLabel);
		// The arrow's animation is cleared before it is hidden, so when reset shows it again it is
		// back at its unrotated image.
		arrowImage.clearAnimation();
		arrowImage.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}

	public void setRefreshingLabel(String refreshingLabel) 
	{
		this.refreshingLabel = refreshingLabel;
	}

	public void setReleaseLabel(String releaseLabel) 
	{
		this.releaseLabel = releaseLabel;
	}
	
	/**
	 * 拖动过程中
	 */
	public void pullToRefresh() 
	{
		pullToRefreshText.setText(pullLabel);
		lastTimeText.setText(timeLabel);
		arrowImage.clearAnimation();
		// flipDownAnimation rotates from -180 back to 0, undoing a prior release flip; on an arrow
		// that was never flipped it still plays the full half turn.
		arrowImage.startAnimation(flipDownAnimation);
		progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Replaces the theme text colour that the constructor applied to both texts.
	 */
	public void setTextColor(int color) 
	{
		pullToRefreshText.setTextColor(color);
		lastTimeText.setTextColor(color);
	}
}
