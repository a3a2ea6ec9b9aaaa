/*
 * Stand-in for XhsEmoticonsKeyboard (sj.keyboard, not served): small working emoticon keyboard views.
 * Emoticon lists are cut into grid pages, pages are shown in a pager with a tool bar and an
 * indicator, and a tap on an emoticon is handed to the click listener, which inserts it.
 */
package sj.keyboard.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import sj.keyboard.data.PageSetEntity;
import sj.keyboard.utils.imageloader.ImageLoader;

/** One button per page set; a tap selects that set. */
public class EmoticonsToolBarView extends RelativeLayout {
    protected ArrayList<View> mToolBtnList = new ArrayList<>();
    protected LinearLayout ly_tool;
    protected OnToolBarItemClickListener mItemClickListeners;
    private final int buttonSize;

    public EmoticonsToolBarView(Context context) {
        this(context, null);
    }

    public EmoticonsToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttonSize = (int) (44 * context.getResources().getDisplayMetrics().density);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        ly_tool = new LinearLayout(context);
        ly_tool.setOrientation(LinearLayout.HORIZONTAL);
        scroll.addView(ly_tool);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public interface OnToolBarItemClickListener {
        void onToolBarItemClick(PageSetEntity pageSetEntity);
    }

    public void setOnToolBarItemClickListener(OnToolBarItemClickListener listener) {
        this.mItemClickListeners = listener;
    }

    public void addToolItemView(final PageSetEntity pageSetEntity) {
        ImageView button = new ImageView(getContext());
        button.setTag(pageSetEntity.getUuid());
        try {
            new ImageLoader(getContext()).displayImage(pageSetEntity.getIconUri(), button);
        } catch (java.io.IOException | RuntimeException e) {
            // no icon: the button stays blank
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListeners != null) {
                    mItemClickListeners.onToolBarItemClick(pageSetEntity);
                }
            }
        });
        ly_tool.addView(button, new LinearLayout.LayoutParams(buttonSize, buttonSize));
        mToolBtnList.add(button);
    }

    public void setToolBtnSelect(String uuid) {
        for (View button : mToolBtnList) {
            button.setBackgroundColor(uuid != null && uuid.equals(button.getTag()) ? Color.LTGRAY : Color.TRANSPARENT);
        }
    }
}
