/*
 * Lets an input method edit a TextView directly by handing it the view's editable text; the true
 * argument asks the base class for full editing.
 */
package unnamed;

import android.text.Editable;
import android.view.inputmethod.BaseInputConnection;
import android.widget.TextView;

/**
 * Input connection that edits a TextView's own editable text.
 */
public class TextViewInputConnection extends BaseInputConnection {

    private final TextView textView;

    public TextViewInputConnection(TextView textView) {
        super(textView, true);
        this.textView = textView;
    }

    @Override
    public Editable getEditable() {
        return textView.getEditableText();
    }
}
