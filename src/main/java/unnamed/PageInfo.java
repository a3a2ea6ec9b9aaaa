package unnamed;

/**
 * What a tab shows in the tab bar: its name, the icon's drawable name, the tab's root page id and the
 * statistics tag of its button.
 */
public class PageInfo {

	private final String name;
	private final String iconName;
	private final int id;
	private final String tag;

	public PageInfo(String name, String iconName, int id, String tag) {
		this.name = name;
		this.iconName = iconName;
		this.id = id;
		this.tag = tag;
	}

	public String getName() {
		return name;
	}

	public String getIconName() {
		return iconName;
	}

	public int getId() {
		return id;
	}

	public String getTag() {
		return tag;
	}
}
