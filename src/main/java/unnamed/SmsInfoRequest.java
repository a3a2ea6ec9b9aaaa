/*
 * Requests the SMS payment configuration and turns the XML reply into a map for listeners. The
 * constructor captures user and config values. buildUrl reads feeId when request runs, so setFeeId
 * must be called before request. request registers this object for a client id and sends the
 * formatted template. When a binary response reaches receive, an XmlPullParser walks the document,
 * collecting meta numbers, the title, the text and button data. Every registered listener then
 * gets the same HashMap, keyed by TejiBuyDescriptionDialog.dataIDS.
 */
package unnamed;

import com.evtanix.android.component.TejiBuyDescriptionDialog;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 手机短信信息请求类
 * 
 *
 */
public class SmsInfoRequest implements DataReceiver {
    /**
     * Not called for non-binary responses or when an XML, IO or number format error aborts parsing.
     */
    public interface SmsInfoListener {
        /**
         * 数据解析完成后被调用，各属性对应关系见 {@link TejiBuyDescriptionDialog#dataIDS}
         * @param data 各属性id 及对应的值
         */
        void onInfoParsed(HashMap<Integer, Object> data);
    }

    /**
     * Two lines separated by CRLF carry a host and a relative URL, with four %s placeholders for
     * fee_id, ckmobile_area, ckmobile_sp and smsconfver.
     */
    private String urlTemplate = "host=info_pay_sms\r\n" +
    "url=info_pay_sms.php?reqtype=info_pay_sms&fee_id=%s&ckmobile_area=%s&ckmobile_sp=%s&smsconfver=%s&platform=gphone";

    private String mobileArea;
    private String mobileSp;
    private String feeId;
    private String extraParam; //额外参数
    private String smsConfVer;
    private ArrayList<SmsInfoListener> listeners;

    /**
     * 构造方法，初始化用户信息
     */
    public SmsInfoRequest() {
        // Area, sp and extra values are read once here, while receive reads the mobile number
        // again each time it parses.
        UserInfoManager2 uinfo = MiddlewareProxy.getUserInfo();
        if (uinfo != null) {
            mobileArea = uinfo.getToken();
            mobileSp = uinfo.getDeviceId();
            extraParam = uinfo.getTradeAccount();
            if (extraParam != null) {
                extraParam.trim();
            }
        }
        if (MiddlewareProxy.getUiManager() != null) {
            // smsconfver is read only when a UI manager exists; otherwise it stays null.
            smsConfVer = MiddlewareProxy.getHangqingConfigManager().getConfigProperty("smsconfver");
        }

        // Null or empty area and sp fall back to "default" and "other", so neither field is null
        // or empty after construction.
        if (mobileArea == null || mobileArea.equals("")) {
            mobileArea = "default";
        }
        if (mobileSp == null || mobileSp.equals("")) {
            mobileSp = "other";
        }
    }

