package com.evtanix.android.component.webjs.jsbridge;

import com.evtanix.android.component.webjs.task.Task;
import com.evtanix.android.component.webjs.task.TaskEngine;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ShareActionHandler;

public class TaskHXIsShareSDKEnabled extends Task {

    public TaskHXIsShareSDKEnabled(TaskEngine mTaskEngnie) {
        super(mTaskEngnie);
    }

    @Override
    public void run(JSONObject jsonObject) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        String mIsShareSDKEnabled = "0";
        // shareSDK picks the check: 0, 1 or 2, the share checks of ShareActionHandler in their order
        // (QQ, Weibo, WeChat). A missing or other value leaves the answer at "0".
        int mType = jsonObject.optInt("shareSDK", -1);
        if (mType == 0 && ShareActionHandler.Companion.isShareSupported()) {
            mIsShareSDKEnabled = "1";
        }
        if (mType == 1 && ShareActionHandler.Companion.isWeiboInstalled()) {
            mIsShareSDKEnabled = "1";
        }
        if (mType == 2 && ShareActionHandler.Companion.isSendReady()) {
            mIsShareSDKEnabled = "1";
        }

        // The answer is the string "1" or "0", not a boolean or a number.
        jsonObj.put("isEnabled", mIsShareSDKEnabled);

        notifyCancelWatcher(jsonObj);
    }
}
