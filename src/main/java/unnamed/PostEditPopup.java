/*
 * A bottom-anchored popup for writing a new post. It has a header with a title, close and send
 * labels, an edit box and a paste button. The paste flow works as follows: a long press copies the
 * clipboard's first text item into clipText, tapping paste appends it, and any edit hides the
 * button again. Text changes colour the send label against minLength. Close or outside taps hide
 * the keyboard, dismiss the popup and report a close event. applyTheme needs every header and
 * divider view already found, so the constructor calls it only after inflating them.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.evtanix.android.lgt.LgtRelativeLayout;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

/**
 * 发新帖界面的popupwindow，编辑内容的
 */
public class PostEditPopup extends  PopupWindow implements View.OnClickListener,View.OnLongClickListener{

    private TextView sendView;

    private LgtEditText contentEdit;
    private View headerView;

    private TextView  closeView;
    
    private TextView titleView;
    
    private View dividerTop ;
    
    private View dividerBottom;
    /**
     * Filled from a string resource in the constructor and shown in the header title.
     */
    protected String title = null;
    
    /** 粘贴按钮 */
    private RelativeLayout pasteButton;
    /** 剪切板管理者 */
    private ClipboardManager clipboardManager = null;
    /** 粘贴板的文字 */
    private String clipText = "";
    
    /**
     * Per-instance and protected. The send label turns active at five characters, so "abcd" keeps
     * the default colour and a fifth character switches it.
     */
    protected int minLength = 5;

	private View outsideView;
	
