/*
 * Plain holder for a tag, byte data, an attachment and a boolean flag; data has no setter, so only
 * code in this package can assign it.
 */
package unnamed;

/**
 * 通信时的负载对象
 *
 */
public class Payload {
	
	String tag;
	byte[] data;
	Object attachment;
	
	boolean flag;

	public byte[] getData() {
		return data;
	}
	

	public Object getAttachment() {
		return attachment;
	}
	public void setAttachment(Object attachment) {
		this.attachment = attachment;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public boolean isFlag() {
		return flag;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
}
