/*
 * Holds one table for display: column ids and names, a grid of cell strings, a parallel grid of
 * ints, sticky counts and selected column positions. Lookups take a column id and find its
 * position by scanning columnIds, so cells and numbers must follow columnIds order. Clones copy
 * the outer arrays only. getTrendColorIndex maps the table id and row status to a color type.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;

/**
 * table显示用的数据，保存列id、列名、单元格文字及其对应的数值
 */
public class TableData implements Cloneable {

	public int id;
	public int rowCount;
	/**
	 * Must be above zero for getCell and getNumber to return data. The builder sets it to the
	 * source column count, not the filtered one.
	 */
	public int colCount;
	public ArrayList<Integer> selectedRows = new ArrayList<Integer>();// 已选列表的索引
	public int[] columnIds;// 列列表的id
	public String[] columnNames;// 列列表的名字
	public String[][] cells;// table的数据
	/**
	 * Same shape as cells, holding the number for each matching cell.
	 */
	public int[][] numbers;
	/**
	 * saveTitleLabels subtracts this from the position when ifPixel is set.
	 */
	public int stickyTop;
	public int stickyLeft;
	public int[] sortIndexes;

	@Override
	public Object clone() throws CloneNotSupportedException {

		return copyInternal();
	}

	/**
	 * All four arrays checked here must be set, or cloning throws. The clone() calls copy only the
	 * outer arrays, so inner rows are shared between the two objects.
	 */
	public TableData copyInternal() throws CloneNotSupportedException {
		TableData newData = (TableData) super.clone();
		// 这几个肯定有，没有就出错了，throw出去
		if (numbers == null || cells == null || columnNames == null || columnIds == null) {
			throw new CloneNotSupportedException();
		}
		newData.numbers = numbers.clone();
		newData.cells = cells.clone();
		newData.columnIds = columnIds.clone();
		newData.columnNames = columnNames.clone();
		// selectedRows和sortIndexes如果有就复制，没有就null不管
		if (selectedRows != null) {
			newData.selectedRows = (ArrayList<Integer>) selectedRows.clone();
		}
		if (sortIndexes != null) {
			newData.sortIndexes = sortIndexes.clone();
		}
		return newData;
	}

	public TableData(int type, int[] columIds, String[] columnNames) {
		id = type;
		columnIds = columIds;
		this.columnNames = columnNames;
	}

	public TableData(int type) {
		id = type;
	}

	public ArrayList<Integer> getSelectedRows() {
		return selectedRows;
	}

	public void setSelectedRows(ArrayList<Integer> selectedRows) {
		this.selectedRows = selectedRows;
	}

	public int[] getColumnIds() {
		return columnIds;
	}

	public void setColumnIds(int[] columnIds) {
		this.columnIds = columnIds;
	}

	public int[] getSortIndexes() {
		return sortIndexes;
	}

	public void setSortIndexes(int[] sortIndexes) {
		this.sortIndexes = sortIndexes;
	}

