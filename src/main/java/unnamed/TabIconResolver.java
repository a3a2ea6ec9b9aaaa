package unnamed;

import com.evtanix.plat.android.HexinApplication;

/**
 * Finds a tab's icon by its drawable name.
 */
public class TabIconResolver {

	private TabIconResolver() {
	}

	/**
	 * @return the drawable of that name, or the default when the name is empty or unknown
	 */
	public static int resolveIcon(String iconName, int defaultRes) {
		if (iconName == null || iconName.length() == 0) {
			return defaultRes;
		}
		HexinApplication app = HexinApplication.getHxApplication();
		int id = app.getResources().getIdentifier(iconName, "drawable", app.getPackageName());
		return id != 0 ? id : defaultRes;
	}
}
