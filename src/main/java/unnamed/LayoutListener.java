/*
 * Moves a root view's content above the soft keyboard. A global-layout callback compares the
 * visible window frame with the window height. When the keyboard seems to cover a focused
 * EditText, it pushes the root up by setting its bottom margin, and resets the margin to zero once
 * the keyboard is gone. Only LinearLayout and RelativeLayout parameters are changed.
 * attachLayoutListener and detachLayoutListener register and remove the callback and are meant to
 * be paired; both return at once below KITKAT.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evtanix.android.futures.R;
import com.evtanix.util.HexinUtils;

//监听软键盘的弹出与收起
public class LayoutListener {

    /**
     * The view whose visible frame is measured and whose bottom margin is shifted; when null,
     * every callback returns at once and attaching does nothing.
     */
    private View                        rootView;
    private ViewTreeObserver.OnGlobalLayoutListener        layoutListener=new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if(rootView == null){
                return;
            }
            // Example: a window height of 1920 with a visible bottom of 1100 gives diff 820, above
            // 1920/4 = 480, so the keyboard counts as shown. A visible bottom of 1850 gives diff
            // 70, and the hidden branch runs instead.
            Rect r = new Rect();
            //获取当前Window内可视部分
            rootView.getWindowVisibleDisplayFrame(r);

            //获取Window的高度
            int visiableHeight =  HexinUtils.getWindowHeight();

            //Window高度与可视部分底部的差值
            int diff = visiableHeight - r.bottom;

            /*根据Window可视区域高度与Window高度的比来判断软键盘是显示还是隐藏*/
            if(diff > visiableHeight / 4){
                /**
                 * 满足步骤
                 * 1.获取底部可视区域高度比是否大于0.25，若大于说明软键盘弹出，
                 * 2.获取当前焦点
                 * 3.当焦点为EditText 时是否被软键盘盖住，
                 * 4.若被软键盘盖住，那么整个内容往上滚动，
                 * 5.重新布局内容，
                 * 6.当焦点为ListView时，判断ListView内的EditText是否有内容，若有则获取焦点。
                   */
                //根据不同情况找焦点，适用不同情况
                View focusTemp = rootView.findFocus();
                // Example: an EditText at y 1000 with height 150 against a visible bottom of 1100
                // gives distance 50, so it is covered. The margin then becomes the full diff, not
                // just the 50 of overlap.
                if(focusTemp != null && focusTemp instanceof EditText){
                    int[] location=new int[2];
                    focusTemp.getLocationInWindow(location);
                    //3.获取输入焦点到底部的距离
                    int distance=location[1]+focusTemp.getHeight()-r.bottom;
                    //4.若被软键盘盖住，那么整个内容往上滚动
                    if(distance>0){
                        // Other LayoutParams types are left as they are, so the content does not
                        // move for them.
                        if (rootView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                            //滚动的距离正好等于软键盘的高度
                            params.bottomMargin = diff;
                            //5.重新布局
                            rootView.requestLayout();
                        } else if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                            //滚动的距离正好等于软键盘的高度
                            params.bottomMargin = diff;
                            //5.重新布局
                            rootView.requestLayout();
                        }
                    }
                }else if(focusTemp == null){
                    //重新获得焦点
                    rootView.requestFocus();
                }else if(focusTemp instanceof ListView){
                    //6.当焦点为ListView时，判断ListView内的EditText是否有内容，若有则获取焦点
                    ListView lv=(ListView)focusTemp;
                    // Each child row that is a LinearLayout is searched for value_edit. Every
                    // non-empty one asks for focus in turn, so a later row can take focus from an
                    // earlier one.
                    int count=lv.getChildCount();
                    //遍历所有子View，找到EditText，
                    for(int i =0;i < count;i++){
                        if(lv.getChildAt(i) instanceof LinearLayout){
                            LinearLayout lLayout=(LinearLayout)lv.getChildAt(i);
                            EditText et=(EditText)lLayout.findViewById(R.id.value_edit);
                            if(et != null && !TextUtils.isEmpty(et.getText())){
                                //获得焦点
                                et.requestFocus();
                            }
                        }
                    }
                }

            }else{
                /**
                 * 软键盘隐藏时布局恢复原有布局，将原有内容从边距中归位，
                 * 需判断界面布局方式，按对应的布局参数进行还原
                 */
                //用不用都归为原位置
                if (rootView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                    // Resetting only when a margin is set avoids a requestLayout, and the extra
                    // global layout pass it causes, on every callback while the keyboard is down.
                    if (params.bottomMargin > 0) {
                        params.bottomMargin = 0;
                        rootView.requestLayout();
                    }
                } else if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                    if (params.bottomMargin > 0) {
                        params.bottomMargin = 0;
                        rootView.requestLayout();
                    }
                }
            }
        }
    };

    public LayoutListener(View rootView){
        this.rootView=rootView;
    }

    public void attachLayoutListener(){
        // Below KITKAT the listener is never registered, so the content never shifts there.
        if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.KITKAT){
            return;
        }
        if(rootView != null && layoutListener != null){
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    public void detachLayoutListener(){
        if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.KITKAT){
            return;
        }
        if(rootView != null && layoutListener != null){
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }else{
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        }
    }
}
