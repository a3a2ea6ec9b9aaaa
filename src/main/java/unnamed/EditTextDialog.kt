package unnamed

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.EditText
import com.evtanix.android.futures.R

class EditTextDialog(context: Context, options: EditDialogOptions?) : AlertDialog2.Builder<EditTextDialog>(context) {

	init {
		// The layout's root must be an EditText, or this cast throws.
		val editText = LayoutInflater.from(context).inflate(R.layout.common_only_edit, null) as EditText
		// Runs before the view is set as content, so options can configure the field first.
		options?.onEditTextCreated(editText)
		setContentView2(editText)
		setTitle(options?.getTitle())
		val s1 = options?.getPositiveText() ?: ""
		val s2 = options?.getNegativeText() ?: ""
		val s3 = options?.getNeutralText() ?: ""
		// A button is added only when its text is non-empty. With null options, no buttons are
		// added and the title is null.
		if ("" != s1) {
			setPositiveButton(s1, options?.getPositiveListener())
		}
		if ("" != s2) {
			setNegativeButton(s2, options?.getNegativeListener())
		}
		if ("" != s3) {
			setNeutralButton(s3, options?.getNeutralListener())
		}
	}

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
