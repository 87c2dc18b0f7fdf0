// Stand-in for the Facebook SDK's Graph "me" request: answers, on the main thread, with the fields
// asked for ("fields" parameter) that the session knows: id, name, first_name, last_name. No valid
// session gives error 190 and no object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken mToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        mToken = token;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mToken == null || mToken.isExpired()) {
                mCallback.onCompleted(null, new GraphResponse(new FacebookRequestError(190, "invalid access token")));
                return;
            }
            String fields = mParameters.getString("fields");
            String name = mToken.name;
            // first_name and last_name come from splitting the session name at its first space ("A
            // B C" gives A and B C; a one-word name gives no last_name), while the Graph API
            // returns the profile's own name fields.
            int space = name.indexOf(' ');
            JSONObject me = new JSONObject();
            try {
                for (String field : (TextUtils.isEmpty(fields) ? "id,name" : fields).split(",")) {
                    field = field.trim();
                    if ("id".equals(field)) {
                        me.put(field, mToken.getUserId());
                    } else if ("name".equals(field)) {
                        me.put(field, name);
                    } else if ("first_name".equals(field)) {
                        me.put(field, space < 0 ? name : name.substring(0, space));
                    } else if ("last_name".equals(field) && space >= 0) {
                        me.put(field, name.substring(space + 1));
                    }
                }
            } catch (JSONException e) {
                mCallback.onCompleted(null, new GraphResponse(new FacebookRequestError(100, e.getMessage())));
                return;
            }
            mCallback.onCompleted(me, new GraphResponse(null));
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
