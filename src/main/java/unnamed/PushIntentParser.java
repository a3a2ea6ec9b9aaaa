/*
 * Reads the push request fields from an Intent's string extras, one getter per key. Each getter
 * returns null for a null intent, and otherwise whatever IntentUtils.getStringExtra gives for its
 * key.
 */
package unnamed;

import android.content.Intent;

/**
 * intent extra 解析器
 */
public class PushIntentParser {

    /**
     * Holds no state, so one instance can read any number of intents.
     */
    public PushIntentParser() {
    }

    /**
     * Every getter below has this same shape; only the extra key differs, such as "push_id" for
     * getPushId.
     */
    public String getAccessToken(Intent intent) {
        if (intent == null) {
            return null;
        } else {
            return IntentUtils.getStringExtra(intent, "access_token");
        }
    }

    public String getAppId(Intent intent) {
        if (intent == null) {
            return null;
        } else {
            return IntentUtils.getStringExtra(intent, "app_id");
        }
    }

    public String getUid(Intent intent) {
        if (intent == null) {
            return null;
        } else {
            return IntentUtils.getStringExtra(intent, "uid");
        }
    }

    public String getTags(Intent intent) {
        if (intent == null) {
            return null;
        } else {
            return IntentUtils.getStringExtra(intent, "tags");
        }
    }

    public String getExtra(Intent intent) {
        if (intent == null) {
            return null;
        } else {
            return IntentUtils.getStringExtra(intent, "extra");
        }
    }

    public String getPackageName(Intent intent) {
        if (intent == null) {
            return null;
        } else {
            return IntentUtils.getStringExtra(intent, "packagename");
        }
    }

    public String getMessageReceiverAction(Intent intent) {
        if (intent == null) {
            return null;
        } else {
            return IntentUtils.getStringExtra(intent, "message_receiver_action");
        }
    }

    public String getMessageReceiverName(Intent intent) {
        if (intent == null) {
            return null;
        } else {
            return IntentUtils.getStringExtra(intent, "message_receiver_name");
        }
    }

    /**
     * Returns the type as raw text; any conversion to a number or constant is left to the caller.
     */
    public String getType(Intent intent) {
        if (intent == null) {
            return null;
        } else {
            return IntentUtils.getStringExtra(intent, "type");
        }
    }

    public String getPushId(Intent intent) {
        if (intent == null) {
            return null;
        } else {
            return IntentUtils.getStringExtra(intent, "push_id");
        }
    }
}
