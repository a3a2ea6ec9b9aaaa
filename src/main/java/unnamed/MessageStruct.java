/*
 * Holds one reply in two text fields and one int. The getters and setters are aliases over these
 * fields: caption and title share one field, content, message and text share another. The page id
 * comes from the inherited frameId.
 */
package unnamed;

/** A text reply (code 2): caption and content, with a message id and type. */
public class MessageStruct extends ResponseData {

    public String caption;
    public String content;
    public int id;
    public int type;

    /**
     * The type is set only here, because the class has no setter for it.
     */
    public MessageStruct(int type) {
        this.type = type;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getTitle() {
        return caption;
    }

    /**
     * Writes caption, so a title and a caption can never differ.
     */
    public void setTitle(String title) {
        this.caption = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMessage() {
        return content;
    }

    /**
     * Overwrites the same field that getContent, getText and getMessageText read.
     */
    public void setMessage(String message) {
        this.content = message;
    }

    public String getText() {
        return content;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The id field also answers as the tip id, text id, code and result code. Each of these
     * getters returns the same number.
     */
    public int getTipId() {
        return id;
    }

    public String getMessageText() {
        return content;
    }

    public int getTextId() {
        return id;
    }

    public int getCode() {
        return id;
    }

    public int getResultCode() {
        return id;
    }

    /**
     * Returns frameId from ResponseData, not this class's own id.
     */
    public int getPageId() {
        return frameId;
    }

    public int getType() {
        return type;
    }

    /** Request a confirmation carries: sent as it is when the user confirms. */
    private SafeJsonObject jsonParams;

    public SafeJsonObject getJsonParams() {
        return jsonParams;
    }

    public void setJsonParams(SafeJsonObject jsonParams) {
        this.jsonParams = jsonParams;
    }
}
