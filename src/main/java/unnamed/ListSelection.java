/*
 * Mutable selection record; each int starts at -1, the label empty.
 */
package unnamed;

public class ListSelection {
	
	public int index = -1;

	public int position = -1;
	
	public int status = -1;
	
	public String label = "";
	
}
