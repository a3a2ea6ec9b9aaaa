/*
 * Reads an XML response with a pull parser into an ApiResponse2. Start tags without attributes set
 * code, a ret tag fills message and data from its attributes, and each item tag adds a map of its
 * attributes to results. A parse or I/O error is logged and stops parsing, leaving whatever was
 * already filled. The reader and the stream are closed whether parsing succeeds or fails.
 */
package unnamed;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析xml报文
 */
public class XmlResponseParser2 {
	
	/**
	 * 解析XML响应，忽略出错的情况
	 * 
	 * @param inputStream
	 * @param response
	 */
	public static void parseResponse(InputStream inputStream,
			ApiResponse2 response, final String encoding) {

		// Nothing is closed when either argument is null.
		if (inputStream == null || response == null)
			return;

		// 保存结果
		response.results = new Vector<>();

		XmlPullParser parser;
		Reader reader = null;
		try {
			parser = Xml.newPullParser();
            reader = new InputStreamReader(inputStream, encoding);
			parser.setInput(reader);

			int eventType = parser.getEventType();
			String name = null;
			boolean bNewReocrd = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {

				name = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
				case XmlPullParser.START_TAG:
					// 开始事件
					
					// 节点属性为空，为根节点
					if (parser.getAttributeCount() == 0) {
						response.code = name;
					}
					// 通用返回值节点
					else if ("ret".equals(name)) {
						response.message = parser.getAttributeValue(null,
								"code");
						response.data = parser.getAttributeValue(null,
								"message");
					}
					// 数据记录
					else if ("item".equals(name)) {
						// 如果是新的记录，则遍历当前记录的所有字段，保存
						HashMap<String, String> focusItem = null;
						int c = parser.getAttributeCount();
						focusItem = new HashMap<String, String>();
						for (int i = 0; i < c; i++) {
							focusItem.put(parser.getAttributeName(i),
									parser.getAttributeValue(i));
						}
						response.results.add(focusItem);

						bNewReocrd = true;
					}

					// 继续检查节点文本
				case XmlPullParser.TEXT:
					// 节点属性值
					if (bNewReocrd) {
						// Reached both by TEXT events and, with no break above, by every start
						// tag. While inside an item, each non-null text overwrites sign, so the
						// last one before an end tag is kept.
						if (parser.getText() != null)
							response.sign = parser.getText();
					}
					break;
				// Any end tag clears the flag, so text after a nested child's end tag is ignored.
				case XmlPullParser.END_TAG:
					// 结束事件
					bNewReocrd = false;
					break;
				}
				eventType = parser.next();
			}
		} catch(UnsupportedEncodingException e) {
			AuthLogger.logThrowable(e);
		} catch (XmlPullParserException e) {
			AuthLogger.logThrowable(e);
		} catch (IOException e) {
			AuthLogger.logThrowable(e);
		} finally {

			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					AuthLogger.logThrowable(e);
				}
			}
			try {
				inputStream.close();
			} catch (IOException e) {
				AuthLogger.logThrowable(e);
			}
		}

	}

    /**
     * 解析XML响应，忽略出错的情况,编码为默认GBK
     *
     * @param inputStream
     * @param response
     */
    public static void parseResponseDefault(InputStream inputStream,
                                            ApiResponse2 response) {
        // Same parsing with the stream decoded as GBK.
        parseResponse(inputStream, response, "GBK");
    }

}
