package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Puts an InflateViewFactory in front of a LayoutInflater, so every view that inflater creates
 * goes through the factory (the skin registers its attributes there).
 */
public final class SkinInflaterInstaller {

    private SkinInflaterInstaller() {
    }

    public static void install(LayoutInflater inflater, final InflateViewFactory factory) {
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                return factory.createView(parent, name, context, attrs);
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return factory.createView(null, name, context, attrs);
            }
        });
    }
}
