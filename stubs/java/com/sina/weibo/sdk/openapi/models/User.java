/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, not served): sign-in and share are not
 * available here; the Weibo client counts as not installed and every request is answered as
 * cancelled or failed.
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    public String id;
    public String screen_name;
    public String gender;
    public String location;
    public String profile_image_url;

    /** Reads a user from the JSON of users/show; null when it is not a JSON object. */
    public static User parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            User user = new User();
            user.id = o.optString("idstr", o.optString("id", ""));
            user.screen_name = o.optString("screen_name", "");
            user.gender = o.optString("gender", "");
            user.location = o.optString("location", "");
            user.profile_image_url = o.optString("profile_image_url", "");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
