/*
 * Horizontal bar of text buttons in which one item at a time is selected. initToolBarModel or
 * setSelectIndex builds one TextView per string in items, adds it to this layout and marks the
 * view at the given index selected. A click hides the soft keyboard, moves the selection, and for
 * tagged items on two particular container pages logs a page jump. It then passes the item's index
 * to every registered IndexChangeListener. setShowClick moves the selection without logging or
 * notifying.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.List;

import unnamed.CbasJumpPageModel;
import unnamed.BehaviorTracker;
import unnamed.ComponentLifecycle;
import unnamed.PageContainer;
import unnamed.UiManager;
import unnamed.BaseTabPage;
import unnamed.ActionArgs;

/**
 * 参数设置及采用ToolBar
 * 
 */
public class ParamSettingToolBar extends LinearLayout implements View.OnClickListener, ComponentLifecycle {
    
	/**控件描述*/
	public String description;
	
	/**选中的按钮*/
	public TextView lastSelect;
	/**按钮数据*/
	public String[]  items;
	/**按钮*/
	public List<TextView> itemList;
	
	public int bottomBarWidth;
	public int bottomBarHeight;
	/**
	 * 55 survives only when the bar is built without attributes; init with attributes replaces it
	 * with the styled value, or with 0 when that attribute is absent.
	 */
	public int buttonSplitHeight = 55; //分割线长度
	public int selectBottomBarColor;
	
	/**自定义属性用  控件字体大小*/
	public int textSize;
	/**自定义属性用  控件关联的字体大小--用于有数字与单位的按钮*/
	public int textLargeSize;
	/**自定义属性用  控件底部padding */
	public int itemPaddingBottom;
	/**自定义属性用  控件是配合PageNavigationActivity使用*/
	public boolean isPageNaviTitle = false;
	/**自定义属性用 是否显示item红点 false 不显示 true 显示*/
	public boolean hasRedPoint = false;
	
	private List<IndexChangeListener> listeners;
	protected String[] subItems;
    
    
    /**
     * 控件选择变化监听器
     */
    public interface IndexChangeListener{
        
        void onSelectedIndexChange(int currentIndex);
    }
    
    public ParamSettingToolBar(Context context) {
        super(context);
        init(context, null);
    }
    
