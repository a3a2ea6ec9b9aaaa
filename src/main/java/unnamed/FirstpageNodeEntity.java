/*
 * Plain holder for one home-page entry parsed from the config JSON by
 * FirstpageNodeManager.parseNodes. It defines no equals or hashCode, so the HashSets that hold
 * entries compare them by identity.
 */
package unnamed;

/**
 * 首页节点数据实体
 */
public class FirstpageNodeEntity {
	public String iconUrl; // 图标url
	public int position; // 位置 序号
	public String data;
	public String op;
	public String sid;
	public int tid; // 入口类型 2是功能入口
	public String title; // 入口标题
	public String url; // 跳转地址
	public int version; // 数据版本
	public String subtitle;
	public boolean isShutCut = false;
	public String titleUrl;

	public int startVersion;
	public int endVersion;
	public int runType;
	public long startTime = 0;
	public long endTime = 0;
	public String tjId;
	public String webRsId;
	
	@Override
	public String toString() {
		// Lists every field, and FirstpageNodeManager.isSameNodes compares entries by this string,
		// so a field left out here would not count as a change.
		return "FirstpageNodeEntity{" + "tid=" + tid + ", version=" + version + ", url='" + url + '\'' + ", op='" + op
				+ '\'' + ", sid='" + sid + '\'' + ", data='" + data + '\'' + ", title='" + title + '\'' + ", subtitle='"
				+ subtitle + '\'' + ", position=" + position + ", iconurl='" + iconUrl + '\'' + ", tjID='" + tjId + '\''
				+ ", webRsId='" + webRsId + '\'' + ", titleurl='" + titleUrl + '\'' + ", startversion=" + startVersion
				+ ", endversion=" + endVersion + ", runtype=" + runType + ", isShutCut=" + isShutCut + ", startTime="
				+ startTime + ", endTime=" + endTime + '}';
	}
}
