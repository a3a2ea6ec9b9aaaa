/*
 * Converts between chat JSON payloads and model objects, and turns Message objects into the list
 * item views of a chat screen. Command, push, system and allocation JSON are parsed with lenient
 * opt getters, and parse failures come back as null or -1 rather than as exceptions.
 * getHistoryMessageItems inserts time separators, which generateTimeMessageItemView builds as
 * synthetic "time" messages; these then pass through the same generateItemViewByMessage dispatch
 * as real messages. generateMessage and generateGreetingMessage build outgoing and greeting
 * messages from the logged-in user and from the agent allocation held by HXIMManager.
 */
package com.evtanix.hximclient.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.evtanix.hximclient.common.adapter.SuperItemView;
import com.evtanix.hximclient.common.adapter.view.BindingSuperItemView;
import com.evtanix.hximclient.common.data.SystemMessage;
import com.evtanix.hximclient.common.widget.chat.ChatCmdView;
import com.evtanix.hximclient.common.widget.chat.ChatLeftAudView;
import com.evtanix.hximclient.common.widget.chat.ChatLeftImgView;
import com.evtanix.hximclient.common.widget.chat.ChatLeftTextView;
import com.evtanix.hximclient.common.widget.chat.ChatLeftZiXunView;
import com.evtanix.hximclient.common.widget.chat.ChatRightAudView;
import com.evtanix.hximclient.common.widget.chat.ChatRightImgView;
import com.evtanix.hximclient.common.widget.chat.ChatRightTextView;
import com.evtanix.hximclient.common.widget.chat.ChatTimeView;
import com.evtanix.hximclient.common.widget.chat.OnCmdViewClickListener;
import com.evtanix.hximclient.common.widget.chat.OnImageViewClickListener;
import com.evtanix.hximclient.manager.HXIMManager;
import com.evtanix.hximclient.presenter.model.AlocationInfo;
import com.evtanix.hximclient.presenter.model.CmdPayLoad;
import com.evtanix.hximclient.presenter.model.ZiXunMsgModel;
import com.evtanix.imsdk.HXIMClient;
import com.evtanix.imsdk.ipc.listener.OnIpcActionListener;
import com.evtanix.imsdk.msg.model.Conversation;
import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.protocol.payload.PayloadBuilder;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppPushMessage;
import unnamed.UserInfo;
import unnamed.LogUtil;
import unnamed.ClientHtmlJump;

/**
 * MessageUtil
 * 消息以及分配消息解析
 */

public class MessageUtil {

    /**
     * Key in the push appMsg JSON whose string value is itself a JSON payload that is parsed a
     * second time.
     */
    public static final String JSON_KEY_PAYLOAD = "PAYLOAD";
    /**
     * Key in a message's ext JSON; only the integer 1 marks the message as sensitive.
     */
    public static final String JSON_KEY_ISSENSITIVE = "isSensitive";

