/*
 * Restricts an EditText to non-negative decimal input. Each constructor installs one watcher that
 * records the text before every edit. If the new text is not digits with at most one dot, the
 * watcher puts the old text back, moves the cursor to its end and shows a short toast.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.evtanix.android.futures.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ToastUtils;

public class PositiveDigtalEditText extends EditText {

	public PositiveDigtalEditText(Context context) {
		super(context);
		addDigitWatcher();
	}

	public PositiveDigtalEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addDigitWatcher();
	}

	public PositiveDigtalEditText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		addDigitWatcher();
	}

	private void addDigitWatcher() {
		addTextChangedListener(new DigitTextWatcher());

	}

	class DigitTextWatcher implements TextWatcher {

		/**
		 * Last accepted text, which is restored when an edit is rejected.
		 */
		private String previousText = "";

		private DigitTextWatcher() {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Captured before every change so that a rejected edit can be undone.
			previousText = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (!isPositiveNumber(s.toString())) {
				// setText re-enters the watcher: the nested beforeTextChanged briefly stores the
				// rejected text, but the nested onTextChanged sees the restored valid text and
				// stores it back, so previousText holds it again when setSelection runs.
				setText(previousText);
				if (!TextUtils.isEmpty(s.toString())) {
					setSelection(previousText.length());
				}
				ToastUtils.showWithContextDuration(getContext(), getResources()
						.getString(R.string.content_illedge), 100);
			} else {
				if (s != null) {
					previousText = s.toString();
				}
			}
		}

		private boolean isPositiveNumber(String s) {
			// Empty text is accepted so that the field can be cleared.
			if (TextUtils.isEmpty(s)) {
				return true;
			}


			// One or more digits, then an optional dot and more digits: "12", "12." and "12.5"
			// pass, while ".5", "-1" and "1.2.3" fail.
			String regex = "^\\d+\\.?\\d*$";

			Pattern p = Pattern.compile(regex);

			Matcher m = p.matcher(s);

			if (m.find()) {
				return true;
			} else {
				return false;
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
