/*
 * Binds to a folder group node and records each child's mode as an id. It then loads the entries
 * of node 3998 from the scene's tree and finds which of those entries matches a frame id. bind
 * must run before findIndex, because findIndex reads the loaded list.
 */
package unnamed;

import java.util.ArrayList;

/**
 * 根据界面ID查找选项卡位置的操作
 */
public class SortedMenuAction extends ActionBase {
	
	protected ArrayList<MenuAttributeEntry> subNodes;
	
	@Override
	public void bind(MenuNode node) {
		
		super.bind(node);		
		
		// super.bind runs first because it creates the items list that collectIds fills.
		collectIds(node);
				
		loadSubNodes();
	}
	
	/**
	 * 记录下ID，后面排序时用。
	 *
	 * @param node node
	 */
	private void collectIds(MenuNode node) {
		if (node == null || node.getTypeCode() != 4002) {
			return;
		}
		MenuGroupNode folderNode = (MenuGroupNode) node;
		int count = folderNode.getChildCount();
		for (int i=0; i<count; i++) {			
			if (items != null) {
				int id = folderNode.getChildIdAt(i);			
				items.addElement(Integer.valueOf(id));			
			}
			
		}
	}
	
	/**
	 * Load sub nodes.
	 */
	private void loadSubNodes() {
		BaseScene frameMgr = ManagerRegistry.getScene();
		MenuTree nodeManager = frameMgr.getNodeManager();
		MenuNode subNode = nodeManager.getNode(3998);
		// 需要处理的列表
		if (subNode != null && subNode.getTypeCode() == 4002) {
			MenuGroupNode srcNode = (MenuGroupNode) subNode;
			int count = srcNode.getChildCount();
			subNodes = new ArrayList<>();
			for(int i=0; i<count; i++) {
				
				MenuAttributeEntry childNode = srcNode.getChildAt(i);
				subNodes.add(childNode);
			}
		}
	}

	/**
	 * 查找位置
	 *
	 * @param frameId 界面id
	 * @param offset 原位置
	 * @return the int
	 */
	public int findIndex(int frameId, int offset) {
		int nodeCount = subNodes.size();
		int result = -1;
		// 匹配原位置
		if (offset < nodeCount && offset >= 0) {
			MenuAttributeEntry child = subNodes.get(offset);
			if (child.matches(frameId)) {
				result = offset;
			}
		}
		// 原位置匹配不到时重新查找
		if(result == -1) {
			// The scan skips index 0 unless the frame id is 2279. If nothing matches, frame 2790
			// still maps to index 0 and any other frame gets -1.
			for (int i = (isSpecialId(frameId) ? 0 : 1);i<nodeCount;i++) {
				MenuAttributeEntry child = subNodes.get(i);
				if (child.matches(frameId)) {
					result = i;
					break;
				}
			}
			if (result == -1 && frameId == 2790) {
				result = 0;
			}
			
		}
		return result;
	}

	/**
	 * 判断是否是特殊界面ID，特殊ID从第一个位置开始查找
	 *
	 * @param id the id
	 * @return true, if is special id
	 */
	private boolean isSpecialId(int id) {
		int[] specialIds = {2279};
		int len = specialIds.length;
		for (int i = 0; i< len; i++) {
			if (specialIds[i] == id) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int getType() {
		return 3002;
	}
}
