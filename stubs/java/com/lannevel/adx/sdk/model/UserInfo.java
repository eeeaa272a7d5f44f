// Stand-in for the adx ad SDK's com.lannevel.adx.sdk.model.UserInfo: the user the ads are reported
// for, read from JSON {"user_id", "gender", "create_time"}.
package com.lannevel.adx.sdk.model;

import com.google.gson.Gson;

public class UserInfo {
    private String user_id;
    private String gender;
    private String create_time;

    /** Null when the text is not a JSON object. */
    public static UserInfo fromJson(String json) {
        try {
            return new Gson().fromJson(json, UserInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getUserId() {
        return user_id;
    }

    public String getGender() {
        return gender;
    }

    public String getCreateTime() {
        return create_time;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
