/*
 * Keeps one parameter row's text field and slider in step, each listener pushing its value into
 * the other. setModel fills the labels from a ParamItem, parses the scope text into minValue and
 * maxValue, and sizes the slider to maxValue - minValue. It then writes the starting value into
 * the field, which fires the text watcher. Slider position p stands for minValue + p, in tenths
 * when model.seekbar is set. The watcher reads model for any non-empty text, so setModel must run
 * first. The slider listener may also notify the registered IndexSettingListener.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.view.DrawLine;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import unnamed.IndexSettingListener;
import unnamed.NumberUtils;
import unnamed.ParamItem;
import unnamed.SharedPrefs;

/**
 * Row for one indicator parameter, with a text field and a slider kept in step. With model.seekbar
 * set, values are whole tenths: a stored 123 shows as 12.3, and the slider runs over
 * minValue..maxValue in those units.
 */
public class IndexSettingParamItem extends RelativeLayout {
	private TextView declareView;
	private TextView nameView;
	private TextView scopeView;
	private TextView unitView;
	private EditText valueEdit;
	private ParamItem model;
	private DrawLine drawLine;
	private TextView seekbarMinView;
	private TextView seekbarMaxView;
	private SeekBar seekBar;
	/**
	 * Upper bound in slider units (tenths when model.seekbar is set); replaced by the second
	 * number of model.scope in setModel, otherwise left at its current value.
	 */
	private int maxValue = 250;
	/**
	 * Lower bound in the same units; slider position 0 maps to this value.
	 */
	private int minValue = 1;
	public static final String DIAN = ".";
	private IndexSettingListener listener;
	/**
	 * Multiplier from stored tenths to shown decimals: 125 * 0.1 gives 12.5 after formatFixed with
	 * one digit.
	 */
	public static final float PARAM_FORMAT = 0.1f;

	public IndexSettingParamItem(Context context) {
		super(context);
	}

