// Stand-in for firebase-analytics' FirebaseAnalytics (the served AAR tree is not pulled): the
// code only gets the instance and logs nothing through it.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics instancia = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instancia;
    }
}
