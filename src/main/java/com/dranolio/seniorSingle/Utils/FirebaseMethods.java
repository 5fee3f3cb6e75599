package com.dranolio.seniorSingle.Utils;

import android.content.Context;

/**
 * Firebase helper created by the match, search and contacts screens, which call nothing on it.
 */
public class FirebaseMethods {
    public FirebaseMethods(Context context) {
    }
}
