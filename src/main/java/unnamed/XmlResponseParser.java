/*
 * Parses XML responses to order and alarm requests from an InputStream with Android's pull parser,
 * returning small result objects or a single code string. Each parse method reads the stream as
 * UTF-8 and starts a new result object when it meets one of its listed opening tags. It then fills
 * fields from the text of later child tags and closes the stream in a finally block on every path.
 * On malformed XML or I/O errors the order and alarm parsers return whatever they built so far,
 * while parseCode returns null. getInstance hands out one shared instance, and the parse methods
 * keep no state between calls.
 */
package unnamed;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlResponseParser {

    private boolean loaded;
    ArrayList<Object> cache;
    private static XmlResponseParser instance;

    private XmlResponseParser() {
        loaded = false;
        cache = null;
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static XmlResponseParser getInstance() {
        if (instance == null) {
            instance = new XmlResponseParser();
        }
        return instance;
    }

    /**
     * Returns null for a null stream or when none of the opening tags appears. Each opening tag
     * among retMsg, deletealarm, addalarm, setalarmtype and getorderdetail starts a fresh
     * OrderResult and drops fields read so far; child tags before the first of them are read but
     * ignored. The result is returned at the closing retMsg tag, or at the end of the document.
     */
    public OrderResult parseOrderResult(InputStream is) {
        if (is == null) {
            return null;
        }

        int eventType;
        XmlPullParser parser = null;
        String name = null;
        OrderResult currentNode = null;

        try {
            parser = android.util.Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for events that are not tags, so the name checks below match
                // only on tag events.
                name = parser.getName();

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                    } break;
                    case XmlPullParser.START_TAG: {
                        if("retMsg".equals(name)
                                || "deletealarm".equals(name)
                                || "addalarm".equals(name)
                                || "setalarmtype".equals(name)
                                || "getorderdetail".equals(name)) {
                            currentNode = new OrderResult();
                            // This break leaves the switch, not the loop, so parsing moves on to
                            // the next event.
                            break;
                        }

                        String text = null;
                        if("content".equals(name)){
                            // nextText consumes the element's text and its end tag, so the END_TAG
                            // event for these children never reaches the switch.
                            text = parser.nextText();
                            if (currentNode != null) {
                                currentNode.setContent(text);
                            }
                        } else if("title".equals(name)){
                            text = parser.nextText();
                            if (currentNode != null) {
                                currentNode.setTitle(text);
                            }
                        } else if("buytype".equals(name)){
                            text = parser.nextText();
                            if (currentNode != null) {
                                currentNode.setBuyType(text);
                            }
                        } else if("success".equals(name)){
                            text = parser.nextText();
                            // Empty or non-numeric text leaves success at its default of -1, and a
                            // parse failure is only printed. Example: <success>1</success> sets 1,
                            // while <success>ok</success> keeps -1.
                            if (currentNode != null && text != null
                                    && !"".equals(text)) {
                                try {
                                    currentNode.setSuccess(Integer.parseInt(text));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if("money".equals(name)){
                            text = parser.nextText();
                            // Same rule for money, which stays 0 when its text is missing or not
                            // an integer.
                            if (currentNode != null && text != null
                                    && !"".equals(text)) {
                                try {
                                    currentNode.setMoney(Integer.parseInt(text));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.END_TAG: {
                        // Only a closing retMsg ends parsing early; otherwise parsing runs to the
                        // end of the document, and a later opening tag can replace the result.
                        if("retMsg".equals(name) && currentNode != null){
                            return currentNode;
                        }
                    } break;
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            // A malformed document still yields the partly filled result rather than null.
            return currentNode;
        } catch (IOException e) {
            e.printStackTrace();
            return currentNode;
        } finally {
            // The stream is closed on every path, including the early returns inside the loop, so
            // callers must not reuse it.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return currentNode;
    }

    /**
     * Works like parseOrderResult, but setalarmvalue also starts a node, the children read are
     * msg, newid and success, and nothing returns early: the last node started in the document is
     * returned, holding only the fields that follow its start.
     */
    public AlarmResult parseAlarmResult(InputStream is) {
        if (is == null) {
            return null;
        }

        int eventType;
        XmlPullParser parser = null;
        String name = null;
        AlarmResult currentNode = null;

        try {
            parser = android.util.Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                name = parser.getName();

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                    } break;
                    case XmlPullParser.START_TAG: {
                        if("setalarmvalue".equals(name)
                                || "retMsg".equals(name)
                                || "deletealarm".equals(name)
                                || "addalarm".equals(name)
                                || "setalarmtype".equals(name)
                                || "getorderdetail".equals(name)) {
                            currentNode = new AlarmResult();
                            break;
                        }
                        String text = null;
                        if("msg".equals(name)){
                            text = parser.nextText();
                            if (currentNode != null) {
                                currentNode.setMsg(text);
                            }
                        } else if("newid".equals(name)){
                            text = parser.nextText();
                            if (currentNode != null) {
                                currentNode.setNewId(text);
                            }
                        } else if("success".equals(name)){
                            text = parser.nextText();
                            if (currentNode != null && text != null
                                    && !"".equals(text)) {
                                try {
                                    currentNode.setSuccess(Integer.parseInt(text));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.END_TAG: {
                    } break;
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return currentNode;
        } catch (IOException e) {
            e.printStackTrace();
            return currentNode;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return currentNode;
    }

    /**
     * Returns the text of the first code element, or null when there is none, when the stream is
     * null, or when parsing fails.
     */
    public String parseCode(InputStream is) {
        if (is == null) {
            return null;
        }

        int eventType;
        XmlPullParser parser = null;
        String name = null;
        String currentNode = null;

        try {
            parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                name = parser.getName();

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                    } break;
                    case XmlPullParser.START_TAG: {
                        // The first code start tag ends the search, whatever element it is nested
                        // in; the finally block still closes the stream.
                        if("code".equals(name)) {
                            currentNode = parser.nextText();
                            return currentNode;
                        }
                    } break;
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return currentNode;
    }

    /**
     * Non-static inner class, so each instance is bound to an enclosing XmlResponseParser, which
     * the parse methods supply implicitly.
     */
    public class OrderResult {

        /**
         * 成功与否
         */
        private int success = -1;

        private String content;

        private String title;

        private String buyType;

        /**
         * Stays 0 when the money tag is missing, empty or not an integer.
         */
        private int money;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getSuccess() {
            return success;
        }

        public void setSuccess(int success) {
            this.success = success;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getBuyType() {
            return buyType;
        }

        public void setBuyType(String buyType) {
            this.buyType = buyType;
        }

        public void setMoney(int money) {
            this.money = money;
        }
    }

    /**
     * Inner class of the same kind, filled by parseAlarmResult; success stays -1 unless a numeric
     * success tag follows the node's start.
     */
    public class AlarmResult {
        /**
         * 成功与否
         */
        private int success = -1;

        private String msg;
        private String newId;

        /**
         * Null when no newid tag followed the start of the node.
         */
        public String getNewId() {
            return newId;
        }

        public void setNewId(String newId) {
            this.newId = newId;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public int getSuccess() {
            return success;
        }

        public void setSuccess(int success) {
            this.success = success;
        }
    }
}
