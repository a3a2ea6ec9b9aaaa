/*
 * Builds the chat keyboard's emoji page set from a table of code points, and provides the input
 * and display helpers that go with it. getCommonAdapter turns each code point into a string. It
 * hands the keyboard library a page factory, and each page it makes gets a grid adapter that
 * shares one display listener and one click listener. Because emoji are ordinary Unicode text, the
 * input box needs no setup, delete works like the delete key, and messages are shown unchanged.
 */
package com.evtanix.hximclient.common;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtanix.hximclient.constant.HXIMConstants;
import com.sj.emoji.EmojiBean;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.adpater.EmoticonsAdapter;
import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.data.EmoticonPageEntity;
import sj.keyboard.data.EmoticonPageSetEntity;
import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.interfaces.EmoticonDisplayListener;
import sj.keyboard.interfaces.PageViewInstantiateListener;
import sj.keyboard.widget.EmoticonPageView;
import sj.keyboard.widget.EmoticonsEditText;

/**
 * The chat's emoticons: Unicode emoji, shown as text in the keyboard's pages, in the input box and
 * in the messages.
 */
public class SimpleCommonUtils {

    /**
     * Code points rather than chars, because most lie above 0xFFFF and cannot be written as a
     * single Java char.
     */
    private static final int[] EMOJI = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609, 0x1F60A, 0x1F60B,
            0x1F60D, 0x1F60E, 0x1F60F, 0x1F612, 0x1F613, 0x1F614, 0x1F618, 0x1F61A, 0x1F61C, 0x1F61D,
            0x1F620, 0x1F622, 0x1F623, 0x1F625, 0x1F628, 0x1F62D, 0x1F631, 0x1F633, 0x1F44D, 0x1F44F,
            0x1F64F, 0x1F4AA, 0x1F389, 0x1F339, 0x2764};

    /**
     * Private so the class is used only through its static helpers.
     */
    private SimpleCommonUtils() {
    }

    /** Emoji are plain Unicode text, which the input box shows as it is: nothing to set up. */
    public static void initEmoticonsEditText(EmoticonsEditText editText) {
    }

    /** One page set of emoji, 3 lines of 7 with a delete key last; a tap goes to listener. */
    public static PageSetAdapter getCommonAdapter(Context context, final EmoticonClickListener listener) {
        List<EmojiBean> emojis = new ArrayList<>();
        for (int codePoint : EMOJI) {
            // Character.toChars yields a surrogate pair for code points above 0xFFFF and a single
            // char for those below it, such as the last entry.
            emojis.add(new EmojiBean(0, new String(Character.toChars(codePoint))));
        }
        final EmoticonDisplayListener<Object> display = new EmoticonDisplayListener<Object>() {
            @Override
            public void onBindView(int position, ViewGroup parent, EmoticonsAdapter.ViewHolder holder, Object item, boolean isDelBtn) {
                // Holders are reused, so the TextView is created and added only on the first bind;
                // later binds just change its text, and without this check every rebind would
                // stack another TextView.
                if (holder.tv_content == null) {
                    holder.tv_content = new TextView(parent.getContext());
                    holder.tv_content.setGravity(Gravity.CENTER);
                    holder.tv_content.setTextSize(22);
                    holder.ly_root.addView(holder.tv_content, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                // The delete cell shows a fixed glyph, and any item that is not an EmojiBean is
                // shown blank.
                holder.tv_content.setText(isDelBtn ? "\u232B" : item instanceof EmojiBean ? ((EmojiBean) item).emoji : "");
            }
        };
        final EmoticonClickListener<Object> click = new EmoticonClickListener<Object>() {
            @Override
            public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {
                if (listener != null) {
                    // Forwards every click with the action type set to EMOTICON_CLICK_TEXT,
                    // whatever type arrived; with a null listener, clicks are dropped.
                    listener.onEmoticonClick(o, HXIMConstants.EMOTICON_CLICK_TEXT, isDelBtn);
                }
            }
        };
        PageViewInstantiateListener<EmoticonPageEntity<EmojiBean>> pages = new PageViewInstantiateListener<EmoticonPageEntity<EmojiBean>>() {
            @Override
            public View instantiateItem(ViewGroup container, int position, EmoticonPageEntity<EmojiBean> page) {
                EmoticonPageView view = new EmoticonPageView(container.getContext());
                // The page's row value, 7 from the builder below, becomes the grid's column count.
                view.setNumColumns(page.getRow());
                EmoticonsAdapter<EmojiBean> adapter = new EmoticonsAdapter<>(container.getContext(), page, click);
                adapter.setOnDisPlayListener(display);
                view.getEmoticonsGridView().setAdapter(adapter);
                return view;
            }
        };
        PageSetAdapter adapter = new PageSetAdapter();
        // Each page has 21 cells, one of them the delete key, so 20 emoji fit on a page and the 35
        // in the table fill two pages of 20 and 15.
        adapter.add(new EmoticonPageSetEntity.Builder<EmojiBean>().setLine(3).setRow(7)
                .setEmoticonList(emojis).setIPageViewInstantiateItem(pages)
                .setShowDelBtn(EmoticonPageEntity.DelBtnStatus.LAST).build());
        return adapter;
    }

    /** Deletes the character (or emoji) before the cursor, as the delete key does. */
    public static void delClick(EditText editText) {
        // Only a key-down is sent; onKeyDown is what makes the view's key listener delete, so no
        // key-up is needed.
        editText.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    public static void spannableEmoticonFilter(TextView textView, String content) {
        // Shown as it is, since the emoji in the content are already plain characters.
        textView.setText(content);
    }
}
