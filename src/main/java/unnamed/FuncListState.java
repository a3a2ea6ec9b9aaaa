package unnamed;

import java.util.ArrayList;

/**
 * Intent: A state holder for the function list permission data.
 */
public class FuncListState {
	public boolean loaded = false;
	public boolean needRefresh = false;
	public boolean cached = false;
	public String message;	// 额外信息
	public boolean useable;

	/**
	 * Both lists start null until assigned. All fields are public.
	 */
	public ArrayList<QueryFuncItem> funcItems;
	public ArrayList<ParamItem> groups;

	public FuncListState() {}
}
