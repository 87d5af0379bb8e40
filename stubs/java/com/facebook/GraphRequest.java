// Stand-in for the Facebook SDK's GraphRequest (the real SDK is not available here).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A "me" request answered from the access token itself: of the asked fields, id, name, email and
 * token_for_business ("tfb_" + user id) are filled; others are left out.
 */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main looper, like the real SDK. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null) {
                    callback.onCompleted(null, new GraphResponse(new FacebookRequestError("No access token")));
                    return;
                }
                JSONObject object = new JSONObject();
                try {
                    for (String field : parameters.getString("fields", "").split(",")) {
                        object.put(field.trim(), valueOf(field.trim()));
                    }
                } catch (JSONException e) {
                    throw new FacebookException(e.getMessage());
                }
                callback.onCompleted(object, new GraphResponse(null));
            }
        });
    }

    private String valueOf(String field) {
        switch (field) {
            case "id": return accessToken.getUserId();
            case "name": return accessToken.name;
            case "email": return accessToken.email;
            case "token_for_business": return "tfb_" + accessToken.getUserId();
            default: return null;
        }
    }
}
