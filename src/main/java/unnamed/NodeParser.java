/*
 * Decodes one menu node from a binary stream. A 4-byte flags word and a 2-byte id choose the node
 * class, then a leaf or group body reader fills its fields. Only leaf and group nodes whose body
 * reads to completion are returned. Short streams, negative ids, failed bodies, read errors and
 * plain nodes all yield null.
 */
package unnamed;

import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 菜单节点读取类
 * 
 * 
 */
public class NodeParser {

	/** 单例 */
	private static NodeParser sInstance;

	/**
	 * 私有构造
	 */
	private NodeParser() {}
	
	/**
	 * 获取单例
	 * 
	 * @return 单例
	 */
	public static NodeParser getInstance() {
		if (sInstance == null) {
			sInstance = new NodeParser();
		}
		return sInstance;
	}

	/**
	 * Creates the node.
	 *
	 * @param flags flags
	 * @param nodeId nodeId
	 * @return  MenuNode
	 */
	public MenuNode createNode(int flags, int nodeId) {
		MenuNode node = null;
		// A set 0x08000000 bit means a plain node. When it is clear, bits 0x03F00000 choose the
		// class: 0x0, 0x01A00000, 0x01D00000 and 0x01F00000 give a leaf, 0x01800000 a group,
		// anything else a plain node. For example, flags 0x01800000 has the bit clear and masks to
		// 0x01800000, so it becomes a group.
		switch (flags & 0x8000000) {
			case 0x08000000: {
				node = new MenuNode(flags);
				return node;
			}
			
			case 0x0:{
				switch (flags & 0x3F00000) {
					case 0x0:
					case 0x01A00000:
					case 0x01D00000:
					case 0x01F00000: {
						node = new ActivityContext(flags);
	
						break;
					}
	
					case 0x01800000: {
	
						node = new MenuGroupNode(flags);
	
						break;
					}
	
					default:
						node = new MenuNode(flags);
						break;
				}
	
				break;
			}
			default: {
				node = new MenuNode(flags);
				return node;
			}
		}

		return node;
	}

