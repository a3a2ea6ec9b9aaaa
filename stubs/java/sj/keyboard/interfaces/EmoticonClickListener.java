/*
 * Stand-in for XhsEmoticonsKeyboard (sj.keyboard, not served): small working emoticon keyboard views.
 * Emoticon lists are cut into grid pages, pages are shown in a pager with a tool bar and an
 * indicator, and a tap on an emoticon is handed to the click listener, which inserts it.
 */
package sj.keyboard.interfaces;

/** Told when an emoticon (or the delete button) is tapped; implement the form you use. */
public interface EmoticonClickListener<T> {
    default void onEmoticonClick(T o, int actionType, boolean isDelBtn) {
    }

    default void onEmoticonClick(T o, boolean isDelBtn) {
        onEmoticonClick(o, 0, isDelBtn);
    }
}
