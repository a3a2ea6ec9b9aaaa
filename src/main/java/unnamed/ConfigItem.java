package unnamed;

/**
 * Config entry. enabled starts as false, and title can be set but has no getter here.
 */
public class ConfigItem {

	private boolean enabled = false;
	
	private String title;
	
	private String url;
	
	private String icon;
	
	private String summary;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
	
}