	/**
	 * Reads the node.
	 *
	 * @param aInputStream the input stream
	 * @return the menu node
	 */
	public MenuNode readNode(DataInputStream aInputStream) {
		if (aInputStream == null) {
			return null;
		}

		boolean success = false;
		MenuNode node = null;
		try {
			// The byte count is taken once before reading. It must reach 8 here and is later
			// compared with the node's getBaseType().
			int streamLen = aInputStream.available();
			if (streamLen < 8) {
				return null;
			}

			// 控制标志(定义数据的类型)	
			int flags = aInputStream.readInt();
			// subId
			short subId = aInputStream.readShort();
			// The id is a signed short, so stream values above 32767 read as negative and stop
			// parsing.
			if (subId < 0) {
				return null;
			}
	
			node = createNode(flags, subId);

			if (node != null && streamLen >= node.getBaseType()) {
				node.nodeId = subId;

				if (node instanceof ActivityContext) {
					ActivityContext leafNode = (ActivityContext) node;
					success = readLeafNode(aInputStream, leafNode);
				} else if (node instanceof MenuGroupNode) {
					MenuGroupNode folderNode = (MenuGroupNode) node;
					success = readGroupNode(aInputStream, folderNode);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Plain nodes never set success, so they are created but not returned.
		if (success) {
			return node;
		} else {
			return null;
		}
	}

	/**
	 * 读取叶子节点
	 *
	 * @param aInputStream aInputStream
	 * @param node node
	 * @return true, if successful
	 * @throws IOException
	 */
	private boolean readLeafNode(DataInputStream aInputStream,
			ActivityContext node) throws IOException {
		if (aInputStream == null || node == null) {
			return false;
		}

		// BEGIN
		switch (node.getKind()) {
		case 2: 
		case 3:
		case 4:
		case 5:
		case 6:
		case 8: {
			node.productId = aInputStream.readShort();
			node.columnId = aInputStream.readShort();			
			node.pageId = aInputStream.readShort();

			node.tabOffset = aInputStream.readShort();

			// data
			node.extraData = aInputStream.readUTF();

			node.pageType = aInputStream.readShort();

			// Label
			node.label = aInputStream.readUTF();

			// 解析Label，以";"分隔
			String sText = node.label;
			// A label such as "A;B" becomes label "A" with data "BA", the second part followed by
			// the new label. Without a semicolon, both stay as read.
			if (!TextUtils.isEmpty(sText)) {
				String[] items = sText.split(";");
				if (items.length>1) {
					node.label = items[0];
					node.data = items[1] + node.label;

				}
			}

			// 检查剩余数据
			if (aInputStream.available() < 1) {
				return false;
			}
			// rowCount
			byte rowCount = aInputStream.readByte();
			// Each row is an int type code and two UTF strings. A row whose attribute comes back
			// null is still consumed, which keeps the stream aligned.
			if (rowCount > 0) {
				// colCount
				node.columnCount = aInputStream.readByte();
				if (rowCount > 0 && node.attributes == null) {
					node.attributes = new LabelList();
				}
				for (int i = 0; i < rowCount; i++) {
					// type
					int typeCode = aInputStream.readInt();
					// text
					String text = aInputStream.readUTF();
					// desc
					String desc = aInputStream.readUTF();
					MenuAttribute menu = node.createAttribute(16777216, typeCode, 0);

					if (menu != null) {
						menu.setText(text);
						menu.setDescription(desc);
						node.attributes.addElement(menu);
					}
				}
			}

			break;
		}
		default:
			return false;
		}
		// END
		return true;
	}

	/**
	 * 读取群组节点
	 *
	 * @param aReader reader
	 * @param aParent parent
	 * @return true, if successful
	 * @throws IOException
	 */
	private boolean readGroupNode(DataInputStream aReader,
			MenuGroupNode aParent) throws IOException {
		if (aReader == null || aParent == null) {
			return false;
		}
		// BEGIN
		// Label
		aParent.label = aReader.readUTF();
		// 解析Label，以";"分隔
		String sText = aParent.label;
		if (!TextUtils.isEmpty(sText)) {
			String[] items = sText.split(";");
			if (items.length>1) {
				aParent.label = items[0];
				aParent.data = items[1] + aParent.label;

			}
		}
		// Only kind 7 (mask 0x01800000) carries children. For any other kind the label is consumed
		// and the read fails.
		if (aParent.getKind() == 7) {
			// 检查剩余数据
			if (aReader.available() < 2) {
				return false;
			}

			// 子节点个数
			byte rowCount = aReader.readByte();

			if (rowCount > 0) {
				// 分类
				aParent.mode = aReader.readByte();

				// 检查剩余数据是否足够
				if (aReader.available() < rowCount * 14) {
					return false;
				}

				if (rowCount > 0 && aParent.children == null) {
					aParent.children = new LabelList();
				}
				for (int i = 0; i < rowCount; i++) {
					
					// subType
					short subType = aReader.readShort();	
					// netType
					int netType = aReader.readInt();					
					// stat id
					short statId = aReader.readShort();
					
					// 跳过未使用的字段
					aReader.readShort();

					// position
					short position = aReader.readShort();

					// text
					String sText1 = aReader.readUTF();

					// str id
					String strIds = aReader.readUTF();
					// desc
					String description = aReader.readUTF();

					// netType becomes the entry's code and subType its mode. The code's top four
					// bits then set the category, and category 8 (top bits 0x7) keeps the id
					// string as a match pattern rather than a key.
					MenuAttributeEntry subNode = aParent
							.createChild(netType, subType);

					if (subNode != null) {
						// 显示部分
						subNode.setText(sText1);
						// id值
						subNode.setValue(statId);
						// 类型
						if (subNode.getCategory() == 8) {
							// 匹配规格
							subNode.setPattern(strIds);
						} else {
							subNode.setKey(strIds);
						}
						// 位置
						subNode.setPosition(position);
						// 节点描述
						subNode.setDescription(description);
						
						aParent.children.addElement(subNode);
					}
				}
				return true;
			}
			else {
				// A group with zero children counts as a failed read.
				return false;
			}
		}

		// END
		return false;
	}
}
