/*
 * Tags content with the business and log types given at construction and passes it, with a group
 * id, to the shared LogManager upload.
 */
package unnamed;

public class BusinessLogUploader {
    private String mBussinessType;
    private String mLogType;

    public BusinessLogUploader(String bussinessType, String logType) {
        mBussinessType = bussinessType;
        mLogType = logType;
    }

    /**
     * Sends an empty group id.
     */
    protected void uploadBussinessLog(Object content) {
        LogManager.getInstance().upload(mBussinessType, mLogType, "", content);
    }

    protected void uploadBussinessLog(Object content, String groupId) {
        LogManager.getInstance().upload(mBussinessType, mLogType, groupId, content);
    }
}
