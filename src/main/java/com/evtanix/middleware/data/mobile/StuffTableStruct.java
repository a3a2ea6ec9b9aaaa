/*
 * Holds one decoded table reply and answers lookups on it. row and col give its size, tableId
 * lists the column ids, and dataTable and colorTable map each column id to that column's per-row
 * strings and colours. Most getters are aliases that forward to getData, getDataColor or
 * getExtData, so callers using different names read the same tables. copy gives a reply whose
 * tables can change independently while the arrays inside them stay shared.
 */
package com.evtanix.middleware.data.mobile;

import java.util.Hashtable;

import unnamed.ResponseData;

/**
 * A table reply (code 4): row x col cells held by column id, each column with its strings and
 * colours, plus extra values by id (e.g. 34056/34055 the frozen rows and columns, 0x8508 the
 * page count).
 */
public class StuffTableStruct extends ResponseData {

    public String caption;
    public int row;
    public int col;
    public byte[] cacheBuffer;
    public String[] tableHead;
    public int[] tableId;
    public Hashtable<Integer, Integer> typeTable = new Hashtable<>();
    public Hashtable<Integer, Object> extDataTable = new Hashtable<>();
    public Hashtable<Integer, String[]> dataTable = new Hashtable<>();
    public Hashtable<Integer, int[]> colorTable = new Hashtable<>();
    /**
     * Fixed at construction; copy passes it on unchanged.
     */
    private final boolean cacheable;
    private boolean saved;

    public StuffTableStruct(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public String getCaption() {
        return caption;
    }

    public int getRow() {
        return row;
    }

    public int getRowCount() {
        return row;
    }

    /**
     * Prefers the extra value stored under id 0x8507, trimmed and parsed as an integer, over the
     * rows held. For example, " 120 " gives 120, while a missing or non-numeric value such as
     * "n/a" gives row.
     */
    public int getTotalRowCount() {
        Object total = extDataTable.get(0x8507);
        if (total != null) {
            try {
                return Integer.parseInt(total.toString().trim());
            } catch (NumberFormatException ignored) {
                // falls back to the rows held
            }
        }
        return row;
    }

    public int getCol() {
        return col;
    }

    public int getColCount() {
        return col;
    }

    public int getColumnCount() {
        return col;
    }

    public String[] getTableHead() {
        return tableHead;
    }

    public int[] getDataIds() {
        return tableId;
    }

    public int[] getColumnIds() {
        return tableId;
    }

    /** The cells of the column with this id, one per row, or null. */
    public String[] getData(int columnId) {
        return dataTable.get(columnId);
    }

    public String[] getColumn(int columnId) {
        return getData(columnId);
    }

    public String[] getColumnData(int columnId) {
        return getData(columnId);
    }

    public String[] getColumnValues(int columnId) {
        return getData(columnId);
    }

    public String[] getValues(int columnId) {
        return getData(columnId);
    }

    /** The colours of the column with this id, one per row, or null. */
    public int[] getDataColor(int columnId) {
        return colorTable.get(columnId);
    }

    public int[] getDataColors(int columnId) {
        return getDataColor(columnId);
    }

    public int[] getColumnColors(int columnId) {
        return getDataColor(columnId);
    }

    public int[] getColors(int columnId) {
        return getDataColor(columnId);
    }

    /**
     * Returns the colour array of the column, the same one getDataColor gives, as do
     * getColumnFlags and getDataTypes below.
     */
    public int[] getColumnNumbers(int columnId) {
        return getDataColor(columnId);
    }

    public int[] getColumnFlags(int columnId) {
        return getDataColor(columnId);
    }

    public int[] getDataTypes(int columnId) {
        return getDataColor(columnId);
    }

    /**
     * Gives 0 when no type is recorded for the id, so that case cannot be told apart from a stored
     * type of 0.
     */
    public int getExtDataType(int id) {
        Integer type = typeTable.get(id);
        return type == null ? 0 : type;
    }

    public Object getExtData(int id) {
        return extDataTable.get(id);
    }

    public Object getExtraData(int id) {
        return getExtData(id);
    }

    public Object getExtraValue(int id) {
        return getExtData(id);
    }

    public Object getCtrlContent(int id) {
        return getExtData(id);
    }

    /**
     * Returns the live table, so changes made through it change this reply.
     */
    public Hashtable<Integer, Object> getExtDataTable() {
        return extDataTable;
    }

    public Hashtable<Integer, String[]> getDataTable() {
        return dataTable;
    }

    /**
     * Only the row count decides this: a reply with zero rows fails even if it carries extra
     * values.
     */
    public boolean isSuccess() {
        return row > 0;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public boolean isSaved() {
        return saved;
    }

    /**
     * Runs the base class's copyFrom first, then fills in the table fields. The four Hashtables
     * are new, so adding or removing ids in the copy leaves this reply alone. The cell, colour,
     * head and id arrays and cacheBuffer are shared, so writing into one of them changes both
     * replies.
     */
    public StuffTableStruct copy() {
        StuffTableStruct copy = new StuffTableStruct(cacheable);
        copy.copyFrom(this);
        copy.caption = caption;
        copy.row = row;
        copy.col = col;
        copy.cacheBuffer = cacheBuffer;
        copy.tableHead = tableHead;
        copy.tableId = tableId;
        copy.typeTable = new Hashtable<>(typeTable);
        copy.extDataTable = new Hashtable<>(extDataTable);
        copy.dataTable = new Hashtable<>(dataTable);
        copy.colorTable = new Hashtable<>(colorTable);
        return copy;
    }
}