    /**
     * 接收响应数据
     */
    @Override
    public void receive(ResponseData bmobj) {
        if (bmobj instanceof BinaryMessage) {

            // The bytes are decoded with the platform default charset, because the
            // InputStreamReader is built without one.
            InputStream in = new ByteArrayInputStream(((BinaryMessage) bmobj).getBytes());
            InputStreamReader reader = new InputStreamReader(in);
            try {
                // 解析处理 手机短信息
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                // 得到一个XmlPullParser解析器
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(reader); // 设置xml数据输入流
                
                // 解析内容变量
                int pageVersion = 0;// page_vercode
                int expire = 0;// expire_days
                String title = null;// title
                String htmlText = null;// text
                Vector<String> urls = new Vector<String>();// url
                Vector<String> buttonNames = new Vector<String>();//将每个button中的文字取出来
                Vector<String> cmdIds = new Vector<String>();
                Vector<String> sms = new Vector<String>();

                // content only ever holds the most recent TEXT event; each end tag below consumes
                // it, and nothing clears it between elements.
                String content = "";
                int nGoto = 0;// goto

                // The loop handles one event per pass, advances with next, and stops at
                // END_DOCUMENT.
                int eventType = parser.getEventType();
                buttonNames.removeAllElements();
                urls.removeAllElements();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // 不用处理
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // 不需要判断大小写,将传入的参数全部转换为小写
                        if (name.toLowerCase().equals("meta"))// 接口返回存在大小写
                        {
                            // 处理标签meta
                            int attCnt = parser.getAttributeCount();
                            // Meta tags with other than one or two attributes are ignored.
                            if (1 == attCnt) {
                                // 形如这样的数据<meta goto="1" /> 而不是 <meta
                                // page_vercode="1" />
                                // 取得属性名和属性值
                                String attrName = parser.getAttributeName(0);
                                if ("goto".equals(attrName))// 属性名为goto,即有了重定向
                                {
                                    // 只有当有重定向的时候才转型
                                    String value = parser.getAttributeValue(0);
                                    // A non-numeric value throws NumberFormatException, which the
                                    // catch blocks below handle.
                                    nGoto = Integer.parseInt(value);
                                }
                            }
                            else if (2 == attCnt) {
                                // This array holds attribute values, not names: the first value is
                                // matched against the keys and the second is parsed, so <meta
                                // name="expire_days" content="7"/> sets expire to 7.
                                String[] attrNames = new String[attCnt];
                                for (int i = 0; i < attCnt; i++) {
                                    attrNames[i] = parser.getAttributeValue(i);// 取得属性值
                                }
                                if (2 == attrNames.length) {
                                    if ("page_vercode".equals(attrNames[0])) {
                                        // 只有当标签存在page_vercode的时候才转型
                                        pageVersion = Integer.parseInt(attrNames[1]);
                                    }
                                    else if ("expire_days".equals(attrNames[0])) {
                                        // 只有当标签存在expire_days的时候才转型
                                        expire = Integer.parseInt(attrNames[1]);
                                    }
                                    else if ("goto".equals(attrNames[0]))// 属性名为goto,即有了重定向
                                    {
                                        // 只有当属性名为goto的时候才转型
                                        nGoto = Integer.parseInt(attrNames[1]);
                                    }
                                }
                            }
                        }
                        else if (name.toLowerCase().equals("button"))// button
                        {
                            /*
                             * 1、<button href="url"> 2、<button cmd="cmdid"
                             * number="phone_number" />
                             * 
                             * 所以这里，我们对它的所有属性遍历
                             */

                            // 判断是形如 <button href="url">
                            int attcount = parser.getAttributeCount();
                            // Only a lone href attribute is kept; a single attribute with any
                            // other name adds nothing.
                            if (1 == attcount) {
                                // 判断其属性名是否为"href"
                                String attributeName = parser.getAttributeName(0);
                                if ("href".equals(attributeName)) {
                                    urls.addElement(parser.getAttributeValue(0));
                                }
                            }

                            // 判断是形如 2、<button cmd="cmdid" number="phone_number" />
                            if (2 == attcount) {
                                String cmd = "";
                                String num = "";
                                // cmd and number each go into their own list, so the two lists
                                // line up only when every such button has both attributes.
                                for (int i = 0; i < attcount; i++) {
                                    String attributename = parser.getAttributeName(i);// cmd
                                    if ("cmd".equals(attributename)) {
                                        cmd = parser.getAttributeValue(i);
                                        cmdIds.add(cmd);
                                    }
                                    else if ("number".equals(attributename)) {
                                        num = parser.getAttributeValue(i);
                                        sms.add(num);
                                    }
                                }
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        content = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // If title or text repeats, only the last one is kept, while each button
                        // end tag appends one name.
                        if (name.toLowerCase().equals("title"))// title
                        {
                            title = content;
                        }
                        else if (name.toLowerCase().equals("text"))// text
                        {       
                            
                            // When a mobile number is known, it is passed to
                            // HexinUtils.formatString along with the text; otherwise the raw text
                            // is used.
                            if (MiddlewareProxy.getUserInfo() != null && MiddlewareProxy.getUserInfo().getMobileNumber() != null) {
                                htmlText = HexinUtils.formatString(content, MiddlewareProxy.getUserInfo().getMobileNumber());
                            }
                            else {
                            htmlText = content;
                            }
                        }
                        else if (name.toLowerCase().equals("button")) {
                            buttonNames.addElement(content);
                        }

                        break;
                    }
                    eventType = parser.next();
                }
                // 数据回调
                HashMap<Integer, Object> data = new HashMap<Integer, Object>();
                // Slots 0 to 9 of dataIDS receive the values in a fixed order, so that array must
                // have at least ten entries.
                data.put(TejiBuyDescriptionDialog.dataIDS[0], pageVersion);
                data.put(TejiBuyDescriptionDialog.dataIDS[1], expire);
                data.put(TejiBuyDescriptionDialog.dataIDS[2], nGoto);
                data.put(TejiBuyDescriptionDialog.dataIDS[3], title);
                data.put(TejiBuyDescriptionDialog.dataIDS[4], htmlText);
                data.put(TejiBuyDescriptionDialog.dataIDS[5], urls);
                data.put(TejiBuyDescriptionDialog.dataIDS[6], buttonNames);
                data.put(TejiBuyDescriptionDialog.dataIDS[7], cmdIds);
                data.put(TejiBuyDescriptionDialog.dataIDS[8], sms);
                // feeId is whatever setFeeId stored, or null if it was never called.
                data.put(TejiBuyDescriptionDialog.dataIDS[9], feeId);
                // With no listener the parse still runs, but its result is discarded.
                if (listeners != null) {
                    for (SmsInfoListener listener : listeners) {
                        listener.onInfoParsed(data);
                    }
                }
            }
            catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (NumberFormatException e) {
                e.printStackTrace();
            }
            finally {
                // Closing happens in finally, so the reader and stream are released whether
                // parsing finished or threw.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * 发送请求
     */
    @Override
    public void request() {
        // If no id can be allocated, the exception is only printed, and the request is still sent
        // with clientId -1.
        int clientId = -1;
        try {
            clientId = ClientInstanceRegistry.allocateInstanceId(this);
        }
        catch (QueueFullException e) {
            e.printStackTrace();
        }
        // The fixed values 4205 and 1101 are passed straight through, together with the id
        // allocated for this receiver.
        MiddlewareProxy.request(4205,
                1101,
                clientId, buildUrl());
    }

    /**
     * 创建请求URL
     * 
     * @return URL
     */
    private String buildUrl() {
        String smsConfigUrl;
        // Each HexinUtils.formatString call receives one value in turn: feeId, then mobileSp, then
        // mobileArea, then smsConfVer.
        smsConfigUrl = HexinUtils.formatString(urlTemplate, feeId);
        smsConfigUrl = HexinUtils.formatString(smsConfigUrl, mobileSp);
        smsConfigUrl = HexinUtils.formatString(smsConfigUrl, mobileArea);
        smsConfigUrl = HexinUtils.formatString(smsConfigUrl, smsConfVer);
        return smsConfigUrl;
    }

    /**
     * 设置FeeId
     * 
     * @param feeId
     *            feeId
     */
    public void setFeeId(String feeId) {
        this.feeId = feeId;
    }

    /**
     * 注册监听器
     * 
     * @param listener
     *            监听器
     */
    public void addListener(SmsInfoListener listener) {
        // Null listeners are dropped; duplicates are not checked, so a listener added twice is
        // called twice.
        if (listener == null) {
            return;
        }
        // The list is created lazily on the first add, which is why receive checks it for null.
        if (listeners == null) {
            listeners = new ArrayList<SmsInfoListener>();
        }
        listeners.add(listener);
    }
}
