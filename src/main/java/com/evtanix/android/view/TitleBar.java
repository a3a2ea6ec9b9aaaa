/*
 * Fills a title bar's left, middle and right containers from a PageHeaderConfig, and falls back to
 * a shared back button and a shared title TextView when the config supplies no view.
 * setTitleBarStruct is the entry point: it sets the bottom line's visibility, then shows a default
 * back-plus-title bar, hides the bar and empties the containers, or builds the bar from the
 * config. onFinishInflate must have run first, because it looks up the containers and the line by
 * id and installs a layout listener that keeps the middle container centred. The back button and
 * title view are created once and added again on each refresh.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.BackKeyAction;
import unnamed.BehaviorTracker;
import unnamed.PageHeaderConfig;
import unnamed.TitleBarLayouts;

/*
 * 标题栏View，根据PageHeaderConfig 来更新标题栏
 */
public class TitleBar extends LinearLayout{

	public static final String CBAS_ID = "9003";
	/**
	 * 返回监听
	 * 
	 */
	public interface OnBackActionListener {
		public void onBackAction();
	}

	/**
	 * Created lazily by createLeftView and reused, so its click handler, description and tag are
	 * set only once.
	 */
	private View backView = null;

	/**
	 * Created lazily by createMiddleView and reused; until then setTitle does nothing and getTitle
	 * returns null.
	 */
	private TextView middleTitleView = null;

	private LinearLayout leftContainer = null;

	private LinearLayout middleContainer = null;

	private LinearLayout rightContainer = null;
	
	private View titleLine = null;

	/**
	 * When null, the back button runs a default BackKeyAction instead.
	 */
	private OnBackActionListener backActionListener = null;

	/**
	 * One instance shared by every left view that a config supplies.
	 */
	private LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	public TitleBar(Context context){
		super(context);
	}

