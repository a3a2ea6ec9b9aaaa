/*
 * Message payload with mtype "cmd", a content string, and an ext object that carries the command
 * number under the key "cmdtype".
 */
package com.evtanix.hximclient.presenter.model;

import com.evtanix.imsdk.protocol.message.MessagePayload;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdPayLoad implements MessagePayload {

    private int mCmdType;
    /**
     * The empty default is always overwritten by the constructor argument, which may be null.
     */
    private String mContent = "";

    public CmdPayLoad(int cmdType, String content) {
        this.mCmdType = cmdType;
        this.mContent = content;
    }

    @Override
    public String getContent() {
        return mContent;
    }

    @Override
    public JSONObject getExt() {
        // Builds a new JSON object on each call, so callers never share one. Any JSONException is
        // swallowed, which leaves the object empty.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmdtype", mCmdType);
        } catch (JSONException e) {

        }
        return jsonObject;
    }

    @Override
    public String getMtype() {
        return "cmd";
    }

    @Override
    public boolean isSensitive() {
        return false;
    }
}
