/*
 * Stand-in for XhsEmoticonsKeyboard (sj.keyboard, not served): small working emoticon keyboard views.
 * Emoticon lists are cut into grid pages, pages are shown in a pager with a tool bar and an
 * indicator, and a tap on an emoticon is handed to the click listener, which inserts it.
 */
package sj.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.data.PageSetEntity;

/** The pager of emoticon pages; tells its listener the page set and the page within it. */
public class EmoticonsFuncView extends ViewPager {
    private PageSetAdapter pageSetAdapter;
    private OnEmoticonsPageViewListener onIndicatorListener;
    private int currentPagePosition;
    private PageSetEntity currentPageSet;

    public EmoticonsFuncView(Context context) {
        this(context, null);
    }

    public EmoticonsFuncView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                checkPageChange(position);
                currentPagePosition = position;
            }
        });
    }

    public interface OnEmoticonsPageViewListener {
        void emoticonSetChanged(PageSetEntity pageSetEntity);

        void playTo(int position, PageSetEntity pageSetEntity);

        void playBy(int oldPosition, int newPosition, PageSetEntity pageSetEntity);
    }

    public void setAdapter(PageSetAdapter adapter) {
        super.setAdapter(adapter);
        this.pageSetAdapter = adapter;
        currentPageSet = null;
        if (adapter != null && adapter.getCount() > 0) {
            checkPageChange(0);
        }
    }

    public void setOnIndicatorListener(OnEmoticonsPageViewListener listener) {
        this.onIndicatorListener = listener;
    }

    public void setCurrentPageSet(PageSetEntity pageSetEntity) {
        if (pageSetAdapter == null || pageSetAdapter.getCount() <= 0) {
            return;
        }
        setCurrentItem(pageSetAdapter.getPageSetStartPosition(pageSetEntity));
    }

    private void checkPageChange(int position) {
        if (pageSetAdapter == null) {
            return;
        }
        PageSetEntity set = pageSetAdapter.getPageSetAt(position);
        if (set == null || onIndicatorListener == null) {
            return;
        }
        int start = pageSetAdapter.getPageSetStartPosition(set);
        if (set != currentPageSet) {
            currentPageSet = set;
            onIndicatorListener.emoticonSetChanged(set);
            onIndicatorListener.playTo(position - start, set);
        } else {
            onIndicatorListener.playBy(currentPagePosition - start, position - start, set);
        }
    }
}
