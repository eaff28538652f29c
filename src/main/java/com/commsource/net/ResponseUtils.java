package com.commsource.net;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUtils {

    /** True when the server's answer is a JSON object. */
    public static boolean isValid(String response) {
        if (response == null) {
            return false;
        }
        try {
            new JSONObject(response);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
