// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not on Maven Central): one instance per
// process that keeps the logged events in EVENTS, and prints them ("server> firebase NAME PARAMS"), instead of
// sending them to Firebase.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    /** The logged events, in order, as {name, params}. */
    public static final List<Object[]> EVENTS = Collections.synchronizedList(new ArrayList<Object[]>());

    private static FirebaseAnalytics sInstance;

    private FirebaseAnalytics() {
    }

    /**
     * The context is ignored in this stub, while Firebase uses it to set up the instance.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        EVENTS.add(new Object[]{name, params == null ? null : new Bundle(params)});
        System.out.println("server> firebase " + name + " " + params);
    }
}
