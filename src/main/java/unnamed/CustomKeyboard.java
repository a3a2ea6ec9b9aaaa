/*
 * Keyboard that builds every key from its XML layout as a HitAdjustedKey and remembers the action,
 * cancel and delete keys as they are parsed. Later, applyEditorAction relabels the action key from
 * a text field's EditorInfo. Keyboard's constructor parses the layout and so calls
 * createKeyFromXml. The three key fields have no initializers, so the values set during super()
 * survive construction. When the layout has no key with code -101, applyEditorAction leaves
 * everything unchanged.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import com.evtanix.android.futures.R;

/**
 * 自定义键盘
 * 
 */
public class CustomKeyboard extends Keyboard {
    private Key actionKey;

    private Key dismissKey;

    private Key backspaceKey;

    public CustomKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
    }

    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        Key key = new HitAdjustedKey(res, parent, x, y, parser);
        // Only a key's first code is checked. If several keys share a code, the last one parsed is
        // kept.
        if (key.codes[0] == -101) {
            actionKey = key;
        } else if (key.codes[0] == Keyboard.KEYCODE_CANCEL) {
            dismissKey = key;
        } else if (key.codes[0] == Keyboard.KEYCODE_DELETE) {
            backspaceKey = key;
        }
        return key;
    }

    /**
     * Key whose hit test is shifted up by 10 pixels for the dismiss key.
     */
    static class HitAdjustedKey extends Key {
        public HitAdjustedKey(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);
        }

        @Override
        public boolean isInside(int x, int y) {
            // The tested point moves 10 px up, so the area that counts as the cancel key lies 10
            // px lower than its drawn bounds.
            if(codes[0] == Keyboard.KEYCODE_CANCEL) {
                y -= 10;
            }
            return super.isInside(x, y);
        }
    }

    /**
     * Updates the action key depending on the parameters of the
     * EditorInfo parameter.
     * 
     * @param attribute
     *            A text field's EditorInfo structure.
     */
    public void applyEditorAction(Resources res, EditorInfo attribute) {
        if (actionKey == null) {
            return;
        }
        boolean done = true;
        // The no-enter-action flag is kept in the masked value, so any field with that flag set
        // matches no case and falls to the actionId switch. For example, IME_ACTION_DONE combined
        // with IME_FLAG_NO_ENTER_ACTION goes to the default branch.
        switch (attribute.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
        case EditorInfo.IME_ACTION_GO:
            actionKey.iconPreview = null;
            actionKey.icon = null;
            // A null or empty action label falls back to the built-in string. Any other label text
            // is shown as given.
            if (attribute.actionLabel == null || "".equals(attribute.actionLabel)) {
                actionKey.label = res.getText(R.string.label_go_key);
            } else {
                actionKey.label = attribute.actionLabel;
            }
            break;
        case EditorInfo.IME_ACTION_SEARCH:
            actionKey.icon = res.getDrawable(R.drawable.sym_keyboard_search);
            actionKey.label = null;
            break;
        case EditorInfo.IME_ACTION_SEND:
            actionKey.iconPreview = null;
            actionKey.icon = null;
            actionKey.label = res.getText(R.string.label_send_key);
            break;
        case EditorInfo.IME_ACTION_NEXT:
            actionKey.iconPreview = null;
            actionKey.icon = null;
            actionKey.label = res.getText(R.string.keyboard_key_next);
            break;
        case EditorInfo.IME_ACTION_DONE:
            actionKey.iconPreview = null;
            actionKey.icon = null;
            if (attribute.actionLabel == null || "".equals(attribute.actionLabel)) {
                actionKey.label = res.getText(R.string.label_ok_key);
            } else {
                actionKey.label = attribute.actionLabel;
            }
            break;
        default:
            done = false;
            break;
        }
        // Reached only when imeOptions matched none of the five actions above. The custom actionId
        // then decides the key's look.
        if (!done) {
            switch (attribute.actionId) {
            case 8: // buy
                actionKey.iconPreview = null;
                actionKey.icon = res.getDrawable(R.drawable.hexin_keyboard_buy);
                actionKey.label = null;
                break;

            case 9: // sell
                actionKey.iconPreview = null;
                actionKey.icon = res.getDrawable(R.drawable.hexin_keyboard_sell);
                actionKey.label = null;
                break;

            // actionId 7 is labelled like IME_ACTION_DONE, honouring a non-empty actionLabel.
            case 7:
                actionKey.iconPreview = null;
                actionKey.icon = null;
                if (attribute.actionLabel == null || "".equals(attribute.actionLabel)) {
                    actionKey.label = res.getText(R.string.label_ok_key);
                } else {
                    actionKey.label = attribute.actionLabel;
                }
                break;

            // Any other actionId, including 0, shows the next label with no icon.
            default:
                actionKey.icon = null;
                actionKey.label = res.getText(R.string.keyboard_key_next);
                break;
            }
        }
    }

    /**
     * Plain holder: code is set at construction, and label and hint stay null until assigned.
     */
    public static class KeyInfo {
        public KeyInfo(int code) {
            this.code = code;
        }

        public int code;
        public String label;
        public String hint;
    }

}
