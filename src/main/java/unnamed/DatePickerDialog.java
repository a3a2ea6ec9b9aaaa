/*
 * Builds a three-wheel date picker on the base dialog's left, center and right wheels, reading
 * year as index + 1900, month as the index itself (0-based) and day as index + 1. initDate fills
 * the wheels from the shared static year and month lists and this dialog's days list, then
 * registers the dialog as listener on all three wheels. Every selection re-renders the weekday
 * label; a year or month change also rebuilds the day list when the month length differs. The OK
 * button dismisses the dialog and reports either year and month only, or the full date. The wheel
 * fields are assigned in initDate, so the chained setters rely on a constructor having run.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 日期选择控件，由年、月、日三个滚轮组成，并显示所选日期是星期几
 */
public class DatePickerDialog extends WheelViewDialog implements WheelView.IWheelItemSelectedListener {
    // 年月日展示 (1900~2100)
    private static final List<String> years = new ArrayList<String>(200);

    /**
     * Holds "1" to "12", so a 0-based month m sits at index m and the month wheel's current index
     * is directly the Calendar month value.
     */
    private static final List<String> months = new ArrayList<String>(12);

    static {
        // 初始化 静态变量
        for (int i = 1900; i <= 2100; i++) {
            // Index i holds year 1900 + i, which is why every reader adds 1900 to the year wheel's
            // index; 2100 ends up at index 200.
            years.add(String.valueOf(i));
        }

        for (int i = 1; i <= 12; i++) {
            months.add(String.valueOf(i));
        }
    }

    private WheelView yearWheel;

    private WheelView monthWheel;

    private WheelView dayWheel;

    /**
     * Refilled in place by updateDays and handed to the day wheel's adapter, so index d - 1 always
     * holds day d.
     */
    private List<String> days = new ArrayList<String>();

    /**
     * May be null, in which case OK only dismisses the dialog.
     */
    private OnDateSetListener listener;

    public DatePickerDialog(Context context, int themeResId, OnDateSetListener listener, int year,
            int month, int day) {
        super(context, themeResId);
        initDate(listener, year, month, day);
    }

