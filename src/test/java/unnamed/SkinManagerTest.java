package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.TextView;

import com.common.library.skin.SkinAttrType;
import com.evtanix.android.futures.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Skinned views: the entries a view is given are applied for the current theme. */
@RunWith(RobolectricTestRunner.class)
public class SkinManagerTest {

    /** A context that keeps its skinned views, as SkinActivity does. */
    private static class Holder extends ContextWrapper implements SkinViewsHolder {
        private final List<View> views = new ArrayList<>();

        Holder(Context base) {
            super(base);
        }

        @Override
        public List<View> getSkinViews() {
            return views;
        }
    }

    /** A text colour added to a view whose background was skinned already shows at once. */
    @Test
    public void anEntryAddedToASkinnedViewApplies() {
        Holder holder = new Holder(RuntimeEnvironment.getApplication());
        TextView text = new TextView(holder);
        SkinManager.getInstance().setSkinAttr(text, SkinAttrType.color_background, R.color.theme_fg_ffffff_27272c);
        SkinManager.getInstance().setSkinAttr(text, SkinAttrType.color_textColor, R.color.theme_red_ff0012_ff2433);
        assertEquals(holder.getColor(R.color.theme_red_ff0012_ff2433), text.getCurrentTextColor());
    }
}
