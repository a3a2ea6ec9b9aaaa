/*
 * Builds the input bar in code: a vertical root holds a row of keys and the text box above a
 * FuncLayout that starts hidden. FuncLayout keeps one panel per negative key. The emoji pages are
 * registered in the constructor, and the apps panel is registered later through addFuncView. Each
 * key runs toggleFunc, which hides the soft keyboard before it shows a panel, and focusing the
 * text box closes any open panel. The soft keyboard height reported by AutoHeightLayout is passed
 * to FuncLayout.
 */
package com.evtanix.hximclient.userdef;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.widget.AutoHeightLayout;
import sj.keyboard.widget.EmoticonsEditText;
import sj.keyboard.widget.EmoticonsFuncView;
import sj.keyboard.widget.FuncLayout;

/**
 * The chat's input bar: an emoji key, the text box, a key for the function panel and the send
 * button, with the emoji pages or the function panel shown under it in place of the soft
 * keyboard.
 */
public class SimpleUserdefEmoticonsKeyBoard extends AutoHeightLayout {

    /**
     * These two keys name the panels inside funcLayout, and toggleFunc compares them with
     * funcLayout.currentFuncKey to decide between opening and closing.
     */
    private static final int FUNC_EMOTICON = -1;
    private static final int FUNC_APPS = -2;

    private final EmoticonsEditText etChat;
    private final Button btnSend;
    private final FuncLayout funcLayout;
    private final EmoticonsFuncView emoticonsView;

    public SimpleUserdefEmoticonsKeyBoard(Context context) {
        this(context, null);
    }

    public SimpleUserdefEmoticonsKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        ImageView btnFace = new ImageView(context);
        btnFace.setContentDescription("emoji");
        etChat = new EmoticonsEditText(context);
        ImageView btnApps = new ImageView(context);
        btnApps.setContentDescription("+");
        btnSend = new Button(context);
        btnSend.setText("\u53d1\u9001");
        // The side of both square keys is 40 dp in pixels; a density of 2.0 gives 80 px.
        int key = (int) (40 * getResources().getDisplayMetrics().density);
        bar.addView(btnFace, new LinearLayout.LayoutParams(key, key));
        // Width 0 with weight 1 gives the text box all the width left after the two fixed keys and
        // the send button.
        bar.addView(etChat, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(btnApps, new LinearLayout.LayoutParams(key, key));
        bar.addView(btnSend, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        funcLayout = new FuncLayout(context);
        // Hidden at start, so isEtChatIsShown returns false until a key opens a panel.
        funcLayout.setVisibility(GONE);
        emoticonsView = new EmoticonsFuncView(context);
        funcLayout.addFuncView(FUNC_EMOTICON, emoticonsView);
        root.addView(bar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        root.addView(funcLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        btnFace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFunc(FUNC_EMOTICON);
            }
        });
        btnApps.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFunc(FUNC_APPS);
            }
        });
        etChat.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus on the text box means the user is typing, so an open panel is closed to
                // keep the panel and the keyboard from showing together. Losing focus does nothing
                // here.
                if (hasFocus && funcLayout.isShown()) {
                    funcLayout.hideAllFuncView();
                }
            }
        });
    }

    private void toggleFunc(int key) {
        // A second tap on the key of the open panel closes it. A tap on the other key, or on any
        // key while the layout is not on screen, opens that key's panel.
        if (funcLayout.currentFuncKey == key && funcLayout.isShown()) {
            funcLayout.hideAllFuncView();
        } else {
            // The soft keyboard is hidden first so that it and the panel do not share the screen.
            hideSoftInput();
            funcLayout.showFuncView(key);
        }
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etChat.getWindowToken(), 0);
        }
    }

    public void setAdapter(PageSetAdapter adapter) {
        emoticonsView.setAdapter(adapter);
    }

    public void addFuncView(View view) {
        // The apps key passes FUNC_APPS to toggleFunc, so this view is what that key opens.
        funcLayout.addFuncView(FUNC_APPS, view);
    }

    public void addOnFuncKeyBoardListener(FuncLayout.OnFuncKeyBoardListener listener) {
        funcLayout.addOnKeyBoardListener(listener);
    }

    public EmoticonsEditText getEtChat() {
        return etChat;
    }

    public Button getBtnSend() {
        return btnSend;
    }

    /** Whether the emoji pages or the function panel is open under the input bar. */
    public boolean isEtChatIsShown() {
        // This checks only funcLayout's own visibility, while toggleFunc uses isShown, which also
        // needs every ancestor to be visible. The two can differ when the bar itself is hidden.
        return funcLayout.getVisibility() == VISIBLE;
    }

    /** Closes the soft keyboard and any panel. */
    public void reset() {
        // The keyboard is hidden before the focus is cleared, while etChat still has a window
        // token to hide it from. The focus listener acts only on gaining focus, so clearFocus does
        // not reopen anything.
        hideSoftInput();
        if (funcLayout.getVisibility() == VISIBLE) {
            funcLayout.hideAllFuncView();
        }
        etChat.clearFocus();
    }

    @Override
    public void onSoftKeyboardHeightChanged(int height) {
        // Passes the measured keyboard height on so that the panels take the keyboard's place at
        // that height.
        funcLayout.updateHeight(height);
    }
}
