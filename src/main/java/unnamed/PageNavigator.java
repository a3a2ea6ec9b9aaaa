package unnamed;

/**
 * Shows pages for tab controllers. setTabListener hands one instance to every tab.
 */
public interface PageNavigator {
	
	/**
	 * <p>显示Dialog Page
	 * @param dialog
	 */
	public void showDialog(BaseTabPage dialog);
	public void showUIController(BaseTabPage stage,int animInt);
}
