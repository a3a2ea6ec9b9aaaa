/*
 * Editor view for the share text. onFinishInflate binds the input, the counter, the send button
 * and a tap area, and a TextWatcher keeps the counter in step with a 140-character limit. Taps on
 * send and the Back key reach an ActionListener as codes 1 and 3. The host must inflate it from a
 * layout that has those ids, then call setCountAndContent and setmActionListener. onDestory hides
 * the keyboard and drops the listener, so any later tap or Back press does nothing.
 */
package com.evtanix.android.component.share;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;

/**
 * 功能说明：微博分享内容输入视图
 */
public class SinaWeiBoShareEvaluateView extends LinearLayout implements View.OnClickListener{
    private RelativeLayout inputLayout;
    private EditText inputEdit;
    private View sendButton;
    private TextView countTips;//显示字数
    private boolean overLimit;//判断输入是否超过140个字符
    private ActionListener actionListener;
    
    private View spaceView;
    public interface ActionListener {
        //type：1 发送，2 取消，3 返回
        public void onAction(int type, String content);
    }
    
    public SinaWeiBoShareEvaluateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SinaWeiBoShareEvaluateView(Context context) {
       super(context);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inputLayout = (RelativeLayout)findViewById(R.id.input_layout);
        //获取输入控件
        inputEdit = (EditText)findViewById(R.id.user_evaluate_input);
        //显示剩余字数
        countTips = (TextView)findViewById(R.id.count_tips);
        
        spaceView = findViewById(R.id.space_view);
        spaceView.setOnClickListener(this);
        
        inputEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
                
            }
            
            @Override
            public void afterTextChanged(Editable editable) {
                // Example: 150 characters show the over-limit text with 10; 140 characters still
                // count as within the limit.
                if (editable.length() <= 140) {
                    countTips.setText(String.format(getResources().getString(R.string.share_input_num_tips), editable.length()));
                    overLimit = false;
                } else {
                    countTips.setText(String.format(getResources().getString(R.string.share_input_num_tips_over), (editable.length()-140)));
                    overLimit = true;
                }
            }
        });
        
        sendButton = findViewById(R.id.send);
        sendButton.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        // Sends the current text whatever its length and does nothing if no listener is set.
        if (v == sendButton) {
            if (actionListener != null) {
                actionListener.onAction(1, inputEdit.getText().toString());
            }
        } else if (v == spaceView) {
            // Tapping the empty area moves focus to the input and forces the keyboard open.
            inputEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager)inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports 3 to the listener and still passes the key on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (actionListener != null) {
                actionListener.onAction(3, null);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public void onDestory(){
        InputMethodManager imm = (InputMethodManager)inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0); //隐藏键盘
        if (actionListener != null) {
            actionListener = null;
        }
    }

    public void setCountAndContent(int length, String content) {
        // setText also fires the TextWatcher, which sets the counter from the text itself; the
        // lines below then overwrite it from the length the caller gives. For example, a length of
        // 141 shows the over-limit text with 1.
        inputEdit.setText(content);
        if (length <= 140) {
            countTips.setText(String.format(getResources().getString(R.string.share_input_num_tips), length));
            overLimit = false;
        } else {
            countTips.setText(String.format(getResources().getString(R.string.share_input_num_tips_over), (length-140)));
            overLimit = true;
        }
    }

    public ActionListener getmActionListener() {
        return actionListener;
    }

    public void setmActionListener(ActionListener mActionListener) {
        this.actionListener = mActionListener;
    }
    

}
