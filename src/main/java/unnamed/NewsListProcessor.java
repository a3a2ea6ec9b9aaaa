/*
 * Reads a news list page that may arrive as JSON or XML and returns it as a StringArrayDataTable.
 * parse buffers the whole body once, tries parseJsonPage, and only on a JSONException reruns the
 * same text through parseXmlPage; both helpers append into the same extData table and ten lists
 * that parse owns. parse then turns each list into a String array keyed by field name, counts
 * items by the seq list, and closes a non-null stream in every outcome. Any other failure is
 * logged and gives null. The overload with encoding and footer always returns null.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 新闻列表数据
 */
public class NewsListProcessor extends NewsStruct {

	@Override
	public ExtDataTable parse(InputStream inputStream) {
		if (inputStream == null) {
			return null;
		}

		// 附加数据
		Hashtable<String, String> extData = new Hashtable<String, String>();
		// 普通数组
		ArrayList<String> arrSeq = new ArrayList<String>();
		ArrayList<String> arrTitle = new ArrayList<String>();
		ArrayList<String> arrCTime = new ArrayList<String>();
		ArrayList<String> arrSource = new ArrayList<String>();
		ArrayList<String> arrUrl = new ArrayList<String>();
		ArrayList<String> arrDigest = new ArrayList<String>();
		ArrayList<String> arrImgurl = new ArrayList<String>();
		ArrayList<String> arrCommentnum = new ArrayList<String>();
		ArrayList<String> arrLikenum = new ArrayList<String>();
		ArrayList<String> arrTags = new ArrayList<String>();

		// 先按json数据解析，失败时按xml数据解析

		try {
			// The body is decoded as UTF-8 here and read once, so each parser gets its own reader over the same text.
			Reader reader = new InputStreamReader(inputStream, "UTF-8");
			BufferedReader bufferedReader = new BufferedReader(reader);
			StringBuilder body = new StringBuilder();
			char[] buffer = new char[1024];
			int count;
			// Reading fixed 1024-char chunks, unlike readLine, keeps the line breaks, so the XML
			// pass sees the text unchanged.
			while ((count = bufferedReader.read(buffer)) != -1) {
				body.append(buffer, 0, count);
			}
			String text = body.toString();
			try {
				parseJsonPage(new BufferedReader(new StringReader(text)), extData, arrSeq, arrTitle, arrCTime, arrSource, arrUrl, arrDigest, arrImgurl,
						arrCommentnum, arrLikenum, arrTags);
			} catch (JSONException e) {
				parseXmlPage(new StringReader(text), extData, arrSeq, arrTitle, arrCTime, arrSource, arrUrl, arrDigest, arrImgurl,
						arrCommentnum, arrLikenum, arrTags);
			}

			Hashtable<String, String[]> arrays = new Hashtable<String, String[]>();
			String[] seqs = arrSeq.toArray(new String[0]);
			String[] titles = arrTitle.toArray(new String[0]);
			String[] ctimes = arrCTime.toArray(new String[0]);
			String[] sources = arrSource.toArray(new String[0]);
			String[] urls = arrUrl.toArray(new String[0]);
			String[] digests = arrDigest.toArray(new String[0]);
			String[] imgurls = arrImgurl.toArray(new String[0]);
			String[] commentnums = arrCommentnum.toArray(new String[0]);
			String[] likenums = arrLikenum.toArray(new String[0]);

			StringArrayDataTable stringArrayDataTable = new StringArrayDataTable();
			arrays.put("seq", seqs);
			arrays.put("title", titles);
			arrays.put("ctime", ctimes);
			arrays.put("source", sources);
			arrays.put("url", urls);
			arrays.put("digest", digests);
			arrays.put("imgurl", imgurls);
			arrays.put("commentnum", commentnums);
			arrays.put("likenum", likenums);
			// In the XML pass this array gains one entry per tags element, so its length follows
			// those elements rather than the seq count.
			arrays.put("tags", arrTags.toArray(new String[0]));
			stringArrayDataTable.extData = extData;
			stringArrayDataTable.arrays = arrays;
			// Item count comes from seq, so a page with three seq values reports itemCount 3, and
			// arrayCount is always 10.
			stringArrayDataTable.itemCount = arrSeq.size();
			stringArrayDataTable.arrayCount = arrays.size();

			return stringArrayDataTable;

		} catch (XmlPullParserException e) {
			AppLog.logError("AM_NEWS","NewsDataZiXunProcessor_stuffNews:XmlPullParserException="+e);
			e.printStackTrace();
		} catch (IOException e) {
			AppLog.logError("AM_NEWS","NewsDataZiXunProcessor_stuffNews:IOException="+e);
			e.printStackTrace();
		} catch (Exception e) {
			AppLog.logError("AM_NEWS","NewsDataZiXunProcessor_stuffNews:Exception="+e);
			e.printStackTrace();
		} finally {
			try {
				// Closing here happens after the body was fully read, on success and failure
				// alike.
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	private void parseJsonPage(BufferedReader bufferedReader, Hashtable<String, String> extData, ArrayList<String> arrSeq, ArrayList<String> arrTitle, ArrayList<String> arrCTime, ArrayList<String> arrSource, ArrayList<String> arrUrl, ArrayList<String> arrDigest, ArrayList<String> arrImgurl, ArrayList<String> arrCommentnum, ArrayList<String> arrLikenum, ArrayList<String> arrTags) throws IOException, JSONException {

		// Line breaks are dropped while rejoining the text; JSON treats them as whitespace.
		StringBuilder stringBuilder = new StringBuilder();

		while (true) {
			String string = bufferedReader.readLine();
			if (string == null) {
				break;
			}
			stringBuilder.append(string);
		}

		JSONObject root = new JSONObject(stringBuilder.toString());
		// Paging data and items sit under a result object; optJSONObject returns null when it is
		// missing.
		JSONObject result = root.optJSONObject("result");

		String columnName = result.optString("columnName");
		// optInt gives 0 for an absent or non-numeric value, so total and currentPage are then
		// stored as "0".
		int total = result.optInt("total");
		String pages = result.optString("pages");
		int currentPage = result.optInt("currentPage");
		String nextPage = result.optString("nextPage");

		extData.put("columnName", columnName);
		extData.put("total", String.valueOf(total));
		extData.put("pages", pages);
		extData.put("currentPage", String.valueOf(currentPage));
		String url = getRequestUrl();
		// A next-page URL is built only when the reply gave none, the current page is below total,
		// and a request URL exists. With currentPage 2 and url list?id=7&page=2 it becomes
		// list?id=7&page=3; with list?id=7 it becomes list?id=7&page=3.
		if (currentPage < total && TextUtils.isEmpty(nextPage) && !TextUtils.isEmpty(url)) {
			String currentPageKey = "page=" + currentPage;
			String nextPageKey = "page=" + (currentPage + 1);
			if (url.contains(currentPageKey)) {
				nextPage = url.replace(currentPageKey, nextPageKey);
			} else {
				nextPage = url + "&" + nextPageKey;
			}
		}
		extData.put("nextPage", nextPage);

		JSONArray pageItems = result.optJSONArray("pageItems");// itemList
		int pageItemCount = pageItems.length();//itemCount

		for (int i = 0; i < pageItemCount; i++) {
			JSONObject item = pageItems.optJSONObject(i);

			String seq = item.optString("seq");
			arrSeq.add(seq);

			String title = item.optString("title");
			arrTitle.add(title);

			String ctime = item.optString("ctime");
			arrCTime.add(ctime);

			String source = item.optString("source");
			arrSource.add(source);

			String url1 = item.optString("url");
			arrUrl.add(url1);

			String digest = item.optString("digest");
			arrDigest.add(digest);

			String imgurl = item.optString("imgurl");
			arrImgurl.add(imgurl);

			String commentnum = item.optString("commentnum");
			arrCommentnum.add(commentnum);

			String likenum = item.optString("likenum");
			arrLikenum.add(likenum);

			JSONArray tags = item.optJSONArray("tags");
			// Items without tags get "[]", keeping every list at one entry per item in the JSON
			// path.
			arrTags.add(tags == null ? "[]" : tags.toString());
		}
	}

	private void parseXmlPage(Reader reader, Hashtable<String, String> extData, ArrayList<String> arrSeq, ArrayList<String> arrTitle, ArrayList<String> arrCTime, ArrayList<String> arrSource, ArrayList<String> arrUrl, ArrayList<String> arrDigest, ArrayList<String> arrImgurl, ArrayList<String> arrCommentnum, ArrayList<String> arrLikenum, ArrayList<String> arrTags) throws IOException, JSONException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(reader);
		int eventType = parser.getEventType();

		JSONArray jsonArray = null;
		JSONObject jsonObject = null;

		while (eventType != XmlPullParser.END_DOCUMENT) {

			// getName is null for text events, so such events match no branch.
			String tag = parser.getName();

			switch (eventType) {
				// Elements are matched by name alone, whatever their nesting, and each leaf's text
				// is read with nextText.
				case XmlPullParser.START_TAG:
					if ("columnName".equals(tag)) {
						extData.put("columnName", parser.nextText());
					} else if ("total".equals(tag)) {
						extData.put("total", parser.nextText());
					} else if ("pages".equals(tag)) {
						extData.put("pages", parser.nextText());
					} else if ("currentPage".equals(tag)) {
						extData.put("currentPage", parser.nextText());
					} else if ("nextPage".equals(tag)) {
						extData.put("nextPage", parser.nextText());
					} else if ("seq".equals(tag)) {
						arrSeq.add(parser.nextText());
					} else if ("title".equals(tag)) {
						arrTitle.add(parser.nextText());
					} else if ("ctime".equals(tag)) {
						arrCTime.add(parser.nextText());
					} else if ("source".equals(tag)) {
						arrSource.add(parser.nextText());
					} else if ("url".equals(tag)) {
						arrUrl.add(parser.nextText());
					} else if ("digest".equals(tag)) {
						arrDigest.add(parser.nextText());
					} else if ("imgurl".equals(tag)) {
						arrImgurl.add(parser.nextText());
					} else if ("commentnum".equals(tag)) {
						arrCommentnum.add(parser.nextText());
					} else if ("likenum".equals(tag)) {
						arrLikenum.add(parser.nextText());
					} else if ("tags".equals(tag)) {
						// A tags element opens a fresh array; each nested tag appends an object
						// that the following name, tagSeq and weight elements fill.
						jsonArray = new JSONArray();
					} else if ("tag".equals(tag)) {
						// tag, name, tagSeq and weight outside a tags element are ignored because
						// the current array or object is null.
						if (jsonArray != null) {
							jsonObject = new JSONObject();
							jsonArray.put(jsonObject);
						}
					} else if ("name".equals(tag)) {
						if (jsonObject != null) {
							jsonObject.put("name", parser.nextText());
						}
					} else if ("tagSeq".equals(tag)) {
						if (jsonObject != null) {
							jsonObject.put("tagSeq", parser.nextText());
						}
					} else if ("weight".equals(tag)) {
						if (jsonObject != null) {
							jsonObject.put("weight", parser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Closing tags serialises the collected objects, e.g. [{"name":"a"}], into
					// arrTags and resets the array for the next item.
					if ("tags".equals(tag)) {
						if (jsonArray != null)
							arrTags.add(jsonArray.toString());
						jsonArray = null;
					} else if ("tag".equals(tag)) {
						jsonObject = null;
					}
					break;
			}

			// nextText leaves the parser on the element's END_TAG, which this call steps past, so
			// end tags of text elements never reach the END_TAG branch.
			eventType = parser.next();
		}
	}

	@Override
	public ExtDataTable parse(InputStream inputStream, String encode, String footer) {
		return null;
	}
}
