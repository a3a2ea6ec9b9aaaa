/*
 * Password transformation that shows every character as the first character of the mask string.
 * The shown text keeps the source's length. MaskedText reads only the length from the wrapped
 * source, so edits to that source are reflected in what is shown.
 */
package unnamed;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class MaskTransformation extends PasswordTransformationMethod {
    String mask;

    public MaskTransformation(String mask) {
        this.mask = mask;
    }

    @Override
    public CharSequence getTransformation(CharSequence seq, View view) {
        return new MaskedText(seq);
    }

    class MaskedText implements CharSequence {
        private CharSequence mSource;


        public MaskedText(CharSequence source) {
            mSource = source;
        }

        @Override
        public int length() {
            return mSource.length();
        }

        @Override
        public char charAt(int index) {
            // Only mask.charAt(0) is used whatever the index, so the mask must hold at least one
            // character.
            return mask.charAt(0);
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // Sub-sequences are masked too, so text copied out of the view is masked as well.
            return new MaskedText(mSource.subSequence(start, end));
        }
    }
}
