package com.evtanix.android.view.passwordview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The first cell of {@link GridPasswordView}, the field that takes all typing (layout
 * view_passwordview_inputtext); the delete key reaches the grid through the program's keyboard
 * (KeyboardInputHelper's onHexinDelKey).
 */
public class ImeDelBugFixedEditText extends EditText {

    public ImeDelBugFixedEditText(Context context) {
        super(context);
    }

    public ImeDelBugFixedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
