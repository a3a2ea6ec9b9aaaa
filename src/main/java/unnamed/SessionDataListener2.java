package unnamed;

/**
 * onSessionData is called from Session.setDataStatus, outside the listener lock.
 */
public interface SessionDataListener2 {
    /**
     * session结果数据.
     *
     * @param result
     * @param pos
     * @param len
     * @param packageId
     * @param instanceId
     */
    public void onRawData(byte[] result, int pos, int len, int packageId, int instanceId);

    /**
     * session数据状态.
     *
     * @param sessionType
     * @param status
     * @param session
     */
    public void onSessionData(int sessionType, int status, Session session);
}
