/*
 * Stand-in for XhsEmoticonsKeyboard (sj.keyboard, not served): small working emoticon keyboard views.
 * Emoticon lists are cut into grid pages, pages are shown in a pager with a tool bar and an
 * indicator, and a tap on an emoticon is handed to the click listener, which inserts it.
 */
package sj.keyboard.data;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.interfaces.PageViewInstantiateListener;

/** A page set cut from one emoticon list; each page holds line x row cells (one is the delete button). */
public class EmoticonPageSetEntity<T> extends PageSetEntity<EmoticonPageEntity<T>> {
    private final PageViewInstantiateListener<EmoticonPageEntity<T>> instantiateListener;

    EmoticonPageSetEntity(ArrayList<EmoticonPageEntity<T>> pages, String iconUri,
                          PageViewInstantiateListener<EmoticonPageEntity<T>> instantiateListener) {
        super(pages, iconUri);
        this.instantiateListener = instantiateListener;
    }

    public PageViewInstantiateListener<EmoticonPageEntity<T>> getPageViewInstantiateListener() {
        return instantiateListener;
    }

    public static class Builder<T> {
        private int line = 3;
        private int row = 7;
        private List<T> emoticonList = new ArrayList<>();
        private PageViewInstantiateListener instantiateListener;
        private EmoticonPageEntity.DelBtnStatus delBtnStatus = EmoticonPageEntity.DelBtnStatus.GONE;
        private String iconUri;
        private int pageCount;

        public Builder<T> setLine(int line) {
            this.line = line;
            return this;
        }

        public Builder<T> setRow(int row) {
            this.row = row;
            return this;
        }

        public Builder<T> setEmoticonList(List<? extends T> emoticonList) {
            this.emoticonList = new ArrayList<T>(emoticonList);
            return this;
        }

        public Builder<T> setIPageViewInstantiateItem(PageViewInstantiateListener listener) {
            this.instantiateListener = listener;
            return this;
        }

        public Builder<T> setShowDelBtn(EmoticonPageEntity.DelBtnStatus status) {
            this.delBtnStatus = status;
            return this;
        }

        public Builder<T> setIconUri(String iconUri) {
            this.iconUri = iconUri;
            return this;
        }

        /** Fixes the number of pages (0: as many as the list needs). */
        public Builder<T> setPageCount(int pageCount) {
            this.pageCount = pageCount;
            return this;
        }

        @SuppressWarnings("unchecked")
        public EmoticonPageSetEntity<T> build() {
            int perPage = line * row - (delBtnStatus.isShow() ? 1 : 0);
            int count = pageCount > 0 ? pageCount
                    : Math.max(1, (emoticonList.size() + perPage - 1) / perPage);
            ArrayList<EmoticonPageEntity<T>> pages = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                int start = Math.min(i * perPage, emoticonList.size());
                int end = Math.min(start + perPage, emoticonList.size());
                pages.add(new EmoticonPageEntity<T>(new ArrayList<T>(emoticonList.subList(start, end)),
                        line, row, delBtnStatus));
            }
            return new EmoticonPageSetEntity<T>(pages, iconUri, instantiateListener);
        }
    }
}
