/*
 * Holds a group number, three id lists parsed from separated strings, and a map of tech curve data
 * keyed by id.
 */
package unnamed;

import java.util.Hashtable;

public class TechGroup {
	public int group;
	public int[] sids;
	public int[] validIds;
	public int[] invalidIds;
	public Hashtable<Integer, TechCurveData> techs;
	
	public void setGroup(int group) {
		this.group = group;
	}
	
	public int[] getSids() {
		return sids;
	}
	
	/**
	 * A null or empty string leaves the previous array. The separator is a String.split regex, so
	 * "3,7,9" with "," gives {3,7,9}, and a string without it gives one element. An empty middle
	 * part such as "3,,4", or any non-numeric part, throws NumberFormatException.
	 */
	public void setSids(String sids, String seperator) {
		if (sids == null || sids.length() == 0)
			return;
		
		int index = sids.indexOf(seperator);
		if (index >= 0) {
			String items[] =  sids.split(seperator);
			int len = items == null ? 0 : items.length;
			this.sids = new int[len];
			for (int i = 0; i < len; i++)
				this.sids[i] = Integer.parseInt(items[i]);
		} else {
			this.sids = new int[] {Integer.parseInt(sids)};
		}
	}
	
	public int[] getValidIds() {
		return validIds;
	}
	
	/**
	 * Parsed by the same rules as setSids.
	 */
	public void setValidIds(String ids, String seperator) {
		if (ids == null || ids.length() == 0)
			return;
		
		int index = ids.indexOf(seperator);
		if (index >= 0) {
			String items[] =  ids.split(seperator);
			int len = items == null ? 0 : items.length;
			this.validIds = new int[len];
			for (int i = 0; i < len; i++)
				this.validIds[i] = Integer.parseInt(items[i]);
		} else {
			this.validIds = new int[] {Integer.parseInt(ids)};
		}
	}
	
	public int[] getInvalidIds() {
		return invalidIds;
	}
	
	/**
	 * Parsed by the same rules as setSids.
	 */
	public void setInvalidIds(String ids, String seperator) {
		if (ids == null || ids.length() == 0)
			return;
		
		int index = ids.indexOf(seperator);
		if (index >= 0) {
			String items[] =  ids.split(seperator);
			int len = items == null ? 0 : items.length;
			this.invalidIds = new int[len];
			for (int i = 0; i < len; i++)
				this.invalidIds[i] = Integer.parseInt(items[i]);
		} else {
			this.invalidIds = new int[] {Integer.parseInt(ids)};
		}
	}
	
	public Hashtable<Integer, TechCurveData> getTechs() {
		return techs;
	}
	
	public void setTechs(Hashtable<Integer, TechCurveData> techs) {
		this.techs = techs;
	}
}
