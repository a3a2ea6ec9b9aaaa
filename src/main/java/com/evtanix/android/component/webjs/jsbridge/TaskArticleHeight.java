/*
 * Task that passes the JSON it receives, unchanged, to notifyCancelWatcher. ARTICLE_HEIGHT is a
 * public key string for code that reads that JSON.
 */
package com.evtanix.android.component.webjs.jsbridge;

import com.evtanix.android.component.webjs.task.Task;
import com.evtanix.android.component.webjs.task.TaskEngine;

import org.json.JSONObject;

public class TaskArticleHeight extends Task {
    public static final String ARTICLE_HEIGHT = "articleHeight";

    public TaskArticleHeight(TaskEngine mTaskEngnie) {
        super(mTaskEngnie);
    }

    @Override
    public void run(final JSONObject jsonObject) {
        notifyCancelWatcher(jsonObject);
    }
}
