package unnamed;

/**
 * Uploader of business logs to the ELK log service; the business and log types are fixed per
 * instance (see BusinessLogUploader).
 */
public class ElkUploader extends BusinessLogUploader {

    public ElkUploader(String bussinessType, String logType) {
        super(bussinessType, logType);
    }
}
