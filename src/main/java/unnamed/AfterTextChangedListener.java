/*
 * Callback that receives the edited text after a change; the text may be null.
 */
package unnamed;

import android.text.Editable;

import org.jetbrains.annotations.Nullable;

public interface AfterTextChangedListener {
    void afterTextChanged(@Nullable Editable s);
}
