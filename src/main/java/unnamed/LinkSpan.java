/*
 * Clickable text span that paints its text in a theme color taken from the app-wide theme manager.
 * Both constructors read that color once, and it is kept for every later draw. The tag and target
 * are stored only for click handling.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.plat.android.HexinApplication;

/**
 * 可点击的链接样式
 *
 */
public class LinkSpan extends ClickableSpan {
    private String target;
    private String tag;
    private int color;

    /**
     * With this constructor, tag and target stay null.
     */
    public LinkSpan() {
        color = ThemeManager.getColor(HexinApplication.getHxApplication(), R.color.lgt_blue_4692ee);
    }

    public LinkSpan(String tag, String target) {
        this.tag = tag;
        this.target = target;
        color = ThemeManager.getColor(HexinApplication.getHxApplication(), R.color.lgt_blue_4692ee);
    }

    @Override
    public void onClick(View widget) {
        if (tag != null && !"".equals(tag) && !"@".equals(tag) && !"img".equals(tag) && !"#".equals(tag)) {
            "url".equals(tag);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Super is not called, so the ClickableSpan default underline is not applied; only the
        // color changes.
        ds.setColor(color);
    }
}
