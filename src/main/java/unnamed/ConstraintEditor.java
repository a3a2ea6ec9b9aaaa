package unnamed;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

/**
 * Edits the constraints of a ConstraintLayout: copy them from the layout, change them, apply them
 * back.
 */
public class ConstraintEditor extends ConstraintSet {

    public void cloneFrom(ConstraintLayout layout) {
        clone(layout);
    }
}
