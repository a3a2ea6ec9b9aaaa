/*
 * Copies the text under the page's comment key to the clipboard, then passes the same JSON on to
 * notifyCancelWatcher.
 */
package com.evtanix.android.component.webjs.jsbridge;

import com.evtanix.android.component.webjs.task.Task;
import com.evtanix.android.component.webjs.task.TaskEngine;
import com.evtanix.plat.android.HexinApplication;

import org.json.JSONObject;

import unnamed.ClipUtils;

public class TaskCopyCommentFromWeb extends Task {

    public static final String RETURN_COPYCOMMENT_FORM_WEB_PARAM = "comment";

    public TaskCopyCommentFromWeb(TaskEngine mTaskEngnie) {
        super(mTaskEngnie);
    }

    @Override
    public void run(JSONObject jsonObject) {
        String comment = jsonObject.optString(RETURN_COPYCOMMENT_FORM_WEB_PARAM);
        // The application context is used, so copying does not depend on any activity being alive.
        ClipUtils.copyToClipboard(HexinApplication.getHxApplication(), comment);
        notifyCancelWatcher(jsonObject);
    }
}