    /**
     * @param context
     * @param listener select date click it
     * @param year default show year
     * @param month default show month
     * @param day default show day
     */
    public DatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int day) {
        super(context);
        initDate(listener, year, month, day);
    }

    /**
     * sdk >= 11 时根据当前主题返回 Holo 面板主题，否则返回0
     * 
     * @return
     */
    public static int getThemeResId() {
        int themeId = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int theme = ThemeManager.getCurrentTheme();
            // Theme 0 selects the light Holo panel; any other theme value selects the dark one.
            if (theme == 0) {
                themeId = android.R.style.Theme_Holo_Light_Panel;
            } else {
                themeId = android.R.style.Theme_Holo_Panel;
            }
        }
        return themeId;
    }

    /**
     * 初始化选项参数
     * 
     * @param listener
     * @param year
     * @param month
     * @param day
     */
    private void initDate(OnDateSetListener listener, int year, int month, int day) {
        this.listener = listener;

        // The three wheels come from the base dialog; they must be captured here before updateDays
        // or updateWeekText read them.
        yearWheel = leftWheel;
        // indexOf turns the year into its wheel index, e.g. 2024 gives 124.
        setLeftItems(years, years.indexOf(String.valueOf(year)));

        monthWheel = centerWheel;
        // The month is 0-based, so month 1 (February) looks up "2" and lands on index 1.
        setCenterItems(months, months.indexOf(String.valueOf(month + 1))); // 提前设置好months列表,方式多次查询运算。
        // Calendar.JANUARY 的值是0，所以要+1

        // 更新 day 数据
        updateDays(monthWheel.getCurrentItem(), yearWheel.getCurrentItem() + 1900);

        // days has already been filled for the selected year and month, e.g. February 2023 gives
        // 28 entries, before the day wheel is given it.
        dayWheel = rightWheel;
        // A YearMonthListener does not get days attached here; refreshDays attaches a list later
        // only while the day wheel is shown and a year or month change alters the month length.
        if (listener instanceof YearMonthListener) {
            dayWheel.setVisibleItems(8); // 8个item
        } else {
            // Day 15 is found at index 14; the OK handler turns the index back into a day by
            // adding 1.
            setRightItems(days, days.indexOf(String.valueOf(day))); // 提前设置好days列表,方式多次查询运算
        }

        // Must follow the three wheel assignments because it reads all of them.
        updateWeekText();

        setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener is called.
                DatePickerDialog.this.dismiss();

                if (DatePickerDialog.this.listener != null) {
                    // Year and month alone go out only for a YearMonthListener whose day wheel is
                    // not on screen; a YearMonthListener with a visible day wheel is sent
                    // onDateSet, which it leaves empty.
                    if (DatePickerDialog.this.listener instanceof YearMonthListener
                            && !dayWheel.isShown()) {
                        ((YearMonthListener) DatePickerDialog.this.listener).onYearMonthSet(
                                yearWheel.getCurrentItem() + 1900, monthWheel.getCurrentItem());
                    } else {
                        // 月份显示为1-12，回调的月份从0开始
                        DatePickerDialog.this.listener.onDateSet(yearWheel.getCurrentItem() + 1900,
                                monthWheel.getCurrentItem(), dayWheel.getCurrentItem() + 1);
                    }
                }
            }
        });

        // 设置事件
        yearWheel.setItemSelectedListener(this);
        // The listeners are registered after the items are set, so the setup calls above cannot
        // reach onItemSelected.
        monthWheel.setItemSelectedListener(this);
        dayWheel.setItemSelectedListener(this);
    }

    /**
     * 更新 天数
     * 
     * @param month 选中月份
     * @param year 选中年份
     * @return true:表示有修改
     */
    private boolean updateDays(int month, int year) {
        int curSize = days.size();
        // Example: month 1 of 2024 gives 29; if days already holds 29 entries nothing is rebuilt
        // and false is returned.
        int newSize = getDaysInMonth(month, year);

        // Only the length is compared because entries are always "1" to n; going from January to
        // March keeps the same 31 items and returns false, telling refreshDays to leave the
        // adapter alone.
        if (newSize != curSize) {
            days.clear();
            for (int i = 1; i <= newSize; i++) {
                days.add(String.valueOf(i));
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns number of days in the specified month. If the month is invalid,
     * throws IllegalArgumentException. 获取day的数量
     * 
     * @param month January = 0
     * @param year
     * @return number of days in specified month
     */
    private static int getDaysInMonth(int month, int year) { // january = 0
        // The starting 30 is always replaced or the method throws; month must be a Calendar
        // constant from 0 to 11.
        int dayValue = 30;
        switch (month) {
        case Calendar.APRIL:
        case Calendar.JUNE:
        case Calendar.SEPTEMBER:
        case Calendar.NOVEMBER:
            dayValue = 30;
            break;

        case Calendar.JANUARY:
        case Calendar.MARCH:
        case Calendar.MAY:
        case Calendar.JULY:
        case Calendar.AUGUST:
        case Calendar.OCTOBER:
        case Calendar.DECEMBER:
            dayValue = 31;
            break;

        case Calendar.FEBRUARY:
            // Gregorian leap rule: 2024 and 2000 give 29, while 1900 and 2023 give 28.
            if (((year % 4) == 0 && (year % 100) != 0) || (year % 400) == 0) {
                dayValue = 29;
            } else {
                dayValue = 28;
            }
            break;

        default:
            throw new IllegalArgumentException("Invalid Month");
        }
        return dayValue;
    }

    /**
     * Returns this for chaining; the wheel fields exist once a constructor has returned.
     */
    public DatePickerDialog setYearCyclic(boolean yearCyclic) {
        yearWheel.setCyclic(yearCyclic);
        return this;
    }

    public DatePickerDialog setDayCyclic(boolean dayCyclic) {
        dayWheel.setCyclic(dayCyclic);
        return this;
    }

    /**
     * 显示周，默认显示
     * 
     * @param showWeek
     * @return
     */
    public DatePickerDialog setWeekVisible(boolean showWeek) {
        // messageView is the weekday label that updateWeekText writes.
        messageView.setVisibility(showWeek ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * 为年、月、日滚轮的内容加上后缀，参数未使用
     * 
     * @param showHMS
     */
    public DatePickerDialog applyUnitAdapters(boolean showHMS) {
        // Each wrapper takes over the wheel's current list and marks it suffixed, so when
        // refreshDays later rebuilds the day adapter it carries the "日" suffix over.
        yearWheel.setAdapter(new WheelAdapter(yearWheel.getAdapter(), "年"));
        monthWheel.setAdapter(new WheelAdapter(monthWheel.getAdapter(), "月"));
        dayWheel.setAdapter(new WheelAdapter(dayWheel.getAdapter(), "日"));
        return this;
    }

    @Override
    public void onItemSelected(WheelView wheel, int oldItem, int newItem) {
        // Any wheel change, a day change included, recomputes the weekday.
        updateWeekText();

        refreshDays(wheel); // 同时调整日的显示
    }

    /**
     * 刷新日期
     */
    private void refreshDays(WheelView wheel) {
        // While the day wheel is not shown, days is left unchanged and no adapter is set.
        if (dayWheel.isShown()) {
            // 查看是否已经更新了天数，以便重置天的 list
            if ((wheel == monthWheel || yearWheel == wheel)
                    && updateDays(monthWheel.getCurrentItem(), yearWheel.getCurrentItem() + 1900)) {
                // updateDays changed days in place; a new adapter is installed so the wheel picks
                // up the new length.
                WheelAdapter adapter = dayWheel.getAdapter();
                if (adapter == null) {
                    // 先前没有设置过
                    dayWheel.setAdapter(new WheelAdapter(days));
                } else {
                    // Keeps the suffix and flag of the old adapter, so a suffix added by
                    // applyUnitAdapters survives the rebuild.
                    dayWheel.setAdapter(new WheelAdapter(adapter, days));
                }
            }
        }
    }

    /**
     * 星期更新
     */
    private void updateWeekText() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // The month goes in 0-based and the day as index + 1, the same values the callbacks
        // report; the string is then brought into yyyy-MM-dd form before it is parsed.
        String dateStr = DateUtils2.formatDateNumber(yearWheel.getCurrentItem() + 1900,
                monthWheel.getCurrentItem(), dayWheel.getCurrentItem() + 1);
        int date;

        dateStr = DateUtils2.reformatDate(dateStr, dateFormat.toPattern());
        date = getWeekResId(dateStr, dateFormat);

        messageView.setText(date);
    }

    /**
     * 获取当前日期所在周几的 提示字符串id
     * 
     * @param date 日期字符串
     * @param dateFormat 解析日期所用的格式
     */
    private int getWeekResId(String date, SimpleDateFormat dateFormat) {
        int resourceId;

        // The cases below expect 1 for Sunday through 7 for Saturday, and anything else throws.
        int day = DateUtils2.getDayOfWeek(date, dateFormat);

        // 此处强调下，当星期天时，为1
        switch (day) {
        case 1:
            resourceId = R.string.comment_str_sunday_ch;
            break;

        case 2:
            resourceId = R.string.comment_str_monday_ch;
            break;

        case 3:
            resourceId = R.string.comment_str_tuesday_ch;
            break;

        case 4:
            resourceId = R.string.comment_str_wednesday_ch;
            break;

        case 5:
            resourceId = R.string.comment_str_thursday_ch;
            break;

        case 6:
            resourceId = R.string.comment_str_friday_ch;
            break;

        case 7:
            resourceId = R.string.comment_str_saturday_ch;
            break;

        default:
            throw new IllegalArgumentException("Invalid week");
        }
        return resourceId;
    }

    /**
     * 年月日设置的 事件回调
     */
    public interface OnDateSetListener {

        /**
         * year=1900...看 DatePickerDialog.years列表 month 0-11 day 1-31
         */
        void onDateSet(int year, int month, int day);
    }

    /**
     * 只回调 年月时的 事件处理类
     */
    public abstract static class YearMonthListener implements OnDateSetListener {

        /**
         * Empty, so a subclass only needs onYearMonthSet; it receives nothing when OK reports a
         * full date.
         */
        @Override
        public void onDateSet(int year, int month, int day) {
        }

        /**
         * @param year 1900...
         * @param month 0-11
         */
        public abstract void onYearMonthSet(int year, int month);
    }
}
