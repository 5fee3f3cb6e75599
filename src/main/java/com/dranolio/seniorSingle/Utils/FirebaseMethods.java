package com.dranolio.seniorSingle.Utils;

import android.content.Context;

/**
 * Firebase helper created by the match, search and contacts screens; it only keeps their context.
 */
public class FirebaseMethods {
    private Context mContext;

    public FirebaseMethods(Context context) {
        mContext = context;
    }
}