	public IndexSettingParamItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexSettingParamItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		declareView = (TextView) findViewById(R.id.index_param_declear);
		nameView = (TextView) findViewById(R.id.index_param_name);
		valueEdit = (EditText) findViewById(R.id.index_param_edit);
		valueEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString();
				// Empty text resets the slider to position 0 and skips every range check.
				if (TextUtils.isEmpty(str)) {
					seekBar.setProgress(0);
				} else {
					if (model.seekbar) {
						// In decimal mode a partial entry such as "12." leaves the slider alone
						// until it becomes a full decimal.
						if (!isSeekbarShouldChange(str)) {
							return;
						}
					}
					int progress = 0;
					if (model.seekbar) {
						// Text to slider units: "12.5" becomes 125; the int cast truncates any
						// further digits.
						float d = Float.valueOf(str);
						d = d * 10;
						progress = Integer.valueOf(String.valueOf((int) d));
					} else {
						if (!TextUtils.isEmpty(str)) {
							progress = Integer.valueOf(str);
						}
					}
					int seekBarProgress = seekBar.getProgress();
					int seekBarMin = minValue;
					// Moves the slider only when the value is in range and differs from the
					// current position, so text the slider listener just wrote does not echo back.
					// With minValue 1, typing 30 gives progress 29.
					if (progress >= seekBarMin && progress <= maxValue && seekBarProgress + seekBarMin != progress) {
						seekBar.setProgress(progress - seekBarMin);
					} else if (progress < seekBarMin) {
						seekBar.setProgress(0);
					} else if (progress > maxValue) {
						// Above range the slider goes to its end and the text is rewritten to
						// maxValue, which re-enters this watcher with an in-range value.
						seekBar.setProgress(seekBar.getMax());
						if (model.seekbar) {
							valueEdit.setText(NumberUtils.formatFixed(maxValue * PARAM_FORMAT, 1));
						} else {
							valueEdit.setText(String.valueOf(maxValue));
						}
					}
				}
				// Keeps the cursor at the end after any rewrite.
				valueEdit.setSelection(valueEdit.getText().toString().length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		scopeView = (TextView) findViewById(R.id.index_param_edit_scope);
		unitView = (TextView) findViewById(R.id.index_param_danwei);
		drawLine = (DrawLine) findViewById(R.id.draw_line);
		seekbarMinView = (TextView) findViewById(R.id.setparam_seekbar_min);
		seekbarMaxView = (TextView) findViewById(R.id.setparam_seekbar_max);
		seekBar = (SeekBar) findViewById(R.id.setparam_seekbar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// With scope "5~50", progress 0 means 5 and progress 45 means 50.
				int val = minValue + progress;
				String valueString = valueEdit.getText().toString();
				// Skips text that already equals the value, and an empty field while the slider
				// sits at 0, so clearing the text (which sets progress 0) does not refill it.
				if (!TextUtils.equals(String.valueOf(val), valueString) && (!TextUtils.isEmpty(valueString) || progress != 0)) {
					String input = "";
					if (model.seekbar) {
						// Whole values in tenths drop the decimal except at maxValue: 120 shows
						// "12", 125 shows "12.5".
						if (val != maxValue && val % 10 == 0) {
							input = String.valueOf(val / 10);
						} else {
							input = String.valueOf(NumberUtils.formatFixed(val * PARAM_FORMAT, 1));
						}
					} else {
						input = String.valueOf(val);
					}
					// Converts the current text to slider units so it can be compared with
					// minValue and maxValue.
					String filter = valueString;
					if (model.seekbar) {
						if (NumberUtils.isDecimal(filter)) {
							double d = Double.valueOf(filter);
							d = d * 10;
							filter = String.valueOf((int) d);
						}
					}
					// Text already valid and in range is overwritten; otherwise the slider value
					// is written only when it is above minValue.
					if (NumberUtils.isDecimal(filter) && Integer.valueOf(filter) >= minValue && Integer.valueOf(filter) <= maxValue) {
						valueEdit.setText(input);
					} else if (val != minValue && val <= maxValue) {
						valueEdit.setText(input);
					}
					valueEdit.setSelection(valueEdit.getText().toString().length());
				}
				// Runs on every progress change, including ones caused by setText in the watcher.
				// It notifies only when the stored flag (default true) and isLevel3Vip both hold
				// and a listener is set.
				boolean push_status = SharedPrefs.getBoolean("sp_name_jiaoyi_xihao_push_status",
						MiddlewareProxy.getUserId(), true);
				boolean isLevel3 = HexinUtils.isLevel3Vip();
				if (isLevel3 && push_status && listener != null) {
					listener.onIndexSettingParamItemSeekBarChanged();
				}

			}
		});
		super.onFinishInflate();
	}

	public ParamItem getModel() {
		return model;
	}

	/**
	 * Assign the model and the range before the value text. setText fires the watcher, which reads
	 * model.seekbar and clamps against minValue and maxValue.
	 */
	public void setModel(ParamItem m) {
		model = m;
		if (model.drawLine == false) {
			drawLine.setVisibility(View.GONE);
		} else {
			drawLine.setIndex(m.index);
			drawLine.setVisibility(View.VISIBLE);
		}
		if (model.tip == null) {
			declareView.setVisibility(View.GONE);
		} else {
			declareView.setText(model.tip);
			declareView.setVisibility(View.VISIBLE);
		}
		if (model.label == null) {
			nameView.setVisibility(View.GONE);
		} else {
			nameView.setText(model.label);
			nameView.setVisibility(View.VISIBLE);
		}
		// With no scope the labels show 1 and 250, but the slider uses whatever minValue and
		// maxValue hold now, which are those defaults unless an earlier setModel changed them.
		if (model.scope == null) {
			scopeView.setVisibility(View.GONE);
			seekbarMinView.setText("1");
			seekbarMaxView.setText(250 + "");
			seekBar.setMax(maxValue - minValue);
		} else {
			scopeView.setText(model.scope);
			// splitNumbers gives {"5", "50"} for "5~50".
			String[] strings = splitNumbers(model.scope);
			if (model.seekbar) {
				valueEdit.setInputType(8194);
				// In decimal mode scope is also in tenths: "10~500" labels the slider ends 1.0 and
				// 50.0.
				seekbarMinView.setText(String.valueOf(NumberUtils.formatFixed(Integer.valueOf(strings[0]) * PARAM_FORMAT, 1)));
				seekbarMaxView.setText(String.valueOf(NumberUtils.formatFixed(Integer.valueOf(strings[1]) * PARAM_FORMAT, 1)));
				maxValue = Integer.valueOf(strings[1]);
				minValue = Integer.valueOf(strings[0]);
				seekBar.setMax(maxValue - minValue);
			} else {
				seekbarMinView.setText(strings[0] + "");
				seekbarMaxView.setText(strings[1] + "");
				maxValue = Integer.valueOf(strings[1]);
				minValue = Integer.valueOf(strings[0]);
				seekBar.setMax(maxValue - minValue);
			}
		}
		if (model.seekbar) {
			// In decimal mode value holds tenths: "123" shows as 12.3.
			valueEdit.setText(String.valueOf(NumberUtils.formatFixed(Integer.valueOf(model.value) * PARAM_FORMAT, 1)));
		} else {
			// In integer mode the stored string is shown unchanged.
			valueEdit.setText(model.value);
		}
		if (model.unit == null) {
			unitView.setVisibility(View.GONE);
		} else {
			unitView.setText(model.unit);
			unitView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Collects runs of digits into a two-slot array whose slots default to "0". A trailing digit
	 * gets "~" appended so the last run is flushed. Example: "1~250" gives {"1", "250"}.
	 */
	private String[] splitNumbers(String numbers) {
		if (numbers.charAt(numbers.length() - 1) >= '0' && numbers.charAt(numbers.length() - 1) <= '9') {
			numbers += "~";
		}
		String[] splitedNumbers = { "0", "0" };
		String word = "";
		if (numbers == null || "".equals(numbers)) {
			return splitedNumbers;
		}
		int count = 0;
		char letter;
		for (int i = 0; i < numbers.length(); i++) {
			letter = numbers.charAt(i);
			if (letter >= '0' && letter <= '9') {
				word = word + letter;
			} else if (!"".equals(word)) {
				splitedNumbers[count] = word;
				count++;
				word = "";
			}
		}
		return splitedNumbers;
	}

	/**
	 * True for a decimal string not ending in DIAN: "12" and "12.3" pass, "12." fails. Beyond
	 * that, acceptance rests on NumberUtils.isDecimal.
	 */
	public boolean isSeekbarShouldChange(String value) {
		boolean flag = false;
		if (value.contains(DIAN) && !value.endsWith(DIAN) || !value.contains(DIAN)) {
			if (NumberUtils.isDecimal(value)) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Only one listener is kept; a later call replaces it.
	 */
	public void setIndexSettingParamItemSeekBarChangeListener(IndexSettingListener l) {
		listener = l;
	}
}