    /**
     * 解析咨询消息类型的命令消息ZiXunMsgModel
     *
     * @param payloadJsonObject
     * @return
     */
    public static ZiXunMsgModel parseCmdZiXunMsg(String payloadJsonObject) {
        // Missing fields become empty strings through optString; only malformed JSON makes this
        // return null.
        try {
            JSONObject payloadJson = new JSONObject(payloadJsonObject);
            String title = payloadJson.optString("title");
            String imgurl = payloadJson.optString("imgurl");
            String content = payloadJson.optString("content");
            String jumpurl = payloadJson.optString("jumpurl");
            String avatar = payloadJson.optString("avatar");
            return new ZiXunMsgModel(avatar, title, imgurl, content, jumpurl);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 返回当前命令消息的类型
     *
     * @param payloadJsonObject
     * @return
     */
    public static int getCmdMsgType(String payloadJsonObject) {
        try {
            JSONObject payloadJson = new JSONObject(payloadJsonObject);
            // A missing or non-numeric cmdtype and unparsable JSON all give -1, which
            // generateItemViewByMessage treats as "build no view".
            return payloadJson.optInt("cmdtype", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 解析JSON串到实体类
     *
     * @param temp
     * @return
     */
    public static AlocationInfo parseJsonToAlocationInfo(String temp) {
        // Expects a JSON object whose "result" object carries the agent fields; an empty string, a
        // missing "result" or malformed JSON returns null.
        if (TextUtils.isEmpty(temp)) {
            return null;
        }
        AlocationInfo alocationInfo = null;
        try {
            JSONObject tempJson = new JSONObject(temp);
            if (tempJson == null) {
                return null;
            }
            JSONObject allocationObject = tempJson.optJSONObject("result");
            if (allocationObject == null) {
                return null;
            }
            String userId = allocationObject.optString("userid");
            String name = allocationObject.optString("name", "");
            String type = allocationObject.optString("type");
            String avatar = allocationObject.optString("avatar", "");
            String greeting = allocationObject.optString("greeting", "");
            String workZhiWei = allocationObject.optString("workzhiwei", "");
            String showName = allocationObject.optString("showname", "");
            String desc = allocationObject.optString("desc", "");
            int zanNum = allocationObject.optInt("zannum", 0);
            String workTime = allocationObject.optString("worktime", "");
            String zhengShuTypes = allocationObject.optString("zhengshutypes", "");
            String introduction = allocationObject.optString("introduction", "");
            String customerNikeName = allocationObject.optString("client_name", "");
            // optDouble with no fallback yields NaN when "starnum" is absent, so starNum can be
            // NaN.
            float starNum = (float) allocationObject.optDouble("starnum");
            // All fields are read, but an object is only built when userid is non-empty; otherwise
            // the method returns null.
            if (!TextUtils.isEmpty(userId)) {
                alocationInfo = new AlocationInfo(userId, type, name, avatar, greeting, desc);
                alocationInfo.setShowName(showName);
                alocationInfo.setWorkZhiWei(workZhiWei);
                alocationInfo.setZanNum(zanNum);
                alocationInfo.setWorkTime(workTime);
                alocationInfo.setZhengShuTypes(zhengShuTypes);
                alocationInfo.setIntroduction(introduction);
                alocationInfo.setStarNum(starNum);
                alocationInfo.setCustomerNikeName(customerNikeName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return alocationInfo;
    }

    /**
     * 根据消息时间判断，如果相邻消息时间间隔超过10分钟（600秒）则会往列表中追加一条时间消息条目；
     * 消息数少于10条时在列表头部追加一条时间消息条目
     *
     * @param itemViewList
     * @param mConversation
     * @return
     */
    public static List<SuperItemView<?>> getHistoryMessageItems(List<SuperItemView<?>> itemViewList, Conversation mConversation) {
        // Example with stimes 0, 300000 and 1200000 ms: the gaps are 300000 and 900000, giving m0,
        // m1, time(1200000), m2; three items is fewer than ten, so time(0) is prepended.
        List<SuperItemView<?>> historyItemViews = new ArrayList<SuperItemView<?>>();
        int len = itemViewList.size();
        // The loop stops one short so that each item can be compared with its successor; the last
        // item is appended after the loop.
        for (int i = 0; i < len - 1; i++) {
            SuperItemView<?> itemView0 = itemViewList.get(i);
            SuperItemView<?> itemView1 = itemViewList.get(i + 1);
            historyItemViews.add(itemView0);
            Object data0 = itemView0.getData();
            // Only the first item's data is type-checked, so the following item's data must also
            // be a Message or the cast throws.
            if (data0 instanceof Message) {
                long interval = ((Message) itemView1.getData()).getStime() - ((Message) itemView0.getData()).getStime();
                Log.e("HXIMManager", "getHistoryMessageItems interval:" + interval + "  jj:600000");
                // The gap is in milliseconds and must be strictly greater than ten minutes; a gap
                // of exactly 600000 adds no separator.
                if (interval > 600000L) {
                    Log.e("HXIMManager", "filterAddTimeItemView interval > INTERVAL_10MIN interval:" + interval);
                    // The separator carries the later message's time, because it is placed before
                    // that message.
                    final BindingSuperItemView<Message> itemViewTime = generateTimeMessageItemView(itemView1, mConversation);
                    if (itemViewTime != null) {
                        Log.e("HXIMManager", "filterAddTimeItemView interval > INTERVAL_10MIN interval itemViewTime != null:" + interval);
                        historyItemViews.add(itemViewTime);
                    }
                }
            }
        }
        if (len > 0) {
            historyItemViews.add(itemViewList.get(len - 1));
        }
        // The header separator is added only for one to nine items; an empty input returns an
        // empty list.
        if (len > 0 && len < 10) {
            final BindingSuperItemView<Message> itemViewTimeHead = generateTimeMessageItemView(itemViewList.get(0), mConversation);
            if (itemViewTimeHead != null) {
                historyItemViews.add(0, itemViewTimeHead);
            }
        }
        return historyItemViews;
    }

    /**
     * The item's data must be a Message; its stime is copied into a synthetic message of type
     * "time", which the dispatch below turns into a ChatTimeView.
     */
    public static BindingSuperItemView<Message> generateTimeMessageItemView(SuperItemView<?> nextItemView, final Conversation mConversation) {
        Message message = new Message();
        message.setMtype("time");
        message.setStime(((Message) nextItemView.getData()).getStime());
        return generateItemViewByMessage(message, mConversation);
    }

    /**
     * 根据消息实体获取消息的具体的显示视图
     *
     * @param message
     * @param mConversation
     * @return
     */
    public static BindingSuperItemView<Message> generateItemViewByMessage(final Message message, Conversation mConversation) {
        // Returns null for a null message, a null type, a type other than cmd, txt, aud, img or
        // time, or a cmd whose cmdtype is -1; mConversation must be non-null.
        BindingSuperItemView itemView = null;
        if (message == null || message.getMtype() == null) {
            return itemView;
        }
        // 接收方为当前会话用户时显示在左侧
        final boolean isIncomingMsg = TextUtils.equals(message.getRid(), mConversation.getUid());
        if ("cmd".equals(message.getMtype())) {
            OnCmdViewClickListener cmdViewClickListener = new OnCmdViewClickListener() {
                @Override
                public void onClick(View parentView, Message messageRes) {
                    // Tapping a command item opens the link only when the message ext carries a
                    // non-empty jumpurl.
                    String jumpUrl = getJumpUrlFromMessage(messageRes);
                    if (!TextUtils.isEmpty(jumpUrl)) {
                        ClientHtmlJump.openUrl(jumpUrl, null, 2804);
                    }
                }
            };
            int cmdMsgType = getCmdMsgType(message.getBody().getExt());
            // cmdtype 3 uses the consultation card view; any other value except -1 uses the
            // generic command view.
            if (3 == cmdMsgType) {
                itemView = new ChatLeftZiXunView(message, cmdViewClickListener);
            } else if (-1 != cmdMsgType) {
                itemView = new ChatCmdView(message, cmdViewClickListener);
            }
        } else if ("txt".equals(message.getMtype())) {
            itemView = isIncomingMsg ? new ChatLeftTextView(message) : new ChatRightTextView(message);
        } else if ("aud".equals(message.getMtype())) {
            // The incoming audio view is built with a null listener, while the outgoing one takes
            // none at all.
            itemView = isIncomingMsg ? new ChatLeftAudView(message, null) : new ChatRightAudView(message);
        } else if ("img".equals(message.getMtype())) {
            OnImageViewClickListener onImageViewClickListener = new OnImageViewClickListener() {
                @Override
                public void onClick(String imageUrl) {
                    if (!TextUtils.isEmpty(imageUrl)) {
                        // Tapping an image opens the full-screen viewer with that image as its
                        // only entry.
                        ImageLoadUtils.gotoShowBigActivity(imageUrl);
                    }
                }
            };
            itemView = isIncomingMsg ? new ChatLeftImgView(message, onImageViewClickListener) : new ChatRightImgView(message, onImageViewClickListener);
        } else if ("time".equals(message.getMtype())) {
            itemView = new ChatTimeView(message);
        }
        return itemView;
    }

    /**
     * 获取消息中的跳转url
     *
     * @param message
     * @return
     */
    public static String getJumpUrlFromMessage(Message message) {
        // Returns null for a null message, malformed ext JSON or a missing jumpurl, since
        // optString falls back to the given null.
        if (message != null) {
            try {
                JSONObject jsonObject = new JSONObject(message.getBody().getExt());
                return jsonObject.optString("jumpurl", null);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * 发送点赞的命令消息 赞TYPE 2
     **/
    public static void sendCmdZanAllocationMsg(Context context, String rid, OnIpcActionListener onIpcActionListener) {
        // Sends a private command to rid; success or failure is reported only through
        // onIpcActionListener.
        CmdPayLoad zanCmdPayLoad = new CmdPayLoad(2, "");
        HXIMClient.get().sendMessage(context, "private", rid, zanCmdPayLoad, onIpcActionListener);
    }

    /**
     * 根据push来的AppPushMessage对象生成Message
     *
     * @param appPushMessage
     */
    public static Message parseAppPushMessageToMessage(AppPushMessage appPushMessage) {
        // Parses in two steps: appMsg is JSON whose PAYLOAD string is JSON again, and that JSON is
        // passed as bytes to PayloadBuilder.
        if (appPushMessage != null) {
            String appMsg = appPushMessage.getAppMsg();
            Log.d("HXIMManager", "parseAppPushMessageToMessage:" + appPushMessage);
            if (!TextUtils.isEmpty(appMsg)) {
                try {
                    JSONObject appMsgJson = new JSONObject(appMsg);
                    String payloadValue = appMsgJson.optString(JSON_KEY_PAYLOAD);
                    if (!TextUtils.isEmpty(payloadValue)) {
                        JSONObject payLoadObj = new JSONObject(payloadValue);
                        Log.d("HXIMManager", "parseAppPushMessageToMessage message payLoadObj::" + payLoadObj.toString());
                        if (payLoadObj != null) {
                            Message message = PayloadBuilder.toMessage(payLoadObj.toString().getBytes());
                            Log.d("HXIMManager", "parseAppPushMessageToMessage message::" + message.toString());
                            return message;
                        }
                        Log.d("HXIMManager", "parseAppPushMessageToMessage message payLoadOjb is null::" + appMsgJson.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("HXIMManager", "JSONException:" + e.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("HXIMManager", "lang.Exception:" + e.toString());
                }
            } else {
                Log.d("HXIMManager", "TextUtils.isEmpty(appMsg):appMsg:" + appMsg);
            }
        }
        return null;
    }

    /**
     * 解析通知中的载荷属性
     *
     * @param payload
     * @return
     */
    public static SystemMessage parseSystemPayloadToSystemMessage(byte[] payload) {
        SystemMessage systemMessage = null;
        try {
            // A missing client_id makes getString throw, so the method returns null.
            JSONObject contentJson = new JSONObject(new String(payload));
            // 找到对应的客户端destAgent，取client_id的第三段
            String destAgent = contentJson.getString("client_id");
            String[] spitStr = destAgent.split("/");
            // For "a/b/c/d" this picks "c"; an id with fewer than three segments throws
            // ArrayIndexOutOfBoundsException, which is not caught here.
            destAgent = spitStr[2];
            String destAgentEvent = contentJson.optString("event");
            String messageContent = contentJson.optString("message");
            // A missing ts becomes 0 through optLong.
            Long eventNoticeTime = contentJson.optLong("ts");
            systemMessage = new SystemMessage(destAgentEvent,destAgent, eventNoticeTime, messageContent);
        } catch (JSONException e) {
            LogUtil.printException(e);
        }
        return systemMessage;
    }

    /**
     * False for a null message, an empty ext, malformed ext JSON, or an isSensitive value other
     * than 1; the message body must be non-null.
     */
    public static boolean isSensitiveMessage(Message message) {
        if (message == null) {
            return false;
        }
        String ext = message.getBody().getExt();
        if (TextUtils.isEmpty(ext)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(ext);
            if (jsonObject != null) {
                int isSensitive = jsonObject.optInt(JSON_KEY_ISSENSITIVE, 0);
                return (isSensitive == 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Message generateGreetingMessage(String rUid){
        AlocationInfo alocationInfo;
        // 已显示过问候语或无问候语时，跳过返回
        if (!HXIMManager.get().isHasShowGreeting() && HXIMManager.get().getAlocationInfo() != null && !TextUtils.isEmpty((alocationInfo = HXIMManager.get().getAlocationInfo()).getGreeting())) {
            Message message = new Message();
            message.setMtype("txt");
            message.setStime(System.currentTimeMillis());;
            message.setRtime(System.currentTimeMillis());
            // The greeting is addressed to rUid and sent from the allocated agent, with both
            // timestamps set to now.
            message.setRid(rUid);
            message.setUid(alocationInfo.getUserId());
            message.setSid(alocationInfo.getUserId());
            message.setSname(alocationInfo.getName());
            Message.Body body = new Message.Body();
            body.setContent(alocationInfo.getGreeting());
            message.setBody(body);
            // The flag is set before returning, so later calls return null until HXIMManager
            // clears it.
            HXIMManager.get().setHasShowGreeting(true);
            return message;
        }
        return null;
    }

    /**
     * Returns null unless user info, a non-empty user id and an agent allocation all exist; the
     * logged-in user is the sender and the agent is the receiver.
     */
    public static Message generateMessage(String mem_type, String content){
        UserInfo userInfo = MiddlewareProxy.getUserInfo();
        if (userInfo == null) {
            return null;
        }
        String userid = MiddlewareProxy.getUserId();
        if (TextUtils.isEmpty(userid)) {
            return null;
        }
        AlocationInfo alocationInfo = HXIMManager.get().getAlocationInfo();
        if (alocationInfo == null) {
            return null;
        }
        Message message = new Message();
        message.setMtype(mem_type);
        message.setStime(System.currentTimeMillis());;
        message.setRtime(System.currentTimeMillis());
        message.setSid(userid);
        message.setUid(userid);
        message.setSname(userInfo.getUserName());
        message.setRid(alocationInfo.getUserId());
        Message.Body body = new Message.Body();
        // For "txt" the content is the message text, and for "img" it is a local file path stored
        // in ext; any other type leaves the body empty.
        if ("txt".equals(mem_type)) {
            body.setContent(content);
        } else if ("img".equals(mem_type)) {
            JSONObject imgObj = new JSONObject();
            try {
                imgObj.put("localFilePath", content);// 添加扩展信息
            } catch (Exception e) {
                e.printStackTrace();
            }
            body.setExt(imgObj.toString());
        }
        message.setBody(body);
        return message;
    }

}
