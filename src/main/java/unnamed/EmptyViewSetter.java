/*
 * Declares a single method through which implementers are handed a View to install.
 */
package unnamed;

import android.view.View;

public interface EmptyViewSetter {
    void setEmptyViewInternal(View view);
}