    public ParamSettingToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    
    /** 
     * 初始化值
     * @param context 
     * @param attrs
     */
    public void init(Context context, AttributeSet attrs){
        // description is set before the early return, so it holds even when a null context or
        // attribute set skips attribute parsing.
        description = "AndroidToolBar";
        if(context == null || attrs == null){
            return;
        }
        // The TypedArray is recycled once every attribute has been read; any attribute not given
        // falls back to 0 or false.
        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.ToolBar);
        bottomBarWidth =  (int) ta.getDimension(R.styleable.ToolBar_bottom_line_width, 0);
        bottomBarHeight = (int) ta.getDimension(R.styleable.ToolBar_bottom_line_height, 0);
        buttonSplitHeight = (int) ta.getDimension(R.styleable.ToolBar_button_split_height, 0);
        itemPaddingBottom = ta.getDimensionPixelSize(R.styleable.ToolBar_item_padding_bottom, 0);
        textSize = ta.getDimensionPixelSize(R.styleable.ToolBar_text_size, 0);
        textLargeSize = ta.getDimensionPixelSize(R.styleable.ToolBar_text_large_size, 0);
        isPageNaviTitle = ta.getBoolean(R.styleable.ToolBar_is_page_navi_title, false);
        hasRedPoint = ta.getBoolean(R.styleable.ToolBar_has_redpoint, false);
        ta.recycle();
    }
    
    /** 
     * 初始化Model
     * @param items
     */
    public void initToolBarModel(String[] items){
        if(items != null && items.length > 0){
            this.items = items;
            // -1 matches no index, so the initial build leaves every item unselected and does not
            // touch lastSelect.
            onInitItem(-1);
        }
    }
    
    /**
     * 初始化Item项
     * @param currentIndex
     */
    public void onInitItem(int currentIndex) {
        if (items == null){
            return;
        }
        int num = items.length;
        Context mContext = getContext();
        itemList = new ArrayList<TextView>(num);
        // Items are appended after any views already in the layout, because onInitItem removes
        // nothing; setSelectIndex calls removeAllViews first for that reason. Each call also
        // replaces itemList with a new list of new views.
        for (int i = 0; i < num; i++) {
            TextView item = new TextView(mContext);
            item.setText(this.items[i]);
            item.setOnClickListener(this);
            // lastSelect is assigned only when currentIndex falls within 0..num-1.
            if (i == currentIndex) {
                lastSelect = item;
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            item.setVisibility(VISIBLE);
            itemList.add(item);
            item.setGravity(Gravity.CENTER);
            this.addView(item);
        }
        invalidate();
    }

    /** 
     * 点击切换选中项
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The keyboard is hidden even when the click lands on the item already selected; that case
        // then returns without reporting or notifying listeners.
        dismissDropDown();
        String tag = v.getTag()==null?null:v.getTag().toString();
        if (v == lastSelect) {
            return;
        }
        if (lastSelect != null) {
            lastSelect.setSelected(false);
        }
        TextView view = (TextView) v;
        view.setSelected(true);
        lastSelect = view;
        
        // indexOf yields -1 for a view not in itemList, and listeners still receive that value
        // through postEvent.
        int index = itemList.indexOf(view);
        
        reportSelection(tag, index);
        postEvent(index);
    }

    private void reportSelection(String tag, int index) {
    	// Nothing is logged for an untagged or whitespace-only tag, nor when the UI manager or
    	// current page is missing.
    	if(tag == null || tag.trim().length() <= 0){
    		return;
    	}
    	UiManager _mUiManager = MiddlewareProxy.getUiManager();
    	if(_mUiManager ==  null){
    		return;
    	}
    	BaseTabPage _currentPage = _mUiManager.getCurrentPage();
    	if(_currentPage == null){
    		return;
    	}
    	// Only these two page ids are logged. The clicked index picks the child page at the same
    	// position in the container's controller list, and that child's page id goes to
    	// BehaviorTracker with the tag as a decimal string; for example, index 1 with child ids 10
    	// and 20 logs "20".
    	if(_currentPage.getPageId()==2690
    			|| _currentPage.getPageId()==2822){
    		// Precondition: pages 2690 and 2822 are PageContainer instances, or this cast throws.
    		ArrayList<BaseTabPage> _mPList = ((PageContainer)_currentPage).getControllerList();
			int toPageId = -1;
			// An index outside the list or a null entry leaves toPageId at -1, and the return
			// below then skips logging.
			if(_mPList != null && index >= 0 && index < _mPList.size() && _mPList.get(index)!= null){
				toPageId = _mPList.get(index).getPageId();
			}
			if(toPageId == -1){
				return;
			}
			String str = "";
			if(toPageId == -1){
				str = "";
			} else {
				str = String.valueOf(toPageId);
			}
			CbasJumpPageModel mCbasJumpPageModel = new CbasJumpPageModel(str);
			BehaviorTracker.logRecordFlag(tag, mCbasJumpPageModel,
					true);
    		
    	}
	}

	public void setShowClick(View v) {
    	dismissDropDown();
        if (v == lastSelect) {
            return;
        }
        if (lastSelect != null) {
            lastSelect.setSelected(false);
        }
        TextView view = (TextView) v;
        view.setSelected(true);
        lastSelect = view;
        // postInvalidate can be called off the UI thread and schedules the redraw on it.
        postInvalidate();
    }
    
    public void postEvent(int index) {
        
        if(listeners != null){
            // Listeners run synchronously in the order they were added; with none registered the
            // call does nothing.
            for(IndexChangeListener l : listeners){
                l.onSelectedIndexChange(index);
            }
        }
    }
    
    /**
     * 设置选择
     */
    public void setSelectIndex(final int selectedIndex) {
        // The rebuild is posted to the view's message queue, so it runs later on the UI thread. If
        // items was never set, removeAllViews still empties the bar and onInitItem then returns
        // without adding anything.
        post(new Runnable() {
            
            @Override
            public void run() {
                removeAllViews();
                onInitItem(selectedIndex);
            }
        });
    }
    
    /** 
     * 隐藏软键盘
     */
    public void dismissDropDown() {
        InputMethodManager inputManager = ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        if(inputManager != null){
            inputManager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    /**
     * 
     * @param listener
     */
    public void addStateChangeListener (IndexChangeListener listener) {
        // Null and already-registered listeners are ignored, and the list is created on the first
        // add.
        if (listener == null) {
            return;
        }
        
        if (listeners == null) {
            listeners = new ArrayList<IndexChangeListener>();
        } else {
            
            if(listeners.contains(listener)){
                return;
            }
        }
        listeners.add(listener);
    }
    
    /**
     * 
     * @param listener
     */
    public void removeStateChangeListener(IndexChangeListener listener) {
        if (listener == null) {
            return;
        }
        // Removing when no list exists creates an empty one instead, and removing an unregistered
        // listener changes nothing.
        if (listeners == null) {
            listeners = new ArrayList<IndexChangeListener>();
        } else {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * 组件通过返回值告诉页面进行什么样的处理 
     */
    public int OnNotifyProcess(String notifyName) {
        // Always returns 0, whatever the notification name.
        return 0;
    }

	/**
	 * The ComponentLifecycle callbacks from here to the end have empty bodies, so lifecycle events
	 * and runtime parameters leave the bar unchanged.
	 */
	@Override
	public void parseRuntimeParam(ActionArgs params) {
		
		
	}

	@Override
	public void unlock() {
		
		
	}

	@Override
	public void onActivity() {
		
		
	}

	@Override
	public void onForeground() {
		
		
	}

	@Override
	public void onBackground() {
		
		
	}

	@Override
	public void onRemove() {
		
		
	}

	@Override
	public void lock() {
		
		
	}

	@Override
	public void onPageFinishInflate() {
	    
		
	}
}
