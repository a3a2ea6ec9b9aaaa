/*
 * One mock template row. Frame id and page id key it in the manager's index, and request type,
 * request control and the free text fields take part in matching and naming the mock file. Every
 * field starts as an empty string rather than null, and setters chain.
 */
package unnamed;

/**
 * 服务端对应的模板数据
 */
public class TcpMockItem {

    /**
     * frame id
     */
    private String frameId = "";

    /**
     * page id
     */
    private String pageId = "";
    /**
     * 请求类型
     */
    private String reqType = "";
    /**
     * 请求信息
     */
    private String reqCtrl = "";
    /**
     * 其它信息，供匹配使用
     */
    private String others = "";

    public String getFrameId() {
        return frameId;
    }

    public TcpMockItem setFrameId(String frameId) {
        this.frameId = frameId;
        return this;
    }

    public String getPageId() {
        return pageId;
    }

    public TcpMockItem setPageId(String pageId) {
        this.pageId = pageId;
        return this;
    }

    public String getOthers() {
        return others;
    }

    public TcpMockItem setOthers(String others) {
        this.others = others;
        return this;
    }

    /**
     * An empty reqType matches every request in the manager's matching step; otherwise the request
     * text must contain it.
     */
    public String getReqType() {
        return reqType;
    }

    public TcpMockItem setReqType(String reqType) {
        this.reqType = reqType;
        return this;
    }

    public String getReqCtrl() {
        return reqCtrl;
    }

    public TcpMockItem setReqCtrl(String reqCtrl) {
        this.reqCtrl = reqCtrl;
        return this;
    }
}
