/*
 * Builds the fixed list of six price-alert conditions that goes with a title. Each condition pairs
 * a localized label with a unit string, a type number and a decimal count, all read from the app's
 * string resources through the stored Context. getConditions clears and refills one shared list on
 * every call, so a caller still holding the list returned earlier sees its contents replaced.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

import com.evtanix.android.futures.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒条件列表
 */
public class PreWarningConditionList {

	/**
	 * 标题
	 */
	private String title;
	/**
	 * Reused across getConditions calls rather than reallocated.
	 */
	private List<PreWarningCondition> conditions;
	/**
	 * Read when getConditions runs, so it must be non-null by then.
	 */
	private Context context;

	/**
	 * A null title becomes "", so later reads never get null.
	 */
	public PreWarningConditionList(String title, Context context) {
		// 为了防止null指针
		if (title != null) {
			this.title = title;
		} else {
			this.title = "";
		}
		conditions = new ArrayList<PreWarningCondition>();
		this.context = context;
	}

	/**
	 * 得到条件列表
	 */
	public List<PreWarningCondition> getConditions() {
		// Every call rebuilds the six conditions in the same list, so repeated calls return
		// six entries.
		conditions.clear();
		buildConditions();
		return conditions;
	}

	/**
	 * 生成条件并加入列表
	 */
	private void buildConditions() {

		// Types run from 0 to 5 in list order. The first two conditions use the yuan unit with 7
		// decimals, and the last four use the percent symbol with 2 decimals.
		Resources resources = context.getResources();

		String yuanUnit = resources.getString(R.string.price_warning_condition_unit_yuan);
		PreWarningCondition condition1 = new PreWarningCondition(resources.getString(R.string.price_warning_condition_1), yuanUnit, 0, 7);
		conditions.add(condition1);
		PreWarningCondition condition2 = new PreWarningCondition(resources.getString(R.string.price_warning_condition_2), yuanUnit, 1, 7);
		conditions.add(condition2);
		PreWarningCondition condition3 = new PreWarningCondition(resources.getString(R.string.price_warning_condition_3),
				resources.getString(R.string.price_warning_condition_symbol_percent), 2, 2);
		conditions.add(condition3);
		PreWarningCondition condition4 = new PreWarningCondition(resources.getString(R.string.price_warning_condition_4),
				resources.getString(R.string.price_warning_condition_symbol_percent), 3, 2);
		conditions.add(condition4);
		PreWarningCondition condition5 = new PreWarningCondition(resources.getString(R.string.price_warning_condition_5),
				resources.getString(R.string.price_warning_condition_symbol_percent), 4, 2);
		conditions.add(condition5);
		PreWarningCondition condition6 = new PreWarningCondition(resources.getString(R.string.price_warning_condition_6),
				resources.getString(R.string.price_warning_condition_symbol_percent), 5, 2);
		conditions.add(condition6);

	}

	/**
	 * A non-static inner class, so each instance belongs to a PreWarningConditionList. Its values
	 * are fixed at construction and exposed only through getters.
	 */
	public class PreWarningCondition {
		private String name;
		private String unit;
		private int type;
		/**
		 * Number of decimal places, which is 7 or 2 in the conditions built above.
		 */
		private int decimals;

		public PreWarningCondition(String name, String unit, int type, int decimal) {
			this.name = name;
			this.unit = unit;
			this.type = type;
			this.decimals = decimal;
		}

		public String getName() {
			return name;
		}

		public String getUnit() {
			return unit;
		}

		public int getType() {
			return type;
		}

		public int getDecimals() {
			return decimals;
		}

	}

}
