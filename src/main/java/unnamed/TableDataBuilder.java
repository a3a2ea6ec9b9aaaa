/*
 * Turns a StuffTableStruct reply into a TableData. The configured column ids are filtered down to
 * those present in the reply, in configuration order. For each kept column, its name, selected
 * position, cell strings and numbers are copied. Sticky counts come from two extension fields when
 * their type bits match. toOpaqueColors forces colors fully opaque.
 */
package unnamed;

import com.evtanix.android.view.table.ColumnDragableTable;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.util.ArrayList;
import java.util.Arrays;

public class TableDataBuilder {


	/**
	 * 根据选中的列，对table内容进行过滤和赋值
	 * 
	 * @param data
	 *            原始table
	 * @param columnConfig
	 *            列配置
	 * @param selectedRows
	 *            选中的列id
	 * @return tabledata对象
	 */
	public static TableData buildTableData(ResponseData data, ColumnDragableTable.ColumnTableConfig columnConfig, ArrayList<Integer> selectedRows) {
		TableData tableData = null;
		// Null input, a reply that is not a StuffTableStruct, or a config without column types all
		// return null.
		if (data == null || columnConfig == null) {
			return null;
		}
		if (data instanceof StuffTableStruct) {
			if (columnConfig.columnTypes == null) {
				return null;
			}
			int[] columnTypes = columnConfig.columnTypes;
			int id = columnConfig.ctrlId;
			String[] columnNames = columnConfig.columnNames;
			String[][] cells;
			int[][] numbers;
			StuffTableStruct struct = (StuffTableStruct) data;

            int rowCount = struct.getRowCount();
            int colCount = struct.getColumnCount();
			ArrayList<Integer> selectedIndexes = new ArrayList<Integer>();// 选中列的索引
			ArrayList<String> columnNamesList = new ArrayList<String>();// 选中列的名字
																		// 如果显示的列少于设定的列的话，size比columns小就是这个原因
			int[] columnids = filterColumnsWithNames(struct.getDataIds(), columnTypes, columnNames,
					selectedRows, selectedIndexes, columnNamesList);
			// For a column the struct lacks, and for rows beyond a shorter column, cells stay null
			// and numbers stay 0.
			int columnsize = columnids.length;
			numbers = new int[rowCount][columnsize];
			cells = new String[rowCount][columnsize];
			for (int i = 0; i < columnsize; i++) {
				int columnId = columnids[i];
				String[] column = struct.getColumnData(columnId);
				int[] columnNumbers = struct.getColumnNumbers(columnId);
				if (column != null && columnNumbers != null) {
					for (int j = 0; j < rowCount; j++) {
						if (j < column.length && j < columnNumbers.length) {
							cells[j][i] = column[j];
							numbers[j][i] = columnNumbers[j];
						}
					}
				}
			}
			tableData = new TableData(id);
			tableData.setColumnIds(columnids);
			tableData.setRowCount(rowCount);
			tableData.colCount = colCount;

			tableData.setCells(cells);
			tableData.setNumbers(numbers);
			tableData.setColumnNames(columnNamesList.toArray(new String[columnNamesList.size()]));
			tableData.setSelectedRows(selectedIndexes);
			// The extension value is read and cast to Integer only when the masked type equals
			// 0x2000; otherwise the sticky count keeps its default of 0.
			if ((struct.getExtDataType(34056) & 0x7000) == 0x2000) {
				Object pivotLeft = struct.getExtData(34056);
				tableData.setStickyLeft(pivotLeft != null ? (Integer) pivotLeft : 0);
			}
			if ((struct.getExtDataType(34055) & 0x7000) == 0x2000) {
				Object pivotRight = struct.getExtData(34055);
				tableData.setStickyTop(pivotRight != null ? (Integer) pivotRight : 0);
			}

		} else {
			return null;
		}
		return tableData;
	}

	/**
	 * 根据选定的列过滤colomid
	 * 
	 * @param columnids
	 *            原始的id
	 * @param columns
	 *            设定的列id
	 * @return 过滤后的id
	 */
	public static int[] filterColumns(int[] columnids, int[] columns,
			ArrayList<Integer> selectedColumns, ArrayList<Integer> selectedI) {
		int[] colids = columns;
		// When either id array is missing, the configured ids are returned unfiltered and only the
		// selected positions are collected.
		if (columnids == null || columns == null || colids.length <= 0) {
			int size = colids.length;
			for (int i = 0; i < size; i++) {
				if (selectedColumns != null) {
					if (selectedColumns.contains(colids[i])) {
						selectedI.add(i);
					}
				}
			}
			return colids;
		}

		// Sorts the caller's array in place so binarySearch works. For example, configured {10,
		// 20, 30}, reply ids {30, 10} and selected [30] return {10, 30} and add position 1 to
		// selectedI.
		Arrays.sort(columnids);
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < colids.length; i++) {
			int index = Arrays.binarySearch(columnids, colids[i]);
			if (index >= 0) {
				ids.add(colids[i]);
			}

		}
		colids = new int[ids.size()];
		for (int j = 0; j < ids.size(); j++) {
			colids[j] = ids.get(j);
			if (selectedColumns != null) {
				if (selectedColumns.contains(colids[j])) {
					selectedI.add(j);
				}
			}
		}
		return colids;
	}

	public static int[] filterColumnsWithNames(int[] columnids, int[] columns, String[] columnNames, 
			ArrayList<Integer> selectedColumns, ArrayList<Integer> selectedI, ArrayList<String> resultColumnNames) {
		// Filters like filterColumns but also collects names by configured position i, so each
		// name stays with its id. Ids {10, 20, 30} with names {"A", "B", "C"} and reply ids {30,
		// 10} give {10, 30} and {"A", "C"}.
		int[] colids = columns;
		if (columnids == null || columns == null ||colids.length <= 0) {
			int colsize = colids.length;
			for (int i = 0; i < colsize; i++) {
				if (selectedColumns != null) {
					if (selectedColumns.contains(colids[i])) {
						selectedI.add(i);
					}
				}
				if (i < columnNames.length) {
					resultColumnNames.add(columnNames[i]);
				}

			}
			return colids;
		}
		Arrays.sort(columnids);
		ArrayList<Integer> resultcolids = new ArrayList<Integer>();
		for (int i = 0; i < colids.length; i++) {
			int colId = colids[i];
			int index = Arrays.binarySearch(columnids, colId);
			if (index >= 0) {
				resultcolids.add(colId);
				if (i < columnNames.length) {
					resultColumnNames.add(columnNames[i]);
				}
			}
		}

		colids = new int[resultcolids.size()];
		for (int j = 0; j < resultcolids.size(); j++) {
			colids[j] = resultcolids.get(j);
			if (selectedColumns != null) {
				if (selectedColumns.contains(colids[j])) {
					selectedI.add(j);
				}
			}
		}
		return colids;
	}

	/**
	 * 将颜色的透明度都设为ff
	 */
	public static int[] toOpaqueColors(int[] colors) {
		int[] ret = new int[colors.length];
		for (int i = 0; i < colors.length; i++) {
			// Sets the top byte to 0xff, so 0x00123456 becomes 0xff123456 and the lower bytes are
			// unchanged.
			ret[i] = colors[i] | 0xff000000;
		}
		return ret;
	}

}
