/*
 * Flattens sections into one list in which each section is a header row followed by its items, and
 * maps flat positions back to a section and a position within it for BaseAdapter. Subclasses
 * supply section and item counts, views, items and ids. This class caches the section count, the
 * total count, per-section item counts and per-position lookups. All caches are cleared in
 * notifyDataSetChanged and notifyDataSetInvalidated, so one of these must be called after the data
 * changes or stale positions are returned.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SectionedListAdapter extends BaseAdapter {

    /**
     * Per-position results of getPositionInSection.
     */
    private SparseArray<Integer> itemCache = null;

    /**
     * Per-position results of getSectionForPosition.
     */
    private SparseArray<Integer> sectionCache = null;

    /**
     * Item count per section index, not counting the header row.
     */
    private SparseArray<Integer> sectionItemCountCache = null;
    /**
     * -1 means not computed. Only positive values are reused, so a count of 0 is recomputed on
     * each call.
     */
    private int cachedCount = -1;
    private int cachedSectionCount = -1;

    public SectionedListAdapter() {
        itemCache = new SparseArray<Integer>();
        sectionCache = new SparseArray<Integer>();
        sectionItemCountCache = new SparseArray<Integer>();
    }

    @Override
    public void notifyDataSetChanged() {
        // Caches are cleared before the super call, so views refreshed by it see the new counts.
        itemCache.clear();
        sectionCache.clear();
        sectionItemCountCache.clear();
        cachedCount = -1;
        cachedSectionCount = -1;
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        itemCache.clear();
        sectionCache.clear();
        sectionItemCountCache.clear();
        cachedCount = -1;
        cachedSectionCount = -1;
        super.notifyDataSetInvalidated();
    }

    /**
     * Walks the section start offsets; with item counts 2 and 3, headers sit at positions 0 and 3.
     */
    public boolean isHeader(int position) {
        boolean isHeader = false;
        int index = 0;

        for (int i = 0, c = getCachedSectionCount(); i < c; i++) {
            if (position == index) {
                isHeader = true;
                break;
            }

            if (position < index) {
                isHeader = false;
                break;
            }

            index += getItemCountInSection(i) + 1;
        }

        return isHeader;
    }

    public int getSectionForPosition(int position) {
        if (sectionCache == null) {
            sectionCache = new SparseArray<Integer>();
        }
        Integer value = sectionCache.get(position);
        if (value != null) {
            return value;
        }
        int listPosition = 0;

        // Each section spans its items plus one header row. With counts 2 and 3, position 4 falls
        // in 3..6 and maps to section 1; positions past the end give -1.
        for (int i = 0, c = getCachedSectionCount(); i < c; i++) {
            int sectionItemCount = getItemCountInSection(i) + 1;

            if (position >= listPosition && position < (listPosition + sectionItemCount)) {
                sectionCache.put(position, i);
                return i;
            }
            listPosition += sectionItemCount;
        }
        return -1;
    }

    public int getPositionInSection(int position) {
        if (itemCache == null) {
            itemCache = new SparseArray<Integer>();
        }
        Integer value = itemCache.get(position);
        if (value != null) {
            return value;
        }
        int listPosition = 0;

        for (int i = 0, c = getCachedSectionCount(); i < c; i++) {
            int sectionItemCount = getItemCountInSection(i) + 1;

            if (position >= listPosition && position < (listPosition + sectionItemCount)) {
                // A header row gives -1 and the first item gives 0; with counts 2 and 3, position
                // 4 gives 0. Positions past the end give -100.
                int positionInSection = position - listPosition - 1;
                itemCache.put(position, positionInSection);
                return positionInSection;
            }
            listPosition += sectionItemCount;
        }
        return -100;
    }

    /**
     * Inverse mapping: adds one header row and the items for each earlier section, plus one for
     * this section's header. With counts 2 and 3, (1, 0) gives 1 + 1 + 2 + 0 = 4. An invalid
     * section or position gives -1. Counts come from getItemCount, not the cache.
     */
    public int getFlatPosition(int section, int position) {
        int sections = getSectionCount();
        if (section < 0 || section > (sections - 1)) {
            return -1;
        }
        int flatCount = 0;
        for (int i = 0; i < section; i++) {
            flatCount += getItemCount(i);
        }

        if (position < 0 || position > (getItemCount(section) - 1)) {
            return -1;
        }

        return 1 + section + flatCount + position;

    }

    @Override
    public final int getCount() {
        // An empty adapter, with count 0, is recomputed on every call.
        if (cachedCount > 0) {
            return cachedCount;
        }
        int count = 0;
        for (int i = 0, c = getCachedSectionCount(); i < c; i++) {
            count += getItemCountInSection(i) + 1;
        }
        cachedCount = count;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int section = getSectionForPosition(position);
        int type;

        if (isHeader(position)) {
            // Header types are shifted past the item types. Items use 0..getItemViewTypeCount()-1
            // and headers use the range above, so overrides must stay below getViewTypeCount().
            type = getHeaderViewType(section) + getItemViewTypeCount();
        } else {
            type = getItemViewTypeFor(section, getPositionInSection(position));
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        return getHeaderViewTypeCount() + getItemViewTypeCount();
    }

    @Override
    public long getItemId(int position) {
        int section = getSectionForPosition(position);
        // For a header row this is -1, which is passed on to the subclass unchanged.
        int positionInSection = getPositionInSection(position);

        return getItemIdForSection(section, positionInSection);
    }

    @Override
    public Object getItem(int position) {
        int section = getSectionForPosition(position);
        int positionInSection = getPositionInSection(position);

        return getSectionItem(section, positionInSection);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int section = getSectionForPosition(position);
        final View view;

        if (isHeader(position)) {
            view = getHeaderView(section, convertView, parent);
        } else {
            view = getItemView(section, getPositionInSection(position), convertView, parent);
        }

        return view;
    }

    public int getHeaderViewTypeCount() {
        return 1;
    }

    public int getItemViewTypeCount() {
        return 1;
    }

    public int getItemViewTypeFor(int section, int position) {
        return 0;
    }

    public int getHeaderViewType(int section) {
        return 0;
    }

    public abstract int getItemCount(int section);

    public abstract int getSectionCount();

    public abstract View getHeaderView(int section, View view, ViewGroup parent);

    public abstract View getItemView(int section, int position, View view, ViewGroup parent);

    public abstract Object getSectionItem(int section, int position);

    public abstract long getItemIdForSection(int section, int position);

    /**
     * Out-of-range sections count as empty and never reach the subclass.
     */
    private int getItemCountInSection(int section) {
        int sections = getSectionCount();
        if (section < 0 || section > (sections - 1)) {
            return 0;
        }
        if (sectionItemCountCache == null) {
            sectionItemCountCache = new SparseArray<Integer>();
        }
        Integer value = sectionItemCountCache.get(section);
        if (value != null) {
            return value;
        }
        int itemCount = getItemCount(section);
        sectionItemCountCache.put(section, itemCount);
        return itemCount;
    }

    private int getCachedSectionCount() {
        if (cachedSectionCount > 0) {
            return cachedSectionCount;
        }
        cachedSectionCount = getSectionCount();
        return cachedSectionCount;
    }

}
