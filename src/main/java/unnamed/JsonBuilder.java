/*
 * Serializes push-client values into compact JSON strings keyed by upper-case field names, with
 * one static method per message shape and no shared state. Every builder first checks its required
 * arguments through PushUtils.isNull and returns null if any check fails. It also returns null
 * when org.json throws JSONException, so callers must treat null as nothing to send. Optional text
 * such as extra data or tags is replaced by an empty string, so those keys stay present in the
 * output.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {

    /**
     * Requires devid, cert and res, and res is written under SDKV. For example devid "d1", cert
     * "c", res "2" and extra null give {"DEVID":"d1","CERT":"c","SDKV":"2","EXTR":""}, with key
     * order left to JSONObject.
     */
    public static String buildDeviceInfo(String devid, String cert, String res, String extra) {
        if (!PushUtils.isNull((Object) devid) && !PushUtils.isNull((Object) cert) && !PushUtils.isNull((Object) res)) {
            try {
                JSONObject e = new JSONObject();
                e.put("DEVID", devid);
                e.put("CERT", cert);
                e.put("SDKV", res);
                e.put("EXTR", extra == null ? "" : extra);
                return e.toString();
            } catch (JSONException ex) {
                return null;
            }
        } else {
            return null;
        }
    }

    public static String buildPushItem(ClientInfo client) {
        // The access token is not among the checked fields. org.json drops a key whose value is
        // null, so a client without a token yields JSON that lacks CERT.
        if (!PushUtils.isNull((Object) client) && !PushUtils.isNull((Object) client.getAppId()) && !PushUtils.isNull((Object) client.getUid())) {
            try {
                JSONObject e = new JSONObject();
                e.put("CERT", client.getAccessToken());
                e.put("APPID", client.getAppId());
                e.put("UID", client.getUid());
                e.put("TAGS", client.getTags() == null ? "" : client.getTags());
                e.put("EXTR", client.getExtra() != null ? client.getExtra() : "");
                return e.toString();
            } catch (JSONException ex) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Builds the same per-client object as buildPushItem for each client of the manager. Clients
     * whose app id or uid fails the check are skipped rather than failing the whole list, and with
     * no usable clients the result is "[]". The manager and each listed client must be non-null,
     * since only JSONException is caught.
     */
    public static String buildPushItemList(PushClientManager manager) {
        try {
            JSONArray e = new JSONArray();
            for (ClientInfo client : manager.getClients()) {
                if (!PushUtils.isNull((Object) client.getAppId()) && !PushUtils.isNull((Object) client.getUid())) {
                    JSONObject obj = new JSONObject();
                    obj.put("CERT", client.getAccessToken());
                    obj.put("APPID", client.getAppId());
                    obj.put("UID", client.getUid());
                    obj.put("TAGS", client.getTags() == null ? "" : client.getTags());
                    obj.put("EXTR", client.getExtra() != null ? client.getExtra() : "");
                    e.put(obj);
                }
            }
            return e.toString();
        } catch (JSONException ex) {
            return null;
        }
    }

    public static String buildAppIdJson(String appId) {
        if (PushUtils.isNull((Object) appId)) {
            return null;
        } else {
            try {
                JSONObject e = new JSONObject();
                e.put("APPID", appId);
                return e.toString();
            } catch (JSONException ex) {
                return null;
            }
        }
    }

    public static String buildAppTagsJson(String appId, String tags) {
        if (!PushUtils.isNull((Object) appId) && !PushUtils.isNull((Object) tags)) {
            try {
                JSONObject e = new JSONObject();
                e.put("APPID", appId);
                e.put("TAGS", tags);
                return e.toString();
            } catch (JSONException ex) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Gives the same JSON as buildAppTagsJson for the same arguments.
     */
    public static String buildTagsRequest(String appId, String tags) {
        if (!PushUtils.isNull((Object) appId) && !PushUtils.isNull((Object) tags)) {
            try {
                JSONObject e = new JSONObject();
                e.put("APPID", appId);
                e.put("TAGS", tags);
                return e.toString();
            } catch (JSONException ex) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * content is stored under the TYPE key. uid is not checked, so a null uid leaves UID out.
     */
    public static String buildPushIdJson(String appId, String pushId, String uid, String content) {
        if (!PushUtils.isNull((Object) appId) && !PushUtils.isNull((Object) pushId) && !PushUtils.isNull((Object) content)) {
            try {
                JSONObject e = new JSONObject();
                e.put("APPID", appId);
                e.put("PUSHID", pushId);
                e.put("TYPE", content);
                e.put("UID", uid);
                return e.toString();
            } catch (JSONException ex) {
                return null;
            }
        } else {
            return null;
        }
    }
}
