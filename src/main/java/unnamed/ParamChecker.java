/*
 * Guards that return the argument or throw CheckParamsException carrying
 * String.valueOf(errorMessage). The CharSequence overload, chosen for text arguments, also rejects
 * empty text; the general one rejects only null.
 */
package unnamed;

import android.text.TextUtils;

import com.zenvivo.android.b2c.securityauth.exception.CheckParamsException;

public class ParamChecker {

	public static <T extends CharSequence> T  checkNotEmpty(T reference, Object errorMessage) {
		if (TextUtils.isEmpty(reference)) {
			throw new CheckParamsException(String.valueOf(errorMessage));
		} else {
			return reference;
		}
	}

	public static <T> T checkNotEmpty(T reference, Object errorMessage) {
		if (reference == null) {
			throw new CheckParamsException(String.valueOf(errorMessage));
		} else {
			return reference;
		}
	}
}
