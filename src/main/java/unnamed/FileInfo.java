package unnamed;

public final class FileInfo {
	public String path;// 路径
	public int size; // 文件大小
	public String name; // 文件名称
}