	public int getType() {
		return id;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public void setColCount(int colCount) {
		this.colCount = colCount;
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	public void setColumnNames(String[] columnNames) {
		this.columnNames = columnNames;
	}

	public int getStickyLeft() {
		return stickyLeft;
	}

	public void setStickyLeft(int stickyLeft) {
		this.stickyLeft = stickyLeft;
	}

	public int getStickyTop() {
		return stickyTop;
	}

	public void setStickyTop(int stickyTop) {
		this.stickyTop = stickyTop;
	}

	public String[][] getCells() {
		return cells;
	}

	public void setCells(String[][] cells) {
		this.cells = cells;
	}

	public int[][] getNumbers() {
		return numbers;
	}

	public void setNumbers(int[][] numbers) {
		this.numbers = numbers;
	}

	public String getCell(int row, int column) {
		String cell = "";
		// An empty table, an out-of-range row or an unknown id gives "". The column argument is an
		// id, not a position: with columnIds {55, 4}, getCell(0, 4) reads cells[0][1].
		if ((rowCount <= 0) || (colCount <= 0) || (row < 0) || (row >= rowCount)) {
			return cell;
		}
		int index = -1;
		for (int i = 0; i < columnIds.length; i++) {
			if (columnIds[i] == column) {
				index = i;
				break;
			}
		}
		if (index != -1) {
			cell = cells[row][index];
		}
		return cell;

	}

	public int getNumber(int row, int column) {
		int index = -1;
		// Returns -1 for a bad row or an unknown id, which looks the same as a stored value of -1.
		if ((rowCount <= 0) || (colCount <= 0) || (row < 0) || (row >= rowCount)) {
			return index;
		}
		for (int i = 0; i < columnIds.length; i++) {
			if (columnIds[i] == column) {
				index = i;
				break;
			}
		}
		if (index != -1) {
			index = numbers[row][index];
		}
		return index;

	}

	public String[] getCellRow(int row) {
		// A row past the end gives null.
		if (cells != null && cells.length > row) {
			return cells[row];
		}
		return null;
	}

	public int[] getNumberRow(int row) {
		if (numbers != null && numbers.length > row) {
			return numbers[row];
		}
		return null;
	}

	/**
	 * 获取一列的数据
	 * 
	 * @param id
	 *            要获取的列id
	 * @return 该列的所有数据
	 */
	public String[] getColumnValues(int id) {
		// Unlike getCell, an unknown id falls back to position 0, so the first column's values are
		// returned.
		String[] ret = new String[rowCount];
		int index = 0;
		for (int i = 0; i < columnIds.length; i++) {
			if (columnIds[i] == id) {
				index = i;
				break;
			}
		}
		for (int j = 0; j < rowCount; j++) {
			ret[j] = cells[j][index];
		}
		return ret;
	}

	/**
	 * 创建一个占位行
	 * 
	 * @param placeholder
	 *            占位文字
	 * @return （前面是占位文字，其他处都是--）
	 */
	public String[] buildPlaceholderRow(String placeholder) {
		String[] string = null;
		// With three columns and "Loading", the row is {"Loading", "--", "--"}. The result is null
		// when there are no column ids or the text is empty.
		if (columnIds != null && (!TextUtils.isEmpty(placeholder))) {
			int num = columnIds.length;
			string = new String[num];
			for (int k = 0; k < num; k++) {
				if (k == 0) {
					string[k] = placeholder;
				} else {
					string[k] = "--";
				}
			}
		}
		return string;
	}

	/**
	 * 将每行的名称、价格和涨跌列保存为标题标签列表
	 */
	public void saveTitleLabels(int position, boolean ifPixel) {
		CurveSeries titleLabelListStruct = new CurveSeries();
		LabelList stockNamelist = new LabelList();
		LabelList stockPricelist = new LabelList();
		LabelList stockGaplist = new LabelList();
		for (int i = 0; i < rowCount; i++) {
			stockNamelist.addLabel(getCell(i, 55)); 
			stockPricelist.addLabel(getCell(i, 4)); 
			stockGaplist.addLabel(getCell(i, 34338)); 
		}
		// With ifPixel set, position 10 and stickyTop 2 store a count of 8.
		if (ifPixel) {
			titleLabelListStruct.setCount(position - stickyTop);
		} else {
			titleLabelListStruct.setCount(position);
		}
		titleLabelListStruct.setNames(stockNamelist);
		titleLabelListStruct.setValues(stockPricelist);
		titleLabelListStruct.setExtras(stockGaplist);
		titleLabelListStruct.setFlag(false);
		MiddlewareProxy.saveTitleLabelListStruct(titleLabelListStruct);
	}

	/**
	 * 根据table类型和该行的状态列返回显示颜色的类型
	 */
	public int getTrendColorIndex(int row) {
		// Only table ids 4095 and 4052 read row data; the other listed ids return a fixed type,
		// and unlisted ids give 0.
		switch (id) {
		case 4079:
			return 1;
		case 4080:
			return 2;
		case 4094:
		case 4100:
		case 4101:
			return 4;
		case 4095:
			String status = getCell(row, 34393); 
			// An odd status gives 3: "3" returns 3, while "2" breaks to the final 0. "-3" leaves
			// remainder -1 and also gives 0, and text that is not a number gives 0.
			if (status == null || "--".equals(status) || "".equals(status.trim())) {
				return 0;
			}
			try {
				if (Integer.valueOf(status) % 2 == 1) {
					return 3;
				}
			} catch (NumberFormatException e) {
				return 0;
			}
			break;
		case 4052:
			String positionStatus = getCell(row, 34338); 
			// With no position status, the row falls back to the odd-status test on column 34393.
			if (positionStatus == null || "--".equals(positionStatus) || "".equals(positionStatus.trim())) {
				String status1 = getCell(row, 34393); 
				if (status1 != null && !"--".equals(status1) && !"".equals(status1.trim())) {
					try {
						if (Integer.valueOf(status1) % 2 == 1) {
							return 3;
						}
					} catch (NumberFormatException e) {
						return 0;
					}
				}
				return 0;
			}
			try {
				// "41" is matched as text before parsing. The listed codes map to 5, 1 or 2, and
				// any other number uses the odd-status test.
				if ("41".equals(positionStatus)) {
					return 4;
				}
				switch (Integer.valueOf(positionStatus)) {
				case 73:
					return 5;
				case 177:
				case 178:
					return 1;
				case 185:
				case 186:
				case 188:
				case 189:
				case 169:
				case 170:
				case 171:
					return 2;
				default:
					String status1 = getCell(row, 34393);
					if (status1 != null && !"--".equals(status1) && !"".equals(status1.trim())) {
						if (Integer.valueOf(status1) % 2 == 1) {
							return 3;
						}
					}
					return 0;
				}
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

}