    public PostEditPopup(Context context, int width, int height) {
        // Unlike the comment popup, this passes the context to the PopupWindow constructor.
        super(context);
        title = context.getResources().getString(R.string.lgt_send_new_post);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.poupwin_lgt_post, null);
        headerView = contentView.findViewById(R.id.post_content_header);
        headerView.setOnClickListener(this);
        dividerTop = contentView.findViewById(R.id.lgt_post_poup_divider1);
        dividerBottom = contentView.findViewById(R.id.lgt_post_poup_divider2);
        titleView = (TextView)contentView.findViewById(R.id.post_header_title);
        titleView.setText(title);
        closeView = (TextView)contentView.findViewById(R.id.post_header_close);
        closeView.setOnClickListener(this);
        sendView = (TextView)contentView.findViewById(R.id.post_header_send);
        contentEdit = (LgtEditText)contentView.findViewById(R.id.post_content_send);
        contentEdit.setOnLongClickListener(this);
        contentEdit.setOnClickListener(this);
        /* 粘贴按钮 */
        pasteButton = (RelativeLayout) contentView.findViewById(R.id.text_paste_button);
        pasteButton.setOnClickListener(this);
        // The outside view both closes the popup on tap and gets its own themed background colour.
        outsideView = contentView.findViewById(R.id.outside);
        outsideView.setOnClickListener(this);
        outsideView.setBackgroundColor(ThemeManager.getColor(context, R.color.lgt_post_poup_bg_color));
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, keeping the edit box visible.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
        setWidth(width);
        setHeight(height);
        setContentView(contentView);
        // Must come after all findViewById calls above, because applyTheme dereferences the edit,
        // title, header, close and divider views.
        applyTheme();
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        // An empty BitmapDrawable background lets outside touches, with setOutsideTouchable,
        // dismiss the popup on older platform versions.
        setBackgroundDrawable(new BitmapDrawable(HexinApplication.getHxApplication().getResources(), (Bitmap) null));
        setAnimationStyle(R.style.PopupAnimationSlide);
        contentEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            	// Any change to the text, including a paste's setText, hides the paste button.
            	setPasteButtonVisibility(View.GONE);
                if(sendView != null&&contentEdit!=null){
                    // The length is compared with the current minLength at each edit, so a
                    // subclass that changes minLength affects the next keystroke.
                    if(contentEdit.getText().length()>=minLength){
                        sendView.setTextColor(ThemeManager.getColor(HexinApplication.getHxApplication(), R.color.lgt_post_close_color));
                    }else{
                        sendView.setTextColor(HexinApplication.getHxApplication().getResources().getColor(R.color.lgt_post_send_default_color));
                    }
                }
            }
        });
        
        
        contentEdit.setOnBackKeyListener(new LgtEditText.BackKeyListener(){
            @Override
            public void onBackKey() {
                if(isShowing()){
                    if(contentEdit!=null){
                        // The keyboard is hidden before dismiss, while the edit box still has a
                        // window token.
                        toggleKeyboard(false, contentEdit);
                    }
                    dismiss();
                    
                }
            }
        });
    }
    

    public PostEditPopup(Context context){
        this(context,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        // Only this constructor registers the dismiss listener. The popup then always reopens
        // without a stale paste button, while instances from the three-argument constructor get no
        // such reset.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
            	setPasteButtonVisibility(View.GONE);
            }
        });
    }
    
    
    public void applyTheme() {
        HexinApplication hexin = HexinApplication.getHxApplication();
        // Most colours are read directly from resources. Only the close label's colour goes
        // through ThemeManager.
        contentEdit.setTextColor(HexinApplication.getHxApplication().getResources().getColor(R.color.lgt_post_send_content_color));
        contentEdit.setBackgroundColor(HexinApplication.getHxApplication().getResources().getColor(R.color.lgt_post_poup_edit_bg_color));
        contentEdit.setHintTextColor(Color.GRAY);
        
        titleView.setTextColor(HexinApplication.getHxApplication().getResources().getColor(R.color.lgt_post_poup_title_text_color));
        headerView.setBackgroundColor(HexinApplication.getHxApplication().getResources().getColor(R.color.lgt_bottom_bg_color));
        closeView.setTextColor(ThemeManager.getColor(hexin, R.color.lgt_post_close_color));
        dividerBottom.setBackgroundColor(HexinApplication.getHxApplication().getResources().getColor(R.color.lgt_post_poup_divider_color));
        dividerTop.setBackgroundColor(HexinApplication.getHxApplication().getResources().getColor(R.color.lgt_post_poup_divider_color));
    }
    
    
    
    
    
    public void show(View parent){
        try {
            // Attached at the bottom centre of the parent's window. The edit background is set
            // again on each show before the keyboard is requested.
            showAtLocation(parent,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
            if(contentEdit!=null){
                contentEdit.setBackgroundColor(HexinApplication.getHxApplication().getResources().getColor(R.color.lgt_post_poup_edit_bg_color));
                toggleKeyboard(true, contentEdit);
            }
        } catch (WindowManager.BadTokenException e) {
            // BadTokenException means the parent's window is no longer valid; it is logged and the
            // popup is not shown.
            AppLog.logThrowable(e);
        }
    }
    
    private void toggleKeyboard(boolean visible,View view){
        if(view != null){
            InputMethodManager inputMgr = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(visible){
                // To show, the input method is toggled and then forced visible for the view. To
                // hide, the request goes through the view's window token.
                inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                inputMgr.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }else{
                inputMgr.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            }
            
        }
    }

	@Override
	public void onClick(View v) {
	    // The three checks are independent ifs rather than else-ifs. Since they test different
	    // views, one tap triggers at most one of them. The close event with key "_taolun.close" is
	    // sent only when the popup was actually showing.
	    if(((v == closeView) || v == outsideView) && isShowing() == true){
	        toggleKeyboard(false, contentEdit);
            dismiss();
            LgtRelativeLayout.sendCbasInfo("_taolun.close");
        }
	    
	    if (v == pasteButton) {
			// Appends the captured clipboard text at the end, not at the caret, then moves the
			// caret to the new end.
			contentEdit.setText(contentEdit.getText() + clipText);
			contentEdit.setSelection(contentEdit.getText().length());
			setPasteButtonVisibility(View.GONE);
		}
	    
	    if ((v == contentEdit) || (v == headerView)) {
	    	// Tapping the edit box or the header hides a visible paste button without pasting.
	    	if (pasteButton.getVisibility() == View.VISIBLE) {
	    		pasteButton.setVisibility(View.GONE);
			}
		}
	    
	}
    
    public void setHint(String hint){
        if(contentEdit!=null){
            // The hint is passed through as given, so null clears it.
            contentEdit.setHint(hint);
        }
    }
    
    public void setContent(String msg){
        if(contentEdit!= null){
            contentEdit.setText(msg);
            int length = msg.length();
            // Moves the caret after the text. msg must be non-null because its length is read.
            contentEdit.setSelection(length);
        }
    }
    public String getContent(){
    	if (contentEdit!=null) {
	    	return contentEdit.getText().toString();
		}
        // Null is returned only when the edit box is missing.
        return null;
    }
    
    public void clearContent(){
    	if (contentEdit!=null) {
	    	contentEdit.setText("");
		}
    }
    
    public void hideKeyboard(){
        if(contentEdit!=null){
            toggleKeyboard(false, contentEdit);
        }
    }

    
    public TextView getSendView() {
        return sendView;
    }
    
    /**
	 * @return the pasteButton
	 */
	public View getPasteButton() {
		return pasteButton;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onLongClick(View v) {
	    if (HexinUtils.isClipboardHaveText(clipboardManager)) {
	        ClipData clipData = clipboardManager.getPrimaryClip();
	        // Only the first clip item is used, and only when it has text. Returning true consumes
	        // the long press, so the edit box's own long-press handling does not run.
	        if (clipData.getItemAt(0).getText() != null) {
	            clipText = clipData.getItemAt(0).getText().toString();
				setPasteButtonVisibility(View.VISIBLE);
	        }
	    }
	    return true;
	}

	/**
	 * Public so callers can control the paste button; it is also used after pastes, edits and, for
	 * the one-argument constructor, on dismiss.
	 */
	public void setPasteButtonVisibility(int visibilityFlag) {
		pasteButton.setVisibility(visibilityFlag);
	}

}
