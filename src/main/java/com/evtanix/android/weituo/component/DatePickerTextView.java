/*
 * A text view that shows a yyyy-MM-dd date and opens a date picker seeded from its own text when
 * tapped. In the default type, a picked date is written straight back. In TYPE_ZHIYINGZHISUN, the
 * pick is measured in days from the server's current date and accepted only when ExpireDateChecker
 * returns 0; the day count is then logged and the text updated, and the other results show a
 * toast.
 */
package com.evtanix.android.weituo.component;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.ServerTimeManager;
import unnamed.DatePickerDialog;
import unnamed.ToastUtils;
import unnamed.ExpireDateChecker;
import unnamed.DateUtils2;
import unnamed.BehaviorTracker;

public class DatePickerTextView extends TextView implements View.OnClickListener {

	/**
	 * Values for setType; any value other than TYPE_ZHIYINGZHISUN behaves as the default.
	 */
	public static int TYPE_DEFAULT = 0;

	public static int TYPE_ZHIYINGZHISUN = 1;

	private int type = TYPE_DEFAULT;

	/**
	 * Used by getCalendarField to parse the current text; text in any other pattern gives -1 and
	 * keeps the picker closed.
	 */
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
			Locale.getDefault());

	public DatePickerTextView(Context context) {
		super(context);
	}

	public DatePickerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}

	public void init() {
		setTag(getResources().getString(R.string.time_setting));
		setOnClickListener(this);
	}

	public void setTime(Date date, SimpleDateFormat sdf) {
		setText(sdf.format(date));
	}

	public void setTime(String currentTime, String fromPattern,
			String toPattern) {
		setText(DateUtils2.convertDatePattern(currentTime, fromPattern, toPattern));
	}

	@Override
	public void onClick(View v) {
		final TextView tv = (TextView) v;
		String dateStr = tv.getText().toString();
		// Each field parses the text separately. The month comes from Calendar.MONTH, so it is
		// zero-based; buildDate receives zero-based months both from the picker and from the
		// server-time Calendar.
		int year = getCalendarField(dateStr, Calendar.YEAR);
		int month = getCalendarField(dateStr, Calendar.MONTH);
		int day = getCalendarField(dateStr, Calendar.DATE);
		// 当前文本无法解析为日期时不弹出选择框
		if (year == -1 || month == -1 || day == -1) {
			return;
		}
		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(int year, int month, int day) {
				if (type == TYPE_ZHIYINGZHISUN) {
					Date d1 = null;
					Date d2 = null;
					try {
						// Today comes from server time rather than the device clock. Today and the
						// picked date are built and parsed the same way so daysBetween compares
						// them on equal terms.
						Calendar c = Calendar.getInstance();
						c.setTime(new Date(ServerTimeManager.INSTANCE.getServerTimeMillis()));
						d1 = DateUtils2.DATE_FORMAT.parse(DateUtils2.buildDate(
								c.get(Calendar.YEAR), c.get(Calendar.MONTH),
								c.get(Calendar.DATE)));
						d2 = DateUtils2.DATE_FORMAT.parse(DateUtils2.buildDate(
								year, month, day));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A parse failure is printed and the pick is then ignored without any message.
					if (d1 == null || d2 == null)
						return;
					long days = DateUtils2.daysBetween(d1, d2);
					// 0 accepts the date; -1 and -2 show their toasts and leave the text
					// unchanged; any other value does nothing.
					int check = ExpireDateChecker.check(days);
					if (check == 0) {
						saveExpireDate(days);
						tv.setText(DateUtils2.format(
								DateUtils2.buildDate(year, month, day),
								"yyyy-MM-dd"));
					} else if (check == -1) {
						ToastUtils.showToast(getResources().getString(
								R.string.expire_max_days));
					} else if (check == -2) {
						ToastUtils
								.showToast(getResources().getString(
										R.string.expire_date_should_bigger));
					}
				} else {
					tv.setText(DateUtils2.format(
							DateUtils2.buildDate(year, month, day), "yyyy-MM-dd"));
				}
			}
		};
		DatePickerDialog dialog = new DatePickerDialog(getContext(),
				getDatePickerTheme(), dateSetListener, year, month, day);
		// The context is cast to Activity, so this view must be hosted in one; the dialog is not
		// shown while that activity is finishing.
		if (!((Activity) getContext()).isFinishing()) {
			dialog.show();
		}
	}

	private void saveExpireDate(long days) {
		// Logs the day count with a T prefix, so 5 days logs "T5"; nothing is stored here.
		BehaviorTracker.logPageToggle("T" + days, true);
	}

	/**
	 * Returns -1 for empty or unparseable text, which onClick treats as no date.
	 */
	private int getCalendarField(String date, int field) {
		if (TextUtils.isEmpty(date))
			return -1;
		try {
			Date d = dateFormat.parse(date);
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			return c.get(field);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Holo panel themes need Honeycomb or later. Theme 0 picks the light panel and any other theme
	 * the dark one; older versions pass 0.
	 */
	private int getDatePickerTheme() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (ThemeManager.getCurrentTheme() == 0) {
				return android.R.style.Theme_Holo_Light_Panel;
			} else {
				return android.R.style.Theme_Holo_Panel;
			}
		} else {
			return 0;
		}
	}

	public void setType(int type) {
		this.type = type;
	}

	
}
