/*
 * Handles the server's reply to a check-code request. When a binary message of data type 4
 * arrives, it decodes the bytes as GBK text and reads the code, msg and mobile attributes out of
 * the XML. It then reports them to the callback together with this client's type. receive releases
 * this instance's id in the registry before any other step. Subclasses supply the type and
 * callback through the constructor. Parsing is private and yields null or an empty map when the
 * XML can't be read.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

abstract class AbstractCheckCodeClient implements DataReceiver {

    private CheckCodeResultHandler.ResultCallback callback;

    /**
     * Passed back as the first argument of every onResult call, so one callback can tell which
     * kind of request answered. It is -1 until the constructor sets it.
     */
    int type = -1;

    AbstractCheckCodeClient(CheckCodeResultHandler.ResultCallback callback, int type) {
        this.callback = callback;
        this.type = type;
    }


    @Override
    public void receive(ResponseData responseData) {
        // Released before the type check, so the id is given back even when the message is dropped
        // below.
        ClientInstanceRegistry.releaseInstanceId(this);
        if (!(responseData instanceof BinaryMessage)) {
            return;
        }
        BinaryMessage msg =  (BinaryMessage) responseData;
        // 4: check code response
        if (msg.getDataType() == 4) {
            // 获取返回数据
            byte[] tmpBuffers = msg.getBuffer();
            try {
                AppLog.logDebug("AbstractCheckCodeClient", "received XML content:" + new String(tmpBuffers, "GBK"));
                // With no callback the reply is only logged and parsing is skipped.
                if (this.callback == null) {
                    return;
                }
                // 处理返回的XML文件
                HashMap<String, String> resMap = parseResponse(new ByteArrayInputStream(new String(tmpBuffers, "GBK").getBytes()));
                // 解析XML文件可能出错
                if (resMap == null || resMap.size() == 0) {
                    // A null map (parse failure) and an empty map (no usable ret or item
                    // attributes) are both reported as error id -1 with a null message and mobile.
                    this.callback.onResult(this.type, -1, null, null);
                } else {
                    // Stays -1 when code is missing or not a number. For example, code="abc" makes
                    // parseInt throw, the exception is logged, and -1 is reported with msg still
                    // passed through.
                    int errorId = -1;
                    try {
                        errorId = Integer.parseInt(resMap.get("code"));
                    } catch (NumberFormatException e) {
                        AppLog.logThrowable(e);
                    }
                    this.callback.onResult(this.type, errorId, resMap.get("msg"), resMap.get("mobile"));
                }
            } catch (UnsupportedEncodingException e) {
                AppLog.logThrowable(e);
            }
        }
    }

    /**
     * 解析服务端返回的xml文件内容
     */
    private HashMap<String, String> parseResponse(InputStream xmlStream) {
        if (xmlStream == null) {
            return null;
        }
        // Keys are fixed: code and msg come from a ret element and mobile from an item element. A
        // later element of the same name overwrites an earlier value.
        HashMap<String, String> responseContents = new HashMap<String, String>();
        XmlPullParser parser = null;
        Reader inputreader = null;
        try {
            parser = Xml.newPullParser();
            inputreader = new InputStreamReader(xmlStream);
            parser.setInput(inputreader);
            // 取得当前事件
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // getName is null for non-tag events, and the comparisons below tolerate that
                // because the literal is on the left.
                String name = parser.getName();
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("ret".equals(name)) {
                            String code = parser.getAttributeValue(null, "code");
                            String msg = parser.getAttributeValue(null, "msg");
                            // Empty attributes are left out, so a missing code reaches the caller
                            // as a null map entry.
                            if (!TextUtils.isEmpty(code)) {
                                responseContents.put("code", code);
                            }
                            if (!TextUtils.isEmpty(msg)) {
                                responseContents.put("msg", msg);
                            }
                        } else if ("item".equals(name)) {
                            String ephone_l = parser.getAttributeValue(null, "mobile");
                            if (!TextUtils.isEmpty(ephone_l)) {
                                responseContents.put("mobile", ephone_l);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                // Advancing at the end of the loop body means the first event, START_DOCUMENT,
                // still passes through the switch.
                event = parser.next();
            }
            return responseContents;
        } catch (Exception e) {
            AppLog.logThrowable(e);
        } finally {
            try {
                if (inputreader != null) {
                    inputreader.close();
                }
            } catch (IOException e) {
                AppLog.logThrowable(e);
            }
            try {
                xmlStream.close();
            } catch (IOException e) {
                AppLog.logThrowable(e);
            }
        }
        return null;
    }

}
