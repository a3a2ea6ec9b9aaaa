/*
 * Detects whether the device runs MIUI, EMUI or Flyme, and reads the MIUI version code. From
 * Android O on, MIUI and EMUI checks query android.os.SystemProperties through reflection on every
 * call. Below O, each of them parses build.prop in the system root directory once and caches the
 * answer in static flags. getMiuiVersion depends on isMiuiOs to fill miuiVersion, either from
 * build.prop or as a side effect of hasSystemProperty. Flyme is decided once from the display id.
 */
package unnamed;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * OS 判断
 */
public final class OsJudgement {

	/**
	 * Set on the first isFlymeOs call, so the display id is read only once, and isFlyme keeps that
	 * answer.
	 */
	private static boolean flymeChecked = false;
	private static boolean isFlyme = false;

	// --- EMUI -------------------------------------------------------------
	private static boolean emuiPropsLoaded = false;
	private static boolean isEmui; // huawei

	// --- MIUI -------------------------------------------------------------
	private static boolean miuiPropsLoaded = false;
	private static boolean isMiui; // miui
	/**
	 * Stays -1 until a version code is parsed; a non-numeric code makes Integer.parseInt throw
	 * NumberFormatException out to the caller.
	 */
	private static int miuiVersion = -1;

	/**
	 * Loads the build.prop properties in a lazy way.
	 *
	 * @return True if MIUI has been detected, otherwise false.
	 */

	private static boolean readMiuiBuildProp() {

		FileInputStream localFileInputStream = null;
		try {

			// cached already: it's only parsed once
			if (!miuiPropsLoaded) {

				// The flag is set before loading, so a missing or unreadable file is not retried
				// and isMiui keeps its default false.
				miuiPropsLoaded = true;
				Properties localProperties = new Properties();
				// Read build.prop
				localProperties.load(localFileInputStream = new FileInputStream(new File(
						Environment.getRootDirectory(), "build.prop")));

				// Any one of the three keys marks MIUI, even when no version can be read.
				isMiui = localProperties.getProperty("ro.miui.ui.version.code", null) != null
						|| localProperties.getProperty("ro.miui.ui.version.name", null) != null
						|| localProperties.getProperty("ro.miui.internal.storage", null) != null;

				String version = localProperties.getProperty("ro.miui.ui.version.code", null);
				String myInfo = localProperties.getProperty("ro.miui.ui.version.name", null);
				// The version is taken only when both the code and the name are non-empty; for
				// example code "10" with any name gives 10, while a code without a name leaves -1.
				if (!TextUtils.isEmpty(myInfo) && !TextUtils.isEmpty(version)) {
					miuiVersion = Integer.parseInt(version);
				}
				AppLog.logDebug("OSJudgementUtil", "versioncode:" + version);

			}
		} catch (FileNotFoundException e) {
			AppLog.logError("OSJudgementUtil", "FileNotFoundException:" + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			AppLog.logError("OSJudgementUtil", "IOException:" + e.getMessage());
			e.printStackTrace();
		} finally {
			// Runs on cached calls too, where the stream is still null and closeStream does
			// nothing.
			closeStream(localFileInputStream);
		}
		return isMiui;
	}

	/**
	 * @return miui 版本, 若当前不是miui 返回-1
	 */
	public static int getMiuiVersion() {
		// On Android O and later, isMiuiOs calls hasSystemProperty with the code key, which stores
		// the parsed code in miuiVersion, so this check also refreshes the value returned.
		if (isMiuiOs()) {
			AppLog.logInfo("OSJudgementUtil", "getMIUIVersion:" + miuiVersion);
			return miuiVersion;
		} else {
			return -1;
		}
	}

	/**
	 * ro.build.version.emui 存在, 则是华为系统
	 * 
	 * @return isEmuiOs
	 */
	private static boolean readEmuiBuildProp() {

		FileInputStream localFileInputStream = null;
		try {

			// cached already: it's only parsed once
			if (!emuiPropsLoaded) {
				// Same one-shot caching as the MIUI reader: after a failed load, isEmui stays
				// false for as long as the class is loaded.
				emuiPropsLoaded = true;
				Properties localProperties = new Properties();
				// Read build.prop
				localProperties.load(localFileInputStream = new FileInputStream(new File(Environment
						.getRootDirectory(), "build.prop")));

				isEmui = localProperties.getProperty("ro.build.version.emui", null) != null
						|| localProperties.getProperty("ro.build.hw_emui_api_level", null) != null;

				AppLog
						.logDebug("isEMUIOS", "versioncode:"
								+ localProperties.getProperty("ro.build.version.emui", null));

			}

		} catch (FileNotFoundException e) {
			AppLog.logInfo("OSJudgementUtil", "FileNotFoundException:" + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			AppLog.logInfo("OSJudgementUtil", "IOException:" + e.getMessage());
			e.printStackTrace();
		} finally {
			closeStream(localFileInputStream);
		}
		return isEmui;
	}

	private static void closeStream(FileInputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				AppLog.logError("OSJudgementUtil", "IOException:" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	public static boolean hasSystemProperty(String key) {
		boolean hasProperty = false;
		try {
			// Any reflection failure is logged and leaves the result false.
			Class systemProp = Class.forName("android.os.SystemProperties");
			Method getSystemProp = systemProp.getDeclaredMethod("get", String.class);

			// 获取key对应值
			String value = (String) getSystemProp.invoke(systemProp, key);
			// A null or empty value counts as an absent property.
			if (!TextUtils.isEmpty(value)) {
				hasProperty = true;
				// Only the MIUI code key writes miuiVersion, which is how getMiuiVersion gets a
				// value from Android O on.
				if (TextUtils.equals("ro.miui.ui.version.code", key)) {
					miuiVersion = Integer.parseInt(value);
				}

			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return hasProperty;

	}

	public static boolean isEmuiOs() {
		// Below O the parsed build.prop answer is cached; from O on the live property is read on
		// each call.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? hasSystemProperty("ro.build.version.emui")
				: readEmuiBuildProp();
	}

	public static boolean isMiuiOs() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? hasSystemProperty("ro.miui.ui.version.code")
				: readMiuiBuildProp();
	}

	public static boolean isFlymeOs() {

		if (!flymeChecked) {

			flymeChecked = true;

			// A display id that contains "flyme" in any letter case marks Flyme; if reflection
			// fails, the empty result gives false.
			isFlyme = getDisplayId().toLowerCase().contains("flyme");
		}

		return isFlyme;
	}

	private static String getDisplayId() {
		return getSystemProperty("ro.build.display.id", "");
	}

	/**
	 * Returns defaultValue when the property is unset, but an empty string when reflection fails,
	 * whatever defaultValue is.
	 */
	private static String getSystemProperty(String key, String defaultValue) {
		String value = "";
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			value = (String) (get.invoke(c, key, defaultValue));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return value;
	}

}
