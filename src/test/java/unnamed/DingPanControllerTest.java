/*
 * Wraps a plain View in a container, gives DingPanController the container and a binding whose
 * root is that view, and checks that closeDingPan() empties the container and sets
 * SpDingPanRecord's clicked flag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.evtanix.android.futures.sp.SpDingPanRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad bar's close control removes the bar from the container it was given and records the click. */
@RunWith(RobolectricTestRunner.class)
public class DingPanControllerTest {

    @Test
    public void closingTheAdBarRemovesItFromItsContainer() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        View bar = new View(RuntimeEnvironment.getApplication());
        container.addView(bar);
        // A do-nothing ViewDataBinding with no binding component and no observed fields, used only
        // so the controller gets bar as the binding's root.
        ViewDataBinding binding = new ViewDataBinding(null, bar, 0) {
            @Override protected boolean onFieldChange(int id, Object object, int fieldId) { return false; }
            @Override public boolean setVariable(int id, Object value) { return false; }
            @Override protected void executeBindings() { }
            @Override public void invalidateAll() { }
            @Override public boolean hasPendingBindings() { return false; }
        };

        new DingPanController(container, binding).closeDingPan();

        assertEquals(0, container.getChildCount());
        assertTrue(SpDingPanRecord.INSTANCE.getHasClickedDingPanAdBar());
    }
}
