package unnamed;

import java.util.Vector;

/**
 * Builds the text of a request packet, "key=value\r\n" lines:
 * <pre>
 * frameid=2205                       the page (frame) asked, first line
 * instanceid=10002[,10003...]        receivers of a one-off request, or
 * pageList=10002[,10003...]          receivers subscribed to pushes (realtime)
 * [page]                             one block a page request:
 * id=1260                              page id (the reply's head frameId)
 * instanceid=10002                     receiver (the reply's head pageId field)
 * stockcode=...                        the caller's own lines
 * </pre>
 * A request without a page block answers the first instance id with the frame id.
 */
public class RequestTextBuilder {

    private static final String CRLF = "\r\n";

    public static void appendFrameId(StringBuffer sb, int frameId) {
        sb.append("frameid=").append(frameId).append(CRLF);
    }

    public static void appendIds(StringBuffer sb, int[] ids, boolean subscribe, int frameId) {
        if (ids == null || ids.length == 0) {
            return;
        }
        sb.append(subscribe ? "pageList=" : "instanceid=");
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(ids[i]);
        }
        sb.append(CRLF);
    }

    public static void appendRequests(StringBuffer sb, Vector<ConnectionManager.BufferedRequest> requests,
                                      boolean subscribe, int frameId) {
        appendRequestsWithIds(sb, requests, subscribe, frameId, null);
    }

    public static void appendRequestsWithIds(StringBuffer sb, Vector<ConnectionManager.BufferedRequest> requests,
                                             boolean subscribe, int frameId, Vector<Integer> moreIds) {
        Vector<Integer> ids = new Vector<>();
        for (ConnectionManager.BufferedRequest request : requests) {
            if (request != null && !ids.contains(request.instanceId)) {
                ids.add(request.instanceId);
            }
        }
        if (moreIds != null) {
            for (Integer id : moreIds) {
                if (id != null && !ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        int[] array = new int[ids.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = ids.get(i);
        }
        appendIds(sb, array, subscribe, frameId);
    }

    public static void appendPageText(StringBuffer sb, int pageId, int instanceId, String text) {
        sb.append("[page]").append(CRLF);
        sb.append("id=").append(pageId).append(CRLF);
        sb.append("instanceid=").append(instanceId).append(CRLF);
        if (text != null && text.length() > 0) {
            sb.append(text);
            if (!text.endsWith(CRLF)) {
                sb.append(CRLF);
            }
        }
    }

    /** Appends a page block for each request; returns how many (the replies due). */
    public static int appendBuffered(StringBuffer sb, Vector<ConnectionManager.BufferedRequest> requests,
                                     Vector<Integer> pageIds) {
        int count = 0;
        for (ConnectionManager.BufferedRequest request : requests) {
            if (request == null) {
                continue;
            }
            appendPageText(sb, request.pageId, request.instanceId, request.text);
            pageIds.add(request.pageId);
            count++;
        }
        return count;
    }

    /** As appendBuffered, one block a receiver (its last request). */
    public static int appendBufferedById(StringBuffer sb, Vector<ConnectionManager.BufferedRequest> requests,
                                         Vector<Integer> pageIds) {
        Vector<ConnectionManager.BufferedRequest> last = new Vector<>();
        for (ConnectionManager.BufferedRequest request : requests) {
            if (request == null) {
                continue;
            }
            for (int i = last.size() - 1; i >= 0; i--) {
                if (last.get(i).instanceId == request.instanceId) {
                    last.remove(i);
                }
            }
            last.add(request);
        }
        return appendBuffered(sb, last, pageIds);
    }
}