	public TitleBar(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// These ids must exist in the inflated layout, because later methods use the fields
		// directly.
		leftContainer = (LinearLayout) findViewById(R.id.title_bar_left_container);
		middleContainer = (LinearLayout) findViewById(R.id.title_bar_middle_container);
		rightContainer = (LinearLayout) findViewById(R.id.title_bar_right_container);
		// 左右容器宽度变化时，使中间容器两侧留出相同的边距以保持居中
		OnLayoutChangeListener onLayoutChangeListener = new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				int leftWidth = leftContainer.getWidth();
				int rightWidth = rightContainer.getWidth();
				// A 120-pixel left container, an 80-pixel right one and a 1dp dimension of 3
				// pixels give margins of 123 on both sides of the middle container.
				int padding = Math.max(leftWidth, rightWidth)
						+ TitleBar.this.getContext().getResources()
						.getDimensionPixelSize(R.dimen.dimen_1dp);
				// The cast requires the middle container's parent to be a RelativeLayout.
				final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) middleContainer.getLayoutParams();
				// Skipping an unchanged value avoids requesting another layout pass for nothing.
				if (padding != params.leftMargin) {
					params.leftMargin = padding;
					params.rightMargin = padding;
					// Posted rather than set at once because this runs inside a layout pass; the
					// new margins apply on the following pass.
					middleContainer.post(new Runnable() {
						@Override
						public void run() {
							middleContainer.setLayoutParams(params);
						}
					});
				}
			}
		};
		leftContainer.addOnLayoutChangeListener(onLayoutChangeListener);
		rightContainer.addOnLayoutChangeListener(onLayoutChangeListener);
		titleLine = this.findViewById(R.id.page_title_bar_line);
	}
	
	/**
	 * 设置顶层页面返回按钮监听器,不设置就走默认的返回动作
	 */
	public void setOnBackActionOnTopListener(OnBackActionListener listener) {
		backActionListener = listener;
	}

	public void removeOnBackActionOnTopListener() {
		setOnBackActionOnTopListener(null);
	}


	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	//设置PageHeaderConfig，同时刷新标题栏
	public void setTitleBarStruct(PageHeaderConfig headerConfig, String title) {
		// The bottom line is hidden only when a config exists and turns the bottom off; a null
		// config always shows it.
		if(headerConfig != null){
			if(!headerConfig.isShowBottom()){
				titleLine.setVisibility(View.GONE);
			}else{
				titleLine.setVisibility(View.VISIBLE);
			}
		}else{
			titleLine.setVisibility(View.VISIBLE);
		}
		if (headerConfig == null) {
			setVisibility(View.VISIBLE);
			setDefaultTitle(title);
		} else if (!headerConfig.isShowTitle()) {
			// Hiding the bar also empties all three containers, so a later call rebuilds them from
			// scratch.
			setVisibility(View.GONE);
			leftContainer.removeAllViews();
			middleContainer.removeAllViews();
			rightContainer.removeAllViews();
		} else {
			setVisibility(View.VISIBLE);
			updateTitleBar(headerConfig, title);
		}
	}

	/**
	 * Used for a null config: back button on the left, title in the middle and nothing on the
	 * right; a null title becomes empty text.
	 */
	private void setDefaultTitle(String title) {
		leftContainer.removeAllViews();
		middleContainer.removeAllViews();
		rightContainer.removeAllViews();

		String middleTitleText = title;
		if(middleTitleText == null)
			middleTitleText = "";
		View leftView = createLeftView(null);
		View midView = createMiddleView(null, middleTitleText);
		leftContainer.addView(leftView);
		middleContainer.addView(midView);
	}

	/**
	 * 设置title
	 */
	public void setTitle(String title) {
		// Only changes the shared title view; a centre view supplied by a config is left as it is.
		if (middleTitleView != null) {
			middleTitleView.setText(title);
		}
	}

	/**
	 * 获取当前title
	 * 
	 * @return 当前title
	 */
	public String getTitle() {
		if (middleTitleView != null) {
			return middleTitleView.getText().toString();
		}
		return null;
	}

	/**
	 * 设置中间的text的文本
	 */
	public void setMiddleTitle(String middleText) {
		// Has an effect only when the current middle view contains a view with id title_bar_middle
		// that is a TextView.
		if (middleContainer != null) {
			View view = middleContainer.findViewById(R.id.title_bar_middle);
			if (view != null && view instanceof TextView) {
				TextView titleView = (TextView) view;
				if (titleView != null) {
					titleView.setText(middleText);
				}
			}
		}
	}
	
	/**
	 * 移除右边按键
	 */
	public void removeRight(){
		rightContainer.removeAllViews();
	}
	
	/**
	 * 添加字号设置按钮
	 */
	public void addSetFontView(){
		// Replaces anything on the right with a single image button that opens the font-size
		// dialog.
		rightContainer.removeAllViews();
		View imageView = TitleBarLayouts.createThemedImageView(getContext(), R.drawable.textsize_setting_img);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MiddlewareProxy.showFontSettingDialog(getContext());
			}
		});
		rightContainer.addView(imageView);
	}
	
	/**
	 * 获得右边容器
	 */
	public View getRightContainer(){
		return rightContainer;
	}

	// 根据配置更新TitleBar
	private void updateTitleBar(PageHeaderConfig headerConfig, String title) {
		// Left and middle views are created even when their side is hidden, so the shared title
		// view still gets its text; the right view is added only when the config returns one and
		// isShowRight is true.
		leftContainer.removeAllViews();
		middleContainer.removeAllViews();
		rightContainer.removeAllViews();

		String middleTitleText = title;
		if(middleTitleText == null)
			middleTitleText = "";
		View leftView = createLeftView(headerConfig);
		View midView = createMiddleView(headerConfig, middleTitleText);
		View rightView = headerConfig.getRightView();

		if (headerConfig.isShowLeft()) {
			leftContainer.addView(leftView);
		}
		if (headerConfig.isShowCenter()) {
			middleContainer.addView(midView);
		}
		if (rightView != null && headerConfig.isShowRight()) {
			rightContainer.addView(rightView);
		}
	}

	/**
	 * A config's own left view takes priority and gets the shared wrap-content params; otherwise
	 * the shared back button is returned.
	 */
	private View createLeftView(PageHeaderConfig headerConfig) {
		View leftView = null;
		if (headerConfig != null) {
			leftView = headerConfig.getLeftView();
		}
		if (leftView == null) {
			if (backView == null) {
				backView = LayoutInflater.from(getContext()).inflate(
						R.layout.titlebar_left, null);
				backView.setContentDescription(getResources().getString(R.string.contentdes_stocksearch_gotoback));
				backView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The back navigation is recorded first, then backActionListener runs, or
						// BackKeyAction when there is no listener.
						BehaviorTracker.recordBackNavigation(1);
						if (backActionListener != null) {
							backActionListener.onBackAction();
						} else {
							MiddlewareProxy.executorAction(new BackKeyAction(1));
						}
					}
				});
				backView.setTag("1000");
			}
			leftView = backView;
		} else {
			leftView.setLayoutParams(containerLayoutParams);
		}

		return leftView;
	}

	/**
	 * A config's centre view takes priority; otherwise the shared title view shows the config's
	 * title text, or the title argument when that text is null or empty, so config text "" with
	 * title "Quotes" shows "Quotes".
	 */
	private View createMiddleView(PageHeaderConfig headerConfig, String title) {
		View midView = null;
		String middleTitle = null;
		if (headerConfig != null) {
			midView = headerConfig.getCenterView();
			middleTitle = headerConfig.getTitleText();
		}
		if (midView == null) {
			if (middleTitleView == null) {
				// The title argument only seeds the view when it is first created; later calls set
				// the text below.
				middleTitleView = (TextView) TitleBarLayouts.createMiddleTitle(getContext(), title);
				middleTitleView.setTag("1001");
			}
			if(middleTitle == null || "".equals(middleTitle)){
				middleTitle = title;
			}
			// An empty title clears the reused view's previous text.
			if (!TextUtils.isEmpty(middleTitle)) {
				middleTitleView.setText(middleTitle);
			} else {
				middleTitleView.setText("");
			}
			middleTitleView.setContentDescription(middleTitle);
			midView = middleTitleView;
		}
		return midView;
	}

	public TextView getMiddleTitleView(){
		return middleTitleView;
	}
}
