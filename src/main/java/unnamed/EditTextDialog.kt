/*
 * Builds a dialog whose only content is an inflated EditText. An options object can set up the
 * field, the title and up to three buttons before the dialog is shown.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.EditText
import com.evtanix.android.futures.R

class EditTextDialog(context: Context, options: EditDialogOptions?) : AlertDialog2.Builder<EditTextDialog>(context) {

	init {
		val editText = LayoutInflater.from(context).inflate(R.layout.common_only_edit, null) as EditText
		// This runs before the field is set as content, so the callback can configure it first;
		// with null options the field stays as inflated.
		options?.onEditTextCreated(editText)
		setContentView2(editText)
		setTitle(options?.getTitle())
		val positiveText = options?.getPositiveText() ?: ""
		val negativeText = options?.getNegativeText() ?: ""
		val neutralText = options?.getNeutralText() ?: ""
		// A button is added only when its text is non-empty. The default empty text leaves that
		// button out, and null options give no buttons at all.
		if ("" != positiveText) {
			setPositiveButton(positiveText, options?.getPositiveListener())
		}
		if ("" != negativeText) {
			setNegativeButton(negativeText, options?.getNegativeListener())
		}
		if ("" != neutralText) {
			setNeutralButton(neutralText, options?.getNeutralListener())
		}
	}

	/**
	 * Only onEditTextCreated must be overridden; every other member defaults to empty text or a
	 * null listener.
	 */
	abstract class EditDialogOptions {
		abstract fun onEditTextCreated(editText: EditText)

		open fun getTitle(): String {
			return ""
		}

		open fun getPositiveListener(): DialogInterface.OnClickListener? {
			return null
		}

		open fun getNegativeListener(): DialogInterface.OnClickListener? {
			return null
		}

		open fun getNeutralListener(): DialogInterface.OnClickListener? {
			return null
		}

		open fun getPositiveText(): String {
			return ""
		}

		open fun getNegativeText(): String {
			return ""
		}

		open fun getNeutralText(): String {
			return ""
		}
	}

}
