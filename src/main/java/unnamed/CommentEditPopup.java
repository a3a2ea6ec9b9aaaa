/*
 * A popup for writing a comment, pinned to the bottom of the screen, with an edit box, a send
 * label and a paste button. The constructor inflates the layout and wires the listeners. A long
 * press on the edit box copies the clipboard's first text item into clipText and shows the paste
 * button. Tapping paste appends that text. Any text change hides the paste button and colours the
 * send label by length against minLength. The back key and the outside view both hide the keyboard
 * and then dismiss. No click handler is set on the send label here; getSendButton exposes it.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.lgt.LgtEditText;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

public class CommentEditPopup extends PopupWindow implements View.OnClickListener, View.OnLongClickListener{

    /**
     * The length at which the send label turns to its active colour. It is static, so every
     * instance shares it.
     */
    private static int minLength = 1;

    private RelativeLayout sendLayout;
    
    private TextView sendButton;

    private LgtEditText editText;
    
    /**
     * Only stored and handed back through getListener; nothing in this class calls it.
     */
    private PostResponseParser.CommentRequest listener;
    /**
     * Tapping this background view only hides the paste button; it never dismisses the popup.
     */
    private View sendBackground;
    
    /** 剪切板管理者 */
    private ClipboardManager clipboardManager = null;
    
    /** 粘贴板的文字 */
    private String clipText = "";
    
    /** 粘贴按钮 */
    private RelativeLayout pasteButton;
	private View outsideView;
    
    /**
     * Defaults to full width, with height wrapping the content.
     */
    public CommentEditPopup(Context context){
        this(context,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
    }
    
    public CommentEditPopup(Context context,int width,int height){
        // The no-argument super constructor is used, so the popup's look comes entirely from the
        // layout inflated with the given context.
        super();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.popupwin_lgt_comment, null);
        sendLayout = (RelativeLayout) contentView.findViewById(R.id.commentsendlayout);
        sendLayout.setBackgroundColor(HexinApplication.getHxApplication().getResources().getColor(R.color.lgt_comment_send_layout_bg_color));
        sendButton = (TextView) contentView.findViewById(R.id.comment_sendmsg);
        editText = (LgtEditText) contentView.findViewById(R.id.comment_edit);
        // The edit box is both the long-press trigger that captures clipboard text and a click
        // target that hides the paste button.
        editText.setOnLongClickListener(this);
        editText.setOnClickListener(this);
        outsideView = contentView.findViewById(R.id.outside_view);
        outsideView.setOnClickListener(this);
        /** 粘贴按钮 */
        pasteButton = (RelativeLayout) contentView.findViewById(R.id.text_paste_button);
        pasteButton.setOnClickListener(this);
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		sendBackground = contentView.findViewById(R.id.send_comment_bg);
        sendBackground.setOnClickListener(this);
        // ADJUST_RESIZE resizes the popup's window when the soft keyboard opens, so the
        // bottom-anchored edit box stays above the keyboard.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
        setWidth(width);
        setHeight(height);
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        // An empty BitmapDrawable background is set so that outside touches, with
        // setOutsideTouchable above, can dismiss the popup on older platform versions.
        setBackgroundDrawable(new BitmapDrawable(HexinApplication.getHxApplication().getResources(), (Bitmap) null));
        setAnimationStyle(R.style.PopupAnimationSlide);
        editText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            	// Every edit hides the paste button, including the setText done by a paste itself.
            	setPasteButtonVisibility(View.GONE);
                if(sendButton != null&&editText!=null){
                    // With minLength 1, typing one character switches the send label to the themed
                    // active colour, and clearing the box brings back the default colour.
                    if(editText.getText().length()>=minLength){
                        sendButton.setTextColor(ThemeManager.getColor(HexinApplication.getHxApplication(), R.color.lgt_post_close_color));
                    }else{
                        sendButton.setTextColor(HexinApplication.getHxApplication().getResources().getColor(R.color.lgt_post_send_default_color));
                    }
                }
            }
        });
        
        
         editText.setOnBackKeyListener(new LgtEditText.BackKeyListener(){
            @Override
            public void onBackKey() {
                if(isShowing()){
                    if(editText!=null){
                        // The keyboard is hidden before dismiss, while the edit box is still
                        // attached and its window token is valid.
                        toggleKeyboard(false, editText);
                    }
                    dismiss();
                    
                }
            }
        });
    }

    public void setListener(PostResponseParser.CommentRequest listener){
        this.listener =listener;
    }
    /**
     * 返回设置的评论请求对象
     */
    public PostResponseParser.CommentRequest getListener(){
        return this.listener;
    }
    
    public void setReplyHint(String name){
        // A null or blank name leaves the current hint unchanged. For example, "Tom" gives the
        // hint "回复：Tom".
        if(name != null && name.trim().length() > 0&&editText!=null){
            String msg = "回复：" + name;
            editText.setHint(msg);
        }
    }
    
    public void show(View parent){
        try {
            // BadTokenException is thrown when the parent's window is no longer valid. It is
            // logged, and the keyboard is then not requested.
            showAtLocation(parent,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
            if(editText!=null){
                toggleKeyboard(true, editText);
            }
        } catch (WindowManager.BadTokenException e) {
            AppLog.logThrowable(e);
        }
    }
    
    private void toggleKeyboard(boolean visible,View view){
        if(view != null){
            InputMethodManager inputMgr = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(visible){
                // To show, the input method is toggled and then forced visible for this view. To
                // hide, the request goes through the view's window token.
                inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                inputMgr.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }else{
                inputMgr.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            }
            
        }
    }
    
    public void setContent(String msg){
        if(editText!= null){
            editText.setText(msg);
            int length = msg.length();
            // Puts the caret after the last character. msg must be non-null because its length is
            // read.
            editText.setSelection(length);
        }
    }
    public String getContent(){
        if(editText!=null){
            return editText.getText().toString();
        }
        // Null is returned only when the edit box is missing.
        return null;
    }
    
    public void clearContent(){
        if(editText!=null){
            editText.setText("");
        }
    }
    
    public void hideKeyboard(){
        if(editText!=null){
            toggleKeyboard(false, editText);
        }
    }

    
    public TextView getSendButton() {
        return sendButton;
    }
    
    /**
	 * @return the pasteButton
	 */
	public View getPasteButton() {
		return pasteButton;
	}
    
    /**
	 * @return the editText
	 */
	public LgtEditText getEditText() {
		return editText;
	}

	@Override
	public void onClick(View v) {
		if (v == pasteButton) {
			// The clipboard text is always appended at the end, not at the caret, and the caret is
			// then moved to the new end.
			editText.setText(editText.getText() + clipText);
			editText.setSelection(editText.getText().length());
			setPasteButtonVisibility(View.GONE);
		} else if(v == outsideView){
			// Tapping outside works only while showing, and hides the keyboard before dismissing.
			if(isShowing() == true){
				toggleKeyboard(false, editText);
	            dismiss();
			}
		} else if ((v == editText) || (v == sendBackground)) {
			// Tapping the edit box or the background dismisses a visible paste button without
			// pasting.
			if (pasteButton.getVisibility() == View.VISIBLE) {
				pasteButton.setVisibility(View.GONE);
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onLongClick(View v) {
	    // Only the first clip item is read, and only if it holds text. Returning true consumes the
	    // long press, so the edit box's own long-press handling does not run.
	    if (HexinUtils.isClipboardHaveText(clipboardManager)) {
	        ClipData clipData = clipboardManager.getPrimaryClip();
	        if (clipData.getItemAt(0).getText() != null) {
	            clipText = clipData.getItemAt(0).getText().toString();
				setPasteButtonVisibility(View.VISIBLE);
	        }
	    }
	    return true;
	}

	/**
	 * Public so callers can hide or show the paste button; it is also used internally after a
	 * paste or an edit.
	 */
	public void setPasteButtonVisibility(int visibilityFlag) {
		pasteButton.setVisibility(visibilityFlag);
	}
	
}
