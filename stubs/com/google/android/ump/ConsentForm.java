// Stand-in for the User Messaging Platform's ConsentForm; only its dismissed listener is used.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        /** formError is null when the form was not needed or was completed. */
        void onConsentFormDismissed(FormError formError);
    }
}
