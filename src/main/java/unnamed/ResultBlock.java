/*
 * Holds one returned data block: text fields default to empty strings, and rows stays null until
 * set.
 */
package unnamed;

import java.util.HashMap;
import java.util.Vector;

/**
 * 返回数据段信息类
 */
public class ResultBlock {
	public String name = "";

	public String code = "";
	
	public String value = "";

	public String url = "";

	public Vector<HashMap<String,String>> rows = null;
}
