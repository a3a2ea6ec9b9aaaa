/*
 * Keeps the history page's condition orders, passing entries through a type and status check. The
 * whole-collection addAll also checks each element, but the indexed addAll adds without checking.
 * removeByTransactionId drops the first entry with a given id.
 */
package com.evtanix.android.component.condition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import unnamed.ConditionInfo;

/**
 * A raw list where add(Object), add(int, Object) and set run the filter. An entry must have
 * condition type equal to typeFilter and a status in statusFilters, where an empty list accepts any
 * status. Elements must be ConditionInfo or the casts fail.
 */
public class ConditionInfoList extends ArrayList {
    private List<ConditionStatus> statusFilters;
    /**
     * Starts at -1, so until setTypeFilter is called only entries whose condition type is -1 are
     * accepted.
     */
    private int typeFilter = -1;

    @Override
    public void add(int index, Object object) {
        insertIfMatch(index, (ConditionInfo) object);
    }

    @Override
    public boolean add(Object object) {
        return addIfMatch((ConditionInfo) object);
    }

    @Override
    public Object set(int index, Object object) {
        return setIfMatch(index, (ConditionInfo) object);
    }

    /**
     * Called with no arguments, statusFilters is empty and every status passes.
     */
    public ConditionInfoList(ConditionStatus... statuses) {
        this.statusFilters = Arrays.asList(statuses);
    }

    public void setTypeFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }

    public int getTypeFilter() {
        return typeFilter;
    }

    public boolean addIfMatch(ConditionInfo conditionInfo) {
        boolean match = conditionInfo.getConditionType() == typeFilter &&
                (statusFilters.isEmpty() || statusFilters.contains(conditionInfo.getStatus()));
        if (match) {
            return super.add(conditionInfo);
        }
        return false;
    }

    /**
     * Returns true for any non-empty input, even if no element matched. Null or empty input
     * returns false.
     */
    @Override
    public boolean addAll(Collection collection) {
        if (collection != null && !collection.isEmpty()) {
            for (Object o : collection) {
                addIfMatch((ConditionInfo) o);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean addAll(int index, Collection c) {
        return super.addAll(index, c);
    }

    public void insertIfMatch(int index, ConditionInfo object) {
        boolean match = object.getConditionType() == typeFilter &&
                (statusFilters.isEmpty() || statusFilters.contains(object.getStatus()));
        if (match) {
            super.add(index, object);
        }
    }

    /**
     * A non-matching object leaves the list unchanged, and the passed object is returned instead
     * of the old element.
     */
    public ConditionInfo setIfMatch(int index, ConditionInfo object) {
        boolean match = object.getConditionType() == typeFilter &&
                (statusFilters.isEmpty() || statusFilters.contains(object.getStatus()));
        if (match) {
            return (ConditionInfo) super.set(index, object);
        }
        return object;
    }

    /**
     * Returns the index of the removed entry, or -1 when no id matches. Only the first match is
     * removed.
     */
    public int removeByTransactionId(String transactionId) {
        for (int i = 0; i < size(); i++) {
            final ConditionInfo conditionInfo = (ConditionInfo) get(i);
            if (conditionInfo.getId().equals(transactionId)) {
                remove(conditionInfo);
                return i;
            }
        }
        return -1;
    }
}
