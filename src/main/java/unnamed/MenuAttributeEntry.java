package unnamed;

import com.evtanix.util.HexinUtils;

/**
 * 表示带有子页面跳转的区域或子匹配部分
 * 
 */
public class MenuAttributeEntry extends MenuAttribute {

	/** 键值 */
	private String key;
	/** 匹配规则 */
	private String pattern;
	/** 位置 */
	private int position;
	/**
	 * 类别
	 */
	private int category = -1;

	public MenuAttributeEntry(int aItemId) {
		super(aItemId);
	}

	/**
	 * Sets the key.
	 *
	 * @param aKey the new key
	 */
	public void setKey(String aKey) {
		key = aKey;
	}
	
	/**
	 * Sets the pattern.
	 *
	 * @param aPattern aPattern
	 */
	public void setPattern(String aPattern) {
		pattern = aPattern;
	}
	
	/**
	 * Gets the category.
	 *
	 * @return the type
	 */
	public int getCategory() {
		// Computed on the first call and cached. The starting value -1 marks it as not yet
		// computed, so a later change to code is not picked up.
		if (category < 0) {
			category = 1;
			// The top four bits of code pick the category. For example, 0x60000005 gives 7. A top
			// nibble of 0x0 or of 0xA to 0xE gives 1.
			switch (code & 0xF0000000) {
			case 0x80000000: {
				category = 10;
				break;
			}
			case 0x90000000: {
				category = 11;
				break;
			}
			case 0xF0000000: {
				category = 9;
				break;
			}
			case 0x10000000: {
				category = 5;
				break;
			}
			case 0x20000000: {
				category = 3;
				break;
			}
			case 0x30000000: {
				category = 2;
				break;
			}
			case 0x40000000: {
				category = 4;
				break;
			}
			case 0x50000000: {
				category = 6;
				break;
			}
			case 0x60000000: {
				category = 7;
				break;
			}
			case 0x70000000: {
				category = 8;
				break;
			}
			}
		}
		return category;
	}
	
	/**
	 * 子序列号
	 *
	 * @return the sub id
	 */
	public int getSubId() {
		// Low 16 bits of code. For example, 0x60000005 gives 5.
		return (code & 0xFFFF);
	}

	/**
	 * Gets the key.
	 *
	 * @return the key
	 */
	public String getKey() {
		return key;
	}
	
	/**
	 * Matches.
	 *
	 * @param frameId 界面ID
	 * @return true, if successful
	 */
	public boolean matches(int frameId) {
		return matchesRange(frameId, pattern);
	}

	/**
	 * Matches.
	 *
	 * @param frameId 界面ID
	 * @param pattern pattern
	 * @return true, if successful
	 */
	private boolean matchesRange(int frameId, String pattern) {
		// An entry without a pattern matches no frame.
		if (pattern == null || pattern.length() == 0) {
			return false;
		}
		ByteCipher txManager = null;		
		if (ManagerRegistry.getScene() != null) {
			txManager = ManagerRegistry.getScene().getTradeData();
			if (txManager == null) {
				return false;
			}
		} else {
			return false;
		}
		
		// Separators come from trade data keys "102" and "103". The first splits the pattern into
		// items, and the second splits an item into start and end ids. If either is missing or
		// empty, nothing matches.
		String split1 = ManagerRegistry.getScene().getTradeData().getValue("102");
		String split2 = ManagerRegistry.getScene().getTradeData().getValue("103");
		if (split1 == null || split2 == null || split1.length() == 0
				|| split2.length() == 0) {
			return false;
		}
		String[] matchFrames = HexinUtils.split(pattern, split1);
		if (matchFrames != null) {
			int matchCount = matchFrames.length;
			String[] matchRanges;
			for (int j = 0; j < matchCount; j++) {
				String range = matchFrames[j];
				if (range.indexOf(split2) >= 0) {
					matchRanges = HexinUtils.split(range, split2);
					if (matchRanges == null) {
						continue;
					}
					// With separators "," and "-", the pattern "5,10-20" matches 5 and 10 through
					// 20. An item with only a start keeps end 0.
					int startId = 0;
					int endId = 0;
					if (matchRanges.length > 0) {
						// A non-numeric item makes Integer.parseInt throw NumberFormatException,
						// and it is not caught here.
						startId = Integer.parseInt(matchRanges[0]);
					}
					if (matchRanges.length > 1) {
						endId = Integer.parseInt(matchRanges[1]);
					}
					// Both bounds are inclusive.
					if (!(frameId < startId || frameId > endId)) {
						return true;
					}
				}
				else if (frameId == Integer.parseInt(range)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Sets the position.
	 *
	 * @param aPosition position
	 */
	public void setPosition(int aPosition) {
		position = aPosition;
	}
	
	/**
	 * Gets the position.
	 *
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}	

	/**
	 * 子节点类型
	 *
	 * @return the type code
	 */
	@Override
	public int getTypeCode() {
		return 4006;
	}

	/**
	 * The entry's item id, the code it was created with.
	 */
	public int getButtonId() {
		return code;
	}
}
