package unnamed;

/**
 * Attribute row of a container page that names one of its child pages.
 */
public class SubPageAttribute extends MenuAttribute {

	public SubPageAttribute(int aPageId) {
		super(aPageId);
	}

	public int getPageId() {
		return code;
	}
}
